/*
 * Lazily creates one shared ConfigHolder whose public count field all callers share.
 */
package unnamed;

public class ConfigHolder {

	public int count;
	public static ConfigHolder instance;

	public static ConfigHolder getInstance() {
		if (instance == null) {
			instance = new ConfigHolder();
		}
		return instance;
	}

}
