/*
 * Walks the network interfaces and picks the one named wlan0 (in any case) that has a hardware
 * address. It formats that address as upper-case hex pairs joined by colons. If no interface
 * matches or the lookup throws, it returns an empty string.
 */
package unnamed;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's Wi-Fi MAC address, as the device names this phone when it plays from its share.
 */
public class MacAddressUtils {
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    text.append(String.format("%02X:", b));
                }
                // Each byte adds "XX:", so bytes 0x0A and 0x1B give "0A:1B:"; the trailing colon
                // is cut to leave "0A:1B".
                return text.substring(0, text.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
