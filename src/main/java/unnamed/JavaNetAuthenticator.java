/*
 * Answers HTTP authentication challenges from an OkHttp response by asking the process-wide
 * java.net.Authenticator for Basic credentials. On success it returns a copy of the original
 * request carrying an Authorization or Proxy-Authorization header; otherwise it returns null.
 * openConnection handles server challenges and openSecureConnection handles proxy challenges. Both
 * pass resolveProxyAddress's result to the authenticator as the requesting address. The class
 * keeps no state, so the shared INSTANCE serves every caller.
 */
package unnamed;

import com.squareup.okhttp.Challenge;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;

public final class JavaNetAuthenticator implements ProxyConnector {
	public static final ProxyConnector INSTANCE = new JavaNetAuthenticator();

	@Override
	public Request openConnection(Proxy proxy, Response route) throws UnknownHostException {
		// Challenges are tried in order, and non-Basic ones are skipped; the first Basic challenge
		// for which the authenticator returns credentials decides the result.
		List<Challenge> challenges = route.challenges();
		Request response = route.request();
		HttpUrl url = response.httpUrl();
		for (int i = 0, size = challenges.size(); i < size; i++) {
			Challenge challenge = challenges.get(i);
			if (!"Basic".equalsIgnoreCase(challenge.getScheme()))
				continue;

			// Host, port and scheme come from the request URL, and the request is marked as coming
			// from a server.
			PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
					url.host(),
					resolveProxyAddress(proxy, url),
					url.port(), url.scheme(), challenge.getRealm(), challenge.getScheme(), url.url(), Authenticator.RequestorType.SERVER);
			if (auth != null) {
				String credential = Credentials.basic(auth.getUserName(), new String(auth.getPassword()));
				Request.Builder responseBuilder = response.newBuilder();
				responseBuilder.header("Authorization", credential);
				Request authenticatedResponse = responseBuilder.build();
				return authenticatedResponse;
			}
		}
		// Null is returned when no challenge is Basic or the authenticator declined every Basic
		// challenge.
		return null;
	}

	@Override
	public Request openSecureConnection(Proxy proxy, Response configuration)
			throws UnknownHostException {
		List<Challenge> challenges = configuration.challenges();
		Request response = configuration.request();
		HttpUrl url = response.httpUrl();
		for (int i = 0, size = challenges.size(); i < size; i++) {
			Challenge challenge = challenges.get(i);
			if (!"Basic".equalsIgnoreCase(challenge.getScheme()))
				continue;

			// Here proxy must be non-null and carry a socket address, because the host name and
			// port given to the authenticator come from the proxy rather than the URL.
			InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
			PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
					proxyAddress.getHostName(), resolveProxyAddress(proxy, url), proxyAddress.getPort(),
					url.scheme(), challenge.getRealm(), challenge.getScheme(), url.url(), Authenticator.RequestorType.PROXY);
			if (auth != null) {
				String credential = Credentials.basic(auth.getUserName(), new String(auth.getPassword()));
				Request.Builder responseBuilder = response.newBuilder();
				responseBuilder.header("Proxy-Authorization", credential);
				Request authenticatedResponse = responseBuilder.build();
				return authenticatedResponse;
			}
		}
		return null;
	}

	/**
	 * With a non-direct proxy this returns the proxy's resolved address, which is null if that
	 * address was never resolved. Otherwise it looks up the URL host, which can throw
	 * UnknownHostException.
	 */
	public final InetAddress resolveProxyAddress(Proxy proxy, HttpUrl url) throws UnknownHostException {
		if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
			InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
			return proxyAddress.getAddress();
		} else {
			return InetAddress.getByName(url.host());
		}
	}
}
