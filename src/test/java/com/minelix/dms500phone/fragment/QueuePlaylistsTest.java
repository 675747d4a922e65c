/*
 * UI tests of the device's stored-playlist page, driven through the app against the rule's device.
 * Each test may first fill the device queue or stored playlists, then connects and opens the page
 * through row 6 of the source page. It then touches rows and menu entries with the
 * QueueTestSupport helpers. Finally it checks both the screen and the device state that the app's
 * commands changed. The helpers wait for rows, dialogs and toasts, so each step has finished
 * before the next touch.
 */
package com.minelix.dms500phone.fragment;

import static com.minelix.dms500phone.fragment.QueueTestSupport.connect;
import static com.minelix.dms500phone.fragment.QueueTestSupport.dialog;
import static com.minelix.dms500phone.fragment.QueueTestSupport.openFromSourcePage;
import static com.minelix.dms500phone.fragment.QueueTestSupport.queue;
import static com.minelix.dms500phone.fragment.QueueTestSupport.queueTitles;
import static com.minelix.dms500phone.fragment.QueueTestSupport.rows;
import static com.minelix.dms500phone.fragment.QueueTestSupport.stored;
import static com.minelix.dms500phone.fragment.QueueTestSupport.tap;
import static com.minelix.dms500phone.fragment.QueueTestSupport.titles;
import static com.minelix.dms500phone.fragment.QueueTestSupport.toast;
import static com.minelix.dms500phone.fragment.QueueTestSupport.top;
import static com.minelix.dms500phone.fragment.QueueTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.PlayerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The device's stored playlists ("DMS Playlists" on the source's page) and their tracks. */
@RunWith(RobolectricTestRunner.class)
public class QueuePlaylistsTest {
    @Rule
    public DeviceRule rule = new DeviceRule();
    /**
     * On failure this prints every command the device received, which shows which request the app
     * did or did not send.
     */
    @Rule
    public TestWatcher dump = QueueTestSupport.dump(rule);

    DMSPlaylistFragment openPlaylists(MainActivity a) {
        // Row 6 of the source page has to open a DMSPlaylistFragment; top waits until that page is
        // on top and resumed before returning it.
        return openFromSourcePage(a, 6, DMSPlaylistFragment.class);
    }

    static String name(RecyclerView rv, int i) {
        // The view holder exists only for a laid-out row, so callers first wait with rows; on a
        // row that is not laid out the cast result is null and this throws.
        return ((AllPlaylistAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i)).title.getText().toString();
    }

    /** Long-presses a playlist and taps an entry of its menu. */
    static void menu(MainActivity a, RecyclerView rv, int row, String entry) {
        // The press is held for over a second before release so the row's long-press handler opens
        // the menu dialog, whose entry is then tapped by its text.
        touch(rv, row, true);
        tap(dialog(a, "albummenudialog", AlbumMenuDialogFragment.class).list_menu, entry);
    }

