/*
 * Stand-in for the TIDAL REST API (v1), its OAuth sign-in page and token endpoint, for tests and
 * the start command. An HTTP server on 127.0.0.1 answers the paths the app's managers call from
 * the in-memory state of Catalogue: each reply is computed from the request (search filters,
 * offsets, favorites and offline content that change and are listed back). Sign-in: /authorize
 * redirects to the app with a code, oauth2/token trades the code (once) for a token, /sessions
 * opens a session for that token, and every user path needs that user's sessionId.
 */
package tidal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tidal.Catalogue.Album;
import tidal.Catalogue.Artist;
import tidal.Catalogue.Client;
import tidal.Catalogue.Playlist;
import tidal.Catalogue.Track;
import tidal.Catalogue.User;
import tidal.Catalogue.Video;

import static tidal.Catalogue.map;

public class TidalServer {
    /** An error reply: {"status", "subStatus", "userMessage"} with that HTTP status. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Who a token or a session stands for. */
    static class Grant {
        final User user;
        final Client client;

        Grant(User user, Client client) {
            this.user = user;
            this.client = client;
        }
    }

    /** One request: the path's wildcard parts, the query and form, the Authorization header. */
    static class Call {
        List<String> ids = new ArrayList<>();
        Map<String, String> p;
        String auth;
    }

    interface Route {
        Object run(Call c) throws Fail;
    }

    public final Catalogue catalogue = new Catalogue();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> tokens = new HashMap<>();
    private final Map<String, Grant> sessions = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public TidalServer() {
        catalogueRoutes();
        userRoutes();
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one). */
    public TidalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The REST API base, for UrlManager.baseUrl. */
    public String apiUrl() {
        return root() + "v1/";
    }

    /** The token endpoint, for UrlManager.authUrl. */
    public String authUrl() {
        return root() + "v1/oauth2/token";
    }

    public void stop() {
        server.stop(0);
    }

