/*
 * Splits a path at its last dot; each method returns null when the path contains no dot.
 */
package unnamed;

public class FileNameUtil {
	public static String substringBeforeExtension(int start, String path) {
		int dotPos = path.lastIndexOf(".");
		if (dotPos == -1) {
			return null;
		} else {
			return path.substring(start, dotPos);
		}
	}
	public static String getBaseName(String path) {
		int dotPos = path.lastIndexOf(".");
		if (dotPos == -1) {
			return null;
		} else {
			return path.substring(0, dotPos);
		}
	}
	public static String getExtension(String path) {
		int dotPos = path.lastIndexOf(".");
		if (dotPos == -1) {
			return null;
		} else {
			// The dot is kept, so "a.b.mp3" gives ".mp3".
			return path.substring(dotPos, path.length());
		}
	}
}
