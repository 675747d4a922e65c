/*
 * Part of the DMS device stand-in: the device's stored playlists (list, show, save the queue,
 * remove, rename, load into the queue, add songs, folders or tag selections, delete an entry) and
 * the TIDAL user's playlists in TidalCommands' catalogue (tpm tidal listplaylists/addid/
 * playlistcreate/playlistadd/playlistclear/playlistdelete/playlistupdate/mymusic add|delete).
 */
package dms;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlaylistCommands {
    private PlaylistCommands() {
    }

    /** The state: the stored playlists by name, in the order the device lists them. */
    public static class Playlists {
        public final Map<String, List<Song>> stored = new LinkedHashMap<>();
        /** The number of the next TIDAL playlist created through the device ("p-new-N"). */
        private int nextUuid = 1;
    }

    static void install(DmsDevice d) {
        Library lib = d.library;
        Playlists pl = d.putPart(new Playlists());
        pl.stored.put("Evening", new ArrayList<>(List.of(lib.songs.get(0), lib.songs.get(1), lib.songs.get(5))));
        pl.stored.put("Road Trip", new ArrayList<>(List.of(lib.songs.get(10), lib.songs.get(11))));

        d.register("listplaylists", (s, a) -> {
            for (String name : pl.stored.keySet()) {
                s.pair("playlist", name);
                s.pair("Last-Modified", "2024-03-01T09:30:00Z");
            }
        });
        d.register("listplaylistinfo", (s, a) -> LibraryCommands.write(s, stored(pl, a.get(0))));
        d.register("save", (s, a) -> {
            List<Song> songs = create(pl, a.get(0));
            for (Player.Entry e : d.player.queue) {
                songs.add(new Song(e.song));
            }
            d.changed("stored_playlist");
        });
        d.register("rm", (s, a) -> {
            stored(pl, a.get(0));
            pl.stored.remove(a.get(0));
            d.changed("stored_playlist");
        });
        d.register("rename", (s, a) -> {
            List<Song> songs = stored(pl, a.get(0));
            create(pl, a.get(1)).addAll(songs);
            pl.stored.remove(a.get(0));
            d.changed("stored_playlist");
        });
        // load NAME [POSITION] [START:END]: the playlist (or a part of it) into the queue.
        d.register("load", (s, a) -> {
            List<Song> songs = stored(pl, a.get(0));
            int pos = -1;
            for (int i = 1; i < a.size(); i++) {
                int[] r = Args.range(a.get(i), songs.size());
                if (r != null) {
                    songs = songs.subList(r[0], r[1]);
                } else {
                    pos = a.getInt(i);
                }
            }
            CoreCommands.addAll(d.player, songs, pos);
        });
        d.register("playlistadd", (s, a) -> {
            List<Song> songs = songs(d, a);
            pl.stored.computeIfAbsent(a.get(0), k -> new ArrayList<>()).addAll(songs);
            d.changed("stored_playlist");
        });
        d.register("playlistsave", (s, a) -> {
            List<Song> songs = songs(d, a);
            create(pl, a.get(0)).addAll(songs);
            d.changed("stored_playlist");
        });
        d.register("playlistdelete", (s, a) -> {
            List<Song> songs = stored(pl, a.get(0));
            int pos = a.getInt(1);
            if (pos < 0 || pos >= songs.size()) {
                throw new DmsDevice.Ack(2, "Bad song index");
            }
            songs.remove(pos);
            d.changed("stored_playlist");
        });
        d.register("addqueuetoplaylist", (s, a) -> {
            List<Song> songs = pl.stored.computeIfAbsent(a.rest.trim(), k -> new ArrayList<>());
            for (Player.Entry e : d.player.queue) {
                songs.add(new Song(e.song));
            }
            d.changed("stored_playlist");
        });
        d.register("findaddpl", (s, a) -> {
            List<Song> found = lib.find(LibraryCommands.filters(a, 1));
            pl.stored.computeIfAbsent(a.get(0), k -> new ArrayList<>()).addAll(found);
            d.changed("stored_playlist");
        });
        d.register("findsavepl", (s, a) -> {
            List<Song> found = lib.find(LibraryCommands.filters(a, 1));
            if (found.isEmpty()) {
                throw new DmsDevice.Ack(50, "No such song");
            }
            create(pl, a.get(0)).addAll(found);
            d.changed("stored_playlist");
        });

        // TIDAL playlists, kept in TidalCommands' catalogue (TidalState): the user's list, the
        // ones the user owns changed, and playlists, albums or tracks put into the queue or "My Music".
        TidalCommands.tpm(d, "tidal", "listplaylists", (s, a) -> {
            TidalCommands.TidalState t = d.part(TidalCommands.TidalState.class);
            TidalCommands.signedIn(d);
            TidalCommands.write(s, new Gson(), t, "playlist", t.myPlaylists, a.get(1));
        });
        // addid UUID [POSITION]: a playlist's, an album's or one track's songs into the queue.
        TidalCommands.tpm(d, "tidal", "addid", (s, a) -> {
            TidalCommands.TidalState t = d.part(TidalCommands.TidalState.class);
            TidalCommands.signedIn(d);
            List<String> uuids = t.tracks.containsKey(a.get(1)) ? List.of(a.get(1)) : TidalCommands.tracksOf(t, a.get(1));
            int pos = a.size() > 2 ? a.getInt(2) : -1;
            int first = -1;
            for (String uuid : uuids) {
                int id = d.player.add(TidalCommands.song(t.tracks.get(uuid)), pos < 0 ? -1 : pos++);
                first = first < 0 ? id : first;
            }
            s.pair("Id", first);
        });
        TidalCommands.tpm(d, "tidal", "playlistcreate", (s, a) -> {
            TidalCommands.TidalState t = d.part(TidalCommands.TidalState.class);
            TidalCommands.signedIn(d);
            String uuid = "p-new-" + pl.nextUuid++;
            t.playlists.put(uuid, new TidalCommands.Playlist(uuid, a.get(1), t.userId));
            t.myPlaylists.add(uuid);
            s.pair("playlist", new Gson().toJson(TidalCommands.json(t, "playlist", uuid)));
        });
        // playlistadd PLAYLIST "UUID,UUID...": tracks, or all tracks of an album, at the end.
        TidalCommands.tpm(d, "tidal", "playlistadd", (s, a) -> {
            TidalCommands.TidalState t = d.part(TidalCommands.TidalState.class);
            TidalCommands.Playlist p = owned(d, t, a.get(1));
            for (String given : a.get(2).split(",")) {
                String uuid = TidalCommands.id(given);
                p.tracks.addAll(t.tracks.containsKey(uuid) ? List.of(uuid) : TidalCommands.tracksOf(t, uuid));
            }
        });
        TidalCommands.tpm(d, "tidal", "playlistclear", (s, a) ->
                owned(d, d.part(TidalCommands.TidalState.class), a.get(1)).tracks.clear());
        TidalCommands.tpm(d, "tidal", "playlistdelete", (s, a) -> {
            TidalCommands.Playlist p = owned(d, d.part(TidalCommands.TidalState.class), a.get(1));
            int pos = a.getInt(2);
            if (pos < 0 || pos >= p.tracks.size()) {
                throw new DmsDevice.Ack(2, "Bad song index");
            }
            p.tracks.remove(pos);
        });
        TidalCommands.tpm(d, "tidal", "playlistupdate", (s, a) -> {
            TidalCommands.TidalState t = d.part(TidalCommands.TidalState.class);
            TidalCommands.Playlist p = owned(d, t, a.get(1));
            TidalCommands.Playlist renamed = new TidalCommands.Playlist(p.uuid, a.get(2), p.userId);
            renamed.tracks.addAll(p.tracks);
            t.playlists.put(p.uuid, renamed);
        });
        // mymusic add|delete UUID: a track, album, artist or playlist into or out of "My Music";
        // deleting a playlist the user owns deletes it.
        TidalCommands.tpm(d, "tidal", "mymusic", (s, a) -> {
            TidalCommands.TidalState t = d.part(TidalCommands.TidalState.class);
            TidalCommands.signedIn(d);
            String uuid = TidalCommands.id(a.get(2));
            List<String> list = t.tracks.containsKey(uuid) ? t.myTracks : t.albums.containsKey(uuid) ? t.myAlbums
                    : t.artists.containsKey(uuid) ? t.myArtists : t.playlists.containsKey(uuid) ? t.myPlaylists : null;
            if (list == null || !List.of("add", "delete").contains(a.get(1))) {
                throw new DmsDevice.Ack(50, "No such uuid");
            }
            list.remove(uuid);
            if (a.get(1).equals("add")) {
                list.add(0, uuid);
            } else if (list == t.myPlaylists && t.playlists.get(uuid).userId.equals(t.userId)) {
                t.playlists.remove(uuid);
            }
        });
    }

    static List<Song> stored(Playlists pl, String name) throws DmsDevice.Ack {
        List<Song> songs = pl.stored.get(name);
        if (songs == null) {
            throw new DmsDevice.Ack(50, "No such playlist");
        }
        return songs;
    }

    /** A new, empty stored playlist; an empty name or one already taken is refused. */
    static List<Song> create(Playlists pl, String name) throws DmsDevice.Ack {
        if (name == null || name.trim().isEmpty()) {
            throw new DmsDevice.Ack(2, "Empty playlist name");
        }
        if (pl.stored.containsKey(name)) {
            throw new DmsDevice.Ack(56, "Playlist already exists");
        }
        List<Song> songs = new ArrayList<>();
        pl.stored.put(name, songs);
        return songs;
    }

    /**
     * The songs of playlistadd/playlistsave NAME URI [START:END | tag value...]: a library song or
     * folder (a part of it with a range), or a stream URL with the tags the app sends.
     */
    static List<Song> songs(DmsDevice d, Args a) throws DmsDevice.Ack {
        String uri = a.get(1);
        List<Song> songs = uri == null || uri.isEmpty() ? List.of() : d.library.under(uri);
        if (songs.isEmpty() && uri != null && (uri.contains("://") || a.size() > 3)) {
            Song song = new Song(uri);
            for (int i = 2; i + 1 < a.size(); i += 2) {
                song.tag(CoreCommands.tagName(a.get(i)), a.get(i + 1));
            }
            songs = List.of(song);
        }
        if (songs.isEmpty()) {
            throw new DmsDevice.Ack(50, "No such song");
        }
        int[] r = Args.range(a.get(2), songs.size());
        return r == null ? songs : songs.subList(r[0], r[1]);
    }

    /** A playlist of the signed-in user: the service lets only the owner change one. */
    static TidalCommands.Playlist owned(DmsDevice d, TidalCommands.TidalState t, String uuid) throws DmsDevice.Ack {
        TidalCommands.signedIn(d);
        TidalCommands.Playlist p = t.playlists.get(uuid);
        if (p == null) {
            throw new DmsDevice.Ack(50, "No such playlist");
        }
        if (!p.userId.equals(t.userId)) {
            throw new DmsDevice.Ack(4, "Playlist not owned by the user");
        }
        return p;
    }
}