    /** Signs a user in on a client as the sign-in page and code exchange would, and returns the token. */
    public synchronized String tokenFor(String username, String clientKey) {
        User user = user(username);
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Grant(user, catalogue.client(user, clientKey, clientKey)));
        return token;
    }

    /** Opens a session for a user as sign-in would, and returns its id. */
    public synchronized String sessionFor(String username, String clientKey) {
        User user = user(username);
        String id = UUID.randomUUID().toString();
        sessions.put(id, new Grant(user, catalogue.client(user, clientKey, clientKey)));
        return id;
    }

    private User user(String username) {
        for (User u : catalogue.users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    private void on(String method, String pattern, Route route) {
        routes.put(method + " " + pattern, route);
    }

    private void catalogueRoutes() {
        on("GET", "albums/*", c -> catalogue.json(catalogue.album(c.ids.get(0))));
        on("GET", "albums/*/tracks", c -> page(tracks(catalogue.album(c.ids.get(0)).tracks), c));
        on("GET", "artists/*", c -> catalogue.json(catalogue.artist(c.ids.get(0))));
        on("GET", "artists/*/albums", c -> page(albums(by(catalogue.artist(c.ids.get(0)))), c));
        on("GET", "artists/*/toptracks", c -> {
            List<Track> tracks = new ArrayList<>();
            for (Album a : by(catalogue.artist(c.ids.get(0)))) {
                tracks.addAll(a.tracks);
            }
            tracks.sort((x, y) -> plays(y) - plays(x));
            return page(tracks(tracks), c);
        });
        on("GET", "artists/*/radio", c -> page(tracks(radio(catalogue.artist(c.ids.get(0)).genre, null)), c));
        on("GET", "artists/*/videos", c -> {
            Artist artist = catalogue.artist(c.ids.get(0));
            List<Object> found = new ArrayList<>();
            for (Video v : catalogue.videos) {
                if (v.artist == artist) {
                    found.add(catalogue.json(v));
                }
            }
            return page(found, c);
        });
        on("GET", "artists/*/playlistsincluding", c -> {
            Artist artist = catalogue.artist(c.ids.get(0));
            List<Object> found = new ArrayList<>();
            for (Playlist p : catalogue.playlists) {
                if (p.tracks.stream().anyMatch(t -> t.album.artist == artist)) {
                    found.add(catalogue.json(p));
                }
            }
            return page(found, c);
        });
        on("GET", "artists/*/playlistscreatedby", c -> {
            List<Object> found = new ArrayList<>();
            for (Playlist p : catalogue.playlists) {
                if (p.creator.equals(catalogue.artist(c.ids.get(0)).id)) {
                    found.add(catalogue.json(p));
                }
            }
            return page(found, c);
        });
        on("GET", "tracks/*", c -> catalogue.json(track(c.ids.get(0))));
        // Every track lists the same two contributors, its album's artist and one fixed producer,
        // unlike the real API, which reports each track's own credits.
        on("GET", "tracks/*/contributors", c -> page(List.of(
                map("name", track(c.ids.get(0)).album.artist.name, "role", "Main Artist"),
                map("name", "Harbour Studio", "role", "Producer")), c));
        on("GET", "tracks/*/radio", c -> {
            Track seed = track(c.ids.get(0));
            return page(tracks(radio(seed.album.artist.genre, seed)), c);
        });
        on("GET", "tracks/*/streamurl", c -> stream(c, false));
        on("GET", "tracks/*/offlineurl", c -> stream(c, true));
        on("GET", "search/*", c -> search(c.ids.get(0), c));
        on("GET", "genres", c -> {
            bearer(c);
            List<Object> genres = new ArrayList<>();
            for (String g : catalogue.genres) {
                genres.add(genre(g));
            }
            return genres;
        });
        on("GET", "genres/*", c -> genre(genreName(c.ids.get(0))));
        on("GET", "genres/*/*", c -> {
            String genre = genreName(c.ids.get(0));
            List<Object> found = new ArrayList<>();
            for (Object item : search(c.ids.get(1), null).get("items")) {
                if (genre.equals(genreOf(item))) {
                    found.add(item);
                }
            }
            return page(found, c);
        });
        on("GET", "promotions", c -> {
            List<Album> newest = new ArrayList<>(catalogue.albums);
            newest.sort((x, y) -> y.releaseDate.compareTo(x.releaseDate));
            List<Object> found = new ArrayList<>();
            for (Album a : newest) {
                found.add(map("header", a.title, "subHeader", a.artist.name, "type", "ALBUM", "artifactId", a.id,
                        "imageId", Catalogue.picture(a.id), "group", "NEWS", "featured", found.isEmpty()));
            }
            for (Playlist p : catalogue.playlists) {
                found.add(map("header", p.title, "type", "PLAYLIST", "artifactId", p.uuid, "group", "DISCOVERY"));
            }
            return page(found, c);
        });
        on("POST", "login/username", c -> {
            User user = user(c.p.getOrDefault("username", ""));
            if (user == null || !user.password.equals(c.p.get("password"))) {
                throw new Fail(401, "Username or password is wrong");
            }
            String id = UUID.randomUUID().toString();
            String key = c.p.getOrDefault("clientUniqueKey", "web");
            sessions.put(id, new Grant(user, catalogue.client(user, key, key)));
            return map("sessionId", id, "userId", user.id, "countryCode", user.countryCode);
        });
        on("POST", "oauth2/token", c -> {
            // grant_type is not read and only an authorization code is accepted, so a
            // refresh-token request finds no code and gets this 400, unlike an OAuth 2 token
            // endpoint that honours the refresh tokens it issues.
            Grant grant = codes.remove(c.p.get("code"));
            if (grant == null) {
                throw new Fail(400, "Invalid or used authorization code");
            }
            String key = c.p.getOrDefault("client_unique_key", "phone");
            Client client = catalogue.client(grant.user, key, key);
            String token = UUID.randomUUID().toString();
            tokens.put(token, new Grant(grant.user, client));
            // Tokens are never removed from the map, so an access token from this stub stays valid
            // until the server stops, though expires_in announces a week; the refresh token is
            // only the access token with "r-" in front.
            return map("access_token", token, "refresh_token", "r-" + token, "token_type", "Bearer",
                    "expires_in", 604800, "user_id", grant.user.id);
        });
        on("GET", "sessions", c -> {
            Grant grant = bearer(c);
            String id = UUID.randomUUID().toString();
            sessions.put(id, grant);
            return map("sessionId", id, "userId", grant.user.id, "countryCode", grant.user.countryCode,
                    "channelId", 1, "partnerId", 1, "client", catalogue.json(grant.client));
        });
        on("GET", "sessions/*/client", c -> {
            Grant grant = sessions.get(c.ids.get(0));
            if (grant == null) {
                throw new Fail(404, "Session not found");
            }
            return catalogue.json(grant.client);
        });
    }

    private void userRoutes() {
        on("GET", "users/*", c -> {
            User u = me(c);
            Map<String, Object> m = map("id", u.id, "username", u.username, "countryCode", u.countryCode);
            m.putAll(u.details);
            return m;
        });
        on("POST", "users/*", c -> {
            User u = me(c);
            for (String key : new String[] {"firstName", "lastName", "gender", "dateOfBirth", "newsletter", "email"}) {
                u.details.put(key, c.p.get(key));
            }
            return null;
        });
        on("POST", "users/*/password", c -> {
            User u = me(c);
            if (!u.password.equals(c.p.get("oldPassword"))) {
                throw new Fail(400, "Old password is wrong");
            }
            u.password = c.p.get("newPassword");
            return null;
        });
        on("GET", "users/*/sharing", c -> me(c).sharing);
        on("POST", "users/*/sharing", c -> {
            User u = me(c);
            for (String key : u.sharing.keySet()) {
                u.sharing.put(key, Boolean.parseBoolean(c.p.get(key)));
            }
            return u.sharing;
        });
        on("GET", "users/*/subscription", c -> {
            me(c);
            // Every signed-in user gets the same active HiFi subscription with the same end date
            // and grace period, unlike the real service, which reports the account's own
            // subscription.
            return map("validUntil", "2030-01-01T00:00:00.000+0000", "status", "ACTIVE",
                    "subscription", map("type", "HIFI", "offlineGracePeriod", "30"),
                    "highestSoundQuality", "LOSSLESS", "premiumAccess", true, "canGetTrial", false);
        });
        on("GET", "users/*/streaming/top/*", c -> {
            Map<Object, Integer> counts = new LinkedHashMap<>();
            for (Map.Entry<Track, Integer> e : me(c).plays.entrySet()) {
                Track t = e.getKey();
                Object key = c.ids.get(1).equals("tracks") ? t : c.ids.get(1).equals("albums") ? t.album : t.album.artist;
                counts.merge(key, e.getValue(), Integer::sum);
            }
            List<Map.Entry<Object, Integer>> top = new ArrayList<>(counts.entrySet());
            top.sort((x, y) -> y.getValue() - x.getValue());
            List<Object> items = new ArrayList<>();
            for (Map.Entry<Object, Integer> e : top) {
                Object k = e.getKey();
                items.add(k instanceof Track ? map("track", catalogue.json((Track) k), "playCount", "" + e.getValue())
                        : k instanceof Album ? map("album", catalogue.json((Album) k), "playCount", "" + e.getValue())
                        : map("artist", catalogue.json((Artist) k), "playCount", "" + e.getValue()));
            }
            return page(items, c);
        });
        on("GET", "users/*/favorites", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> e : me(c).favorites.entrySet()) {
                String kind = e.getKey();
                m.put("updatedFavorite" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1),
                        e.getValue().isEmpty() ? null : Collections.max(e.getValue().values()));
            }
            return m;
        });
        on("GET", "users/*/favorites/*", c -> {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, String> e : favorites(c).entrySet()) {
                items.add(map("created", e.getValue(), "item", catalogue.json(c.ids.get(1), e.getKey())));
            }
            if ("DESC".equals(c.p.get("orderDirection"))) {
                Collections.reverse(items);
            }
            return page(items, c);
        });
        on("POST", "users/*/favorites/*", c -> {
            String kind = c.ids.get(1);
            String id = c.p.get(kind.equals("playlists") ? "uuid" : kind.substring(0, kind.length() - 1) + "Id");
            catalogue.json(kind, id);
            favorites(c).put(id, now());
            return null;
        });
        on("DELETE", "users/*/favorites/*/*", c -> {
            if (favorites(c).remove(c.ids.get(2)) == null) {
                throw new Fail(404, "Not a favorite");
            }
            return null;
        });
        on("GET", "users/*/clients", c -> {
            List<Object> found = new ArrayList<>();
            for (Client client : me(c).clients) {
                boolean offline = !client.offline.get("albums").isEmpty() || !client.offline.get("playlists").isEmpty();
                if (offline || !"HAS_OFFLINE_CONTENT".equals(c.p.get("filter"))) {
                    Map<String, Object> m = catalogue.json(client);
                    m.put("uniqueKey", client.uniqueKey);
                    m.put("numberOfOfflineAlbums", "" + client.offline.get("albums").size());
                    m.put("numberOfOfflinePlaylists", "" + client.offline.get("playlists").size());
                    found.add(m);
                }
            }
            return page(found, c);
        });
        on("GET", "users/*/clients/*/offline/*", c -> {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, String> e : offline(c, false).entrySet()) {
                items.add(map("created", e.getValue(), "item", catalogue.json(c.ids.get(2), e.getKey())));
            }
            return page(items, c);
        });
        on("POST", "users/*/clients/*/offline/*", c -> {
            String id = c.p.get(c.ids.get(2).equals("albums") ? "albumId" : "playlistUuid");
            catalogue.json(c.ids.get(2), id);
            offline(c, true).put(id, now());
            return null;
        });
        on("DELETE", "users/*/clients/*/offline/*/*", c -> {
            offline(c, false).remove(c.ids.get(3));
            return null;
        });
        on("DELETE", "users/*/clients/*/offline/all", c -> {
            for (Map<String, String> content : client(c, c.ids.get(1)).offline.values()) {
                content.clear();
            }
            return null;
        });
        on("POST", "users/*/clients/offline", c -> {
            Client client = client(c, c.p.get("clientId"));
            client.authorizedForOffline = true;
            client.authorizedForOfflineDate = now();
            return null;
        });
        on("DELETE", "users/*/clients/offline/*", c -> {
            Client client = client(c, c.ids.get(1));
            client.authorizedForOffline = false;
            client.authorizedForOfflineDate = null;
            for (Map<String, String> content : client.offline.values()) {
                content.clear();
            }
            return null;
        });
    }

    /** The user of the call's session, which must be the user the path names. */
    private User me(Call c) throws Fail {
        Grant grant = sessions.get(c.p.get("sessionId"));
        if (grant == null) {
            throw new Fail(401, "Session is not valid");
        }
        if (!c.ids.get(0).equals("" + grant.user.id)) {
            throw new Fail(403, "Not your user");
        }
        return grant.user;
    }

    private Grant bearer(Call c) throws Fail {
        Grant grant = c.auth == null ? null : tokens.get(c.auth.replaceFirst("^Bearer ", ""));
        if (grant == null) {
            throw new Fail(401, "Token is not valid");
        }
        return grant;
    }

    private Map<String, String> favorites(Call c) throws Fail {
        Map<String, String> kind = me(c).favorites.get(c.ids.get(1));
        if (kind == null) {
            throw new Fail(404, "No such favorites");
        }
        return kind;
    }

    private Client client(Call c, String id) throws Fail {
        for (Client client : me(c).clients) {
            if (("" + client.id).equals(id)) {
                return client;
            }
        }
        throw new Fail(404, "Client not found");
    }

    /** Offline content of one kind on the path's client; adding needs a client authorized for offline. */
    private Map<String, String> offline(Call c, boolean adding) throws Fail {
        Client client = client(c, c.ids.get(1));
        if (adding && !client.authorizedForOffline) {
            throw new Fail(403, "Client is not authorized for offline");
        }
        Map<String, String> content = client.offline.get(c.ids.get(2));
        if (content == null) {
            throw new Fail(404, "No such offline content");
        }
        return content;
    }

    private Object stream(Call c, boolean offline) throws Fail {
        Grant grant = sessions.get(c.p.get("sessionId"));
        if (grant == null) {
            throw new Fail(401, "Session is not valid");
        }
        if (offline && !grant.client.authorizedForOffline) {
            throw new Fail(403, "Client is not authorized for offline");
        }
        Track t = track(c.ids.get(0));
        // The url names media/<id>.flac on this server, but handle answers every path outside /v1/
        // and /authorize with 404, so no audio is served there; the encryption key is always empty
        // and playTimeLeftInMinutes always -1, whatever the track or client.
        return map("url", root() + "media/" + t.id + ".flac", "trackId", Integer.parseInt(t.id),
                "soundQuality", c.p.getOrDefault("soundQuality", "LOSSLESS"), "encryptionKey", "",
                "playTimeLeftInMinutes", -1);
    }

    private Track track(String id) throws Fail {
        Track t = catalogue.track(id);
        if (t == null) {
            throw new Fail(404, "Track not found");
        }
        return t;
    }

    private List<Album> by(Artist artist) {
        List<Album> found = new ArrayList<>();
        for (Album a : catalogue.albums) {
            if (a.artist == artist) {
                found.add(a);
            }
        }
        return found;
    }

    private int plays(Track t) {
        int n = 0;
        for (User u : catalogue.users) {
            n += u.plays.getOrDefault(t, 0);
        }
        return n;
    }

    /** The tracks of a genre, less the seed. */
    private List<Track> radio(String genre, Track seed) {
        List<Track> found = new ArrayList<>();
        for (Album a : catalogue.albums) {
            for (Track t : a.tracks) {
                if (a.artist.genre.equals(genre) && t != seed) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    private String genreName(String path) throws Fail {
        for (String g : catalogue.genres) {
            if (g.toLowerCase().equals(path)) {
                return g;
            }
        }
        throw new Fail(404, "Genre not found");
    }

    private Object genre(String name) {
        return map("name", name, "path", name.toLowerCase(), "hasPlaylists", true, "hasArtists", true,
                "hasAlbums", true, "hasTracks", true, "hasVideos", true, "image", Catalogue.picture(name));
    }

    /** The genre of a search item (an artist, album, track, video or playlist as JSON). */
    private String genreOf(Object item) {
        Map<?, ?> m = (Map<?, ?>) item;
        Object artist = m.containsKey("artist") ? ((Map<?, ?>) m.get("artist")).get("id")
                : m.containsKey("creator") ? ((Map<?, ?>) m.get("creator")).get("id") : m.get("id");
        for (Artist a : catalogue.artists) {
            if (a.id.equals(artist)) {
                return a.genre;
            }
        }
        return null;
    }

    /**
     * What a search for the query ("" finds all) returns for one kind (tracks, albums, artists,
     * playlists, videos), or for "autocomplete" the kinds the types parameter names.
     */
    private Map<String, List<Object>> search(String kind, Call c) throws Fail {
        String query = c == null ? "" : c.p.getOrDefault("query", "").toLowerCase();
        List<Object> found = new ArrayList<>();
        boolean all = kind.equals("autocomplete");
        String types = all ? c.p.getOrDefault("types", "") : "";
        for (Artist a : catalogue.artists) {
            if ((kind.equals("artists") || types.contains("ARTIST")) && a.name.toLowerCase().contains(query)) {
                found.add(all ? map("type", "ARTIST", "item", catalogue.json(a)) : catalogue.json(a));
            }
        }
        for (Album a : catalogue.albums) {
            if ((kind.equals("albums") || types.contains("ALBUM")) && (a.title + " " + a.artist.name).toLowerCase().contains(query)) {
                found.add(all ? map("type", "ALBUM", "item", catalogue.json(a)) : catalogue.json(a));
            }
            for (Track t : a.tracks) {
                if ((kind.equals("tracks") || types.contains("TRACK")) && (t.title + " " + a.artist.name).toLowerCase().contains(query)) {
                    found.add(all ? map("type", "TRACK", "item", catalogue.json(t)) : catalogue.json(t));
                }
            }
        }
        for (Playlist p : catalogue.playlists) {
            if ((kind.equals("playlists") || types.contains("PLAYLIST")) && p.title.toLowerCase().contains(query)) {
                found.add(all ? map("type", "PLAYLIST", "item", catalogue.json(p)) : catalogue.json(p));
            }
        }
        for (Video v : catalogue.videos) {
            if (kind.equals("videos") && v.title.toLowerCase().contains(query)) {
                found.add(catalogue.json(v));
            }
        }
        if (!all && !List.of("artists", "albums", "tracks", "playlists", "videos").contains(kind)) {
            throw new Fail(404, "Unknown search " + kind);
        }
        return c == null ? Map.of("items", found) : (Map) page(found, c);
    }

    private List<Object> tracks(List<Track> tracks) {
        List<Object> out = new ArrayList<>();
        for (Track t : tracks) {
            out.add(catalogue.json(t));
        }
        return out;
    }

    private List<Object> albums(List<Album> albums) {
        List<Object> out = new ArrayList<>();
        for (Album a : albums) {
            out.add(catalogue.json(a));
        }
        return out;
    }

    private static String now() {
        return Instant.now().toString();
    }

    /** One page from the offset parameter: {limit, offset, totalNumberOfItems, items}. */
    private static Map<String, Object> page(List<?> all, Call c) {
        int offset = Integer.parseInt(c.p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(c.p.getOrDefault("limit", "10"));
        int from = Math.min(offset, all.size());
        return map("limit", limit, "offset", offset, "totalNumberOfItems", all.size(),
                "items", all.subList(from, Math.min(all.size(), from + limit)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call();
            call.p = params(exchange);
            call.auth = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/authorize")) {
                authorize(exchange, call.p);
                return;
            }
            if (!path.startsWith("/v1/")) {
                throw new Fail(404, "Not found");
            }
            String[] segments = path.substring(4).split("/");
            Object reply;
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), segments, call).run(call);
            }
            send(exchange, 200, reply);
        } catch (Fail f) {
            send(exchange, f.code, map("status", f.code, "subStatus", f.code * 10, "userMessage", f.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 400, map("status", 400, "subStatus", 1002, "userMessage", e.toString()));
        }
    }

    /** The route whose pattern matches the segments, "*" matching any one; its wildcards go to call.ids. */
    private Route route(String method, String[] segments, Call call) throws Fail {
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] pattern = e.getKey().split("[ /]");
            if (!pattern[0].equals(method) || pattern.length != segments.length + 1) {
                continue;
            }
            List<String> ids = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < segments.length && match; i++) {
                match = pattern[i + 1].equals(segments[i]) || pattern[i + 1].equals("*");
                if (pattern[i + 1].equals("*")) {
                    ids.add(segments[i]);
                }
            }
            if (match) {
                call.ids = ids;
                return e.getValue();
            }
        }
        throw new Fail(404, "Not found");
    }

    /** The sign-in page, with the user already signed in ("user" names who, anna by default). */
    private synchronized void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        // Unlike an OAuth 2 authorization endpoint, which authenticates the user before issuing a
        // code, this stub shows no page and checks no credentials: it redirects at once with a
        // code for the user named by the user parameter (anna when absent), and reads no
        // client_id, scope or response_type.
        String code = UUID.randomUUID().toString();
        codes.put(code, new Grant(user(params.getOrDefault("user", "anna")), null));
        exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code
                + "&state=" + params.getOrDefault("state", ""));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** The query and, for a form post, the form fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[] {query, form}) {
            for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private void send(HttpExchange exchange, int status, Object reply) throws IOException {
        byte[] body = (reply == null ? "" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts a stand-in until the process ends: TidalServer [port]. */
    public static void main(String[] argv) throws Exception {
        TidalServer server = new TidalServer().start(argv.length > 0 ? Integer.parseInt(argv[0]) : 0);
        System.out.println("TIDAL stand-in: " + server.apiUrl());
        Thread.currentThread().join();
    }
}
