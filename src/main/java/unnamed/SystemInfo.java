/*
 * Stores two device fields, the system version and the serial number, each picked out by an exact
 * label match.
 */
package unnamed;

public class SystemInfo {
    public String systemVersion;
    public String serialNumber;

    /**
     * Returns false only for a null or empty type. Any other type returns true, even an
     * unrecognised one that stores nothing.
     */
    public boolean storeInfo(String type, String info) {
        if (type == null || type.isEmpty()) {
            return false;
        }
        if (type.compareTo("System Version") == 0) {
            systemVersion = info;
        } else if (type.compareTo("Serial Number") == 0) {
            serialNumber = info;
        }
        return true;
    }
}
