package unnamed;

import com.minelix.dms500.mpc.Parser;

/**
 * The device's current network state, filled pair by pair from the reply to
 * "command:getNetworkState" on port 6610. The keys are those of the networkConfig request
 * (connectType, ipAssignType, ip, netmask, gateway, ssid) plus connectState, mac and rssi.
 */
public class DeviceSettings extends BaseSettings {
    public static enum ConnectState {
        none,
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        NO_CONNECTION
    }

    public ConnectState connectState = ConnectState.none;
    public String ssid;
    public String ip;
    public String netmask;
    public String gateway;
    public String mac;
    public int rssi;

    /**
     * Returns false for an empty name or an enum value the app does not know, which ends the
     * reading of the reply; unknown names are skipped.
     */
    public boolean parse(String name, String value) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            if (name.compareTo("connectType") == 0) {
                networkType = NetworkType.valueOf(value);
            } else if (name.compareTo("ipAssignType") == 0) {
                ipAssignType = IpAssignType.valueOf(value);
            } else if (name.compareTo("connectState") == 0) {
                connectState = ConnectState.valueOf(value);
            } else if (name.compareTo("ssid") == 0) {
                ssid = value;
            } else if (name.compareTo("ip") == 0) {
                ip = value;
            } else if (name.compareTo("netmask") == 0) {
                netmask = value;
            } else if (name.compareTo("gateway") == 0) {
                gateway = value;
            } else if (name.compareTo("mac") == 0) {
                mac = value;
            } else if (name.compareTo("rssi") == 0) {
                rssi = Parser.string2Int(value);
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }
}
