package unnamed;

public final class MdnsConfig {

    /**
     * The UDP port for listening to and sending mDNS messages.
     */
    public static final int mdnsPort;

    static {
        // Defaults to 5353. A non-numeric property makes class initialisation fail with
        // NumberFormatException.
        final String prop = System.getProperty("net.mdns.port", "5353");
        mdnsPort = Integer.parseInt(prop);
    }

}
