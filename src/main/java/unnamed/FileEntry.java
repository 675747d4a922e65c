/*
 * Holds one media entry's type, path, title, artist, album and duration on top of IndexedItem.
 * Each constructor first passes the track string to setNameAndSection and then fills only the
 * fields it takes. Text fields the constructor skips stay empty, except path, which stays null,
 * and int fields stay 0.
 */
package unnamed;

public class FileEntry extends IndexedItem {
    public int type;
    public String path;
    public String title = "";
    public String artist = "";
    public String subtitle = "";
    public String album = "";
    public int duration;
    public int matchIndex;

    public FileEntry(String track, int image, String path) {
        setNameAndSection(track);
        this.type = image;
        this.path = path;
    }


    public FileEntry(String track, int type, String path, String title, String artist, int duration) {
        setNameAndSection(track);
        this.type = type;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
    }

    /**
     * The subtitle argument is stored in album, so the subtitle field keeps its empty default here
     * and in every other constructor.
     */
    public FileEntry(String track, String title, String artist, String subtitle) {
        setNameAndSection(track);
        this.title = title;
        this.artist = artist;
        this.album = subtitle;
    }

    public FileEntry(String track, String title, String artist, String subtitle, int image) {
        setNameAndSection(track);
        this.type = image;
        this.title = title;
        this.artist = artist;
        this.album = subtitle;
    }
}
