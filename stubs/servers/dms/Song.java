/*
 * Part of the DMS device stand-in: one song of the library or the queue, as its tag pairs
 * (file first), in the key spelling the device sends.
 */
package dms;

import java.util.LinkedHashMap;
import java.util.Map;

public class Song {
    public final String file;
    public final Map<String, String> tags = new LinkedHashMap<>();

    public Song(String file) {
        this.file = file;
    }

    public Song(Song other) {
        this.file = other.file;
        this.tags.putAll(other.tags);
    }

    public Song tag(String key, Object value) {
        tags.put(key, String.valueOf(value));
        return this;
    }

    /** A tag by name, in any letter case ("albumartist" finds AlbumArtist); "" when absent. */
    public String get(String key) {
        if (key.equalsIgnoreCase("file")) {
            return file;
        }
        for (Map.Entry<String, String> e : tags.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e.getValue();
            }
        }
        return "";
    }

    public int seconds() {
        try {
            return Integer.parseInt(get("Time"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String folder() {
        int slash = file.lastIndexOf('/');
        return slash < 0 ? "" : file.substring(0, slash);
    }

    public void write(DmsDevice.Session out) {
        out.pair("file", file);
        for (Map.Entry<String, String> e : tags.entrySet()) {
            out.pair(e.getKey(), e.getValue());
        }
    }
}
