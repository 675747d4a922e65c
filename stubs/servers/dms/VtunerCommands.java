/*
 * Part of the DMS device stand-in: vTuner internet radio (tpm vtuner ...): a small directory of
 * stations (home directories, sub-directories, stations), the user's bookmarks (listed in the
 * favourites directory), search, the station language, the cache and adding a station to the
 * queue. Listings are the "total", "offset", then "directory:" and "station:" JSON lines.
 */
package dms;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VtunerCommands {
    private VtunerCommands() {
    }

    /** A directory: its sub-directories, then its stations (uuids). */
    public static class Dir {
        public final String uuid;
        public final String name;
        public final int nocache;
        public final List<String> dirs = new ArrayList<>();
        public final List<String> stations = new ArrayList<>();

        Dir(String uuid, String name, int nocache) {
            this.uuid = uuid;
            this.name = name;
            this.nocache = nocache;
        }
    }

    public static class Station {
        public final String uuid;
        public final String name;
        public final boolean available;

        Station(String uuid, String name, boolean available) {
            this.uuid = uuid;
            this.name = name;
            this.available = available;
        }
    }

    /** The directory the device browses, and what the user changed in it. */
    public static class VtunerState {
        public final Map<String, Dir> dirs = new LinkedHashMap<>();
        public final Map<String, Station> stations = new LinkedHashMap<>();
        /** The home page's directories, in order. */
        public final List<String> home = new ArrayList<>();
        /** Bookmarked stations; the "favorites" directory lists them. */
        public final Set<String> bookmarks = new LinkedHashSet<>();
        /** The keys of every clearcache, in order. */
        public final List<String> clearedCaches = new ArrayList<>();
        public final Map<String, String> languages = ShellCommands.map("en", "English", "de", "Deutsch",
                "fr", "Français");
        public String language = "en";

        Dir dir(String uuid, String name, int nocache, String parent) {
            Dir d = new Dir(uuid, name, nocache);
            dirs.put(uuid, d);
            if (parent == null) {
                home.add(uuid);
            } else {
                dirs.get(parent).dirs.add(uuid);
            }
            return d;
        }

        void station(String dir, String uuid, String name, boolean available) {
            stations.put(uuid, new Station(uuid, name, available));
            dirs.get(dir).stations.add(uuid);
        }

        /** The entries of a directory: its sub-directories, then its stations. */
        List<Object> entries(String uuid) throws DmsDevice.Ack {
            Dir d = dirs.get(uuid);
            if (d == null) {
                throw new DmsDevice.Ack(50, "No such directory");
            }
            List<Object> out = new ArrayList<>();
            for (String sub : d.dirs) {
                out.add(dirs.get(sub));
            }
            for (String st : uuid.equals("favorites") ? bookmarks : d.stations) {
                out.add(stations.get(st));
            }
            return out;
        }
    }

    /**
     * The directory is a small fixed set built in memory, while vTuner serves its station
     * directory from its online service.
     */
    static VtunerState defaults() {
        VtunerState v = new VtunerState();
        v.dir("genres", "Genres", 0, null);
        v.dir("favorites", "My Favorites", 1, null);
        v.dir("local", "Local Radio", 0, null);
        v.dir("g-jazz", "Jazz", 0, "genres");
        v.dir("g-rock", "Rock", 0, "genres");
        v.dir("g-polka", "Polka", 0, "genres");
        v.station("g-jazz", "st-jazz1", "Jazz Lounge", true);
        v.station("g-jazz", "st-jazz2", "Smooth Jazz 24", true);
        v.station("g-jazz", "st-jazz3", "Jazz Archive (offline)", false);
        for (int i = 1; i <= 60; i++) {
            v.station("g-rock", "st-rock" + i, String.format("Rock Station %02d", i), true);
        }
        v.station("local", "st-city", "City Radio", true);
        return v;
    }

    static void install(DmsDevice d) {
        VtunerState v = d.putPart(defaults());
        Gson gson = new Gson();
        TidalCommands.tpm(d, "vtuner", "lsinfo", (s, a) -> {
            if (a.get(1) == null) {
                s.pair("total", v.home.size());
                s.pair("offset", 0);
                for (String uuid : v.home) {
                    write(s, gson, v, v.dirs.get(uuid));
                }
                return;
            }
            window(s, gson, v, v.entries(a.get(1)), a.get(3));
        });
        TidalCommands.tpm(d, "vtuner", "search", (s, a) -> {
            String q = a.get(2).toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Station st : v.stations.values()) {
                if (st.name.toLowerCase().contains(q)) {
                    found.add(st);
                }
            }
            window(s, gson, v, found, a.get(4));
        });
        DmsDevice.Command addid = (s, a) -> {
            Station st = v.stations.get(a.get(1));
            if (st == null || !st.available) {
                throw new DmsDevice.Ack(50, "No such station");
            }
            // The queued song's URL is a local address carrying no stream, unlike a real vTuner
            // station, whose entry gives the station's own stream address.
            s.pair("Id", d.player.add(new Song("http://127.0.0.1:9/vtuner/" + st.uuid + ".mp3")
                    .tag("Title", st.name).tag("Name", st.name).tag("BandWidth", "128"), -1));
        };
        TidalCommands.tpm(d, "vtuner", "addid", addid);
        TidalCommands.tpm(d, "vtuner", "bookmark", (s, a) -> {
            if (!v.stations.containsKey(a.get(1))) {
                throw new DmsDevice.Ack(50, "No such station");
            }
            if (!v.bookmarks.remove(a.get(1))) {
                v.bookmarks.add(a.get(1));
            }
        });
        TidalCommands.tpm(d, "vtuner", "clearcache", (s, a) -> v.clearedCaches.add(a.get(1)));
        TidalCommands.tpm(d, "vtuner", "language", (s, a) -> {
            if (a.get(1) != null) {
                if (!v.languages.containsKey(a.get(1))) {
                    throw new DmsDevice.Ack(2, "unknown language");
                }
                v.language = a.get(1);
                return;
            }
            s.pair("current_language", v.language);
            for (Map.Entry<String, String> e : v.languages.entrySet()) {
                s.pair(e.getKey(), e.getValue());
            }
        });
    }

    /** "total", "offset", then the entries of the window ("s:e", or all when absent). */
    static void window(DmsDevice.Session s, Gson gson, VtunerState v, List<Object> entries, String range) {
        int[] r = Args.range(range, entries.size());
        if (r == null) {
            r = new int[] {0, entries.size()};
        }
        s.pair("total", entries.size());
        s.pair("offset", r[0]);
        for (Object e : entries.subList(r[0], r[1])) {
            write(s, gson, v, e);
        }
    }

    static void write(DmsDevice.Session s, Gson gson, VtunerState v, Object entry) {
        if (entry instanceof Dir) {
            Dir dir = (Dir) entry;
            int total = dir.dirs.size() + (dir.uuid.equals("favorites") ? v.bookmarks.size() : dir.stations.size());
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("name", dir.name);
            json.put("uuid", dir.uuid);
            json.put("total", String.valueOf(total));
            json.put("nocache", dir.nocache);
            s.pair("directory", gson.toJson(json));
        } else {
            Station st = (Station) entry;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("name", st.name);
            json.put("uuid", st.uuid);
            json.put("available", st.available);
            json.put("mime", "audio/mpeg");
            json.put("logourl", "http://127.0.0.1:9/vtuner/" + st.uuid + ".png");
            json.put("BandWidth", "128");
            json.put("bookmarked", v.bookmarks.contains(st.uuid));
            s.pair("station", gson.toJson(json));
        }
    }
}
