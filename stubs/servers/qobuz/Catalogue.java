/*
 * Part of the Qobuz stand-in: the state it keeps in memory (genres, artists, albums with their
 * tracks, users with their favorites and purchases, playlists), the lookups its methods answer
 * from, and the JSON form of each thing as the Qobuz API writes it.
 */
package qobuz;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Catalogue {
    public static class Genre {
        public int id;
        public String name;
    }

    public static class Artist {
        public int id;
        public String name;
    }

    public static class Album {
        public String id;
        public String title;
        public Artist artist;
        public Genre genre;
        public String label;
        public long releasedAt;
        public int plays;
        public int sales;
        public boolean award;
        public boolean pick;
        public boolean hires;
        public final List<Track> tracks = new ArrayList<>();
    }

    public static class Track {
        public int id;
        public String title;
        public int duration;
        public int number;
        public Album album;
    }

    public static class User {
        public int id;
        public String login;
        /** Favorite ids by kind: "track_ids", "album_ids", "artist_ids". */
        public final Map<String, Set<String>> favorites = new LinkedHashMap<>();
        public final List<Album> purchasedAlbums = new ArrayList<>();
        public final List<Track> purchasedTracks = new ArrayList<>();

        User() {
            for (String kind : new String[] {"track_ids", "album_ids", "artist_ids"}) {
                favorites.put(kind, new LinkedHashSet<>());
            }
        }
    }

    public static class Playlist {
        public int id;
        public String name;
        public String description = "";
        public boolean isPublic;
        public boolean collaborative;
        public boolean featured;
        public User owner;
        public Genre genre;
        /** The entries in order: {playlist_track_id, track id}. */
        public final List<int[]> entries = new ArrayList<>();
    }

    public final List<Genre> genres = new ArrayList<>();
    public final List<Artist> artists = new ArrayList<>();
    public final List<Album> albums = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Playlist> playlists = new ArrayList<>();
    /** Base of the cover URLs (the stand-in's own address). */
    public String imageBase = "http://127.0.0.1/";
    private int nextId = 5000;

    public Catalogue() {
        Genre jazz = genre(80, "Jazz");
        Genre classical = genre(10, "Classical");
        Genre pop = genre(112, "Pop/Rock");
        Artist aurora = artist(101, "Aurora Quartet");
        Artist mira = artist(102, "Mira Okafor");
        Artist harbour = artist(103, "The Harbour Lights");
        album("0060253780", "Northern Lights", aurora, classical, 2019, 900, 40, true, false, true,
                "Dawn", 241, "Aurora", 305, "Polar Night", 198);
        album("0060253781", "Midnight Sun", aurora, classical, 2021, 300, 90, false, true, true,
                "Solstice", 260, "Long Evening", 222);
        album("0060253782", "City Echoes", mira, jazz, 2022, 1200, 60, false, false, false,
                "Rush Hour", 312, "Rooftops", 284, "Blue Tram", 201);
        album("0060253783", "Tidewater", harbour, pop, 2018, 700, 120, true, true, false,
                "Low Tide", 187, "Lanterns", 233);
        User anna = user(9001, "anna");
        user(9002, "ben");
        anna.purchasedAlbums.add(albums.get(2));
        anna.purchasedTracks.add(albums.get(0).tracks.get(1));
        Playlist night = playlist(anna, "Night Drive", true, true, jazz);
        add(night, albums.get(2).tracks.get(0));
        add(night, albums.get(3).tracks.get(1));
        Playlist calm = playlist(anna, "Calm Strings", true, true, classical);
        add(calm, albums.get(0).tracks.get(0));
    }

    private Genre genre(int id, String name) {
        Genre g = new Genre();
        g.id = id;
        g.name = name;
        genres.add(g);
        return g;
    }

    private Artist artist(int id, String name) {
        Artist a = new Artist();
        a.id = id;
        a.name = name;
        artists.add(a);
        return a;
    }

    private void album(String id, String title, Artist artist, Genre genre, int year, int plays, int sales,
            boolean award, boolean pick, boolean hires, Object... titlesAndSeconds) {
        Album a = new Album();
        a.id = id;
        a.title = title;
        a.artist = artist;
        a.genre = genre;
        a.label = artist.name + " Records";
        a.releasedAt = (year - 1970) * 31557600L;
        a.plays = plays;
        a.sales = sales;
        a.award = award;
        a.pick = pick;
        a.hires = hires;
        for (int i = 0; i < titlesAndSeconds.length; i += 2) {
            Track t = new Track();
            t.id = Integer.parseInt(id.substring(6)) * 100 + i / 2 + 1;
            t.title = (String) titlesAndSeconds[i];
            t.duration = (Integer) titlesAndSeconds[i + 1];
            t.number = i / 2 + 1;
            t.album = a;
            a.tracks.add(t);
        }
        albums.add(a);
    }

    public User user(int id, String login) {
        User u = new User();
        u.id = id;
        u.login = login;
        users.add(u);
        return u;
    }

    public Playlist playlist(User owner, String name, boolean isPublic, boolean featured, Genre genre) {
        Playlist p = new Playlist();
        p.id = nextId++;
        p.owner = owner;
        p.name = name;
        p.isPublic = isPublic;
        p.featured = featured;
        p.genre = genre;
        playlists.add(p);
        return p;
    }

    public void add(Playlist p, Track t) {
        p.entries.add(new int[] {nextId++, t.id});
    }

    public User user(String login) {
        for (User u : users) {
            if (u.login.equals(login)) {
                return u;
            }
        }
        return null;
    }

    public Album album(String id) throws QobuzServer.Fail {
        for (Album a : albums) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new QobuzServer.Fail(404, "No album " + id);
    }

    public Track track(String id) throws QobuzServer.Fail {
        for (Album a : albums) {
            for (Track t : a.tracks) {
                if (("" + t.id).equals(id)) {
                    return t;
                }
            }
        }
        throw new QobuzServer.Fail(404, "No track " + id);
    }

    public Artist artist(String id) throws QobuzServer.Fail {
        for (Artist a : artists) {
            if (("" + a.id).equals(id)) {
                return a;
            }
        }
        throw new QobuzServer.Fail(404, "No artist " + id);
    }

    public Playlist playlist(String id) throws QobuzServer.Fail {
        for (Playlist p : playlists) {
            if (("" + p.id).equals(id)) {
                return p;
            }
        }
        throw new QobuzServer.Fail(404, "No playlist " + id);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    public Map<String, Object> json(Genre g) {
        return map("id", g.id, "name", g.name, "slug", g.name.toLowerCase());
    }

    public Map<String, Object> json(Artist a) {
        int count = 0;
        for (Album al : albums) {
            count += al.artist == a ? 1 : 0;
        }
        return map("id", a.id, "name", a.name, "albums_count", count);
    }

    public Map<String, Object> json(Album a) {
        int duration = 0;
        for (Track t : a.tracks) {
            duration += t.duration;
        }
        String cover = imageBase + "images/" + a.id;
        // Every album here reports "streamable" and "purchasable" as true, whatever the album. The
        // real API gives each album its own rights.
        return map("id", a.id, "title", a.title, "artist", json(a.artist), "genre", json(a.genre),
                "label", map("name", a.label), "image", map("small", cover + "_230.jpg",
                        "thumbnail", cover + "_50.jpg", "large", cover + "_600.jpg"),
                "tracks_count", a.tracks.size(), "duration", duration, "released_at", a.releasedAt,
                "hires", a.hires, "streamable", true, "purchasable", true);
    }

    public Map<String, Object> json(Track t) {
        // "media_number" is always 1 here, so every track appears to be on the first disc. The
        // real API gives the track's own disc number.
        return map("id", t.id, "title", t.title, "duration", t.duration, "track_number", t.number,
                "media_number", 1, "performer", map("id", t.album.artist.id, "name", t.album.artist.name),
                "album", json(t.album), "hires", t.album.hires, "streamable", true);
    }

    /** The playlist, with its tracks from offset when tracks is set. */
    public Map<String, Object> json(Playlist p, boolean tracks, int offset, int limit) throws QobuzServer.Fail {
        List<Object> items = new ArrayList<>();
        List<String> images = new ArrayList<>();
        int duration = 0;
        for (int i = 0; i < p.entries.size(); i++) {
            Track t = track("" + p.entries.get(i)[1]);
            duration += t.duration;
            images.add(imageBase + "images/" + t.album.id + "_230.jpg");
            Map<String, Object> item = json(t);
            item.put("playlist_track_id", p.entries.get(i)[0]);
            item.put("position", i + 1);
            items.add(item);
        }
        Map<String, Object> m = map("id", p.id, "name", p.name, "description", p.description,
                "is_public", p.isPublic, "is_collaborative", p.collaborative,
                "owner", map("id", p.owner.id, "name", p.owner.login), "tracks_count", p.entries.size(),
                "duration", duration, "images", images, "genres", p.genre == null ? List.of() : List.of(json(p.genre)));
        if (tracks) {
            m.put("tracks", QobuzServer.page(items, offset, limit));
        }
        return m;
    }
}
