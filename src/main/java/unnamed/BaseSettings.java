package unnamed;

/**
 * The two choices every network setting of the device is made of: the link (Ethernet or Wi-Fi)
 * and how the address is assigned. The names are the words the setup protocol on port 6610 uses
 * ("connectType:WIFI", "ipAssignType:DHCP").
 */
public class BaseSettings {
    public static enum IpAssignType {
        DHCP,
        STATIC
    }

    public static enum NetworkType {
        ETHERNET,
        WIFI
    }

    public NetworkType networkType;
    public IpAssignType ipAssignType;
}