    @Test
    public void listsThePlaylistsOpensOneAndPlaysATrack() throws Exception {
        // One library song is queued before connecting, so the expected queue after the tap is
        // that song followed by the tapped track, with current moving to index 1.
        queue(rule, 7);
        MainActivity a = connect(rule);
        // The page lists two playlists; the one at row 0 has three tracks with "Low Tide" last.
        RecyclerView lists = rows(openPlaylists(a).mRecyclerView, 2);
        assertEquals("Road Trip", name(lists, 1));
        touch(lists, 0, false);
        PlaylistTrackFragment tracks = top(a, PlaylistTrackFragment.class);
        RecyclerView rv = rows(tracks.mRecyclerView, 3);
        assertEquals("Low Tide", ((PlaylistTrackAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(2)).title.getText().toString());
        touch(rv, 1, false);
        top(a, PlayerFragment.class);
        assertEquals(List.of("Lanterns", "Aurora"), queueTitles(rule));
        assertEquals(1, rule.device.player.current);
    }

    @Test
    public void showsNoRowsWithoutPlaylists() throws Exception {
        // Emptying the stored playlists before connecting makes the device answer the app's list
        // request with nothing.
        stored(rule).stored.clear();
        MainActivity a = connect(rule);
        DMSPlaylistFragment page = openPlaylists(a);
        // Both waits come before the zero-row check, because zero rows would also hold before the
        // app had asked for or shown the list.
        DeviceRule.until("list asked", () -> rule.device.received.contains("listplaylists"));
        DeviceRule.until("shown", () -> page.adapter != null);
        assertEquals(0, rows(page.mRecyclerView, 0).getChildCount());
    }

    @Test
    public void deletesATrackOfAPlaylist() throws Exception {
        MainActivity a = connect(rule);
        touch(rows(openPlaylists(a).mRecyclerView, 2), 0, false);
        RecyclerView rv = rows(top(a, PlaylistTrackFragment.class).mRecyclerView, 3);
        // Removing track 1 of the playlist at row 0 ("Evening") must leave its first and third
        // track in the device's stored copy, not only on screen.
        menu(a, rv, 1, "Remove");
        toast("Done.");
        rows(rv, 2);
        assertEquals(List.of("Dawn", "Low Tide"), titles(stored(rule).stored.get("Evening")));
    }

    @Test
    public void replacesTheQueueWithAPlaylistAndPlaysIt() throws Exception {
        queue(rule, 7);
        MainActivity a = connect(rule);
        // Row 1 is "Road Trip"; its two tracks replace the one queued song, and playback starts at
        // index 0.
        menu(a, rows(openPlaylists(a).mRecyclerView, 2), 1, "Replace Queue");
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals(List.of("Rush Hour", "Rooftops"), queueTitles(rule));
        assertEquals(0, rule.device.player.current);
    }

    @Test
    public void addsAPlaylistAfterThePlayingSongForPlayNext() throws Exception {
        queue(rule, 0, 1, 2);
        rule.device.player.play(1);
        MainActivity a = connect(rule);
        DMSPlaylistFragment page = openPlaylists(a);
        // "Play next" inserts after the playing position, so the test waits until the page's
        // status reports position 1. With queue songs 0, 1, 2 playing index 1, Road Trip's two
        // tracks land at indexes 2 and 3, and the third song moves to 4.
        DeviceRule.until("playing song known", () -> page.statusHolder.status.pos == 1);
        menu(a, rows(page.mRecyclerView, 2), 1, "Play next");
        toast("Added to queue: Playlist: Road Trip");
        assertEquals(List.of("Dawn", "Aurora", "Rush Hour", "Rooftops", "Polar Night"), queueTitles(rule));
        assertEquals(1, rule.device.player.current);
    }

    @Test
    public void renamesAPlaylistRefusingATakenName() throws Exception {
        MainActivity a = connect(rule);
        DMSPlaylistFragment page = openPlaylists(a);
        menu(a, rows(page.mRecyclerView, 2), 0, "Rename");
        RenamePlaylistDialogFragment rename = dialog(a, "renameplaylist", RenamePlaylistDialogFragment.class);
        // The first try reuses the other playlist's name, which must be refused with a toast and a
        // closed dialog, leaving both names as they were.
        rename.mEdit.setText("Road Trip");
        rename.btn_done.performClick();
        toast("Playlist already exists");
        QueueTestSupport.gone(a, "renameplaylist");
        menu(a, page.mRecyclerView, 0, "Rename");
        rename = dialog(a, "renameplaylist", RenamePlaylistDialogFragment.class);
        rename.mEdit.setText("Late");
        rename.btn_done.performClick();
        // The renamed playlist is expected at row 1 and last in the stored key order, so renaming
        // puts it behind "Road Trip".
        DeviceRule.until("renamed in the list", () -> page.mRecyclerView.getChildCount() == 2 && name(page.mRecyclerView, 1).equals("Late"));
        assertEquals(List.of("Road Trip", "Late"), List.copyOf(stored(rule).stored.keySet()));
    }

    @Test
    public void deletesAPlaylist() throws Exception {
        MainActivity a = connect(rule);
        DMSPlaylistFragment page = openPlaylists(a);
        menu(a, rows(page.mRecyclerView, 2), 0, "Remove");
        toast("Done.");
        // After removing "Evening" one row is left, and "Road Trip" moves up to position 0.
        rows(page.mRecyclerView, 1);
        assertEquals("Road Trip", name(page.mRecyclerView, 0));
        assertFalse(stored(rule).stored.containsKey("Evening"));
    }
}
