package unnamed;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Answers Basic auth challenges through java.net.Authenticator; any other scheme is skipped.
 */
public final class JavaNetAuthenticator implements ProxyConnector {
	public static final ProxyConnector INSTANCE = new JavaNetAuthenticator();

	@Override
	public HttpRequest openConnection(Proxy proxy, Configuration route) throws UnknownHostException {
		List<AuthChallenge> challenges = route.getChallenges();
		HttpRequest response = route.getRequest();
		RequestUrl url = response.getUrl();
		// The first Basic challenge that gets credentials wins; null means no credentials were
		// found, so there is no retry.
		for (int i = 0, size = challenges.size(); i < size; i++) {
			AuthChallenge challenge = challenges.get(i);
			if (!"Basic".equalsIgnoreCase(challenge.getScheme()))
				continue;

			PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
					url.getHost(),
					resolveProxyAddress(proxy, url),
					url.getPort(), url.getScheme(), challenge.getRealm(), challenge.getScheme(), url.toUrl(), Authenticator.RequestorType.SERVER);
			if (auth != null) {
				// The password char array is copied into a String only to build the header value.
				String credential = CredentialEncoder.basic(auth.getUserName(), new String(auth.getPassword()));
				HttpRequest.Builder responseBuilder = response.newBuilder();
				responseBuilder.setHeader("Authorization", credential);
				HttpRequest authenticatedResponse = responseBuilder.build();
				return authenticatedResponse;
			}
		}
		return null;
	}

	/**
	 * Proxy variant: it prompts with the proxy's host and port and sets Proxy-Authorization
	 * instead of Authorization.
	 */
	@Override
	public HttpRequest openSecureConnection(Proxy proxy, Configuration configuration)
			throws UnknownHostException {
		List<AuthChallenge> challenges = configuration.getChallenges();
		HttpRequest response = configuration.getRequest();
		RequestUrl url = response.getUrl();
		for (int i = 0, size = challenges.size(); i < size; i++) {
			AuthChallenge challenge = challenges.get(i);
			if (!"Basic".equalsIgnoreCase(challenge.getScheme()))
				continue;

			// Requires a non-null proxy whose address is an InetSocketAddress; a DIRECT proxy has
			// no address here.
			InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
			PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
					proxyAddress.getHostName(), resolveProxyAddress(proxy, url), proxyAddress.getPort(),
					url.getScheme(), challenge.getRealm(), challenge.getScheme(), url.toUrl(), Authenticator.RequestorType.PROXY);
			if (auth != null) {
				String credential = CredentialEncoder.basic(auth.getUserName(), new String(auth.getPassword()));
				HttpRequest.Builder responseBuilder = response.newBuilder();
				responseBuilder.setHeader("Proxy-Authorization", credential);
				HttpRequest authenticatedResponse = responseBuilder.build();
				return authenticatedResponse;
			}
		}
		return null;
	}

	/**
	 * A null or DIRECT proxy means the request URL's host is resolved by DNS and may throw
	 * UnknownHostException; otherwise the proxy's address is returned, and that is null if it was
	 * never resolved.
	 */
	public final InetAddress resolveProxyAddress(Proxy proxy, RequestUrl url) throws UnknownHostException {
		if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
			InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
			return proxyAddress.getAddress();
		} else {
			return InetAddress.getByName(url.getHost());
		}
	}
}
