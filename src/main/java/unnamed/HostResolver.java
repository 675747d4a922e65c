package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * Maps a hostname to its IP addresses.
 */
public interface HostResolver {
	/** Returns the IP addresses of {@code hostname}. */
	List<InetAddress> lookup(String hostname);

	/**
	 * Default implementation.
	 *
	 * <p>This uses {@link InetAddress#getAllByName} to query the underlying host resolver for the
	 * requested host.
	 */
	HostResolver SYSTEM = new HostResolver() {
		@Override public List<InetAddress> lookup(String hostname) {
			try {
				// A null hostname is rejected instead of being handed to getAllByName, which would
				// return the loopback address.
				if (hostname == null) throw new UnknownHostException("hostname == null");
				// The returned list is fixed-size and backed by the array.
				return Arrays.asList(InetAddress.getAllByName(hostname));
			} catch (Throwable thrown) {
				// The rethrow lets UnknownHostException leave lookup without a throws clause; the
				// return is never reached.
				throw sneakyRethrow(thrown);
			}
		}

		// rethrows checked exceptions without declaring them
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	};
}
