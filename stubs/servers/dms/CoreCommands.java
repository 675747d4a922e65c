/*
 * Part of the DMS device stand-in: status, the player, volume and the play queue.
 */
package dms;

import java.util.ArrayList;
import java.util.List;

public final class CoreCommands {
    private CoreCommands() {
    }

    static void install(DmsDevice d) {
        Player p = d.player;
        d.register("ping", (s, a) -> { });
        d.register("status", (s, a) -> status(d, s));
        d.register("currentsong", (s, a) -> {
            Player.Entry e = p.currentEntry();
            if (e != null) {
                entry(s, e, p.current);
            }
        });
        d.register("play", (s, a) -> p.play(a.size() > 0 ? a.getInt(0) : -1));
        d.register("pause", (s, a) -> p.pause(a.size() > 0 ? a.get(0).equals("1") : p.state.equals("play")));
        d.register("stop", (s, a) -> p.stop());
        d.register("next", (s, a) -> p.advance(false));
        d.register("previous", (s, a) -> p.previous());
        d.register("seekcur", (s, a) -> p.seek(a.getInt(0)));
        d.register("playmode", (s, a) -> {
            if (!List.of("sequence", "all", "shuffle", "single").contains(a.get(0))) {
                throw new DmsDevice.Ack(2, "unknown play mode");
            }
            p.playmode = a.get(0);
            d.changed("options");
        });
        d.register("setvol", (s, a) -> p.setVolume(volume(p, a.get(0))));
        d.register("dmsvolume", (s, a) -> {
            s.pair("volume", p.volume);
            s.pair("volume_db", p.volumeDb());
        });
        d.register("dmsmute", (s, a) -> {
            p.mute = a.getInt(0) == 1;
            d.changed("mixer");
        });
        d.register("playlistinfo", (s, a) -> {
            int[] r = Args.range(a.get(0), p.queue.size());
            if (r == null && a.size() > 0) {
                int pos = a.getInt(0);
                r = new int[] {pos, pos + 1};
                if (pos < 0 || pos >= p.queue.size()) {
                    throw new DmsDevice.Ack(2, "Bad song index");
                }
            }
            for (int i = r == null ? 0 : r[0]; i < (r == null ? p.queue.size() : r[1]); i++) {
                entry(s, p.queue.get(i), i);
            }
        });
        d.register("add", (s, a) -> {
            List<Song> songs = a.get(0).startsWith("upnp://container/") ? BrowseCommands.containerSongs(d, a.get(0))
                    : d.library.under(a.get(0));
            if (songs.isEmpty()) {
                throw new DmsDevice.Ack(50, "No such directory");
            }
            int[] r = Args.range(a.get(1), songs.size());
            int pos = r == null && a.size() > 1 ? a.getInt(1) : -1;
            if (r != null) {
                songs = songs.subList(r[0], r[1]);
            }
            addAll(p, songs, pos);
        });
        d.register("addid", (s, a) -> {
            Song known = d.library.song(a.get(0));
            Song song = known != null ? new Song(known) : new Song(a.get(0));
            int pos = -1;
            for (int i = 1; i < a.size(); i++) {
                if (i + 1 < a.size()) {
                    song.tag(tagName(a.get(i)), a.get(++i));
                } else {
                    pos = a.getInt(i);
                }
            }
            if (known == null && !a.get(0).contains("://")) {
                throw new DmsDevice.Ack(50, "No such song");
            }
            s.pair("Id", p.add(song, pos));
        });
        d.register("delete", (s, a) -> {
            int[] r = Args.range(a.get(0), p.queue.size());
            if (r == null) {
                p.delete(a.getInt(0));
            } else {
                for (int i = r[1] - 1; i >= r[0]; i--) {
                    p.delete(i);
                }
            }
        });
        d.register("move", (s, a) -> p.move(a.getInt(0), a.getInt(1)));
        d.register("clear", (s, a) -> p.clear());
    }

    static void addAll(Player p, List<Song> songs, int pos) {
        for (Song song : new ArrayList<>(songs)) {
            p.add(new Song(song), pos < 0 ? -1 : pos++);
        }
    }

    /** Tag names of the extended addid/playlistadd forms, in the spelling the device stores. */
    static String tagName(String key) {
        switch (key.toLowerCase()) {
            case "title": return "Title";
            case "album": return "Album";
            case "artist": return "Artist";
            case "track": return "Track";
            case "duration": return "Time";
            case "albumuri": return "AlbumUri";
            case "audioquality": return "AudioQuality";
            default: return key;
        }
    }

    static void entry(DmsDevice.Session s, Player.Entry e, int pos) {
        e.song.write(s);
        s.pair("Pos", pos);
        s.pair("Id", e.id);
    }

    static int volume(Player p, String value) throws DmsDevice.Ack {
        if (value == null) {
            throw new DmsDevice.Ack(2, "missing argument");
        }
        switch (value) {
            case "UP": case "up": case "up_centi": return p.volume + 1;
            case "DOWN": case "down": case "down_centi": return p.volume - 1;
            default:
                try {
                    if (value.toLowerCase().endsWith("db")) {
                        double db = Double.parseDouble(value.substring(0, value.length() - 2));
                        return (int) Math.round((db * 2 + 197) * 100 / 197);
                    }
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new DmsDevice.Ack(2, "Integer expected");
                }
        }
    }

    static void status(DmsDevice d, DmsDevice.Session s) {
        Player p = d.player;
        s.pair("volume", p.volume);
        s.pair("repeat", p.playmode.equals("all") || p.playmode.equals("single") ? 1 : 0);
        s.pair("random", p.playmode.equals("shuffle") ? 1 : 0);
        s.pair("single", p.playmode.equals("single") ? 1 : 0);
        s.pair("consume", 0);
        s.pair("playlist", p.queueVersion);
        s.pair("playlistlength", p.queue.size());
        s.pair("state", p.state);
        Player.Entry e = p.currentEntry();
        if (e != null) {
            long ms = p.elapsedMs();
            s.pair("song", p.current);
            s.pair("songid", e.id);
            s.pair("time", ms / 1000 + ":" + e.song.seconds());
            s.pair("elapsed", String.format("%d.%03d", ms / 1000, ms % 1000));
            s.pair("duration", e.song.seconds() + ".000");
            // Bitrate and audio format are fixed values here, the same for every song, unlike an
            // MPD server, which reports them from the stream it is decoding.
            s.pair("bitrate", 1411);
            s.pair("audio", "44100:16:2");
        }
        s.pair("mute", p.mute ? 1 : 0);
        s.pair("volume_db", p.volumeDb());
        s.pair("source", d.source);
        s.pair("source_name", d.sourceName);
        s.pair("playmode", p.playmode);
        s.pair("poweron", d.poweron);
        if (d.library.updateJob > 0) {
            s.pair("updating_db", d.library.updateJob);
        }
    }
}
