/*
 * Declares two ways to turn a Proxy and a Response into a Request, one plain and one secure; both
 * may throw UnknownHostException.
 */
package unnamed;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import java.net.Proxy;
import java.net.UnknownHostException;

public interface ProxyConnector {

	abstract Request openConnection(Proxy proxy, Response nonProxiedReq) throws UnknownHostException;

	abstract Request openSecureConnection(Proxy proxy, Response nonProxiedReq) throws UnknownHostException;
}
