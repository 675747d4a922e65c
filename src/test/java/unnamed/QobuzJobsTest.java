/*
 * Drives MainActivity under Robolectric against the device held by DeviceRule and a local
 * QobuzServer whose catalogue each test edits before connecting. Each test starts a fresh server,
 * points the app's API, its sign-in URL and the device's Qobuz state at it, and stops it
 * afterwards. The private helpers hold the steps the tests share: seeding a login on the device,
 * waiting for the Qobuz menu to accept it, opening search or My Music rows, and waiting for
 * playback. Most tests tap list rows by index, so their numbers follow the order of the app's
 * menus.
 */
package unnamed;

import static com.minelix.dms500.DeviceRule.tap;
import static com.minelix.dms500.DeviceRule.toast;
import static com.minelix.dms500.DeviceRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.PlayerFragment;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.fragment.QueueTestSupport;
import com.minelix.qobuzapi.QobuzApi;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dms.Player;
import dms.PlayerCommands;
import dms.QobuzCommands;
import dms.Song;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qobuz.Catalogue;
import qobuz.QobuzServer;

/**
 * The Qobuz jobs, from MainActivity against the device and Qobuz stand-ins. Where a
 * screen ignores taps while its wait window shows, the tap that loads is made with the Qobuz
 * stand-in held (synchronized on it) until the window shows, as a network slower than a frame
 * would: here the reply could beat the window, which then stays.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzJobsTest {
    /**
     * Supplies rule.device, whose logins, player, source and parts the tests read and set, and
     * connectFromDeviceList, which gives the MainActivity each test drives.
     */
    @Rule
    public DeviceRule rule = new DeviceRule();
    /**
     * Made anew for each test in start, so catalogue changes a test makes never reach another
     * test.
     */
    private QobuzServer server;

    @Before
    public void start() throws Exception {
        // Port 0 asks for any free port; the port actually bound is read back below through
        // apiUrl() and port().
        server = new QobuzServer().start(0);
        // These are static fields, so they are set again for every test to reach this test's
        // server port.
        QobuzApi.baseUrl = server.apiUrl();
        QobuzApi.mInstance = null;
        // Points the sign-in page at the local server; signInPage checks that the WebView loaded a
        // URL beginning with this value.
        QobuzMainFragment.signInUrl = "http://127.0.0.1:" + server.port()
                + "/signin/oauth2?client_id=app&redirect_uri=https://www.vendor.example&response_type=code";
        // The device's Qobuz part gets the same API URL, so the app and the device both work
        // against one catalogue.
        rule.device.part(QobuzCommands.QobuzState.class).apiUrl = server.apiUrl();
        // With Qobuz as the source, connecting opens the Qobuz menu, which is why tests call
        // top(a, QobuzMainFragment.class) straight after connecting.
        rule.device.setSource("internet://qobuz");
        // Static, so a value left by an earlier test would otherwise carry into this one.
        QobuzSearchFragment.hasPendingSearch = false;
    }

    @After
    public void stop() throws Exception {
        // Frees the port after each test, pass or fail.
        server.stop();
    }

    /** Plays the sign-in page: the WebView's client gets the redirect the stand-in's page sends. */
    static void signInPage(MainActivity a, String page) throws Exception {
        // The fragment can be found before its view exists, so the wait covers both; the view is
        // then cast to WebView, meaning the dialog's root view is the page itself.
        DeviceRule.until("sign-in page", () -> a.getFragmentManager().findFragmentByTag("LoginDialog") != null
                && a.getFragmentManager().findFragmentByTag("LoginDialog").getView() != null);
        WebView web = (WebView) a.getFragmentManager().findFragmentByTag("LoginDialog").getView();
        // startsWith lets the check pass if the app adds parameters after the configured URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(QobuzMainFragment.signInUrl));
        // Redirects are turned off so the Location header is read instead of followed; that header
        // is the redirect the page would send, and for a page with user=nobody it carries the
        // refusal the second test sees as the toast access_denied.
        String redirect = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).build()).execute().header("Location");
        // Hands the redirect to the app's WebViewClient the way a real WebView would on
        // navigation, which is what makes the app finish or refuse the sign-in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
    }

    /** The device is signed in to Qobuz with anna's token, as after an earlier sign-in. */
    private String signedInOnTheDevice() {
        String token = server.tokenFor("anna");
        // Copied into a HashMap because Map.of gives an immutable map; the token is the server's
        // own, so later requests made with it are accepted.
        rule.device.logins.put("qobuz", new HashMap<>(Map.of("username", "anna",
                "access_token", token, "token_type", "bearer", "refresh_token", "r-" + token, "expires_in", "3600")));
        // Returned so tests can compare it with what the device holds after a refresh.
        return token;
    }

    /** Connects with the device signed in and waits for the Qobuz menu to take the sign-in. */
    private QobuzMainFragment signedInMenu(MainActivity a) {
        // Signing in finishes after the menu shows, so the menu is taken at once and its ready
        // flag waited on.
        QobuzMainFragment main = top(a, QobuzMainFragment.class);
        DeviceRule.until("signed in", () -> main.ready);
        return main;
    }

    private Player.Entry playing() {
        // Waits on the state string so the entry read next is the one being played, not the one
        // before play started.
        DeviceRule.until("playing", () -> rule.device.player.state.equals("play"));
        return rule.device.player.currentEntry();
    }

    @Test
    public void signsInOnTheSignInPageAndHandsTheTokenToTheDevice() throws Exception {
        MainActivity a = rule.connectFromDeviceList();
        QobuzMainFragment main = top(a, QobuzMainFragment.class);
        signInPage(a, QobuzMainFragment.signInUrl);
        // The token reaches the device first, then the button text, the token kept in statusHolder
        // and the qobuz quality "27" all follow asynchronously, each with its own wait.
        DeviceRule.until("device signed in", () -> rule.device.logins.containsKey("qobuz"));
        assertEquals("anna", rule.device.logins.get("qobuz").get("username"));
        DeviceRule.until("signed in", () -> main.loginButton.getText().toString().equals("Signed in"));
        String token = rule.device.logins.get("qobuz").get("access_token");
        DeviceRule.until("token kept", () -> token.equals(a.statusHolder.qobuzAccessToken));
        DeviceRule.until("hi-res", () -> "27".equals(rule.device.part(PlayerCommands.Quality.class).byService.get("qobuz")));
        // Row 0 of the menu opens new releases; the catalogue holds four, with City Echoes first.
        tap(main.listView, 0);
        QobuzListFragment newest = top(a, QobuzListFragment.class);
        DeviceRule.until("new releases", () -> newest.items.size() == 4);
        assertEquals("City Echoes", newest.items.get(0).getName());
    }

    @Test
    public void theMenuIsRefusedUntilSignedInAndARefusedSignInSaysWhy() throws Exception {
        MainActivity a = rule.connectFromDeviceList();
        QobuzMainFragment main = top(a, QobuzMainFragment.class);
        // Row 1 tapped before any sign-in is refused with a toast and the menu stays on top.
        tap(main.listView, 1);
        assertEquals("Not signed in yet. Please wait.", toast());
        // The added user=nobody makes the page redirect with a refusal, after which the same tap
        // is still refused and the device gets no login.
        signInPage(a, QobuzMainFragment.signInUrl + "&user=nobody");
        DeviceRule.until("failure shown", () -> "access_denied".equals(toast()));
        tap(main.listView, 1);
        assertEquals("Not signed in yet. Please wait.", toast());
        assertEquals(main, top(a, QobuzMainFragment.class));
        assertTrue(!rule.device.logins.containsKey("qobuz"));
    }

    @Test
    public void signsOutFromTheAccountPopup() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        QobuzMainFragment main = signedInMenu(a);
        assertEquals("Signed in", main.loginButton.getText().toString());
        // The first click opens the account popup showing the username; its logout button then
        // signs out both the menu and the device.
        main.loginButton.performClick();
        assertTrue(main.loginPopup.isShowing());
        assertTrue(main.usernameText.getText().toString().contains("anna"));
        main.loginPopup.getContentView().findViewById(R.id.pop_qobuz_logout_btn).performClick();
        DeviceRule.until("signed out", () -> !main.ready && !main.loginPopup.isShowing());
        assertTrue(!rule.device.logins.containsKey("qobuz"));
        assertEquals("Sign in", main.loginButton.getText().toString());
    }

    @Test
    public void theRefreshTokenBroadcastSignsTheDeviceInAgain() throws Exception {
        String token = signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        signedInMenu(a);
        // Clearing the device's logins means only the broadcast can put the qobuz entry back, and
        // it must come back with the same access token.
        rule.device.logins.clear();
        a.sendBroadcast(new Intent("com.minelix.dms500.qobuz.refresh_token"));
        DeviceRule.until("device signed in", () -> rule.device.logins.containsKey("qobuz"));
        assertEquals(token, rule.device.logins.get("qobuz").get("access_token"));
    }

    @Test
    public void aGenreChartListsAlbumsWhoseTrackPlaysOnTheDevice() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        // Menu row 1 opens genres; genre row 2 opens a popup whose most-streamed entry lists two
        // albums for that genre.
        tap(signedInMenu(a).listView, 1);
        QobuzGenreFragment genres = top(a, QobuzGenreFragment.class);
        tap(genres.genreList, 2);
        assertTrue(genres.popupWindow.isShowing());
        genres.popupWindow.getContentView().findViewById(R.id.pop_most_streamed).performClick();
        QobuzListFragment albums = top(a, QobuzListFragment.class);
        DeviceRule.until("albums", () -> albums.items.size() == 2);
        assertEquals("Northern Lights", albums.items.get(0).getName());
        QobuzTrackFragment tracks;
        // While this block holds the server's monitor, its reply waits, so the wait window is sure
        // to be visible before the tracks arrive.
        synchronized (server) {
            tap(albums.listView, 0);
            tracks = top(a, QobuzTrackFragment.class);
            DeviceRule.until("wait window", () -> tracks.loadingDialog.isVisible());
        }
        // Waited on only after the block ends, when the server can send the album's three tracks.
        DeviceRule.until("tracks", () -> tracks.trackItems.size() == 3);
        tap(tracks.listView, 1);
        Song song = playing().song;
        assertEquals("qobuz://track/378002", song.file);
        assertEquals("Northern Lights", song.get("Album"));
        assertEquals("Aurora Quartet", song.get("Artist"));
    }

    @Test
    public void myMusicOpensFavouriteArtistsAndTheirAlbums() throws Exception {
        signedInOnTheDevice();
        // Favourites are added before connecting so the first request for favourite artists
        // already includes artist 102.
        server.catalogue.user("anna").favorites.get("artist_ids").add("102");
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        tap(top(a, QobuzMyMusicFragment.class).listView, 2);
        QobuzArtistFragment artists = top(a, QobuzArtistFragment.class);
        DeviceRule.until("artists", () -> artists.artistItems.size() == 1);
        assertEquals("Mira Okafor", artists.artistItems.get(0).getName());
        tap(artists.listView, 0);
        QobuzListFragment albums = top(a, QobuzListFragment.class);
        DeviceRule.until("albums", () -> albums.items.size() == 1);
        assertEquals("City Echoes", albums.items.get(0).getName());
    }

    @Test
    public void scrollingTheGridToItsEndLoadsTheNextPage() throws Exception {
        signedInOnTheDevice();
        // Adds 60 artists with ids 200 to 259, all favourites of anna, so the list needs more than
        // one page.
        for (int i = 0; i < 60; i++) {
            Catalogue.Artist artist = new Catalogue.Artist();
            artist.id = 200 + i;
            artist.name = "Artist " + i;
            server.catalogue.artists.add(artist);
            server.catalogue.user("anna").favorites.get("artist_ids").add("" + artist.id);
        }
        // Switches the lists to grid view, so artists show in pullToRefreshGrid, whose selection
        // drives the paging below.
        SettingsStore.getInstance(DeviceRule.context()).setShowListGridView(true);
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        tap(top(a, QobuzMyMusicFragment.class).listView, 2);
        QobuzArtistFragment artists = top(a, QobuzArtistFragment.class);
        // The first page holds 48 artists; selecting index 47, the last row, loads the remaining
        // 12 for a total of 60, the last being Artist 59.
        DeviceRule.until("first page", () -> artists.artistItems.size() == 48);
        artists.pullToRefreshGrid.setSelection(47);
        DeviceRule.until("second page", () -> artists.artistItems.size() == 60);
        assertEquals("Artist 59", artists.artistItems.get(59).getName());
    }

    @Test
    public void aPlaylistOfMineIsPlayedWhole() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        // My Music row 3 opens anna's playlists, two in the catalogue.
        tap(top(a, QobuzMyMusicFragment.class).listView, 3);
        QobuzListFragment playlists = top(a, QobuzListFragment.class);
        DeviceRule.until("playlists", () -> playlists.items.size() == 2);
        tap(playlists.listView, 0);
        QobuzTrackFragment tracks = top(a, QobuzTrackFragment.class);
        DeviceRule.until("tracks", () -> tracks.trackItems.size() == 2);
        // Play all queues both tracks in order, starts the first and leaves the play mode at
        // sequence.
        tracks.playAllButton.performClick();
        assertEquals("qobuz://track/378201", playing().song.file);
        assertEquals(2, rule.device.player.queue.size());
        assertEquals("qobuz://track/378302", rule.device.player.queue.get(1).song.file);
        assertEquals("sequence", rule.device.player.playmode);
    }

    /** Long-presses a row of the track page and taps an entry of its menu. */
    private void trackMenu(MainActivity a, QobuzTrackFragment tracks, int row, String entry) {
        // Waits for the previous menu to close, so the lookup below finds the new dialog and not
        // the one from the last call.
        DeviceRule.until("menu closed", () -> a.getFragmentManager().findFragmentByTag("albummenudialog") == null);
        // Calls the long-click listener directly with a null view, passing the row as both
        // position and id.
        tracks.listView.getOnItemLongClickListener().onItemLongClick(tracks.listView, null, row, row);
        AlbumMenuDialogFragment menu = QueueTestSupport.dialog(a, "albummenudialog", AlbumMenuDialogFragment.class);
        // Taps the entry by its label's place in the menu adapter, so the test does not depend on
        // the menu's order.
        tap(menu.list_menu, menu.menuAdapter.items.indexOf(entry));
    }

    @Test
    public void theTrackMenuOfMyPlaylistAddsATrackToMyTracksAndRemovesOneFromThePlaylist() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        tap(top(a, QobuzMyMusicFragment.class).listView, 3);
        tap(top(a, QobuzListFragment.class).listView, 0);
        QobuzTrackFragment tracks = top(a, QobuzTrackFragment.class);
        DeviceRule.until("tracks", () -> tracks.trackItems.size() == 2);
        trackMenu(a, tracks, 1, "Add to My Tracks");
        Catalogue.User anna = server.catalogue.user("anna");
        // Add to My Tracks on row 1 puts track 378302 into anna's favourite track ids on the
        // server.
        DeviceRule.until("in my tracks", () -> anna.favorites.get("track_ids").contains("378302"));
        trackMenu(a, tracks, 0, "Remove");
        // Each playlist entry is an int array whose element 1 is the track id; removing row 0
        // leaves one entry, track 378302 from row 1.
        List<int[]> entries = server.catalogue.playlists.get(0).entries;
        DeviceRule.until("removed", () -> entries.size() == 1);
        assertEquals(378302, entries.get(0)[1]);
    }

    @Test
    public void purchasedAlbumsAreListed() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        // My Music row 4 lists purchased albums, of which anna has one.
        tap(top(a, QobuzMyMusicFragment.class).listView, 4);
        QobuzListFragment albums = top(a, QobuzListFragment.class);
        DeviceRule.until("purchases", () -> albums.items.size() == 1);
        assertEquals("City Echoes", albums.items.get(0).getName());
    }

    @Test
    public void noFavouriteAlbumsSaysSo() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        // Row 0 lists favourite albums; anna has none, so the screen shows a toast and keeps its
        // list empty.
        tap(top(a, QobuzMyMusicFragment.class).listView, 0);
        QobuzListFragment albums = top(a, QobuzListFragment.class);
        DeviceRule.until("none", () -> "No albums found.".equals(toast()));
        assertEquals(0, albums.items.size());
    }

    /** Signed in with these favourite tracks, opens My Music's tracks and waits for their rows. */
    private QobuzTrackFragment favouriteTracks(String... ids) throws Exception {
        signedInOnTheDevice();
        // The ids are added before connecting, and the wait below expects one row per id given.
        server.catalogue.user("anna").favorites.get("track_ids").addAll(List.of(ids));
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        tap(top(a, QobuzMyMusicFragment.class).listView, 1);
        QobuzTrackFragment favourites = top(a, QobuzTrackFragment.class);
        DeviceRule.until("favourites", () -> favourites.trackItems.size() == ids.length);
        return favourites;
    }

    @Test
    public void favouriteTracksAreListed() throws Exception {
        QobuzTrackFragment favourites = favouriteTracks("378203");
        assertEquals("Blue Tram", favourites.trackItems.get(0).getName());
    }

    @Test
    public void aFavouriteTrackWithoutAlbumDataIsLeftOutAndTheNextRowPlaysItsOwnTrack() throws Exception {
        QobuzTrackFragment favourites = favouriteTracks("378203", "378002");
        // Clears the first track's album and lists the tracks again: that track is left out,
        // leaving one row, and tapping row 0 plays the second track of trackList, so rows map to
        // the tracks kept, not to trackList positions.
        favourites.trackList.tracks.get(0).album = null;
        favourites.populateTracks(favourites.trackList);
        assertEquals(1, favourites.trackItems.size());
        tap(favourites.listView, 0);
        assertEquals("qobuz://track/" + favourites.trackList.tracks.get(1).id, playing().song.file);
    }

    @Test
    public void purchasedTracksArePlayed() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 2);
        // Row 5 lists purchased tracks; shuffle all plays the single one and sets the play mode to
        // shuffle.
        tap(top(a, QobuzMyMusicFragment.class).listView, 5);
        QobuzTrackFragment purchased = top(a, QobuzTrackFragment.class);
        DeviceRule.until("purchases", () -> purchased.trackItems.size() == 1);
        purchased.shuffleAllButton.performClick();
        assertEquals("qobuz://track/378002", playing().song.file);
        assertEquals("shuffle", rule.device.player.playmode);
    }

    /**
     * Opens search from the signed-in menu, picks the spinner's row for type and searches keyword;
     * the stand-in holds its reply until the loading dialog shows.
     */
    QobuzSearchFragment search(MainActivity a, int typeRow, SettingsHelper.NavigationType type, String keyword) throws Exception {
        // Menu row 4 opens search.
        tap(signedInMenu(a).listView, 4);
        QobuzSearchFragment search = top(a, QobuzSearchFragment.class);
        // The spinner's choice reaches the static searchType through its listener, so the test
        // waits for the field before searching.
        search.typeSpinner.setSelection(typeRow);
        DeviceRule.until("type chosen", () -> QobuzSearchFragment.searchType == type);
        search.searchInput.setText(keyword);
        // Holding the server's monitor keeps the results back until the loading dialog has shown,
        // since the screen ignores taps while it shows.
        synchronized (server) {
            search.searchButton.performClick();
            DeviceRule.until("wait window", () -> search.loadingDialog.isVisible());
        }
        return search;
    }

    @Test
    public void searchFindsTracksAndPlaysOne() throws Exception {
        signedInOnTheDevice();
        // Spinner row 2 is the track type; harbour finds two tracks, the second being Lanterns, id
        // 378302.
        QobuzSearchFragment search = search(rule.connectFromDeviceList(), 2, SettingsHelper.NavigationType.TrackType, "harbour");
        DeviceRule.until("results", () -> search.items.size() == 2);
        assertEquals("Lanterns", search.items.get(1).name);
        tap(search.listView, 1);
        assertEquals("qobuz://track/378302", playing().song.file);
    }

    @Test
    public void tappingTheLoadMoreRowUnderArtistResultsKeepsTheResults() throws Exception {
        signedInOnTheDevice();
        // Adds 50 artists, Choir 0 to Choir 49, so the search for choir fills a first page of 48
        // and has more to load.
        for (int i = 0; i < 50; i++) {
            Catalogue.Artist artist = new Catalogue.Artist();
            artist.id = 200 + i;
            artist.name = "Choir " + i;
            server.catalogue.artists.add(artist);
        }
        MainActivity a = rule.connectFromDeviceList();
        QobuzSearchFragment search = search(a, 0, SettingsHelper.NavigationType.ArtistType, "choir");
        // Also waits for the loading dialog to close, since a tap while it shows would be ignored.
        DeviceRule.until("first page", () -> search.items.size() == 48 && !search.loadingDialog.isVisible());
        // Row 48 is one past the 48 results, the load-more row; after the tap the same search
        // stays on top with its rows kept.
        tap(search.listView, 48);
        assertEquals(search, top(a, QobuzSearchFragment.class));
        assertEquals("Choir 47", search.items.get(47).name);
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        signedInOnTheDevice();
        MainActivity a = rule.connectFromDeviceList();
        tap(signedInMenu(a).listView, 4);
        QobuzSearchFragment search = top(a, QobuzSearchFragment.class);
        // With no results expected, the tap need not be held back; the screen answers with a toast
        // and an empty list.
        search.searchInput.setText("nothing like this");
        search.searchButton.performClick();
        DeviceRule.until("no results", () -> "No results found.".equals(toast()));
        assertEquals(0, search.items.size());
    }

    /** The device plays a Qobuz track of Mira Okafor, queued earlier. */
    private void playingAQobuzTrack() throws Exception {
        // Queued at -1 with its tags already set, then played from position 0, so the player bar
        // can show the artist without asking the server.
        rule.device.player.add(new Song("qobuz://track/378201").tag("Artist", "Mira Okafor")
                .tag("Title", "Rush Hour").tag("Album", "City Echoes").tag("Time", 312), -1);
        rule.device.player.play(0);
    }

    @Test
    public void nowPlayingHandsTheArtistOverToASearch() throws Exception {
        signedInOnTheDevice();
        playingAQobuzTrack();
        // Switching the device to usb1 means the app does not open on Qobuz; the test then checks
        // that tapping the artist switched the source back to Qobuz.
        rule.device.setSource("usb1");
        MainActivity a = rule.connectFromDeviceList();
        // Waits for both the player bar and the kept token, because the hand-over to search needs
        // a Qobuz sign-in.
        DeviceRule.until("player bar", () -> a.layout_player != null && a.statusHolder.qobuzAccessToken != null);
        a.layout_player.performClick();
        PlayerFragment player = top(a, PlayerFragment.class);
        DeviceRule.until("artist", () -> player.mTextViewArtist.getText().toString().equals("Mira Okafor"));
        player.mTextViewArtist.performClick();
        QobuzSearchFragment search = top(a, QobuzSearchFragment.class);
        assertEquals("internet://qobuz", rule.device.source);
        DeviceRule.until("results", () -> search.items.size() == 1);
        assertEquals("Mira Okafor", search.items.get(0).name);
    }

    @Test
    public void theSoundQualityIsSwitchedFromNowPlaying() throws Exception {
        signedInOnTheDevice();
        playingAQobuzTrack();
        MainActivity a = rule.connectFromDeviceList();
        signedInMenu(a);
        a.layout_player.performClick();
        PlayerFragment player = top(a, PlayerFragment.class);
        Map<String, String> quality = rule.device.part(PlayerCommands.Quality.class).byService;
        // The first click moves the qobuz quality from "27" to "5" on the device and in the app
        // settings; the second click moves it back to "27".
        player.mTextViewSampleRate.performClick();
        DeviceRule.until("CD quality", () -> "5".equals(quality.get("qobuz"))
                && "5".equals(player.appSettings.getQobuzSoundQuality()));
        player.mTextViewSampleRate.performClick();
        DeviceRule.until("hi-res", () -> "27".equals(quality.get("qobuz")));
    }
}
