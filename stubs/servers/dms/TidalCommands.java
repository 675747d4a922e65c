/*
 * Part of the DMS device stand-in: TIDAL through the device (tpm tidal ...). The device signs in
 * with the token the phone hands it (login "token_json={...}"; the device asks the TIDAL API
 * whose token it is), keeps the refresh token, and browses a small catalogue (artists, albums
 * with tracks, editorial playlists, genres and moods, the user's own tracks, albums, artists and
 * playlists): every list is "total", "offset", then one JSON line per "album", "track",
 * "playlist", "artist" or "editorial". Lists fail while the device is signed out; an empty
 * "login" signs in again with the kept refresh token.
 */
package dms;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TidalCommands {
    private TidalCommands() {
    }

    public static class Artist {
        public final String uuid;
        public final String name;

        Artist(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    public static class Album {
        public final String uuid;
        public final String title;
        public final Artist artist;
        public final String releaseDate;
        public final List<String> tracks = new ArrayList<>();

        Album(String uuid, String title, Artist artist, String releaseDate) {
            this.uuid = uuid;
            this.title = title;
            this.artist = artist;
            this.releaseDate = releaseDate;
        }
    }

    public static class Track {
        public final String uuid;
        public final String title;
        public final Album album;
        public final int seconds;

        Track(String uuid, String title, Album album, int seconds) {
            this.uuid = uuid;
            this.title = title;
            this.album = album;
            this.seconds = seconds;
        }
    }

    public static class Playlist {
        public final String uuid;
        public final String title;
        public final String userId;
        public final List<String> tracks = new ArrayList<>();

        public Playlist(String uuid, String title, String userId) {
            this.uuid = uuid;
            this.title = title;
            this.userId = userId;
        }
    }

    /** The catalogue, the device's account and what the user keeps ("my music"). */
    public static class TidalState {
        public final Map<String, Artist> artists = new LinkedHashMap<>();
        public final Map<String, Album> albums = new LinkedHashMap<>();
        public final Map<String, Track> tracks = new LinkedHashMap<>();
        public final Map<String, Playlist> playlists = new LinkedHashMap<>();
        /** Genres and moods: name by path. */
        public final Map<String, String> genres = ShellCommands.map("pop", "Pop", "jazz", "Jazz");
        public final Map<String, String> moods = ShellCommands.map("relax", "Relax", "party", "Party");
        /** The editorial lists, by "type category" as the list command names them ("album featured new"). */
        public final Map<String, List<String>> lists = new LinkedHashMap<>();
        public final List<String> myTracks = new ArrayList<>();
        public final List<String> myAlbums = new ArrayList<>();
        public final List<String> myArtists = new ArrayList<>();
        public final List<String> myPlaylists = new ArrayList<>();
        /** The account the tokens stand for, and the key the device gives the sign-in page. */
        public String username = "anna";
        /** The user's id (PlaylistCommands' TIDAL playlists belong to it); anna's in the TIDAL stand-in. */
        public String userId = "5001";
        public String clientUniqueKey = "dms-0001";
        /** The TIDAL API base URL (.../v1/) the device asks whose token it is given; null asks none. */
        public String apiUrl;
        /** The refresh token the device keeps (null when it holds none). */
        public String refreshToken;

        Artist artist(String uuid, String name) {
            Artist a = new Artist(uuid, name);
            artists.put(uuid, a);
            return a;
        }

        Album album(String uuid, String title, Artist artist, String releaseDate, String... trackTitles) {
            Album a = new Album(uuid, title, artist, releaseDate);
            albums.put(uuid, a);
            for (String t : trackTitles) {
                Track track = new Track("t" + (tracks.size() + 1), t, a, 180 + tracks.size());
                tracks.put(track.uuid, track);
                a.tracks.add(track.uuid);
            }
            return a;
        }

        Playlist playlist(String uuid, String title, String userId, String... trackIds) {
            Playlist p = new Playlist(uuid, title, userId);
            p.tracks.addAll(Arrays.asList(trackIds));
            playlists.put(uuid, p);
            return p;
        }

        void list(String key, String... uuids) {
            lists.put(key, new ArrayList<>(Arrays.asList(uuids)));
        }
    }

    static TidalState defaults() {
        TidalState t = new TidalState();
        Artist nora = t.artist("3001", "Nora Vale");
        Artist shift = t.artist("3002", "The Night Shift");
        Artist kai = t.artist("3003", "Kai Moreno");
        t.album("4001", "Blue Hours", nora, "2023-05-01", "Morning Blue", "Slow River", "Late Light");
        t.album("4002", "City Echoes", shift, "2022-09-16", "Rooftops", "Neon Rain", "Last Train");
        t.album("4003", "Night Shift", shift, "2021-03-05", "Graveyard Hours", "Streetlamps");
        t.album("4004", "Desert Lines", kai, "2024-01-12", "Dunes", "Mirage");
        List<String> rising = new ArrayList<>();
        for (int i = 1; i <= 60; i++) {
            rising.add(t.album("41" + String.format("%02d", i), String.format("Rising %02d", i), kai, "2024-02-01",
                    String.format("Rising Song %02d", i)).uuid);
        }
        t.playlist("p-chill", "Chill Evening", "", "t1", "t2", "t5");
        t.playlist("p-focus", "Deep Focus", "", "t3", "t11");
        t.playlist("p-master", "Masters Essentials", "", "t1", "t4");
        t.playlist("p-mine", "Anna's Mix", t.userId, "t4", "t6");
        t.list("album featured new", "4001", "4002");
        t.lists.put("album rising new", rising);
        t.list("album discovery new", "4004");
        t.list("album master recommended", "4001", "4002");
        t.list("album genre pop", "4002", "4003");
        t.list("album genre jazz", "4001");
        t.list("track featured new", "t1", "t4", "t9");
        t.list("track rising new", "t12", "t13");
        t.list("track discovery new", "t9", "t10");
        t.list("track genre pop", "t4", "t5");
        t.list("track genre jazz", "t1", "t2");
        t.list("playlist featured new", "p-chill", "p-focus");
        t.list("playlist master recommended", "p-master");
        t.list("playlist mood relax", "p-chill");
        t.list("playlist mood party", "p-focus");
        t.list("playlist genre pop", "p-focus");
        t.list("playlist genre jazz", "p-chill");
        t.myTracks.addAll(List.of("t2", "t5", "t10"));
        t.myAlbums.addAll(List.of("4002", "4004"));
        t.myArtists.addAll(List.of("3002", "3001"));
        t.myPlaylists.addAll(List.of("p-mine", "p-chill"));
        return t;
    }

    /**
     * Registers "tpm SERVICE sub ..." for one service only: the command of that name that was there
     * before still answers the other services.
     */
    static void tpm(DmsDevice d, String service, String sub, DmsDevice.Command c) {
        DmsDevice.Command other = d.tpmCommands.get(sub);
        d.registerTpm(sub, (s, a) -> {
            if (service.equals(a.name)) {
                c.run(s, a);
            } else if (other != null) {
                other.run(s, a);
            } else {
                throw new DmsDevice.Ack(5, "unknown tpm command \"" + sub + "\" for " + a.name);
            }
        });
    }

    static void install(DmsDevice d) {
        TidalState t = d.putPart(defaults());
        Gson gson = new Gson();
        tpm(d, "tidal", "status", (s, a) -> {
            Map<String, String> login = d.logins.get("tidal");
            s.pair("state", login == null ? "logout" : "login");
            if (login == null) {
                s.pair("client_unique_key", t.clientUniqueKey);
                if (t.refreshToken != null) {
                    s.pair("refresh_token", t.refreshToken);
                }
                return;
            }
            for (Map.Entry<String, String> e : login.entrySet()) {
                s.pair(e.getKey(), e.getValue());
            }
        });
        tpm(d, "tidal", "login", (s, a) -> {
            String arg = a.get(1);
            if (arg == null || arg.isEmpty()) {
                if (t.refreshToken == null) {
                    throw new DmsDevice.Ack(50, "no refresh token");
                }
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> token = arg.startsWith("token_json=")
                        ? gson.fromJson(arg.substring("token_json=".length()), Map.class) : null;
                if (token == null || token.get("access_token") == null || token.get("refresh_token") == null) {
                    throw new DmsDevice.Ack(2, "bad token");
                }
                t.refreshToken = String.valueOf(token.get("refresh_token"));
                account(t, String.valueOf(token.get("access_token")));
            }
            signIn(d, t.refreshToken);
            s.pair("state", "login");
            d.changed("login");
        });
        tpm(d, "tidal", "logout", (s, a) -> {
            d.logins.remove("tidal");
            t.refreshToken = null;
            d.changed("login");
        });
        tpm(d, "tidal", "list", (s, a) -> {
            signedIn(d);
            String type = a.get(1);
            if (type.equals("genre") || type.equals("mood")) {
                for (Map.Entry<String, String> e : (type.equals("genre") ? t.genres : t.moods).entrySet()) {
                    s.pair("editorial", gson.toJson(ShellCommands.map("name", e.getValue(), "image", "",
                            "path", e.getKey())));
                }
                return;
            }
            int w = a.list.contains("window") ? a.list.indexOf("window") : a.size();
            List<String> uuids = t.lists.get(String.join(" ", a.list.subList(1, w)));
            write(s, gson, t, type, uuids == null ? List.of() : uuids, a.get(w + 1));
        });
        DmsDevice.Command listuuid = d.tpmCommands.get("listuuid");
        tpm(d, "tidal", "listuuid", (s, a) -> {
            String uuid = a.get(1);
            if (!t.artists.containsKey(uuid) && !t.albums.containsKey(uuid) && !t.playlists.containsKey(uuid)) {
                listuuid.run(s, a);
                return;
            }
            signedIn(d);
            String range = a.get(a.size() - 1);
            if (t.artists.containsKey(uuid)) {
                List<String> of = new ArrayList<>();
                for (Album album : t.albums.values()) {
                    if (album.artist.uuid.equals(uuid)) {
                        of.addAll(a.list.contains("toptrack") ? album.tracks : List.of(album.uuid));
                    }
                }
                write(s, gson, t, a.list.contains("toptrack") ? "track" : "album", of, range);
                return;
            }
            write(s, gson, t, "track", tracksOf(t, uuid), range);
        });
        DmsDevice.Command mymusic = d.tpmCommands.get("mymusic");
        tpm(d, "tidal", "mymusic", (s, a) -> {
            if (!"list".equals(a.get(1))) {
                if (mymusic == null) {
                    throw new DmsDevice.Ack(5, "unknown mymusic command");
                }
                mymusic.run(s, a);
                return;
            }
            signedIn(d);
            String type = a.get(2);
            List<String> uuids = type.equals("album") ? t.myAlbums : type.equals("artist") ? t.myArtists
                    : type.equals("playlist") ? t.myPlaylists : t.myTracks;
            write(s, gson, t, type, uuids, a.get(a.size() - 1));
        });
        tpm(d, "tidal", "search", (s, a) -> {
            signedIn(d);
            String key = a.get(3).replace("*", "").toLowerCase();
            List<String> found = new ArrayList<>();
            for (Map.Entry<String, String> e : names(t, a.get(1)).entrySet()) {
                if (!key.isEmpty() && e.getValue().toLowerCase().contains(key)) {
                    found.add(e.getKey());
                }
            }
            write(s, gson, t, a.get(1), found, a.get(5));
        });
        // addid UUID TAG VALUE...: one track, as the tags describe it; addid UUID START:END: those
        // tracks of an album or playlist. Other forms and uuids are PlaylistCommands' addid.
        DmsDevice.Command addid = d.tpmCommands.get("addid");
        tpm(d, "tidal", "addid", (s, a) -> {
            if (a.size() <= 3 && (Args.range(a.get(2), 0) == null
                    || (!t.albums.containsKey(a.get(1)) && !t.playlists.containsKey(a.get(1))))) {
                addid.run(s, a);
                return;
            }
            signedIn(d);
            if (a.size() > 3) {
                s.pair("Id", d.player.add(tagged(a), -1));
                return;
            }
            List<String> of = tracksOf(t, a.get(1));
            int[] r = Args.range(a.get(2), of.size());
            int first = -1;
            for (String uuid : of.subList(r[0], r[1])) {
                int id = d.player.add(song(t.tracks.get(uuid)), -1);
                first = first < 0 ? id : first;
            }
            s.pair("Id", first);
        });
        tpm(d, "tidal", "add", (s, a) -> {
            signedIn(d);
            d.player.add(tagged(a), -1);
        });
    }

    /** The song of "addid/add UUID [audioQuality HI_RES] title T album A artist R uuid U albumuri C duration_ms N". */
    static Song tagged(Args a) {
        Song song = new Song(STREAM + a.get(1)).tag("Source", "internet://tidal");
        for (int i = 2; i + 1 < a.size(); i += 2) {
            String key = a.get(i);
            song.tag(key.equals("duration_ms") ? "Time" : key.equals("uuid") ? "uuid" : CoreCommands.tagName(key),
                    key.equals("duration_ms") ? String.valueOf(Integer.parseInt(a.get(i + 1)) / 1000)
                            : key.equals("uuid") ? UUID + id(a.get(i + 1)) : a.get(i + 1));
        }
        return song;
    }

    /**
     * A queue song of the service is a stream URL that names it, with a uuid that starts with its
     * name (the app tells TIDAL songs by these); commands take the uuid in either form.
     */
    static final String STREAM = "http://stream.tidal.com/track/";
    static final String UUID = "tidal:track:";

    /** The catalogue id of a track uuid given as the queue's song has it or as the catalogue does. */
    static String id(String uuid) {
        return uuid.startsWith(UUID) ? uuid.substring(UUID.length()) : uuid;
    }

    /** Signs the device in as a sign-in with the phone's token would (for tests and the start command). */
    public static void signIn(DmsDevice d, String refreshToken) {
        TidalState t = d.part(TidalState.class);
        t.refreshToken = refreshToken;
        d.logins.put("tidal", ShellCommands.map("userId", t.userId, "username", t.username, "countryCode", "US",
                "refresh_token", refreshToken));
    }

    /** Takes the token's user as the TIDAL API answers: its sessions for the token, then users/<id>. */
    static void account(TidalState t, String accessToken) throws DmsDevice.Ack {
        if (t.apiUrl == null) {
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(t.apiUrl + "sessions").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + accessToken);
            JsonObject session = json(c);
            String userId = session.get("userId").getAsString();
            JsonObject user = json((HttpURLConnection) new URL(t.apiUrl + "users/" + userId + "?sessionId="
                    + session.get("sessionId").getAsString()).openConnection());
            t.userId = userId;
            t.username = user.get("username").getAsString();
        } catch (IOException e) {
            throw new DmsDevice.Ack(50, "TIDAL unreachable: " + e.getMessage());
        }
    }

    private static JsonObject json(HttpURLConnection c) throws IOException, DmsDevice.Ack {
        if (c.getResponseCode() != 200) {
            throw new DmsDevice.Ack(50, "TIDAL refused the token");
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Ends the device's session as an expired token does: it is signed out but keeps its refresh token. */
    public static void expire(DmsDevice d) {
        d.logins.remove("tidal");
    }

    /** The names of the catalogue's entries of a type (album, artist, playlist or track), by uuid. */
    static Map<String, String> names(TidalState t, String type) {
        Map<String, String> m = new LinkedHashMap<>();
        if (type.equals("album")) {
            t.albums.values().forEach(x -> m.put(x.uuid, x.title));
        } else if (type.equals("artist")) {
            t.artists.values().forEach(x -> m.put(x.uuid, x.name));
        } else if (type.equals("playlist")) {
            t.playlists.values().stream().filter(x -> x.userId.isEmpty()).forEach(x -> m.put(x.uuid, x.title));
        } else {
            t.tracks.values().forEach(x -> m.put(x.uuid, x.title));
        }
        return m;
    }

    static void signedIn(DmsDevice d) throws DmsDevice.Ack {
        if (!d.logins.containsKey("tidal")) {
            throw new DmsDevice.Ack(50, "not logged in");
        }
    }

    /** The tracks of an album or a playlist. */
    static List<String> tracksOf(TidalState t, String uuid) throws DmsDevice.Ack {
        if (t.albums.containsKey(uuid)) {
            return t.albums.get(uuid).tracks;
        } else if (t.playlists.containsKey(uuid)) {
            return t.playlists.get(uuid).tracks;
        }
        throw new DmsDevice.Ack(50, "No such album or playlist");
    }

    public static Song song(Track track) {
        return new Song(STREAM + track.uuid).tag("Title", track.title)
                .tag("Artist", track.album.artist.name).tag("Album", track.album.title).tag("Time", track.seconds)
                .tag("AlbumUri", track.album.uuid + "-cover").tag("Source", "internet://tidal").tag("uuid", UUID + track.uuid);
    }

    /** "total", "offset", then one JSON line per entry of the window ("s:e"). */
    static void write(DmsDevice.Session s, Gson gson, TidalState t, String type, List<String> uuids, String range) {
        int[] r = Args.range(range, uuids.size());
        if (r == null) {
            r = new int[] {0, uuids.size()};
        }
        s.pair("total", uuids.size());
        s.pair("offset", r[0]);
        for (String uuid : uuids.subList(r[0], r[1])) {
            s.pair(type, gson.toJson(json(t, type, uuid)));
        }
    }

    static Map<String, Object> json(TidalState t, String type, String uuid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uuid", uuid);
        switch (type) {
            case "artist": {
                m.put("name", t.artists.get(uuid).name);
                m.put("picture", uuid + "-picture");
                m.put("added_at", "2024-01-02T10:00:00.000+0000");
                break;
            }
            case "album": {
                Album a = t.albums.get(uuid);
                m.put("title", a.title);
                m.put("cover", uuid + "-cover");
                m.put("added_at", "2024-01-02T10:00:00.000+0000");
                m.put("first_song", a.tracks.isEmpty() ? "" : a.tracks.get(0));
                m.put("artist", json(t, "artist", a.artist.uuid));
                m.put("audioQuality", "LOSSLESS");
                m.put("release_date", a.releaseDate);
                break;
            }
            case "playlist": {
                Playlist p = t.playlists.get(uuid);
                m.put("title", p.title);
                m.put("total", p.tracks.size());
                m.put("added_at", "2024-01-02T10:00:00.000+0000");
                m.put("image", uuid + "-image");
                m.put("userId", p.userId);
                int seconds = 0;
                for (String track : p.tracks) {
                    seconds += t.tracks.get(track).seconds;
                }
                m.put("duration", seconds);
                m.put("audioQuality", "LOSSLESS");
                break;
            }
            default: {
                Track track = t.tracks.get(uuid);
                m.put("title", track.title);
                m.put("added_at", "2024-01-02T10:00:00.000+0000");
                m.put("duration_ms", track.seconds * 1000);
                m.put("artist", json(t, "artist", track.album.artist.uuid));
                m.put("album", json(t, "album", track.album.uuid));
                m.put("audioQuality", "LOSSLESS");
                break;
            }
        }
        return m;
    }
}
