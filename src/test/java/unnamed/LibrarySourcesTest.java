/*
 * Covers the library sources other than the device's own drive: a UPnP server, password-protected
 * network shares, the USB input list, and this phone's own music. Most tests set rule.device's
 * source before connecting, so the app opens straight on that source's page. The phone-share tests
 * register PhoneMedia as the media provider, write temporary music files and ask the device to
 * browse the phone. They then fetch the played URL to prove the app serves the tapped file. Each
 * phone-share test ends with stopSharing in a finally block, so its activity does not keep the
 * share for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.minelix.dms500.DeviceRule.tap;
import static com.minelix.dms500.DeviceRule.top;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.fragment.QueueTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import dms.BrowseCommands;
import dms.Song;

/** The other library sources: UPnP servers, network neighbours, USB input, this phone. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySourcesTest {
    /**
     * The source URI openServerRow gives rule.device before connecting.
     */
    static final String SERVER = "upnp://uuid:4d696e69-444c-164e-9d41-b827eb000001";

    @Rule
    public DeviceRule rule = new DeviceRule();

    /**
     * The part of rule.device that holds the known network neighbours and the media-server flag.
     * Tests read it to see what the app changed on the device.
     */
    BrowseCommands.BrowseState neighbors() {
        return rule.device.part(BrowseCommands.BrowseState.class);
    }

    /** Fills in and confirms the share dialog that is showing. */
    static void answer(MainActivity a, String host, String user, String password) {
        // The dialog must exist and already have its view, or the edit texts below could not be
        // found.
        DeviceRule.until("share dialog", () -> a.getFragmentManager().findFragmentByTag("SmbPasswordDialog") != null
                && ((SmbPasswordDialog) a.getFragmentManager().findFragmentByTag("SmbPasswordDialog")).getView() != null);
        View v = ((SmbPasswordDialog) a.getFragmentManager().findFragmentByTag("SmbPasswordDialog")).getView();
        // host is null for a neighbour picked from the list, whose host is already known. A share
        // added by hand passes the host in.
        if (host != null) {
            ((EditText) v.findViewById(R.id.smb_host_edit)).setText(host);
        }
        ((EditText) v.findViewById(R.id.smb_user_edit)).setText(user);
        ((EditText) v.findViewById(R.id.smb_password_edit)).setText(password);
        v.findViewById(R.id.smb_connect_button).performClick();
    }

    /** Connects on the UPnP server's source and taps a row of its top page. */
    private MainActivity openServerRow(int row) throws Exception {
        // The source and its display name are set before connecting, so the app opens on the UPnP
        // page.
        rule.device.setSource(SERVER);
        rule.device.sourceName = "Home Media Server";
        MainActivity a = rule.connectFromDeviceList();
        tap(top(a, UpnpMedialibListFragment.class).listView, row);
        return a;
    }

    @Test
    public void upnpFoldersBrowseAndPlay() throws Exception {
        MainActivity a = openServerRow(0);
        UpnpFolderListFragment2 browse = top(a, UpnpFolderListFragment2.class);
        tap(browse.listView, 1);
        // navDepth counts the levels below the top, and allItems holds the rows of the current
        // level. Here that is one folder at depth 1 and two songs at depth 2.
        DeviceRule.until("Mira Okafor", () -> browse.navDepth == 1 && browse.allItems.size() == 1);
        tap(browse.listView, 0);
        DeviceRule.until("City Echoes", () -> browse.navDepth == 2 && browse.allItems.size() == 2);
        tap(browse.listView, 1);
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Rooftops", rule.device.player.currentEntry().song.get("Title"));
        // The device plays the server item through an http URL, not through a library path.
        assertTrue(rule.device.player.currentEntry().song.file.startsWith("http://"));
    }

    @Test
    public void upnpAlbumFromItsMenuReplacesTheQueueAndPlays() throws Exception {
        MainActivity a = openServerRow(0);
        UpnpFolderListFragment2 browse = top(a, UpnpFolderListFragment2.class);
        tap(browse.listView, 2);
        DeviceRule.until("The Harbour Lights", () -> browse.navDepth == 1 && browse.allItems.size() == 2);
        // A long tap on the named album opens its menu dialog. "Replace Queue" there leaves the
        // queue holding the album's two tracks, playing from the first.
        QueueTestSupport.longTap(browse.listView, "Live at \"The Pier\"");
        QueueTestSupport.tap(QueueTestSupport.dialog(a, "albummenudialog", AlbumMenuDialogFragment.class).list_menu, "Replace Queue");
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals(2, rule.device.player.queue.size());
        assertEquals("Opening", rule.device.player.currentEntry().song.get("Title"));
        assertTrue(rule.device.player.currentEntry().song.file.startsWith("http://"));
    }

    @Test
    public void upnpAlbumsInAGridPageOnAndPlay() throws Exception {
        // Adds 55 one-song albums so the album list needs paging. The first page holds 48 items;
        // selecting item 47 asks for 48:96, after which 60 items are loaded and the last one,
        // position 59, is expected to open Album 55.
        for (int i = 1; i <= 55; i++) {
            rule.device.library.songs.add(new Song(String.format("usb1/Various/Album %02d/01 Song %d.flac", i, i))
                    .tag("Time", 100).tag("Artist", "Various").tag("AlbumArtist", "Various")
                    .tag("Album", "Album " + i).tag("Title", "Song " + i).tag("Track", 1).tag("Suffix", "flac"));
        }
        MainActivity a = openServerRow(1);
        UpnpFolderListFragment2 albums = top(a, UpnpFolderListFragment2.class);
        DeviceRule.until("first page", () -> albums.allItems.size() == 48);
        // The tip button switches from the list to the grid view, through which the paging and the
        // tap below go.
        albums.tipButton.performClick();
        assertEquals(View.VISIBLE, albums.gridView.getVisibility());
        albums.gridView.setSelection(47);
        DeviceRule.until("second page", () -> albums.allItems.size() == 60);
        assertTrue(rule.device.received.contains(
                "search2 \"upnp://container/0\" \"upnp:class = \\\"object.container.album.musicAlbum\\\"\" 48:96"));
        ((GridView) albums.gridView.getChildAt(0)).performItemClick(null, 59, 59);
        DeviceRule.until("Album 55", () -> albums.navDepth == 1 && albums.allItems.size() == 1);
        albums.playAllButton.performClick();
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Song 55", rule.device.player.currentEntry().song.get("Title"));
    }

    @Test
    public void shareWithPasswordIsAddedAndPlays() throws Exception {
        rule.device.setSource("network_source");
        MainActivity a = rule.connectFromDeviceList();
        NeighborsFragment page = top(a, NeighborsFragment.class);
        tap(page.neighborList, 0);
        // A wrong password leaves the source on the network page. The dialog is then shown again,
        // and the test waits until no request is pending and the wait dialog has closed.
        answer(a, null, "anna", "wrong");
        DeviceRule.until("asked again", () -> page.waitingResponse == false && page.waitDialog == null
                && a.getFragmentManager().findFragmentByTag("SmbPasswordDialog") != null);
        assertEquals("network_source", rule.device.source);
        answer(a, null, "anna", "secret");
        // The right password makes the share the source and marks the neighbour as added on the
        // device. Row 4 of the share's library then lists all tracks.
        MedialibListFragment library = top(a, MedialibListFragment.class);
        assertEquals("smb://OFFICE-PC/Music", rule.device.source);
        assertTrue(neighbors().neighbors.get(0).added);
        tap(library.listView, 4);
        tap(top(a, TrackListFragment.class).listView, 0);
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
    }

    @Test
    public void shareAddedByHandRefusesAWrongPassword() throws Exception {
        rule.device.setSource("network_source");
        MainActivity a = rule.connectFromDeviceList();
        NeighborsFragment page = top(a, NeighborsFragment.class);
        // The add button opens the same dialog with the host to be typed, so answer() gets the
        // host.
        page.addButton.performClick();
        answer(a, "OFFICE-PC", "anna", "guess");
        DeviceRule.until("refused", () -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(2131231348);
        assertEquals("Wrong user name or password", toast.getText().toString());
        answer(a, "OFFICE-PC", "anna", "secret");
        top(a, MedialibListFragment.class);
        assertEquals("smb://OFFICE-PC/Music", rule.device.source);
    }

    @Test
    public void scanFindsAShareFilterAndRemove() throws Exception {
        // The first neighbour starts as added, and the page shows an added share with a leading
        // star.
        neighbors().neighbors.get(0).added = true;
        rule.device.setSource("network_source");
        MainActivity a = rule.connectFromDeviceList();
        NeighborsFragment page = top(a, NeighborsFragment.class);
        DeviceRule.until("two neighbours", () -> page.adapter != null && page.adapter.getCount() == 2);
        assertEquals("*OFFICE-PC/Music", ((TextView) page.adapter.getView(0, null, page.neighborList)
                .findViewById(R.id.neighbor_text)).getText().toString());
        // A scan shows its progress bar while running and adds a third neighbour. Clicking the
        // media-server check then drops that entry and clears the device's mediaserver flag.
        page.scanButton.performClick();
        DeviceRule.until("scan shown", () -> page.scanning && page.scanProgress.getVisibility() == View.VISIBLE);
        DeviceRule.until("scan done", () -> page.scanProgress.getVisibility() == View.GONE && page.neighbors.size() == 3);
        assertEquals("NAS/Public", page.neighbors.get(2).neighborname);
        page.mediaServerCheck.performClick();
        DeviceRule.until("media servers hidden", () -> page.neighbors.size() == 2);
        assertTrue(!neighbors().mediaserver);
        // Removal takes two steps: the row's delete button marks the row, and the remove button
        // applies the change. Afterwards the added flag is cleared on both the page and the
        // device.
        page.adapter.getView(0, null, page.neighborList).findViewById(R.id.neighbor_del_button).performClick();
        page.removeButton.performClick();
        DeviceRule.until("removed", () -> !page.neighbors.get(0).is_added);
        assertTrue(!neighbors().neighbors.get(0).added);
    }

    @Test
    public void usbInputListsTheDrivesAndSwitches() throws Exception {
        rule.device.setSource("usb_source");
        MainActivity a = rule.connectFromDeviceList();
        UsbInputFragment page = top(a, UsbInputFragment.class);
        // Row 1 of the USB input list is the SD card. Tapping it switches the device's source, and
        // the USB library page follows.
        tap(page.listView, 1);
        assertEquals("SD Card", page.sources.get(1).name);
        DeviceRule.until("switched to the SD card", () -> "sd".equals(rule.device.source));
        top(a, USBMedialibListFragment.class);
    }

    /**
     * Ends the share of a test: the activity of a finished test stays registered for the next
     * test's broadcasts, so it must no longer take the phone share page (and port 6620).
     */
    static void stopSharing(MainActivity a, LocalMedialibListFragment share) {
        a.localMac = "";
        share.upnpService.shutdown();
    }

    /** This phone's media store as a test provider: one artist, one album, its two songs. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * The folder the test wrote its files into. query() builds the song paths from it, so it
         * must be set before the provider is queried.
         */
        static String folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor c;
            // The reply depends on the URI path. The artists list and the albums list each give
            // one row, a single album's art gives no rows, and any other path gives the two song
            // files in the folder.
            if (path.endsWith("/artists")) {
                c = new MatrixCursor(new String[] {"_id", "artist"});
                c.addRow(new Object[] {7L, "Nora Lind"});
            } else if (path.endsWith("/albums")) {
                c = new MatrixCursor(new String[] {"_id", "album_id", "album"});
                c.addRow(new Object[] {3L, 3L, "Quiet Hours"});
            } else if (path.contains("/albums/")) {
                c = new MatrixCursor(new String[] {"album_art"});
            } else {
                c = new MatrixCursor(new String[] {"_data"});
                c.addRow(new Object[] {folder + "/01 First Light.mp3"});
                c.addRow(new Object[] {folder + "/02 Night Train.mp3"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneShareArtistAlbumTrackPlaysFromThePhone() throws Exception {
        // Real files are written because the played URL is fetched back at the end. Their sizes of
        // 3 and 4 bytes tell which file was served.
        File album = Files.createTempDirectory("phone").resolve("Music/Nora Lind/Quiet Hours").toFile();
        album.mkdirs();
        Files.write(new File(album, "01 First Light.mp3").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(album, "02 Night Train.mp3").toPath(), new byte[] {4, 5, 6, 7});
        PhoneMedia.folder = album.getPath();
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        MainActivity a = rule.connectFromDeviceList();
        a.localMac = "02:00:00:00:00:01";
        // localMac is set to the value inside the share URI, and the device is told to browse that
        // share at the loopback address.
        BrowseCommands.phoneShare(rule.device, "phone://(Pixel)_02:00:00:00:00:01", InetAddress.getLoopbackAddress());
        LocalMedialibListFragment share = top(a, LocalMedialibListFragment.class);
        try {
            // The device must have read the phone's two songs into its library before any tap.
            DeviceRule.until("the device read the phone's list", () -> rule.device.library.songs.size() == 2);
            tap(share.listView, 0);
            tap(top(a, LocalArtistListFragment.class).listView, 0);
            tap(top(a, AlbumListFragment2.class).listView, 0);
            tap(top(a, TrackListFragment.class).listView, 1);
            DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
            String url = rule.device.player.currentEntry().song.file;
            assertEquals("Night Train", rule.device.player.currentEntry().song.get("Title"));
            // Reading 4 bytes proves the second file, "Night Train", was served.
            try (InputStream in = new URL(url).openStream()) {
                assertEquals(4, in.readAllBytes().length);
            }
        } finally {
            stopSharing(a, share);
        }
    }

    @Test
    public void phoneShareBrowseFoldersAndPlayAFile() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Files.write(new File(music, "Demo Song.mp3").toPath(), new byte[] {9, 9});
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        MainActivity a = rule.connectFromDeviceList();
        a.localMac = "02:00:00:00:00:01";
        BrowseCommands.phoneShare(rule.device, "phone://(Pixel)_02:00:00:00:00:01", InetAddress.getLoopbackAddress());
        LocalMedialibListFragment share = top(a, LocalMedialibListFragment.class);
        try {
            tap(share.listView, 2);
            LocalBrowseFragment browse = top(a, LocalBrowseFragment.class);
            // The Music folder is looked up by name, because its position among the storage
            // entries is not fixed.
            tap(browse.listView, browse.items.indexOf(browse.items.stream().filter(i -> i.name.equals("Music")).findFirst().get()));
            DeviceRule.until("Music", () -> music.equals(browse.currentDirectory));
            tap(browse.listView, 0);
            DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
            String url = rule.device.player.currentEntry().song.file;
            // The +5 keeps the slash that follows the port. The rest must equal the file path
            // encoded with Uri.encode, slashes left as they are.
            String path = url.substring(url.indexOf(":6620/") + 5);
            assertEquals(Uri.encode(music.getPath() + "/Demo Song.mp3", "/"), path);
            try (InputStream in = new URL("http://127.0.0.1:6620" + path).openStream()) {
                assertEquals(2, in.readAllBytes().length);
            }
        } finally {
            stopSharing(a, share);
        }
    }
}
