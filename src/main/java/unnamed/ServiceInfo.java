/*
 * Abstract description of a network service: its type, name, key, host, IPv4 and IPv6 addresses,
 * port, priority, weight, text record and properties, all supplied by subclasses. Only clone is
 * implemented here, as the field-by-field copy that Object.clone makes, so array and object fields
 * are shared between the copy and the original.
 */
package unnamed;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Service information.
 */
public abstract class ServiceInfo implements Cloneable {

    public enum NameSegment {
        Domain, Protocol, Application, Instance, Subtype;
    }
    /**
     * Shared zero-length array; having no elements, it has nothing to change, so one instance can
     * be handed out everywhere.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    @Override
    public ServiceInfo clone() {
        try {
            // Object.clone succeeds because the class implements Cloneable, so the null fallback
            // below is not reached.
            return (ServiceInfo) super.clone();
        } catch (CloneNotSupportedException exception) {
            // cannot happen, this class implements Cloneable
            return null;
        }
    }

    public abstract String getType();

    public abstract String getName();

    public abstract String getKey();

    public abstract String getQualifiedName();

    public abstract String getServer();

    public abstract Inet4Address[] getInet4Addresses();

    public abstract Inet6Address[] getInet6Addresses();

    public abstract InetAddress[] getInetAddresses();

    public abstract int getPort();

    public abstract int getPriority();

    public abstract int getWeight();

    public abstract byte[] getTextBytes();

    public abstract String getTextString();

    public abstract String getPropertyString(String name);

    public abstract String getDescription();

    public abstract String getURL();

    public abstract boolean hasData();

    public abstract boolean isPersistent();

    public abstract boolean isDescriptionOf(ServiceInfo other);
}
