package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StreamingVtunerTest.tap;
import static com.minelix.dms500.DeviceRule.toast;
import static com.minelix.dms500.DeviceRule.top;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.mpc.internet.InternetLoginInfo;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.PlayerFragment;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.tools.SharedPrefsUtil;
import com.minelix.tidal.api.tools.UrlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dms.TidalCommands;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import tidal.TidalServer;

/** The TIDAL screens, from MainActivity against the device stand-in and the TIDAL web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTidalTest {
    /**
     * Every device-side check in these tests goes through this rule: rule.device holds the logins,
     * the received command lines, the player and the source, and rule.broadcasts holds the intents
     * the app received.
     */
    @Rule
    public DeviceRule rule = new DeviceRule();
    private TidalServer web;
    private final String[] urls = {UrlManager.authUrl, UrlManager.loginUrl, UrlManager.imageUrl};

    @Before
    public void startTheTidalWebStandIn() throws Exception {
        // Started with port 0; the endpoints below are all taken from the running server, so they
        // match whatever port it actually uses.
        web = new TidalServer().start(0);
        UrlManager.authUrl = web.authUrl();
        UrlManager.loginUrl = web.root() + "authorize";
        UrlManager.imageUrl = web.root() + "images/";
        // Clearing these static instances keeps a login manager or preferences object made in an
        // earlier test, with its URLs and saved values, out of this one.
        LoginManager.mInstance = null;
        SharedPrefsUtil.mInstance = null;
    }

    @After
    public void stop() {
        // The UrlManager fields are static and outlive the test, so later tests would otherwise
        // still point at a server that is no longer running.
        web.stop();
        UrlManager.authUrl = urls[0];
        UrlManager.loginUrl = urls[1];
        UrlManager.imageUrl = urls[2];
    }

    @Test
    public void signInThroughTheSignInPageHandsTheTokenToTheDeviceThenSignOut() throws Exception {
        MainActivity a = openTidal();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        // While signed out, the main list has one row for each entry of the signed-out menu array.
        assertEquals(a.getResources().getStringArray(R.array.signed_oout_menu_items).length, main.listView.getCount());
        // Tapping a row that needs an account while signed out shows the logging-in toast and
        // opens the sign-in page as a LoginDialog.
        tap(main.listView, "My TIDAL Music");
        assertEquals(a.getString(R.string.account_loggingIn), toast());
        LoginDialog dialog = signInPage(a);
        assertTrue(dialog.loginUrl.startsWith(web.root() + "authorize?"));
        // The authorize URL carries the device's key as client_unique_key, and this test expects
        // it to be "dms-0001".
        assertEquals("dms-0001", Uri.parse(dialog.loginUrl).getQueryParameter("client_unique_key"));
        followSignInPage(dialog);
        // Exchanging the code for a token runs asynchronously, so the test polls until the
        // fragment reports itself logged in.
        DeviceRule.until("signed in", () -> main.isLoggedIn());
        assertEquals("Logged in as \"anna\".", toast());
        assertEquals(a.getString(R.string.account_logged_in), main.loginButton.getText().toString());
        assertEquals(a.getResources().getStringArray(R.array.tidal_menu_items).length, main.listView.getCount());
        // A successful sign-in must reach the device, which records the token under the "tidal"
        // key of its logins.
        assertTrue(rule.device.logins.containsKey("tidal"));

        // Signing out goes through the account popup that the login button opens; its logout
        // button closes the popup once sign-out is done.
        main.loginButton.performClick();
        PopupWindow account = main.loginPopup;
        account.getContentView().findViewById(R.id.btn_logout).performClick();
        DeviceRule.until("signed out", () -> !account.isShowing());
        assertFalse(rule.device.logins.containsKey("tidal"));
        assertEquals(a.getString(R.string.account_select_login), main.loginButton.getText().toString());
        // The menu switches back to the signed-out rows only after the sign-out has been handled,
        // so the count is polled rather than read straight away.
        DeviceRule.until("signed-out menu", () -> main.listView.getCount() == a.getResources().getStringArray(R.array.signed_oout_menu_items).length);
    }

    @Test
    public void signingInAsAnotherUserNamesThatUser() throws Exception {
        // The device's TIDAL state is pointed at the same local server before connecting, so its
        // side of the sign-in talks to the server that issues the codes.
        rule.device.part(TidalCommands.TidalState.class).apiUrl = web.apiUrl();
        MainActivity a = openTidal();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        tap(main.listView, "My TIDAL Music");
        LoginDialog dialog = signInPage(a);
        // The extra user=ben parameter asks the server to sign in that user; with redirects off,
        // the Location header is the redirect the browser would have been sent to.
        String asBen = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(dialog.loginUrl + "&user=ben").build()).execute().header("Location");
        WebView page = (WebView) dialog.getView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, asBen);
        DeviceRule.until("signed in", () -> main.isLoggedIn());
        assertEquals("Logged in as \"ben\".", toast());
    }

    @Test
    public void aRefusedSignInHandsNothingToTheDeviceAndTheMenuStaysRefused() throws Exception {
        MainActivity a = openTidal();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        WebView page = (WebView) signInPage(a).getView();
        // A code of "used" with state "login" goes to the app's redirect handler as if the browser
        // had been sent there; the test then expects the token endpoint to refuse it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.audio-vendor.example?code=used&state=login");
        // Sign-in is judged finished once the dialog is gone and the shared OkHttp client has no
        // call still running.
        DeviceRule.until("the token endpoint answered", () -> a.getFragmentManager().findFragmentByTag("LoginDialog") == null
                && OkHttpClientManager.mClient.dispatcher().runningCallsCount() == 0);
        DeviceRule.until("its answer handled", () -> true); // one more turn runs the answer posted to the main thread
        // Nothing starting with "tpm tidal login" may reach the device after a refused sign-in.
        assertFalse(rule.device.received.stream().anyMatch(l -> l.startsWith("tpm tidal login")));
        // After the refusal the app still treats itself as signed out: Search shows the logging-in
        // toast, and the login button opens the sign-in page again.
        tap(main.listView, "Search");
        assertEquals(a.getString(R.string.account_loggingIn), toast());
        main.loginButton.performClick();
        signInPage(a);
    }

    @Test
    public void theDeviceSignsInAgainWithItsRefreshTokenWhenSignedOutOrWhenAListFails() throws Exception {
        // The device starts with refresh token "r-kept" and is then marked expired, so the app
        // meets an expired session as soon as it connects.
        TidalCommands.signIn(rule.device, "r-kept");
        TidalCommands.expire(rule.device);
        MainActivity a = openTidal();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        DeviceRule.until("signed in again", () -> main.isLoggedIn());
        // The app asks the device to sign in again with the command "tpm tidal login " and an
        // empty argument, and opens no sign-in page.
        assertTrue(rule.device.received.contains("tpm tidal login "));
        assertNull(a.getFragmentManager().findFragmentByTag("LoginDialog"));
        // Expiring a second time makes the album list fail; the app then shows the expired toast
        // and signs in again, which brings the count of that login command to two.
        TidalCommands.expire(rule.device);
        tap(main.listView, "My TIDAL Music");
        tap(top(a, MyMusicFragment.class).menuList, "Albums");
        top(a, TidalAlbumFragment.class);
        DeviceRule.until("signed in after the failed list", () -> rule.device.logins.containsKey("tidal"));
        assertEquals(a.getString(R.string.tidal_login_expired), toast());
        assertEquals(2, rule.device.received.stream().filter("tpm tidal login "::equals).count());
    }

    @Test
    public void featuredAlbumsOpenAnAlbumWhoseTrackPlays() throws Exception {
        MainActivity a = openTidalSignedIn();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        // The row text "What 's New", space included, must match the menu exactly because row()
        // compares whole strings.
        tap(main.listView, "What 's New");
        // In this popup btn2 opens the category's albums; the next test uses btn1 for its tracks.
        main.albumPopup.getContentView().findViewById(R.id.btn2).performClick();
        TidalAlbumFragment albums = top(a, TidalAlbumFragment.class);
        DeviceRule.until("albums", () -> albums.albumAdapter != null && albums.albumAdapter.getCount() == 2);
        tap(albums.listView, "City Echoes");
        MyMusicTrackFragment tracks = top(a, MyMusicTrackFragment.class);
        DeviceRule.until("tracks", () -> tracks.adapter != null && tracks.adapter.getCount() == 3);
        tap(tracks.listView, "Neon Rain");
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Neon Rain", rule.device.player.currentEntry().song.get("Title"));
        assertEquals("City Echoes", rule.device.player.currentEntry().song.get("Album"));
    }

    @Test
    public void aCategorysTracksArePlayedAllOnTheDevice() throws Exception {
        MainActivity a = openTidalSignedIn();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        tap(main.listView, "TIDAL Discovery");
        main.albumPopup.getContentView().findViewById(R.id.btn1).performClick();
        MyMusicTrackFragment tracks = top(a, MyMusicTrackFragment.class);
        DeviceRule.until("tracks", () -> tracks.adapter != null && tracks.adapter.getCount() == 2);
        // Play all queues every listed track on the device, so the queue holds both tracks and the
        // play mode is "sequence".
        tracks.playAllButton.performClick();
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals(2, rule.device.player.queue.size());
        assertEquals("Mirage", rule.device.player.queue.get(1).song.get("Title"));
        assertEquals("sequence", rule.device.player.playmode);
    }

    @Test
    public void aMoodsPlaylistsOpenTheirTracksAndAGenreOffersItsAlbums() throws Exception {
        MainActivity a = openTidalSignedIn();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        tap(main.listView, "TIDAL Playlists");
        PlaylistFragment moods = top(a, PlaylistFragment.class);
        tap(moods.listView, "Relax");
        PlaylistFragment2 playlists = top(a, PlaylistFragment2.class);
        tap(playlists.listView, "Chill Evening");
        MyMusicTrackFragment tracks = top(a, MyMusicTrackFragment.class);
        DeviceRule.until("tracks", () -> tracks.adapter != null && tracks.adapter.getCount() == 3);
        assertTrue(StreamingVtunerTest.row(tracks.listView, "Neon Rain") >= 0);
        // Three back presses leave the track list, the mood's playlists and the moods page,
        // returning to the main TIDAL list.
        StreamingVtunerTest.back(a, 3);
        tap(main.listView, "Genre");
        PlaylistFragment genres = top(a, PlaylistFragment.class);
        tap(genres.listView, "Pop");
        genres.genrePopup.getContentView().findViewById(R.id.btn2).performClick();
        TidalAlbumFragment albums = top(a, TidalAlbumFragment.class);
        DeviceRule.until("albums", () -> albums.albumAdapter != null && albums.albumAdapter.getCount() == 2);
        assertTrue(StreamingVtunerTest.row(albums.listView, "Night Shift") >= 0);
    }

    @Test
    public void myMusicListsMyTracksAndMyArtistsWhoseAlbumsOpen() throws Exception {
        MainActivity a = openTidalSignedIn();
        tap(top(a, TidalMainFragment.class).listView, "My TIDAL Music");
        MyMusicFragment mine = top(a, MyMusicFragment.class);
        tap(mine.menuList, "Tracks");
        MyMusicTrackFragment tracks = top(a, MyMusicTrackFragment.class);
        DeviceRule.until("my tracks", () -> tracks.adapter != null && tracks.adapter.getCount() == 3);
        assertTrue(StreamingVtunerTest.row(tracks.listView, "Slow River") >= 0);
        StreamingVtunerTest.back(a, 1);
        tap(mine.menuList, "Artists");
        TidalArtistsFragment artists = top(a, TidalArtistsFragment.class);
        tap(artists.listView, "Nora Vale");
        // This test expects the artist popup's cancel button to lead to the artist's album list,
        // with one album for this artist.
        artists.actionPopup.getContentView().findViewById(R.id.cancel).performClick();
        TidalAlbumFragment albums = top(a, TidalAlbumFragment.class);
        DeviceRule.until("her albums", () -> albums.albumAdapter != null && albums.albumAdapter.getCount() == 1);
        assertTrue(StreamingVtunerTest.row(albums.listView, "Blue Hours") >= 0);
    }

    @Test
    public void searchFindsATrackThatPlays() throws Exception {
        MainActivity a = openTidalSignedIn();
        TidalSearchFragment search = openSearch(a);
        // Spinner position 2 is the track search type; the selection reaches the fragment later,
        // so the static search type is polled before searching.
        search.typeSpinner.setSelection(2);
        DeviceRule.until("track search", () -> TidalSearchFragment.getSearchType() == SettingsHelper.NavigationType.TrackType);
        search.searchInput.setText("neon");
        search.searchButton.performClick();
        DeviceRule.until("results", () -> search.adapter != null && search.adapter.getCount() == 1);
        tap(search.listView, "Neon Rain");
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Neon Rain", rule.device.player.currentEntry().song.get("Title"));
    }

    @Test
    public void anEmptySearchAndASearchWithoutResultSayNothingWasFound() throws Exception {
        MainActivity a = openTidalSignedIn();
        TidalSearchFragment search = openSearch(a);
        // With nothing typed, the invalid-input toast appears at once, without waiting.
        search.searchButton.performClick();
        assertEquals(a.getString(R.string.invalid_input), toast());
        search.searchInput.setText("no such artist");
        search.searchButton.performClick();
        DeviceRule.until("nothing found", () -> a.getString(R.string.search_no_result).equals(toast()));
        // With the default artist type, the device receives the text with "*" appended and the
        // window 0:48.
        assertTrue(rule.device.received.contains("async_tpm tidal search artist artist \"no such artist*\" window 0:48"));
    }

    @Test
    public void aSearchHandedOverFromNowPlayingSwitchesToTidalAndSearches() throws Exception {
        TidalCommands.signIn(rule.device, "r-1");
        // A TIDAL track is queued and playing before the app connects, so the app finds it in the
        // player bar.
        rule.device.player.add(new dms.Song("http://stream.tidal.com/track/t4").tag("Title", "Rooftops").tag("Artist", "The Night Shift")
                .tag("Album", "City Echoes").tag("Time", 183).tag("Source", "internet://tidal"), -1);
        rule.device.player.play(0);
        MainActivity a = rule.connectFromDeviceList();
        DeviceRule.until("the player bar", () -> a.layout_player != null);
        a.layout_player.performClick();
        DeviceRule.until("now playing", () -> a.getVisibleFragment() instanceof PlayerFragment
                && ((PlayerFragment) a.getVisibleFragment()).mTextViewArtist.getText().length() > 0);
        ((PlayerFragment) a.getVisibleFragment()).mTextViewArtist.performClick();
        TidalSearchFragment search = top(a, TidalSearchFragment.class);
        assertEquals("internet://tidal", rule.device.source);
        DeviceRule.until("the artist found", () -> search.adapter != null && search.adapter.getCount() == 1);
        assertEquals("The Night Shift", search.searchInput.getText().toString());
    }

    @Test
    public void aLongAlbumListLoadsItsNextPageAtTheEnd() throws Exception {
        MainActivity a = openTidalSignedIn();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        tap(main.listView, "TIDAL Rising");
        main.albumPopup.getContentView().findViewById(R.id.btn2).performClick();
        TidalAlbumFragment albums = top(a, TidalAlbumFragment.class);
        // The first page holds 48 albums, the same size as the 0:48 search window; the second page
        // brings the list to 60, and after that no more albums are expected.
        DeviceRule.until("first page", () -> albums.albumAdapter != null && albums.albumAdapter.getCount() == 48);
        StreamingVtunerTest.scrollToEnd(albums.listView);
        DeviceRule.until("second page", () -> albums.albumAdapter.getCount() == 60);
        assertFalse(albums.hasMoreAlbums);
    }

    MainActivity openTidalSignedIn() throws Exception {
        // Signing the device in before connecting lets the app start out signed in, without the
        // sign-in page.
        TidalCommands.signIn(rule.device, "r-1");
        MainActivity a = openTidal();
        TidalMainFragment main = top(a, TidalMainFragment.class);
        DeviceRule.until("signed in", () -> main.isLoggedIn());
        return a;
    }

    TidalSearchFragment openSearch(MainActivity a) {
        tap(top(a, TidalMainFragment.class).listView, "Search");
        return top(a, TidalSearchFragment.class);
    }

    /** Connects with the device on another source, then switches it to TIDAL as the user would. */
    MainActivity openTidal() throws Exception {
        MainActivity a = rule.connectFromDeviceList();
        // Waits for a broadcast with CMD 136 whose LOGIN_INFO names the "tidal" source, so the
        // device's TIDAL sign-in state has reached the app before the source is switched.
        DeviceRule.until("the device's TIDAL sign-in state", () -> rule.broadcasts.stream().anyMatch(i ->
                i.getIntExtra("CMD", -1) == 136 && "tidal".equals(((InternetLoginInfo) i.getSerializableExtra("LOGIN_INFO")).source)));
        rule.device.setSource("internet://tidal");
        return a;
    }

    LoginDialog signInPage(MainActivity a) {
        // The dialog is returned only once it has a view, since callers cast that view to the
        // sign-in WebView.
        DeviceRule.until("sign-in page", () -> a.getFragmentManager().findFragmentByTag("LoginDialog") != null
                && a.getFragmentManager().findFragmentByTag("LoginDialog").getView() != null);
        return (LoginDialog) a.getFragmentManager().findFragmentByTag("LoginDialog");
    }

    /** Does what the sign-in page does in the window's browser: it sends the browser to the app's redirect. */
    void followSignInPage(LoginDialog dialog) throws Exception {
        // Redirects are switched off so the server's answer is not followed; its Location header
        // is the redirect, and the WebView client is asked to load it.
        String redirect = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(dialog.loginUrl).build()).execute().header("Location");
        WebView page = (WebView) dialog.getView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
    }
}
