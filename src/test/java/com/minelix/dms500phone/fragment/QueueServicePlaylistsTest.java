/*
 * UI tests of the All Playlists page and the TIDAL and Qobuz pages that change a signed-in user's
 * playlists, all driven through the app. The device's TIDAL state supplies a user id, the user's
 * own playlist "p-mine" and a followed playlist owned by another user. The tests check that only
 * playlists whose owner id equals the user id are listed or offered. Each test opens a page, picks
 * a row or menu entry and then checks the playlist data kept by the device or by the Qobuz server
 * on loopback. Before any step that depends on the signed-in user, a test waits until the app's
 * SettingsHelper holds that user's id or token.
 */
package com.minelix.dms500phone.fragment;

import static com.minelix.dms500phone.fragment.QueueTestSupport.connect;
import static com.minelix.dms500phone.fragment.QueueTestSupport.dialog;
import static com.minelix.dms500phone.fragment.QueueTestSupport.gone;
import static com.minelix.dms500phone.fragment.QueueTestSupport.longTap;
import static com.minelix.dms500phone.fragment.QueueTestSupport.queue;
import static com.minelix.dms500phone.fragment.QueueTestSupport.queueTitles;
import static com.minelix.dms500phone.fragment.QueueTestSupport.rows;
import static com.minelix.dms500phone.fragment.QueueTestSupport.tap;
import static com.minelix.dms500phone.fragment.QueueTestSupport.toast;
import static com.minelix.dms500phone.fragment.QueueTestSupport.top;
import static com.minelix.dms500phone.fragment.QueueTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.PlayerFragment;
import com.minelix.qobuzapi.QobuzApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import dms.TidalCommands;
import qobuz.QobuzServer;
import unnamed.MyMusicFragment;
import unnamed.SettingsHelper;
import unnamed.TidalAlbumFragment;
import unnamed.TidalMainFragment;

