/*
 * Base for a closable mDNS client that lists discovered services of a given type within a timeout.
 * The factory methods create MdnsClientImpl bound either to a given address or to null for the
 * default. Loading the class reads a bundled properties resource, and every failure there is
 * swallowed, so class loading cannot fail on it. ServicesListener is the callback type for updated
 * service collections.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Properties;

public abstract class MdnsClient implements Closeable {
    static {
        // Reads the bundled version properties; the value itself is not kept.
        try {
            InputStream in = MdnsClient.class.getClassLoader().getResourceAsStream("version.properties");
            try {
                Properties versionProperties = new Properties();
                versionProperties.load(in);
                versionProperties.getProperty("jmdns.version");
            } finally {
                // If the resource is missing, the stream is null and load and close throw; the
                // empty catch absorbs that as well.
                in.close();
            }
        } catch (Exception e) {
        }
    }

    public abstract DiscoveredService[] listServiceInfos(String type, long timeout);

    public static MdnsClient createForAddress(InetAddress address) throws IOException {
        return new MdnsClientImpl(address, null);
    }

    public static MdnsClient createDefault() throws IOException {
        return new MdnsClientImpl(null, null);
    }

    public interface ServicesListener {
        void onServicesUpdated(MdnsClient client, Collection<DiscoveredService> newServices);
    }
}
