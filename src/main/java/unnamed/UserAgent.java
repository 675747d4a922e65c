/*
 * Supplies a fixed user-agent string naming the HTTP client library.
 */
package unnamed;

public final class UserAgent {

        public static String getUserAgent() {
            return "okhttp/2.7.5";
        }

}