/**
 * "All Playlists" from the source dialog: the device's playlists and the signed-in TIDAL user's
 * own ones (owner id equal to the user id), opened, played and changed through the device.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueServicePlaylistsTest {
    @Rule
    public DeviceRule rule = new DeviceRule();
    @Rule
    public TestWatcher dump = QueueTestSupport.dump(rule);

    TidalCommands.TidalState tidal() {
        // The TIDAL part of the rule's device; tests read and change its playlists and followed
        // list directly to set up and check state.
        return rule.device.part(TidalCommands.TidalState.class);
    }

    /** Signs the device in to TIDAL, adds a followed playlist of another user, opens All Playlists. */
    AllPlaylistFragment openAllPlaylists() throws Exception {
        // The login entry carries the device's TIDAL user id, which the app copies into
        // SettingsHelper and uses to filter playlists by owner.
        rule.device.logins.put("tidal", Map.of("userId", tidal().userId));
        // This playlist is followed but owned by "tidal-user-2", so it must be left out of the
        // list; that is why the tests expect three rows, not four.
        TidalCommands.Playlist friends = new TidalCommands.Playlist("p-friend", "Friend's Picks", "tidal-user-2");
        friends.tracks.add("t1");
        tidal().playlists.put(friends.uuid, friends);
        tidal().myPlaylists.add(friends.uuid);
        MainActivity a = connect(rule);
        // The source dialog is opened only after the user id has reached the app; otherwise the
        // owner filter would compare against an unset id.
        DeviceRule.until("TIDAL user known", () -> tidal().userId.equals(SettingsHelper.getInstance(a).tidalUserId));
        a.btn_inputs.performClick();
        dialog(a, "sourcedialog", SourceDialogFragment.class).btn_playlist.performClick();
        return top(a, AllPlaylistFragment.class);
    }

    static int rowOf(ListView list, String text) {
        // Unlike QueueTestSupport.row, this scans once and does not wait, returning -1 when no row
        // shows the text; callers must wait for the list to be filled first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (QueueTestSupport.shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    static String name(RecyclerView rv, int i) {
        return ((AllPlaylistAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i)).title.getText().toString();
    }

    /**
     * The menu is opened by a long press on the page's own list and looked up by the dialog tag
     * "albummenudialog".
     */
    static void menu(AllPlaylistFragment page, int row, String entry) {
        touch(page.mRecyclerView, row, true);
        tap(dialog((MainActivity) page.getActivity(), "albummenudialog", AlbumMenuDialogFragment.class).list_menu, entry);
    }

    @Test
    public void listsOnlyTheUsersOwnTidalPlaylistsAndPlaysATrackOfOne() throws Exception {
        AllPlaylistFragment page = openAllPlaylists();
        RecyclerView rv = rows(page.mRecyclerView, 3);
        // The two device playlists come first and the user's own TIDAL playlist comes third; the
        // followed one of the other user is absent.
        assertEquals(List.of("Evening", "Road Trip", "Anna's Mix"), List.of(name(rv, 0), name(rv, 1), name(rv, 2)));
        touch(rv, 2, false);
        MainActivity a = (MainActivity) page.getActivity();
        RecyclerView tracks = rows(top(a, PlaylistTrackFragment.class).mRecyclerView, 2);
        assertEquals("Rooftops", ((PlaylistTrackAdapter.ViewHolder) tracks.findViewHolderForAdapterPosition(0)).title.getText().toString());
        touch(tracks, 1, false);
        top(a, PlayerFragment.class);
        // The queue starts empty, so tapping the second track leaves only that track queued, and
        // the device state becomes "play".
        assertEquals(List.of("Last Train"), queueTitles(rule));
        assertEquals("play", rule.device.player.state);
    }

    @Test
    public void playsATidalPlaylistNextAfterThePlayingSong() throws Exception {
        queue(rule, 0, 1);
        rule.device.player.play(0);
        AllPlaylistFragment page = openAllPlaylists();
        // Waiting for the app's status to report two queued songs makes "Play next" insert after
        // the playing index 0: the playlist's two tracks go to indexes 1 and 2, and the second
        // queued song moves to 3.
        DeviceRule.until("queue length known", () -> page.statusHolder.status.playlistlength == 2);
        // The last laid-out row is the user's TIDAL playlist at position 2.
        menu(page, rows(page.mRecyclerView, 3).getChildCount() - 1, "Play next");
        DeviceRule.until("added", () -> queueTitles(rule).size() == 4);
        assertEquals(List.of("Dawn", "Rooftops", "Last Train", "Aurora"), queueTitles(rule));
    }

    @Test
    public void renamesClearsAndDeletesTheUsersTidalPlaylist() throws Exception {
        AllPlaylistFragment page = openAllPlaylists();
        menu(page, rows(page.mRecyclerView, 3).getChildCount() - 1, "Rename");
        RenamePlaylistDialogFragment rename = dialog((MainActivity) page.getActivity(), "renameplaylist", RenamePlaylistDialogFragment.class);
        rename.mEdit.setText("Road Mix");
        rename.btn_done.performClick();
        toast("Playlist renamed.");
        // rows is called inside the wait so the check runs only once three rows are laid out
        // again, since the list reloads after the rename.
        DeviceRule.until("new name listed", () -> rows(page.mRecyclerView, 3) != null && name(page.mRecyclerView, 2).equals("Road Mix"));
        // The entry labelled "Clear queue" must empty the TIDAL playlist's track list while
        // keeping the playlist; the next entry deletes it, leaving two rows.
        menu(page, 2, "Clear queue");
        DeviceRule.until("emptied", () -> tidal().playlists.get("p-mine").tracks.isEmpty());
        menu(page, 2, "Delete");
        rows(page.mRecyclerView, 2);
        assertFalse(tidal().playlists.containsKey("p-mine"));
    }

    @Test
    public void opensALongTidalPlaylistPageByPage() throws Exception {
        TidalCommands.Playlist mix = tidal().playlists.get("p-mine");
        mix.tracks.clear();
        // Takes the first 60 keys of the device's TIDAL track map, so that map must hold at least
        // 60 tracks or subList throws.
        mix.tracks.addAll(List.copyOf(tidal().tracks.keySet()).subList(0, 60));
        AllPlaylistFragment page = openAllPlaylists();
        touch(rows(page.mRecyclerView, 3), 2, false);
        PlaylistTrackFragment tracks = top((MainActivity) page.getActivity(), PlaylistTrackFragment.class);
        // The page must show all 60 tracks, more than one reply is expected to carry; the 60th key
        // must land at index 59, so the parts are joined in playlist order.
        DeviceRule.until("60 tracks", () -> tracks.adapter != null && tracks.adapter.getItemCount() == 60);
        assertEquals("Rising Song 50", tracks.displayItems.get(59).name);
    }

    @Test
    public void removesATrackFromTheUsersTidalPlaylist() throws Exception {
        AllPlaylistFragment page = openAllPlaylists();
        touch(rows(page.mRecyclerView, 3), 2, false);
        MainActivity a = (MainActivity) page.getActivity();
        RecyclerView tracks = rows(top(a, PlaylistTrackFragment.class).mRecyclerView, 2);
        touch(tracks, 0, true);
        tap(dialog(a, "albummenudialog", AlbumMenuDialogFragment.class).list_menu, "Remove");
        toast("Done.");
        rows(tracks, 1);
        // Removing the first track of "p-mine" leaves only its second one, "t6".
        assertEquals(List.of("t6"), tidal().playlists.get("p-mine").tracks);
    }

    /** Opens the signed-in TIDAL user's albums and long-presses one (the TIDAL pages' own path). */
    MainActivity tidalAlbumMenu(String album, String entry) throws Exception {
        // This path signs in through TidalCommands.signIn instead of a login entry. The device
        // source is then switched to TIDAL, so the app shows the TIDAL pages themselves rather
        // than All Playlists.
        TidalCommands.signIn(rule.device, "r-1");
        tidal().playlists.put("p-friend", new TidalCommands.Playlist("p-friend", "Friend's Picks", "tidal-user-2"));
        tidal().myPlaylists.add("p-friend");
        MainActivity a = connect(rule);
        DeviceRule.until("TIDAL user known", () -> tidal().userId.equals(SettingsHelper.getInstance(a).tidalUserId));
        rule.device.setSource("internet://tidal");
        TidalMainFragment main = top(a, TidalMainFragment.class);
        // Rows are tapped only after the main TIDAL page reports the user as signed in, since the
        // "My TIDAL Music" row depends on it.
        DeviceRule.until("signed in", main::isLoggedIn);
        tap(main.listView, "My TIDAL Music");
        tap(top(a, MyMusicFragment.class).menuList, "Albums");
        longTap(top(a, TidalAlbumFragment.class).listView, album);
        tap(dialog(a, "albummenudialog", AlbumMenuDialogFragment.class).list_menu, entry);
        return a;
    }

    @Test
    public void addsATidalAlbumToTheUsersPlaylist() throws Exception {
        MainActivity a = tidalAlbumMenu("City Echoes", "Add to playlist");
        ListView list = dialog(a, "albumsavetoplaylist", AlbumSaveToPlaylistDialogFragment.class).mList;
        // Waits until the user's other playlist is listed, so the one-off rowOf check below runs
        // on a filled list and the followed playlist's absence means it was filtered out.
        QueueTestSupport.row(list, "Chill Evening");
        assertEquals(-1, rowOf(list, "Friend's Picks"));
        tap(list, "Anna's Mix");
        gone(a, "albumsavetoplaylist");
        // The album's three tracks are appended after the playlist's existing two, keeping the
        // duplicates of t4 and t6.
        assertEquals(List.of("t4", "t6", "t4", "t5", "t6"), tidal().playlists.get("p-mine").tracks);
    }

    @Test
    public void savesATidalAlbumAsANewPlaylistOfTheUser() throws Exception {
        MainActivity a = tidalAlbumMenu("City Echoes", "Save as new playlist");
        // Done is pressed without editing the name, so the new playlist takes the album title, as
        // the toast shows.
        dialog(a, "albumsaveasplaylist", AlbumSaveAsPlaylistDialogFragment.class).btn_done.performClick();
        toast("Saved Album \"City Echoes\" to Playlist \"City Echoes\"");
        // New playlists are expected to be appended to the end of the user's followed list, so the
        // last entry is the one just created.
        String uuid = tidal().myPlaylists.get(tidal().myPlaylists.size() - 1);
        assertEquals("City Echoes", tidal().playlists.get(uuid).title);
        assertEquals(tidal().userId, tidal().playlists.get(uuid).userId);
        assertEquals(List.of("t4", "t5", "t6"), tidal().playlists.get(uuid).tracks);
    }

    @Test
    public void savesTheQueuesTidalSongsAsANewPlaylistOfTheUser() throws Exception {
        TidalCommands.signIn(rule.device, "r-1");
        // The "song" source mode is set before connecting; the queue mixes one library song with
        // two TIDAL songs.
        rule.device.config.put("master_src_mode", "song");
        queue(rule, 0);
        rule.device.player.add(TidalCommands.song(tidal().tracks.get("t4")), -1);
        rule.device.player.add(TidalCommands.song(tidal().tracks.get("t5")), -1);
        MainActivity a = connect(rule);
        DeviceRule.until("TIDAL user known", () -> tidal().userId.equals(SettingsHelper.getInstance(a).tidalUserId));
        QueueFragment q = QueueTestSupport.openFromSourcePage(a, 7, QueueFragment.class);
        rows(q.mRecyclerView, 3);
        q.Saveasplaylist.performClick();
        SaveAsPlaylistDialogFragment save = dialog(a, "saveasplaylist", SaveAsPlaylistDialogFragment.class);
        // The TIDAL save button has to be visible for a queue that holds TIDAL songs.
        assertEquals(android.view.View.VISIBLE, save.btn_tidal.getVisibility());
        save.mEdit.setText("Night Mix");
        save.btn_tidal.performClick();
        gone(a, "saveasplaylist");
        String uuid = tidal().myPlaylists.get(tidal().myPlaylists.size() - 1);
        assertEquals("Night Mix", tidal().playlists.get(uuid).title);
        // Only the two TIDAL songs are saved; the library song at the head of the queue is left
        // out.
        assertEquals(List.of("t4", "t5"), tidal().playlists.get(uuid).tracks);
    }

    @Test
    public void listsTheQobuzUsersPlaylistsAndRemovesATrackFromOne() throws Exception {
        QobuzServer qobuz = new QobuzServer().start(0);
        String base = QobuzApi.baseUrl;
        // QobuzApi.baseUrl is static, so the test points it at the loopback server and restores it
        // in finally, so later tests in the same JVM are not left pointing at a stopped server.
        QobuzApi.baseUrl = qobuz.apiUrl();
        try {
            rule.device.logins.put("qobuz", Map.of("access_token", qobuz.tokenFor("anna"), "token_type", "bearer",
                    "refresh_token", "r", "expires_in", "3600"));
            MainActivity a = connect(rule);
            // The source dialog is opened only once the app holds the Qobuz access token, since
            // the Qobuz playlists are fetched with it.
            DeviceRule.until("Qobuz token known", () -> !TextUtils.isEmpty(SettingsHelper.getInstance(a).qobuzAccessToken));
            a.btn_inputs.performClick();
            dialog(a, "sourcedialog", SourceDialogFragment.class).btn_playlist.performClick();
            AllPlaylistFragment page = top(a, AllPlaylistFragment.class);
            RecyclerView rv = rows(page.mRecyclerView, 4);
            // After the two device playlists, positions 2 and 3 hold the Qobuz user's playlists in
            // the server's order.
            assertEquals(List.of("Night Drive", "Calm Strings"), List.of(page.playlistItems.get(2).name, page.playlistItems.get(3).name));
            touch(rv, 2, false);
            RecyclerView tracks = rows(top(a, PlaylistTrackFragment.class).mRecyclerView, 2);
            // The info line joins artist name and album title with a hyphen.
            assertEquals("Mira Okafor-City Echoes", ((PlaylistTrackAdapter.ViewHolder) tracks.findViewHolderForAdapterPosition(0)).info.getText().toString());
            touch(tracks, 0, true);
            tap(dialog(a, "albummenudialog", AlbumMenuDialogFragment.class).list_menu, "Remove");
            toast("Done.");
            rows(tracks, 1);
            assertEquals("Lanterns", ((PlaylistTrackAdapter.ViewHolder) tracks.findViewHolderForAdapterPosition(0)).title.getText().toString());
            // The removal must reach the server, leaving one entry in its first playlist.
            assertEquals(1, qobuz.catalogue.playlists.get(0).entries.size());
            touch(tracks, 0, true);
            tap(dialog(a, "albummenudialog", AlbumMenuDialogFragment.class).list_menu, "Add to My Tracks");
            // Index 1 of the remaining entry is the value that must appear in the user's
            // "track_ids" favorites after "Add to My Tracks".
            DeviceRule.until("in my tracks", () -> qobuz.catalogue.user("anna").favorites.get("track_ids")
                    .contains("" + qobuz.catalogue.playlists.get(0).entries.get(0)[1]));
        } finally {
            QobuzApi.baseUrl = base;
            qobuz.stop();
        }
    }
}
