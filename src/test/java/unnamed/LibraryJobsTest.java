/*
 * Walks the media library of the device's USB source from MainActivity. Each test connects through
 * the rule, opens one row of the source page's library menu with menu(i), then taps down through
 * the pages it opens, checking what rule.device plays or received. top(a, type) fetches the page a
 * tap has just opened, and until is used wherever a list loads after the tap, before its adapter
 * is read. The expected counts and titles follow from the library rule.device holds.
 */
package unnamed;

import static com.minelix.dms500.DeviceRule.tap;
import static com.minelix.dms500.DeviceRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500phone.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device library's jobs, from MainActivity against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * Each test has its own rule. storedPlaylists and emptyLibrary change rule.device before
     * menu() connects, so that the connection already sees the change.
     */
    @Rule
    public DeviceRule rule = new DeviceRule();

    /** Opens row i of the library menu of the source's page. */
    MainActivity menu(int i) throws Exception {
        // The tests index the menu rows this way: 0 artists, 1 albums, 2 genres, 3 composers, 4
        // all tracks, 5 folders, 6 playlists, 8 rescan.
        MainActivity a = rule.connectFromDeviceList();
        tap(top(a, USBMedialibListFragment.class).listView, i);
        return a;
    }

    @Test
    public void artistsAlbumsTracksPlay() throws Exception {
        MainActivity a = menu(0);
        ArtistListFragment artists = top(a, ArtistListFragment.class);
        DeviceRule.until("artists", () -> artists.listView.getAdapter() != null);
        assertEquals(3, artists.listView.getAdapter().getCount());
        tap(artists.listView, 0);
        AlbumListFragment albums = top(a, AlbumListFragment.class);
        DeviceRule.until("albums", () -> albums.listView.getAdapter() != null && albums.listView.getAdapter().getCount() == 2);
        ListView list = albums.listView;
        // The cover is cached under a key made of the source, the artist and the album joined with
        // slashes, and it arrives after the list. The row below is only built once the cover is
        // cached, so its image view holds a BitmapDrawable.
        DeviceRule.until("the cover of Midnight Sun", () ->
                ACache.get(a).getAsBitmap("usb1/Aurora Quartet/Midnight Sun") != null);
        // With a null convertView the adapter builds a fresh row, which reflects the cache as it
        // is now.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Midnight Sun", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.cover_image)).getDrawable() instanceof BitmapDrawable);
        tap(albums.listView, 1);
        TrackListFragment tracks = top(a, TrackListFragment.class);
        tap(tracks.listView, 0);
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Solstice", rule.device.player.currentEntry().song.get("Title"));
    }

    @Test
    public void albumsTracksPlayAll() throws Exception {
        MainActivity a = menu(1);
        AlbumListFragment albums = top(a, AlbumListFragment.class);
        tap(albums.listView, 3);
        TrackListFragment tracks = top(a, TrackListFragment.class);
        DeviceRule.until("tracks of Live at \"The Pier\"", () -> tracks.listView.getAdapter() != null);
        assertEquals(2, tracks.listView.getAdapter().getCount());
        tracks.playAllButton.performClick();
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals(2, rule.device.player.queue.size());
        assertEquals("Opening", rule.device.player.currentEntry().song.get("Title"));
    }

    @Test
    public void genreArtistsPlayAll() throws Exception {
        MainActivity a = menu(2);
        GenreListFragment genres = top(a, GenreListFragment.class);
        // Row 1 is a genre with one artist. Play all on that artist page queues all five of that
        // artist's songs, starting from the first one.
        tap(genres.genreListView, 1);
        ArtistListFragment artists = top(a, ArtistListFragment.class);
        DeviceRule.until("artists of Folk", () -> artists.listView.getAdapter() != null);
        assertEquals(1, artists.listView.getAdapter().getCount());
        artists.playAllButton.performClick();
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals(5, rule.device.player.queue.size());
        assertEquals("Low Tide", rule.device.player.currentEntry().song.get("Title"));
    }

    @Test
    public void composerAlbumTracksShuffle() throws Exception {
        MainActivity a = menu(3);
        ComposerListFragment composers = top(a, ComposerListFragment.class);
        tap(composers.albumListView, 2);
        AlbumListFragment albums = top(a, AlbumListFragment.class);
        tap(albums.listView, 0);
        TrackListFragment tracks = top(a, TrackListFragment.class);
        DeviceRule.until("tracks", () -> tracks.listView.getAdapter() != null);
        assertEquals(2, tracks.listView.getAdapter().getCount());
        tracks.shuffleAllButton.performClick();
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("shuffle", rule.device.player.playmode);
        assertEquals(2, rule.device.player.queue.size());
    }

    @Test
    public void allTracksTapPlays() throws Exception {
        MainActivity a = menu(4);
        TrackListFragment tracks = top(a, TrackListFragment.class);
        // Tapping one row queues only that track. The count label gives the range of loaded rows
        // as (1~12).
        tap(tracks.listView, 11);
        assertEquals("(1~12)", tracks.trackCountText.getText().toString());
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals(1, rule.device.player.queue.size());
    }

    @Test
    public void foldersBrowseAndPlay() throws Exception {
        MainActivity a = menu(5);
        FolderListFragment folders = top(a, FolderListFragment.class);
        tap(folders.listView, 1);
        // Each folder tap reloads the same fragment, where pathText shows the current folder and
        // directoryList.songlist holds its songs. The second folder has two songs, and its row 1
        // plays.
        DeviceRule.until("Mira Okafor", () -> "/Mira Okafor".equals(folders.pathText.getText().toString()));
        tap(folders.listView, 0);
        DeviceRule.until("City Echoes", () -> folders.directoryList.songlist.size() == 2);
        tap(folders.listView, 1);
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Rooftops", rule.device.player.currentEntry().song.get("Title"));
    }

    @Test
    public void rescanShowsProgressUntilDone() throws Exception {
        // Row 8 starts a rescan. The app shows a dialog found by its tag, which reports a song
        // count while the scan runs, and the test waits for that dialog to be removed.
        MainActivity a = menu(8);
        DeviceRule.until("update dialog", () -> a.getFragmentManager().findFragmentByTag("updateDialog") != null);
        UpdateStateFragment dialog = (UpdateStateFragment) a.getFragmentManager().findFragmentByTag("updateDialog");
        DeviceRule.until("stats", () -> dialog.songText != null && "Song:12".equals(dialog.songText.getText().toString()));
        assertTrue(rule.device.received.contains("rescan"));
        DeviceRule.until("update done", () -> a.getFragmentManager().findFragmentByTag("updateDialog") == null);
    }

    @Test
    public void storedPlaylistsOpenAndPlayATrack() throws Exception {
        // Set before connecting, so the product the app sees includes the playlists row opened
        // below.
        rule.device.product = "AiOS";
        MainActivity a = menu(6);
        PlaylistsListFragment playlists = top(a, PlaylistsListFragment.class);
        tap(playlists.playlistListView, 1);
        // Tapping a playlist shows its tracks in a second view of the same fragment. Tapping one
        // track there queues just that track.
        DeviceRule.until("tracks of Road Trip", () -> playlists.tracksView.getVisibility() == View.VISIBLE);
        tap(playlists.trackListView, 1);
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Rooftops", rule.device.player.currentEntry().song.get("Title"));
        assertEquals(1, rule.device.player.queue.size());
    }

    @Test
    public void emptyLibraryShowsNoArtistsAndNoWait() throws Exception {
        // With no songs, the artist request gets an empty reply. The wait requires both the wait
        // dialog to be gone and a broadcast with that CMD value to have arrived, and the list is
        // then left with no adapter at all.
        rule.device.library.songs.clear();
        MainActivity a = menu(0);
        ArtistListFragment artists = top(a, ArtistListFragment.class);
        DeviceRule.until("empty reply, wait window closed", () -> artists.waitDialog == null
                && rule.broadcasts.stream().anyMatch(i -> i.getIntExtra("CMD", 0) == 214));
        assertEquals(null, artists.listView.getAdapter());
    }
}
