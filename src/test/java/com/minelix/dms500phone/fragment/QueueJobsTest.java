/*
 * Robolectric tests of the queue page. Each test seeds the device's queue by song index, connects,
 * and opens QueueFragment with openQueue. It then waits through rows for the RecyclerView to show
 * the expected count before acting on rows or buttons and checking the device's queue, stored
 * playlists or settings. The assertions show that indexes 0 to 3 are Dawn, Aurora, Polar Night and
 * Solstice. The Qobuz test points QobuzApi at a local QobuzServer for its duration.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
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

import dms.Song;
import qobuz.QobuzServer;
import unnamed.AlbumListFragment;
import unnamed.SettingsHelper;
import unnamed.SettingsStore;

/** The queue page, opened from the page of the device's source (USB), against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueueJobsTest {
    @Rule
    public DeviceRule rule = new DeviceRule();
    /**
     * A TestWatcher built from the same rule instance, so it sees the running test's device.
     */
    @Rule
    public TestWatcher dump = QueueTestSupport.dump(rule);

    QueueFragment openQueue(MainActivity a) {
        // Source-page entry 7 is the one that opens the queue page.
        return openFromSourcePage(a, 7, QueueFragment.class);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has no laid-out view, so
     * callers first wait with rows for the expected count.
     */
    static QueueAdapter.ViewHolder row(RecyclerView rv, int i) {
        return (QueueAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void listsTheQueueMarksThePlayingRowAndPlaysATappedRow() throws Exception {
        queue(rule, 0, 1, 2);
        // Index 2 (Polar Night) is playing, so the play icon should be visible on row 2 only.
        rule.device.player.play(2);
        MainActivity a = connect(rule);
        RecyclerView rv = rows(openQueue(a).mRecyclerView, 3);
        assertEquals("Aurora", row(rv, 1).title.getText().toString());
        assertEquals(View.VISIBLE, row(rv, 2).iv_play.getVisibility());
        assertEquals(View.GONE, row(rv, 1).iv_play.getVisibility());
        // Tapping a row's body opens PlayerFragment on top and makes the device play that row's
        // position, here 1.
        row(rv, 1).ll_item.performClick();
        top(a, PlayerFragment.class);
        assertEquals(1, rule.device.player.current);
    }

    @Test
    public void showsAQuotedAlbumNameAsTheAlbumListDoes() throws Exception {
        MainActivity a = connect(rule);
        // The album name contains double quotes, and they must survive from the album menu into
        // the queue row unchanged.
        QueueTestSupport.longTap(openFromSourcePage(a, 1, AlbumListFragment.class).listView, "Live at \"The Pier\"");
        tap(dialog(a, "albummenudialog", AlbumMenuDialogFragment.class).list_menu, "Add to Queue");
        DeviceRule.until("added", () -> queueTitles(rule).size() == 2);
        // Back returns from the album list before openQueue opens the queue from the source page.
        a.onBackPressed();
        RecyclerView rv = rows(openQueue(a).mRecyclerView, 2);
        // A row's info line is the artist and album joined by a hyphen, with the quotes kept.
        assertEquals("The Harbour Lights-Live at \"The Pier\"", row(rv, 0).info.getText().toString());
    }

    @Test
    public void showsATrackAtTheMusicRootThatHasAnAlbum() throws Exception {
        // This song has Title and Album tags but no Artist, and its info line shows the album
        // alone.
        rule.device.player.add(new Song("Interlude.flac").tag("Title", "Interlude").tag("Album", "Loose Ends"), -1);
        MainActivity a = connect(rule);
        RecyclerView rv = rows(openQueue(a).mRecyclerView, 1);
        assertEquals("Interlude", row(rv, 0).title.getText().toString());
        assertEquals("Loose Ends", row(rv, 0).info.getText().toString());
    }

    @Test
    public void removesARowThroughItsMenu() throws Exception {
        queue(rule, 0, 1, 2);
        MainActivity a = connect(rule);
        QueueFragment q = openQueue(a);
        // Row 1 is Aurora. Its menu button opens the generic menu dialog, titled with the song.
        row(rows(q.mRecyclerView, 3), 1).layout_menu.performClick();
        MenuDialogFragment menu = dialog(a, "menudialog", MenuDialogFragment.class);
        assertEquals("Aurora", menu.txt_title.getText().toString());
        tap(menu.list_menu, "Remove");
        // Waiting for two rows makes sure the list has refreshed before row 1 is read as Polar
        // Night.
        rows(q.mRecyclerView, 2);
        assertEquals(List.of("Dawn", "Polar Night"), queueTitles(rule));
        assertEquals("Polar Night", row(q.mRecyclerView, 1).title.getText().toString());
    }

    @Test
    public void reordersRowsByDragging() throws Exception {
        queue(rule, 0, 1, 2);
        MainActivity a = connect(rule);
        RecyclerView rv = rows(openQueue(a).mRecyclerView, 3);
        // The app's stored status must show length 3 before the drag starts.
        DeviceRule.until("length known", () -> SettingsHelper.getInstance(a).status.playlistlength == 3);
        View first = rv.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // The touch starts at the centre of row 0. dy is the distance from row 0's top to row 2's
        // top plus 2, so the finger ends just inside row 2. With 100 px rows starting at 0, that
        // is 200 + 2 = 202.
        float dy = rv.getChildAt(2).getTop() - first.getTop() + 2;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long pressed = down + 1000;
        // The finger stays down past one second of uptime, so the long press that starts the drag
        // fires.
        DeviceRule.until("long press", () -> SystemClock.uptimeMillis() > pressed);
        // Moved (the first move hands the touch to the drag) and let go at once: idling while
        // dragging would run the helper's edge scrolling.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + 10, 0));
        // The second move jumps straight to the target, so row 0 lands at position 2.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // Dawn has moved from first to last, and the device's queue must show that order.
        DeviceRule.until("moved on the device", () -> queueTitles(rule).equals(List.of("Aurora", "Polar Night", "Dawn")));
        assertEquals("Dawn", row(rv, 2).title.getText().toString());
    }

    @Test
    public void clearsTheQueue() throws Exception {
        queue(rule, 0, 1);
        MainActivity a = connect(rule);
        QueueFragment q = openQueue(a);
        rows(q.mRecyclerView, 2);
        q.btn_clear.performClick();
        // Clearing empties the list and the device's queue, and afterwards the grid toggle is
        // GONE.
        rows(q.mRecyclerView, 0);
        assertTrue(queueTitles(rule).isEmpty());
        assertEquals(View.GONE, q.btn_gridview.getVisibility());
    }

    @Test
    public void switchesBetweenListAndGrid() throws Exception {
        queue(rule, 0, 1);
        MainActivity a = connect(rule);
        QueueFragment q = openQueue(a);
        rows(q.mRecyclerView, 2);
        // Each click flips the layout manager and the stored list/grid setting. rows is awaited
        // after each click so the checks run on the relaid list.
        q.btn_gridview.performClick();
        rows(q.mRecyclerView, 2);
        assertTrue(q.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(SettingsStore.getInstance(a).isShowListGridView());
        q.btn_gridview.performClick();
        rows(q.mRecyclerView, 2);
        assertFalse(q.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void showsTheTipUntilClosedAndAgainFromTheTitleBar() throws Exception {
        queue(rule, 0);
        MainActivity a = connect(rule);
        QueueFragment q = openQueue(a);
        assertEquals(View.VISIBLE, q.layout_tip.getVisibility());
        assertEquals(View.GONE, a.mTipButton.getVisibility());
        // Closing the tip records isTipQueue in SettingsStore and reveals the activity's tip
        // button, which brings the tip back.
        q.layout_tip.performClick();
        assertEquals(View.GONE, q.layout_tip.getVisibility());
        assertTrue(SettingsStore.getInstance(a).isTipQueue());
        assertEquals(View.VISIBLE, a.mTipButton.getVisibility());
        a.mTipButton.performClick();
        assertEquals(View.VISIBLE, q.layout_tip.getVisibility());
    }

    @Test
    public void savesTheQueueAsANewPlaylistRefusingAnEmptyOrTakenName() throws Exception {
        queue(rule, 0, 1);
        MainActivity a = connect(rule);
        QueueFragment q = openQueue(a);
        rows(q.mRecyclerView, 2);
        q.Saveasplaylist.performClick();
        SaveAsPlaylistDialogFragment save = dialog(a, "saveasplaylist", SaveAsPlaylistDialogFragment.class);
        // The dialog's save button is btn_dms, labelled Save.
        assertEquals("Save", save.btn_dms.getText().toString());
        save.btn_dms.performClick();
        toast("Enter a playlist name.");
        save.mEdit.setText("Evening");
        save.btn_dms.performClick();
        // A taken name gives a failure toast and closes the dialog, and the existing Evening keeps
        // its 3 songs.
        toast("Could not save the playlist. Is its name taken?");
        QueueTestSupport.gone(a, "saveasplaylist");
        assertEquals(3, stored(rule).stored.get("Evening").size());
        q.Saveasplaylist.performClick();
        save = dialog(a, "saveasplaylist", SaveAsPlaylistDialogFragment.class);
        save.mEdit.setText("Morning");
        save.btn_dms.performClick();
        toast("Saved Morning");
        // Queue indexes 0 and 1 are saved in order as Dawn, Aurora.
        assertEquals(List.of("Dawn", "Aurora"), titles(stored(rule).stored.get("Morning")));
    }

    @Test
    public void addsTheQueueToAStoredPlaylist() throws Exception {
        queue(rule, 2, 3);
        MainActivity a = connect(rule);
        QueueFragment q = openQueue(a);
        rows(q.mRecyclerView, 2);
        q.Savetoplaylist.performClick();
        SaveToPlaylistDialogFragment save = dialog(a, "savetoplaylist", SaveToPlaylistDialogFragment.class);
        tap(save.mList, "Road Trip");
        toast("Done.");
        // Polar Night and Solstice are appended after Road Trip's two existing songs.
        assertEquals(List.of("Rush Hour", "Rooftops", "Polar Night", "Solstice"), titles(stored(rule).stored.get("Road Trip")));
    }

    @Test
    public void addsAQobuzSongOfTheQueueToTheUsersFavourites() throws Exception {
        QobuzServer qobuz = new QobuzServer().start(0);
        // QobuzApi.baseUrl is static, so it is swapped for the server's URL and restored in
        // finally even if the test fails.
        String base = QobuzApi.baseUrl;
        QobuzApi.baseUrl = qobuz.apiUrl();
        try {
            // The song URI uses the id of the first track of the server's second catalogue album,
            // so the favourite can be matched on the server.
            int id = qobuz.catalogue.albums.get(1).tracks.get(0).id;
            rule.device.player.add(new Song("qobuz://track/" + id).tag("Title", "Solstice").tag("Album", "Midnight Sun"), -1);
            // The Qobuz login is stored on the device under user anna's token, and the app reads
            // it after connecting.
            rule.device.logins.put("qobuz", Map.of("access_token", qobuz.tokenFor("anna"), "token_type", "bearer",
                    "refresh_token", "r", "expires_in", "3600"));
            MainActivity a = connect(rule);
            // The menu's Qobuz action is used only once the app holds the access token.
            DeviceRule.until("Qobuz token known", () -> !TextUtils.isEmpty(SettingsHelper.getInstance(a).qobuzAccessToken));
            QueueFragment q = openQueue(a);
            row(rows(q.mRecyclerView, 1), 0).layout_menu.performClick();
            tap(dialog(a, "menudialog", MenuDialogFragment.class).list_menu, "Add to My Track");
            toast("Added to favorites.");
            // The server keeps favourite ids as strings under track_ids, hence String.valueOf.
            assertTrue(qobuz.catalogue.user("anna").favorites.get("track_ids").contains(String.valueOf(id)));
        } finally {
            QobuzApi.baseUrl = base;
            qobuz.stop();
        }
    }
}
