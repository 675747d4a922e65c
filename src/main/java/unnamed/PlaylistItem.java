package unnamed;

/**
 * A track entry. The String fields without an initializer stay null unless a constructor sets
 * them, and album stays empty when the six-argument constructor is used.
 */
public class PlaylistItem extends IndexedItem {
    public String uri;
    public String title = "";
    public String artist = "";
    public String album = "";
    public String genre = "";

    public String path;
    public String mime;
    public int duration;
    public int year;
    public int track;
    public int index;
    public int size;
    public String artwork;

    public PlaylistItem(String name, String title, String artist, String album, String genre, int duration, String uri, int year, int track) {
        super();
        // Sets the name and section used for indexed lookup.
        setNameAndSection(name);
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.duration = duration;
        this.uri = uri;
        this.year = year;
        this.track = track;
    }

    /**
     * Same as the nine-argument form, plus size and mime. Queue and playlist-track rows are built
     * with these two forms and read back by slot: name is the track title, title the artist/album
     * line (HTML), artist the cover URL, genre the file, duration the queue position (the index
     * in a playlist), uri the audio quality, year the track number, track the duration in
     * seconds, size the source icon resource and mime the source icon URL.
     */
    public PlaylistItem(String name, String title, String artist, String album, String genre, int duration, String uri, int year, int track, int size, String mime) {
        super();
        setNameAndSection(name);
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.duration = duration;
        this.uri = uri;
        this.year = year;
        this.track = track;
        this.size = size;
        this.mime = mime;
    }



    public PlaylistItem(String name) {
        super();
        setNameAndSection(name);
    }

    /**
     * Leaves album, duration and uri at their defaults.
     */
    public PlaylistItem(String name, String title, int track, String artist, String genre, int year) {
        super();
        setNameAndSection(name);
        this.title = title;
        this.artist = artist;
        this.genre = genre;
        this.year = year;
        this.track = track;
    }
}
