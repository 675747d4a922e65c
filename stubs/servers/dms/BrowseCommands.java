/*
 * Part of the DMS device stand-in: UPnP servers (lsinfo2, search2), network neighbours (PC shares
 * and media servers: listneighbors, scanneighbors, neighboroptions, rmneighbor) and the sources
 * they give (dmssource smb://..., upnp://..., phone://...).
 * A UPnP server or a PC share here serves the stand-in's own library: a UPnP server's folders are
 * the library's folders under "usb1" (object id "0" is that folder, other ids are folder paths),
 * its items the songs. The phone share (phone://(name)_MAC) is this phone's music: the stand-in
 * fetches the list at http://<phone>:6620/ and reads each path as .../Artist/Album/NN Title.ext;
 * while it is the source, the library holds those songs (their file is the URL).
 */
package dms;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BrowseCommands {
    private BrowseCommands() {
    }

    /** A PC share (smb://host/share) or a media server (upnp://uuid) on the network. */
    public static class Neighbor {
        public final String uri;
        public final String name;
        /** The account a share asks for; null for a guest share. */
        public String user;
        public String password;
        public boolean added;

        public Neighbor(String uri, String name, String user, String password) {
            this.uri = uri;
            this.name = name;
            this.user = user;
            this.password = password;
        }

        boolean isShare() {
            return uri.startsWith("smb://");
        }
    }

    /** The state: neighbours in sight, those a scan finds, the options, the phone share. */
    public static class BrowseState {
        public final List<Neighbor> neighbors = new ArrayList<>();
        /** Neighbours that the next scan brings into sight. */
        public final List<Neighbor> hidden = new ArrayList<>();
        public boolean pcshare = true;
        public boolean mediaserver = true;
        /** Steps left of a running scan (status scanning_neighbors), 0 when none runs. */
        public int scanning;
        /** Milliseconds per scan step. */
        public int scanStepMs = 300;
        /** The library folder a UPnP server shows as its root (object id "0"). */
        public String upnpRoot = "usb1";
        /** The device's own songs, kept aside while the phone share is the source. */
        List<Song> ownSongs;
        boolean statusWrapped;
    }

    static void install(DmsDevice d) {
        BrowseState b = d.putPart(new BrowseState());
        b.neighbors.add(new Neighbor("smb://OFFICE-PC/Music", "OFFICE-PC/Music", "anna", "secret"));
        b.neighbors.add(new Neighbor("upnp://uuid:4d696e69-444c-164e-9d41-b827eb000001", "Home Media Server",
                null, null));
        b.hidden.add(new Neighbor("smb://NAS/Public", "NAS/Public", null, null));

        d.register("listneighbors", (s, a) -> {
            for (Neighbor n : b.neighbors) {
                if (n.isShare() ? b.pcshare : b.mediaserver) {
                    s.pair("neighbor", n.uri);
                    s.pair("name", n.name);
                    s.pair("icon_url", "");
                    s.pair("is_added", n.added ? "true" : "false");
                }
            }
        });
        d.register("neighboroptions", (s, a) -> {
            if (a.size() == 0) {
                s.pair("pcshare", b.pcshare ? "true" : "false");
                s.pair("mediaserver", b.mediaserver ? "true" : "false");
                return;
            }
            b.pcshare = a.getInt(0) == 1;
            b.mediaserver = a.getInt(1) == 1;
            d.changed("neighbor");
        });
        d.register("scanneighbors", (s, a) -> scan(d, b));
        d.register("rmneighbor", (s, a) -> {
            Neighbor n = neighbor(b, a.get(0));
            if (n == null) {
                throw new DmsDevice.Ack(50, "No such neighbor");
            }
            n.added = false;
            d.changed("neighbor");
        });
        // Overrides ShellCommands' dmssource: the same query and switch, plus the PC share's
        // account check, the media server's name and the phone share's list.
        d.register("dmssource", (s, a) -> {
            if (a.size() == 0) {
                s.pair("source", d.source);
                s.pair("rate", "44100");
                return;
            }
            String value = a.rest.trim();
            if (value.startsWith("smb://")) {
                mount(d, b, a);
            } else if (value.startsWith("upnp://")) {
                Neighbor n = neighbor(b, value);
                source(d, b, value, n != null ? n.name : value);
            } else if (value.startsWith("phone://")) {
                phoneShare(d, value, s.socket.getInetAddress());
            } else {
                source(d, b, value, null);
            }
        });
        d.register("lsinfo2", (s, a) -> {
            String id = a.get(0).substring("upnp://container/".length());
            String folder = id.equals("0") ? b.upnpRoot : id;
            if (!d.library.isFolder(folder)) {
                throw new DmsDevice.Ack(50, "No such object");
            }
            List<String> children = d.library.children(folder);
            int[] r = Args.range(a.get(1), children.size());
            List<String> page = r == null ? children : children.subList(r[0], r[1]);
            s.pair("total_matches", children.size());
            s.pair("number_returned", page.size());
            s.pair("update_id", 1);
            Gson gson = new Gson();
            for (String child : page) {
                Song song = d.library.song(child);
                if (song == null) {
                    s.pair("container", gson.toJson(container(d.library, child, child.substring(child.lastIndexOf('/') + 1))));
                } else {
                    s.pair("item", gson.toJson(item(song)));
                }
            }
        });
        // search2 "upnp://container/0" "upnp:class = \"object.container.album.musicAlbum\"" S:E (or musicArtist)
        d.register("search2", (s, a) -> {
            boolean albums = a.get(1).contains("musicAlbum");
            List<String> folders = new ArrayList<>();
            for (Song song : d.library.under(b.upnpRoot)) {
                String folder = albums ? song.folder() : song.folder().substring(0, song.folder().lastIndexOf('/'));
                if (!folders.contains(folder)) {
                    folders.add(folder);
                }
            }
            int[] r = Args.range(a.get(2), folders.size());
            List<String> page = r == null ? folders : folders.subList(r[0], r[1]);
            s.pair("total_matches", folders.size());
            s.pair("number_returned", page.size());
            s.pair("update_id", 1);
            Gson gson = new Gson();
            for (String folder : page) {
                Song first = d.library.under(folder).get(0);
                s.pair("container", gson.toJson(container(d.library, folder,
                        albums ? first.get("Album") : first.get("AlbumArtist"))));
            }
        });
    }

    static Neighbor neighbor(BrowseState b, String uri) {
        for (Neighbor n : b.neighbors) {
            if (n.uri.equals(uri)) {
                return n;
            }
        }
        return null;
    }

    /** Switches the source; leaving the phone share gives the library its own songs back. */
    static void source(DmsDevice d, BrowseState b, String value, String name) {
        if (b.ownSongs != null && !value.startsWith("phone://")) {
            d.library.songs.clear();
            d.library.songs.addAll(b.ownSongs);
            b.ownSongs = null;
            d.changed("database");
        }
        d.setSource(value);
        if (name != null) {
            d.sourceName = name;
        }
    }

    /**
     * dmssource smb://[user[:password]@]host/share, or smb://host "user" "password" (a share added
     * by hand: every share of that host). A share with an account refuses other credentials with
     * ACK code 52; once mounted it is added and plays without them.
     */
    static void mount(DmsDevice d, BrowseState b, Args a) throws DmsDevice.Ack {
        String target = a.get(0).substring("smb://".length());
        String user = a.size() > 1 ? a.get(1) : null;
        String password = a.size() > 2 ? a.get(2) : null;
        int at = target.lastIndexOf('@');
        if (at >= 0) {
            String account = target.substring(0, at);
            int colon = account.indexOf(':');
            user = colon < 0 ? account : account.substring(0, colon);
            password = colon < 0 ? "" : account.substring(colon + 1);
            target = target.substring(at + 1);
        }
        List<Neighbor> shares = new ArrayList<>();
        for (Neighbor n : b.neighbors) {
            String host = n.uri.substring("smb://".length());
            if (n.isShare() && (host.equals(target) || host.startsWith(target + "/"))) {
                shares.add(n);
            }
        }
        if (shares.isEmpty()) {
            throw new DmsDevice.Ack(50, "No such share: " + target);
        }
        for (Neighbor n : shares) {
            boolean ok = n.user == null || n.added && user == null
                    || n.user.equals(user) && n.password.equals(password == null ? "" : password);
            if (!ok) {
                throw new DmsDevice.Ack(52, "Wrong user name or password");
            }
        }
        for (Neighbor n : shares) {
            n.added = true;
        }
        source(d, b, shares.get(0).uri, shares.get(0).name);
        d.changed("mount");
        d.changed("neighbor");
    }

    /** Counts the scan down in status, then brings the hidden neighbours into sight. */
    static void scan(DmsDevice d, BrowseState b) {
        if (!b.statusWrapped) {
            b.statusWrapped = true;
            DmsDevice.Command status = d.command("status");
            d.register("status", (s, a) -> {
                status.run(s, a);
                if (b.scanning > 0) {
                    s.pair("scanning_neighbors", b.scanning);
                }
            });
        }
        if (b.scanning > 0) {
            return;
        }
        b.scanning = 10;
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(b.scanStepMs);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (d) {
                    if (--b.scanning == 0) {
                        b.neighbors.addAll(b.hidden);
                        b.hidden.clear();
                        d.changed("neighbor");
                        return;
                    }
                }
            }
        }, "dms-scan");
        t.setDaemon(true);
        t.start();
    }

    static Map<String, Object> container(Library lib, String folder, String title) {
        Song first = lib.under(folder).get(0);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", folder);
        c.put("childCount", lib.children(folder).size());
        c.put("type", "container");
        c.put("title", title);
        c.put("artist", first.get("AlbumArtist"));
        c.put("genre", first.get("Genre"));
        c.put("albumArtist", first.get("AlbumArtist"));
        c.put("albumArtURI", "");
        return c;
    }

    /**
     * The songs of a container of add "upnp://container/<id>" (id 0 is the root), its id escaped
     * as the app escapes it there (\\/ for /, \" and \\), each with the URL that lsinfo2 gives.
     */
    static List<Song> containerSongs(DmsDevice d, String uri) {
        String id = Pattern.compile("\\\\\\\\/|\\\\(.)").matcher(uri.substring("upnp://container/".length()))
                .replaceAll(m -> m.group(1) == null ? "/" : Matcher.quoteReplacement(m.group(1)));
        String folder = id.equals("0") ? d.part(BrowseState.class).upnpRoot : id;
        List<Song> songs = new ArrayList<>();
        for (Song song : d.library.isFolder(folder) ? d.library.under(folder) : List.<Song>of()) {
            Song item = new Song(url(song));
            item.tags.putAll(song.tags);
            songs.add(item);
        }
        return songs;
    }

    static String url(Song song) {
        return "http://192.168.1.20:8200/MediaItems/" + song.file.replace(" ", "%20");
    }

    static Map<String, Object> item(Song song) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("url", url(song));
        res.put("duration", song.seconds());
        res.put("suffix", song.get("Suffix"));
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("id", song.file);
        i.put("type", "track");
        i.put("date", song.get("Date"));
        i.put("title", song.get("Title"));
        i.put("album", song.get("Album"));
        i.put("artist", song.get("Artist"));
        i.put("albumArtist", song.get("AlbumArtist"));
        i.put("composer", song.get("Composer"));
        i.put("albumArtURI", "");
        i.put("originalTrackNumber", Integer.parseInt(song.get("Track")));
        i.put("ress", List.of(res));
        return i;
    }

    /**
     * Makes a phone's share (phone://(name)_MAC) the source, as the device's source key does, and
     * reads the phone's list in the background, as the device scans a share: it retries until the
     * phone's server answers (the app starts it once it sees its own share as the source).
     */
    public static void phoneShare(DmsDevice d, String source, InetAddress phone) {
        BrowseState b = d.part(BrowseState.class);
        synchronized (d) {
            source(d, b, source, source.substring("phone://".length(), source.lastIndexOf(")_") + 1));
        }
        Thread t = new Thread(() -> {
            for (int i = 0; i < 300 && source.equals(d.source); i++) {
                try {
                    List<Song> songs = phoneSongs(phone);
                    synchronized (d) {
                        if (!source.equals(d.source)) {
                            return;
                        }
                        if (b.ownSongs == null) {
                            b.ownSongs = new ArrayList<>(d.library.songs);
                        }
                        d.library.songs.clear();
                        d.library.songs.addAll(songs);
                        d.changed("database");
                    }
                    return;
                } catch (IOException e) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException x) {
                        return;
                    }
                }
            }
        }, "dms-phone");
        t.setDaemon(true);
        t.start();
    }

    static List<Song> phoneSongs(InetAddress phone) throws IOException {
        String base = "http://" + phone.getHostAddress() + ":6620";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/").openConnection();
        c.setConnectTimeout(1000);
        c.setReadTimeout(3000);
        String list;
        try (InputStream in = c.getInputStream()) {
            list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<Song> songs = new ArrayList<>();
        for (String line : list.split("\n")) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] p = URLDecoder.decode(line.replace("+", "%2B"), "UTF-8").split("/");
            String name = p[p.length - 1];
            String stem = name.substring(0, name.lastIndexOf('.'));
            String track = stem.replaceFirst("^(\\d*).*", "$1");
            String artist = p.length > 2 ? p[p.length - 3] : "";
            songs.add(new Song(base + line)
                    .tag("Artist", artist).tag("AlbumArtist", artist).tag("Album", p.length > 1 ? p[p.length - 2] : "")
                    .tag("Title", stem.substring(track.length()).trim()).tag("Track", track.isEmpty() ? "0" : track)
                    .tag("Suffix", name.substring(name.lastIndexOf('.') + 1)));
        }
        return songs;
    }
}
