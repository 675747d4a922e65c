/*
 * Robolectric tests of the long-press menu on an album in the library's album list. Each test
 * seeds the device's queue by song index, connects, and opens the menu through albumMenu, then
 * checks the toast, the device's queue or its stored playlists. The shared steps come from
 * QueueTestSupport, and dialogs are looked up by fragment tag and class. The assertions show that
 * the album Midnight Sun holds Solstice and Long Evening, and that queue index 0 is Dawn.
 */
package com.minelix.dms500phone.fragment;

import static com.minelix.dms500phone.fragment.QueueTestSupport.connect;
import static com.minelix.dms500phone.fragment.QueueTestSupport.dialog;
import static com.minelix.dms500phone.fragment.QueueTestSupport.gone;
import static com.minelix.dms500phone.fragment.QueueTestSupport.longTap;
import static com.minelix.dms500phone.fragment.QueueTestSupport.openFromSourcePage;
import static com.minelix.dms500phone.fragment.QueueTestSupport.queue;
import static com.minelix.dms500phone.fragment.QueueTestSupport.queueTitles;
import static com.minelix.dms500phone.fragment.QueueTestSupport.stored;
import static com.minelix.dms500phone.fragment.QueueTestSupport.tap;
import static com.minelix.dms500phone.fragment.QueueTestSupport.titles;
import static com.minelix.dms500phone.fragment.QueueTestSupport.toast;
import static org.junit.Assert.assertEquals;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.AlbumListFragment;

/** The menu of an album in the device's library (play now, play next, add, save to playlists). */
@RunWith(RobolectricTestRunner.class)
public class QueueItemMenusTest {
    @Rule
    public DeviceRule rule = new DeviceRule();
    /**
     * A TestWatcher built from the same rule instance, so it works on the device of the test that
     * is running.
     */
    @Rule
    public TestWatcher dump = QueueTestSupport.dump(rule);

    /** Opens the library's albums, long-presses one and taps an entry of its menu. */
    AlbumMenuDialogFragment albumMenu(MainActivity a, String album, String entry) {
        // Source-page entry 1 opens AlbumListFragment, and the long press on the album's row
        // brings up the album menu dialog.
        longTap(openFromSourcePage(a, 1, AlbumListFragment.class).listView, album);
        AlbumMenuDialogFragment menu = dialog(a, "albummenudialog", AlbumMenuDialogFragment.class);
        // Menu entries are found by their visible text, so renaming a label breaks these tests.
        tap(menu.list_menu, entry);
        return menu;
    }

    @Test
    public void addsAnAlbumToTheQueue() throws Exception {
        // The queue starts as Dawn alone.
        queue(rule, 0);
        MainActivity a = connect(rule);
        albumMenu(a, "Midnight Sun", "Add to Queue");
        toast("Added to queue: Album: Midnight Sun");
        // Adding appends the album's two tracks after Dawn.
        assertEquals(List.of("Dawn", "Solstice", "Long Evening"), queueTitles(rule));
    }

    @Test
    public void playsAnAlbumNowInPlaceOfTheQueue() throws Exception {
        queue(rule, 0);
        MainActivity a = connect(rule);
        albumMenu(a, "Midnight Sun", "Replace Queue");
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        // Replace Queue drops Dawn, leaves only the album's tracks, and the player sits at index
        // 0.
        assertEquals(List.of("Solstice", "Long Evening"), queueTitles(rule));
        assertEquals(0, rule.device.player.current);
    }

    @Test
    public void playsAnAlbumNextAfterThePlayingSongAndStartsItWhenStopped() throws Exception {
        // The queue is Dawn, Aurora, Polar Night, with Aurora at index 1 played and then paused.
        queue(rule, 0, 1, 2);
        rule.device.player.play(1);
        rule.device.player.pause(true);
        MainActivity a = connect(rule);
        // The app must read position 1 and length 3 from the device before the menu is used,
        // because the expected order depends on that position.
        DeviceRule.until("paused at 1", () -> a.statusHolder.status.pos == 1 && a.statusHolder.status.playlistlength == 3);
        albumMenu(a, "Midnight Sun", "Play next");
        DeviceRule.until("playing the album", () -> "play".equals(rule.device.player.state));
        // The album goes in right after index 1, and the player, paused before, ends up playing
        // index 2, the first inserted track.
        assertEquals(List.of("Dawn", "Aurora", "Solstice", "Long Evening", "Polar Night"), queueTitles(rule));
        assertEquals(2, rule.device.player.current);
    }

    @Test
    public void addsAnAlbumToAStoredPlaylist() throws Exception {
        MainActivity a = connect(rule);
        albumMenu(a, "Midnight Sun", "Add to playlist");
        tap(dialog(a, "albumsavetoplaylist", AlbumSaveToPlaylistDialogFragment.class).mList, "Road Trip");
        gone(a, "albumsavetoplaylist");
        // Road Trip already held Rush Hour and Rooftops, and the album's two tracks are appended
        // after them.
        assertEquals(List.of("Rush Hour", "Rooftops", "Solstice", "Long Evening"), titles(stored(rule).stored.get("Road Trip")));
    }

    @Test
    public void savesAnAlbumAsANewPlaylistRefusingAnEmptyOrTakenName() throws Exception {
        MainActivity a = connect(rule);
        albumMenu(a, "Midnight Sun", "Save as new playlist");
        AlbumSaveAsPlaylistDialogFragment save = dialog(a, "albumsaveasplaylist", AlbumSaveAsPlaylistDialogFragment.class);
        // The name field starts filled with the album's name.
        assertEquals("Midnight Sun", save.mEdit.getText().toString());
        save.mEdit.setText("");
        save.btn_done.performClick();
        // An empty name is refused with a toast, and the same dialog object is used again right
        // after.
        toast("Enter a playlist name.");
        save.mEdit.setText("Evening");
        save.btn_done.performClick();
        toast("A playlist with this name exists.");
        // Unlike the empty name, the taken name ends with the dialog gone. The existing Evening
        // keeps its 3 songs.
        gone(a, "albumsaveasplaylist");
        assertEquals(3, stored(rule).stored.get("Evening").size());
        albumMenu(a, "Midnight Sun", "Save as new playlist");
        save = dialog(a, "albumsaveasplaylist", AlbumSaveAsPlaylistDialogFragment.class);
        save.btn_done.performClick();
        // The toast text, including its double space, must match exactly.
        toast("Saved \"Album: Midnight Sun\" to  Playlist \"Midnight Sun\"");
        assertEquals(List.of("Solstice", "Long Evening"), titles(stored(rule).stored.get("Midnight Sun")));
    }
}
