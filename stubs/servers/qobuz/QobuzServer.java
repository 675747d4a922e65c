/*
 * Stand-in for the Qobuz web API (api.json/0.2) and its OAuth sign-in page, for tests and the
 * start command. An HTTP server on 127.0.0.1 answers the API's "object/method" calls from the
 * in-memory state of Catalogue: each reply is computed from the request (search filters, pages,
 * favorites and playlists that change and are listed back). Sign-in: /signin/oauth2 redirects to
 * the app with a code, oauth2/token trades the code (once) for a token, and the calls of a user
 * need that token in X-User-Auth-Token.
 */
package qobuz;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import qobuz.Catalogue.Album;
import qobuz.Catalogue.Artist;
import qobuz.Catalogue.Playlist;
import qobuz.Catalogue.Track;
import qobuz.Catalogue.User;

import static qobuz.Catalogue.map;

public class QobuzServer {
    public static final String API = "/api.json/0.2/";

    /** An error reply: {"status":"error","code":code,"message":...} with that HTTP status. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final Catalogue catalogue = new Catalogue();
    /** Sign-in codes not yet traded, and the tokens given, each with its user. */
    private final Map<String, User> codes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    /** Starts on 127.0.0.1 (port 0 picks a free one). */
    public QobuzServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        catalogue.imageBase = "http://127.0.0.1:" + port() + "/";
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API base URL, for the client's base URL setting. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    public void stop() {
        server.stop(0);
    }

    /** Signs a user in as the sign-in page and the code exchange would, and returns the token. */
    public synchronized String tokenFor(String login) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, catalogue.user(login));
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/signin/oauth2")) {
                signInPage(exchange, params);
                return;
            }
            if (!path.startsWith(API)) {
                throw new Fail(404, "Not found");
            }
            Object reply;
            synchronized (this) {
                reply = answer(path.substring(API.length()), params,
                        tokens.get(exchange.getRequestHeaders().getFirst("X-User-Auth-Token")));
            }
            send(exchange, 200, reply);
        } catch (Fail f) {
            send(exchange, f.code, map("status", "error", "code", f.code, "message", f.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 400, map("status", "error", "code", 400, "message", e.toString()));
        }
    }

    /**
     * The sign-in page, with the user already signed in ("user" names who, anna by default); a
     * user it does not know is refused, as when the user denies access.
     */
    private synchronized void signInPage(HttpExchange exchange, Map<String, String> params) throws IOException {
        String code = UUID.randomUUID().toString();
        User user = catalogue.user(params.getOrDefault("user", "anna"));
        codes.put(code, user);
        exchange.getResponseHeaders().add("Location", params.get("redirect_uri")
                + (user == null ? "?error=access_denied" : "?code=" + code));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private Object answer(String method, Map<String, String> p, User user) throws Fail {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "50"));
        String genre = p.get("genre_id");
        switch (method) {
            case "oauth2/token": {
                User signedIn = codes.remove(p.get("code"));
                if (signedIn == null) {
                    throw new Fail(400, "Invalid or used authorization code");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, signedIn);
                // "expires_in" is a fixed 3600 here, but the tokens in the map stay valid until
                // the server stops.
                return map("access_token", token, "token_type", "bearer", "refresh_token", "r-" + token,
                        "expires_in", 3600);
            }
            case "album/get": {
                Album a = catalogue.album(p.get("album_id"));
                List<Object> tracks = new ArrayList<>();
                for (Track t : a.tracks) {
                    tracks.add(catalogue.json(t));
                }
                Map<String, Object> m = catalogue.json(a);
                m.put("description", a.title + " by " + a.artist.name);
                m.put("tracks", page(tracks, 0, 500));
                return m;
            }
            case "album/getFeatured":
                return map("albums", page(albums(featured(p.get("type"), genre)), offset, limit));
            case "artist/get": {
                Artist artist = catalogue.artist(p.get("artist_id"));
                List<Album> albums = new ArrayList<>();
                for (Album a : catalogue.albums) {
                    if (a.artist == artist) {
                        albums.add(a);
                    }
                }
                Map<String, Object> m = catalogue.json(artist);
                m.put("albums", page(albums(albums), offset, limit));
                return m;
            }
            case "catalog/search":
                return search(p.getOrDefault("query", "").toLowerCase(), p.get("type"), offset, limit);
            case "genre/list": {
                List<Object> genres = new ArrayList<>();
                for (Catalogue.Genre g : catalogue.genres) {
                    genres.add(catalogue.json(g));
                }
                return map("genres", page(genres, offset, limit));
            }
            case "playlist/get": {
                Playlist pl = catalogue.playlist(p.get("playlist_id"));
                if (!pl.isPublic && pl.owner != user) {
                    throw new Fail(403, "Private playlist");
                }
                return catalogue.json(pl, "tracks".equals(p.get("extra")), offset, limit);
            }
            case "playlist/getFeatured": {
                List<Object> found = new ArrayList<>();
                for (Playlist pl : catalogue.playlists) {
                    if (pl.featured && pl.isPublic && (genre == null || ("" + pl.genre.id).equals(genre))) {
                        found.add(catalogue.json(pl, false, 0, 0));
                    }
                }
                return map("playlists", page(found, offset, limit));
            }
            default:
                return userAnswer(method, p, user, offset, limit);
        }
    }

    /** The methods that act for the signed-in user. */
    private Object userAnswer(String method, Map<String, String> p, User user, int offset, int limit) throws Fail {
        if (user == null) {
            throw new Fail(401, "User authentication is required.");
        }
        switch (method) {
            case "user/get":
                // The email is built from the login, and the country code is a fixed "FR" for
                // every user. The real service returns the account's own details.
                return map("id", user.id, "login", user.login, "email", user.login + "@example.com",
                        "display_name", user.login, "country_code", "FR");
            case "favorite/create":
            case "favorite/delete":
                for (String kind : user.favorites.keySet()) {
                    for (String id : ids(p.get(kind))) {
                        check(kind, id);
                        if (method.equals("favorite/create")) {
                            user.favorites.get(kind).add(id);
                        } else {
                            user.favorites.get(kind).remove(id);
                        }
                    }
                }
                return map("status", "success");
            case "favorite/getUserFavorites":
                return favorites(user, p.getOrDefault("type", "albums"), offset, limit);
            case "playlist/create": {
                Playlist pl = catalogue.playlist(user, p.get("name"), "1".equals(p.get("is_public")), false, null);
                pl.description = p.getOrDefault("description", "");
                pl.collaborative = "1".equals(p.get("is_collaborative"));
                if (p.get("album_id") != null) {
                    for (Track t : catalogue.album(p.get("album_id")).tracks) {
                        catalogue.add(pl, t);
                    }
                }
                for (String id : ids(p.get("track_ids"))) {
                    catalogue.add(pl, catalogue.track(id));
                }
                return catalogue.json(pl, false, 0, 0);
            }
            case "playlist/addTracks": {
                Playlist pl = owned(p, user);
                for (String id : ids(p.get("track_ids"))) {
                    catalogue.add(pl, catalogue.track(id));
                }
                return catalogue.json(pl, false, 0, 0);
            }
            case "playlist/deleteTracks": {
                Set<String> gone = Set.copyOf(ids(p.get("playlist_track_ids")));
                owned(p, user).entries.removeIf(e -> gone.contains("" + e[0]));
                return map("status", "success");
            }
            case "playlist/delete":
                catalogue.playlists.remove(owned(p, user));
                return map("status", "success");
            case "playlist/getUserPlaylists": {
                List<Object> mine = new ArrayList<>();
                for (Playlist pl : catalogue.playlists) {
                    if (pl.owner == user) {
                        mine.add(catalogue.json(pl, false, 0, 0));
                    }
                }
                return map("user", map("id", user.id, "login", user.login), "playlists", page(mine, offset, limit));
            }
            case "purchase/getUserPurchases": {
                List<Object> tracks = new ArrayList<>();
                for (Track t : user.purchasedTracks) {
                    tracks.add(catalogue.json(t));
                }
                return map("albums", page(albums(user.purchasedAlbums), 0, 500), "tracks", page(tracks, 0, 500));
            }
            default:
                throw new Fail(404, "Unknown method " + method);
        }
    }

    private Playlist owned(Map<String, String> p, User user) throws Fail {
        Playlist pl = catalogue.playlist(p.get("playlist_id"));
        if (pl.owner != user) {
            throw new Fail(403, "Not your playlist");
        }
        return pl;
    }

    private void check(String kind, String id) throws Fail {
        if (kind.equals("track_ids")) {
            catalogue.track(id);
        } else if (kind.equals("album_ids")) {
            catalogue.album(id);
        } else {
            catalogue.artist(id);
        }
    }

    private List<Album> featured(String type, String genre) throws Fail {
        List<Album> found = new ArrayList<>();
        for (Album a : catalogue.albums) {
            boolean listed = !"press-awards".equals(type) || a.award;
            listed &= !"editor-picks".equals(type) || a.pick;
            if (listed && (genre == null || ("" + a.genre.id).equals(genre))) {
                found.add(a);
            }
        }
        switch (String.valueOf(type)) {
            case "new-releases":
                found.sort(Comparator.comparingLong((Album a) -> a.releasedAt).reversed());
                break;
            case "most-streamed":
                found.sort(Comparator.comparingInt((Album a) -> a.plays).reversed());
                break;
            case "best-sellers":
                found.sort(Comparator.comparingInt((Album a) -> a.sales).reversed());
                break;
            case "press-awards":
            case "editor-picks":
                break;
            default:
                throw new Fail(400, "Unknown type " + type);
        }
        return found;
    }

    private Object search(String query, String type, int offset, int limit) throws Fail {
        List<Object> albums = new ArrayList<>();
        List<Object> tracks = new ArrayList<>();
        List<Object> artists = new ArrayList<>();
        List<Object> playlists = new ArrayList<>();
        for (Album a : catalogue.albums) {
            if ((a.title + " " + a.artist.name).toLowerCase().contains(query)) {
                albums.add(catalogue.json(a));
            }
            for (Track t : a.tracks) {
                if ((t.title + " " + a.artist.name).toLowerCase().contains(query)) {
                    tracks.add(catalogue.json(t));
                }
            }
        }
        for (Artist a : catalogue.artists) {
            if (a.name.toLowerCase().contains(query)) {
                artists.add(catalogue.json(a));
            }
        }
        for (Playlist pl : catalogue.playlists) {
            if (pl.isPublic && pl.name.toLowerCase().contains(query)) {
                playlists.add(catalogue.json(pl, false, 0, 0));
            }
        }
        Map<String, Object> m = map("query", query);
        Object[] sections = {"albums", albums, "tracks", tracks, "artists", artists, "playlists", playlists};
        for (int i = 0; i < sections.length; i += 2) {
            if (type == null || type.equals(sections[i])) {
                m.put((String) sections[i], page((List<Object>) sections[i + 1], offset, limit));
            }
        }
        return m;
    }

    private Object favorites(User user, String type, int offset, int limit) throws Fail {
        List<Object> items = new ArrayList<>();
        String kind = type.substring(0, type.length() - 1) + "_ids";
        if (!user.favorites.containsKey(kind)) {
            throw new Fail(400, "Unknown type " + type);
        }
        for (String id : user.favorites.get(kind)) {
            items.add(type.equals("tracks") ? catalogue.json(catalogue.track(id))
                    : type.equals("albums") ? catalogue.json(catalogue.album(id)) : catalogue.json(catalogue.artist(id)));
        }
        return map(type, page(items, offset, limit), "user", map("id", user.id, "login", user.login));
    }

    private List<Object> albums(List<Album> albums) {
        List<Object> out = new ArrayList<>();
        for (Album a : albums) {
            out.add(catalogue.json(a));
        }
        return out;
    }

    private static List<String> ids(String list) {
        return list == null || list.isEmpty() ? List.of() : Arrays.asList(list.split(","));
    }

    /** One page of a list, as the API's {total, offset, limit, items}. */
    static Map<String, Object> page(List<Object> all, int offset, int limit) {
        int from = Math.min(offset, all.size());
        return map("total", all.size(), "offset", offset, "limit", limit,
                "items", all.subList(from, Math.min(all.size(), from + limit)));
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
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts a stand-in until the process ends: QobuzServer [port]. */
    public static void main(String[] argv) throws Exception {
        QobuzServer server = new QobuzServer().start(argv.length > 0 ? Integer.parseInt(argv[0]) : 0);
        System.out.println("Qobuz stand-in: " + server.apiUrl());
        Thread.currentThread().join();
    }
}
