/*
 * Plain holder pairing a display name with a playback source, plus an optional count and icon URL.
 * Each constructor sets name and source. Fields a constructor does not take keep Java defaults, so
 * count is 0 and iconUrl is null.
 */
package unnamed;

import com.minelix.dms500.mpc.local.Source;

public class SourceEntry {
    public String name;
    public Source.SOURCE source;

    public int count;
    public String iconUrl;

    public SourceEntry(String name, Source.SOURCE source, int count) {
        this.name = name;
        this.source = source;
        this.count = count;
    }
    public SourceEntry(String name, Source.SOURCE source) {
        this.name = name;
        this.source = source;
    }
    public SourceEntry(String name, Source.SOURCE source, String iconUrl) {
        this.name = name;
        this.source = source;
        this.iconUrl = iconUrl;
    }
    public SourceEntry(String name, Source.SOURCE source, int count, String iconUrl) {
        this.name = name;
        this.source = source;
        this.count = count;
        this.iconUrl = iconUrl;
    }
}
