package unnamed;

import java.net.Proxy;
import java.net.UnknownHostException;

/**
 * Opens a plain or a secure connection through the given proxy, for a request built without one.
 * Either may throw UnknownHostException.
 */
public interface ProxyConnector {

	abstract Response openConnection(Proxy proxy, Request nonProxiedReq) throws UnknownHostException;

	abstract Response openSecureConnection(Proxy proxy, Request nonProxiedReq) throws UnknownHostException;
}
