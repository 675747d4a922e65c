/*
 * Part of the TIDAL stand-in: the state it keeps in memory (artists, albums, tracks, videos,
 * playlists, genres, promotions; users with their favorites, plays, sharing levels, subscription
 * and clients with offline content), and the JSON form of each thing as the TIDAL API writes it.
 */
package tidal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {
    public static class Artist {
        public String id;
        public String name;
        public String genre;
    }

    public static class Album {
        public String id;
        public String title;
        public Artist artist;
        public String releaseDate;
        public final List<Track> tracks = new ArrayList<>();
    }

    public static class Track {
        public String id;
        public String title;
        public int duration;
        public int number;
        public Album album;
    }

    public static class Video {
        public String id;
        public String title;
        public Artist artist;
    }

    public static class Playlist {
        public String uuid;
        public String title;
        /** The creator's id: an artist's, or "0" for the editors. */
        public String creator;
        public final List<Track> tracks = new ArrayList<>();
    }

    public static class Client {
        public int id;
        public String name;
        public String uniqueKey;
        public boolean authorizedForOffline;
        public String authorizedForOfflineDate;
        /** Offline content by kind ("albums", "playlists"): id to the date it was added. */
        public final Map<String, Map<String, String>> offline = new LinkedHashMap<>();
    }

    public static class User {
        public int id;
        public String username;
        public String password;
        public String countryCode = "US";
        public final Map<String, String> details = new LinkedHashMap<>();
        /** favoriteArtists, favoriteAlbums, favoriteTracks, favoritePlaylists. */
        public final Map<String, Boolean> sharing = new LinkedHashMap<>();
        /** Favorites by kind ("albums", "artists", "playlists", "tracks"): id to the date added. */
        public final Map<String, Map<String, String>> favorites = new LinkedHashMap<>();
        /** How often each track was played. */
        public final Map<Track, Integer> plays = new LinkedHashMap<>();
        public final List<Client> clients = new ArrayList<>();
    }

    public final List<Artist> artists = new ArrayList<>();
    public final List<Album> albums = new ArrayList<>();
    public final List<Video> videos = new ArrayList<>();
    public final List<Playlist> playlists = new ArrayList<>();
    public final List<String> genres = List.of("Jazz", "Classical", "Folk");
    public final List<User> users = new ArrayList<>();
    private int nextClient = 300;

    public Catalogue() {
        Artist aurora = artist("3001", "Aurora Quartet", "Classical");
        Artist mira = artist("3002", "Mira Okafor", "Jazz");
        Artist harbour = artist("3003", "The Harbour Lights", "Folk");
        album("4001", "Northern Lights", aurora, "2019-03-01", "Dawn", 241, "Aurora", 305, "Polar Night", 198);
        album("4002", "City Echoes", mira, "2022-05-20", "Rush Hour", 312, "Rooftops", 284, "Blue Tram", 201);
        album("4003", "Tidewater", harbour, "2018-09-14", "Low Tide", 187, "Lanterns", 233);
        album("4004", "Night Shift", mira, "2023-01-10", "Last Train", 250);
        video("6001", "Rush Hour (Live)", mira);
        playlist("7a1c-0001", "Jazz Evenings", "0", track("400201"), track("400401"), track("400202"));
        playlist("7a1c-0002", "Mira's Picks", "3002", track("400301"), track("400101"));
        User anna = user(5001, "anna", "north");
        anna.details.put("firstName", "Anna");
        anna.details.put("lastName", "Berg");
        anna.details.put("email", "anna@example.com");
        anna.plays.put(track("400201"), 7);
        anna.plays.put(track("400301"), 3);
        anna.plays.put(track("400202"), 2);
        Client box = client(anna, "Living room streamer", "dms-0001");
        box.authorizedForOffline = true;
        box.authorizedForOfflineDate = "2024-02-01";
        box.offline.get("albums").put("4001", "2024-02-02");
        client(anna, "Phone", "phone-0001");
        user(5002, "ben", "south");
    }

    private Artist artist(String id, String name, String genre) {
        Artist a = new Artist();
        a.id = id;
        a.name = name;
        a.genre = genre;
        artists.add(a);
        return a;
    }

    private void album(String id, String title, Artist artist, String date, Object... titlesAndSeconds) {
        Album a = new Album();
        a.id = id;
        a.title = title;
        a.artist = artist;
        a.releaseDate = date;
        for (int i = 0; i < titlesAndSeconds.length; i += 2) {
            Track t = new Track();
            t.number = i / 2 + 1;
            t.id = id + String.format("%02d", t.number);
            t.title = (String) titlesAndSeconds[i];
            t.duration = (Integer) titlesAndSeconds[i + 1];
            t.album = a;
            a.tracks.add(t);
        }
        albums.add(a);
    }

    private void video(String id, String title, Artist artist) {
        Video v = new Video();
        v.id = id;
        v.title = title;
        v.artist = artist;
        videos.add(v);
    }

    private void playlist(String uuid, String title, String creator, Track... tracks) {
        Playlist p = new Playlist();
        p.uuid = uuid;
        p.title = title;
        p.creator = creator;
        p.tracks.addAll(List.of(tracks));
        playlists.add(p);
    }

    private User user(int id, String username, String password) {
        User u = new User();
        u.id = id;
        u.username = username;
        u.password = password;
        for (String kind : new String[] {"favoriteArtists", "favoriteAlbums", "favoriteTracks", "favoritePlaylists"}) {
            u.sharing.put(kind, true);
        }
        for (String kind : new String[] {"albums", "artists", "playlists", "tracks"}) {
            u.favorites.put(kind, new LinkedHashMap<>());
        }
        users.add(u);
        return u;
    }

    /** The user's client of that unique key, made when it is new. */
    public Client client(User user, String name, String uniqueKey) {
        for (Client c : user.clients) {
            if (c.uniqueKey.equals(uniqueKey)) {
                return c;
            }
        }
        Client c = new Client();
        c.id = ++nextClient;
        c.name = name;
        c.uniqueKey = uniqueKey;
        c.offline.put("albums", new LinkedHashMap<>());
        c.offline.put("playlists", new LinkedHashMap<>());
        user.clients.add(c);
        return c;
    }

    public Artist artist(String id) throws TidalServer.Fail {
        for (Artist a : artists) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new TidalServer.Fail(404, "Artist not found");
    }

    public Album album(String id) throws TidalServer.Fail {
        for (Album a : albums) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new TidalServer.Fail(404, "Album not found");
    }

    public Track track(String id) {
        for (Album a : albums) {
            for (Track t : a.tracks) {
                if (t.id.equals(id)) {
                    return t;
                }
            }
        }
        return null;
    }

    public Playlist playlist(String uuid) throws TidalServer.Fail {
        for (Playlist p : playlists) {
            if (p.uuid.equals(uuid)) {
                return p;
            }
        }
        throw new TidalServer.Fail(404, "Playlist not found");
    }

    /** The thing of one favorite kind with that id, as JSON. */
    public Object json(String kind, String id) throws TidalServer.Fail {
        switch (kind) {
            case "albums":
                return json(album(id));
            case "artists":
                return json(artist(id));
            case "playlists":
                return json(playlist(id));
            default:
                Track t = track(id);
                if (t == null) {
                    throw new TidalServer.Fail(404, "Track not found");
                }
                return json(t);
        }
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    static String picture(String id) {
        // In this stub every image id is built from the thing's own id, so the same id always
        // yields the same image id, whereas the real service's image ids are not derived from the
        // thing's id.
        return "c0de" + id + "-0000-4000-8000-00000000" + id;
    }

    public Map<String, Object> json(Artist a) {
        return map("id", a.id, "name", a.name, "type", "MAIN", "picture", picture(a.id),
                "url", "http://www.tidal.com/artist/" + a.id);
    }

    public Map<String, Object> json(Album a) {
        int duration = 0;
        for (Track t : a.tracks) {
            duration += t.duration;
        }
        // Here every album has one volume and can always be streamed, and its duration is the sum
        // of its tracks' seconds (album 4003: 187 + 233 = 420), where the real API reports each
        // album's own values.
        return map("id", a.id, "title", a.title, "duration", duration, "numberOfTracks", a.tracks.size(),
                "numberOfVolumes", 1, "releaseDate", a.releaseDate, "cover", picture(a.id), "type", "ALBUM",
                "allowStreaming", true, "streamReady", true, "artist", json(a.artist), "artists", List.of(json(a.artist)));
    }

    public Map<String, Object> json(Track t) {
        // Every track here reports volume 1, LOSSLESS quality and streaming allowed, whatever the
        // track, unlike the real API, which gives each track's own volume, quality and streaming
        // rights.
        return map("id", t.id, "title", t.title, "duration", t.duration, "trackNumber", t.number,
                "volumeNumber", 1, "allowStreaming", true, "streamReady", true, "audioQuality", "LOSSLESS",
                "artist", json(t.album.artist), "artists", List.of(json(t.album.artist)),
                "album", map("id", t.album.id, "title", t.album.title, "cover", picture(t.album.id)));
    }

    public Map<String, Object> json(Video v) {
        // Every video gets the same duration string and 1080p quality in this stub, however long
        // the video.
        return map("id", v.id, "title", v.title, "duration", "240", "imageId", picture(v.id), "quality", "MP4_1080P",
                "streamReady", true, "artist", json(v.artist), "artists", List.of(json(v.artist)));
    }

    public Map<String, Object> json(Playlist p) {
        int duration = 0;
        for (Track t : p.tracks) {
            duration += t.duration;
        }
        // The type is EDITORIAL only for creator "0" and ARTIST for any other, so this stub has no
        // user-made playlists, which the real service also lists; the image id uses the uuid past
        // its first five characters (7a1c-0002 gives 0002).
        return map("uuid", p.uuid, "title", p.title, "numberOfTracks", "" + p.tracks.size(), "duration", "" + duration,
                "type", p.creator.equals("0") ? "EDITORIAL" : "ARTIST", "image", picture(p.uuid.substring(5)),
                "creator", map("id", p.creator), "publicPlaylist", true);
    }

    public Map<String, Object> json(Client c) {
        return map("id", c.id, "name", c.name, "authorizedForOffline", c.authorizedForOffline,
                "authorizedForOfflineDate", c.authorizedForOfflineDate);
    }
}
