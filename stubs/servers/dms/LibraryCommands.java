/*
 * Part of the DMS device stand-in: browsing the library (folders, tag lists, the JSON "listext"
 * lists), finding and adding songs, cover pictures, statistics and the database update.
 */
package dms;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LibraryCommands {
    private LibraryCommands() {
    }

    static void install(DmsDevice d) {
        Library lib = d.library;
        d.register("lsinfo", (s, a) -> lsinfo(lib, s, a.size() > 0 ? a.get(0) : "", a.get(1)));
        d.register("list", (s, a) -> {
            String key = keyOf(a.get(0));
            for (String v : Library.values(lib.find(filters(a, 1)), key)) {
                s.pair(key, v);
            }
        });
        d.register("listext", (s, a) -> listext(lib, s, a));
        d.register("find", (s, a) -> write(s, window(a, lib.find(filters(a, 0)))));
        d.register("findadd", (s, a) -> {
            int pos = a.size() % 2 == 1 ? a.getInt(a.size() - 1) : -1;
            CoreCommands.addAll(d.player, lib.find(filters(a, 0)), pos);
        });
        d.register("search", (s, a) -> write(s, window(a, lib.search(a.get(0), a.get(1)))));
        d.register("searchadd", (s, a) -> CoreCommands.addAll(d.player, lib.search(a.get(0), a.get(1)), -1));
        d.register("readcovers", (s, a) -> cover(s, "file", a.get(0), lib.cover(a.get(0))));
        d.register("readfoldercover", (s, a) -> cover(s, "folder", a.get(0), lib.covers.get(a.get(0))));
        d.register("stats", (s, a) -> {
            int playtime = 0;
            for (Song song : lib.songs) {
                playtime += song.seconds();
            }
            s.pair("artists", Library.values(lib.songs, "AlbumArtist").size());
            s.pair("albums", Library.values(lib.songs, "Album").size());
            s.pair("songs", lib.songs.size());
            // Uptime, the last database update time and the playtime are fixed numbers in this
            // stub, whereas a running device reports figures that change as it runs and plays.
            s.pair("uptime", 3600);
            s.pair("db_playtime", playtime);
            s.pair("db_update", 1704103200);
            s.pair("playtime", 0);
            if (lib.updateJob > 0) {
                s.pair("updating_db", lib.updateJob);
            }
        });
        // Update and rescan here scan no drives, as the library is the built-in song set: they
        // only number a job, report it, and clear it after 1.5 seconds with update and database
        // events.
        DmsDevice.Command update = (s, a) -> {
            lib.updateJob++;
            s.pair("updating_db", lib.updateJob);
            d.changed("update");
            Thread done = new Thread(() -> {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (d) {
                    lib.updateJob = 0;
                    d.changed("update");
                    d.changed("database");
                }
            });
            done.setDaemon(true);
            done.start();
        };
        d.register("update", update);
        d.register("rescan", update);
    }

    /** The reply key of a tag as the device spells it (albumartist gives AlbumArtist). */
    static String keyOf(String tag) throws DmsDevice.Ack {
        if (tag == null) {
            throw new DmsDevice.Ack(2, "missing tag");
        }
        switch (tag.toLowerCase()) {
            case "albumartist": return "AlbumArtist";
            case "artist": return "Artist";
            case "album": return "Album";
            case "genre": return "Genre";
            case "composer": return "Composer";
            case "title": return "Title";
            case "file": return "file";
            default: throw new DmsDevice.Ack(2, "Unknown tag type: " + tag);
        }
    }

    /** (tag, value) pairs from argument from on, up to a "window" or a trailing position. */
    static List<String[]> filters(Args a, int from) throws DmsDevice.Ack {
        List<String[]> filters = new ArrayList<>();
        for (int i = from; i + 1 < a.size() && !a.get(i).equals("window"); i += 2) {
            filters.add(new String[] {keyOf(a.get(i)), a.get(i + 1)});
        }
        return filters;
    }

    static List<Song> window(Args a, List<Song> songs) {
        int i = a.list.indexOf("window");
        int[] r = i < 0 ? null : Args.range(a.get(i + 1), songs.size());
        return r == null ? songs : songs.subList(r[0], r[1]);
    }

    static void write(DmsDevice.Session s, List<Song> songs) {
        for (Song song : songs) {
            song.write(s);
        }
    }

    static void lsinfo(Library lib, DmsDevice.Session s, String uri, String range) throws DmsDevice.Ack {
        Song song = lib.song(uri);
        if (song != null) {
            song.write(s);
            return;
        }
        if (!uri.isEmpty() && !lib.isFolder(uri)) {
            throw new DmsDevice.Ack(50, "No such directory");
        }
        List<String> children = lib.children(uri);
        if (!uri.isEmpty()) {
            s.pair("current_directory", uri);
            s.pair("total", children.size());
        }
        int[] r = Args.range(range, children.size());
        for (String child : r == null ? children : children.subList(r[0], r[1])) {
            Song file = lib.song(child);
            if (file != null) {
                file.write(s);
            } else {
                s.pair("directory", child);
                s.pair("Last-Modified", "2024-01-01T10:00:00Z");
                s.pair("total", lib.children(child).size());
            }
        }
    }

    /** listext TYPE [tag "value"]...: one JSON album/artist/genre/composer entry per line. */
    static void listext(Library lib, DmsDevice.Session s, Args a) throws DmsDevice.Ack {
        String key = keyOf(a.get(0));
        List<Song> songs = lib.find(filters(a, 1));
        Gson gson = new Gson();
        for (String value : Library.values(songs, key)) {
            Song first = null;
            for (Song song : songs) {
                if (song.get(key).equals(value)) {
                    first = song;
                    break;
                }
            }
            Map<String, Object> artist = new LinkedHashMap<>();
            artist.put("uuid", first.get("AlbumArtist"));
            artist.put("name", first.get("AlbumArtist"));
            artist.put("picture", "");
            artist.put("added_at", "2024-01-01");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("uuid", value);
            info.put("title", value);
            info.put("cover", "");
            info.put("added_at", "2024-01-01");
            info.put("first_song", first.file);
            info.put("artist", artist);
            info.put("audioQuality", "LOSSLESS");
            info.put("release_date", first.get("Date"));
            info.put("folder", first.folder());
            s.pair(key, gson.toJson(info));
        }
    }

    static void cover(DmsDevice.Session s, String key, String uri, byte[] png) {
        s.pair(key, uri);
        if (png == null) {
            return;
        }
        s.pair("MIME", "image/png");
        s.pair("Type", 3);
        s.pair("Width", 64);
        s.pair("Height", 64);
        s.pair("Length", png.length);
        s.write("Data:\n");
        s.bytes(png);
        s.write("\n");
    }
}
