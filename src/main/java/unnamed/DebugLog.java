/*
 * Logging hook whose log method discards its tag and message.
 */
package unnamed;

public class DebugLog {

    public static void log(String tag, String msg) {

    }
}
