/*
 * Runs the music service's API managers against a local TidalServer on a free port, with
 * preferences seeded so every request is already signed in. Each test makes a request through
 * call(). call() builds a dynamic proxy for that manager's listener interface and records the
 * callback's method name and arguments in a Reply. get() or failed() then waits for that callback
 * and asserts whether it succeeded. Parcelable models are also rebuilt through throughAParcel to
 * check that nested fields survive. start() opens a fresh server before each test and stop()
 * closes it after, so no server state carries from one test to the next.
 */
package com.minelix.tidal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.minelix.dms500.DeviceRule;
import com.minelix.tidal.api.album.AlbumManager;
import com.minelix.tidal.api.album.model.Album;
import com.minelix.tidal.api.album.model.TopAlbums;
import com.minelix.tidal.api.artist.ArtistManager;
import com.minelix.tidal.api.clients.ClientsManager;
import com.minelix.tidal.api.clients.model.ClientAlbums;
import com.minelix.tidal.api.clients.model.Clients;
import com.minelix.tidal.api.editorial.EditorialManager;
import com.minelix.tidal.api.editorial.model.Editorial;
import com.minelix.tidal.api.favorites.FavoritesManager;
import com.minelix.tidal.api.favorites.model.FavoritesAlbums;
import com.minelix.tidal.api.favorites.model.FavoritesLastUpdated;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.login.model.Oauth2;
import com.minelix.tidal.api.net.OnResult;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.promotions.PromotionManager;
import com.minelix.tidal.api.promotions.model.Promotions;
import com.minelix.tidal.api.search.SearchManager;
import com.minelix.tidal.api.search.model.SearchAlbums;
import com.minelix.tidal.api.search.model.SearchAutocomplete;
import com.minelix.tidal.api.search.model.SearchTracks;
import com.minelix.tidal.api.sessions.SessionManager;
import com.minelix.tidal.api.sessions.model.Client;
import com.minelix.tidal.api.sessions.model.SessionInfo;
import com.minelix.tidal.api.tools.SharedPrefsUtil;
import com.minelix.tidal.api.tools.UrlManager;
import com.minelix.tidal.api.track_play.TrackManager;
import com.minelix.tidal.api.track_play.model.TopTracks;
import com.minelix.tidal.api.track_play.model.TrackStream;
import com.minelix.tidal.api.users.UserManager;
import com.minelix.tidal.api.users.model.SharingLevels;
import com.minelix.tidal.api.users.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tidal.TidalServer;

/** The TIDAL managers against their stand-in on loopback, signed in as anna on her streamer. */
@RunWith(RobolectricTestRunner.class)
public class TidalApiTest {
    /** Resets the app's singletons after each test. */
    @Rule
    public DeviceRule app = new DeviceRule();
    /**
     * Recreated in start() for each test. Its API and auth URLs are written into UrlManager, so
     * every manager built afterwards sends requests here.
     */
    private TidalServer server;
    private final Context context = DeviceRule.context();

    /** What one call handed to its listener: the method's name and arguments. */
    static class Reply {
        /**
         * Name of the listener method that fired, such as onFailedResult or setOnResult. Tests
         * compare it when the kind of callback matters.
         */
        String method;
        /**
         * Stays null until the callback fires, which is the only signal await() polls for. On
         * success args[0] is Boolean true and args[1] is the payload. On failure args[0] is an
         * HttpStatuInfo or false.
         */
        Object[] args;

        /**
         * Polls through DeviceRule.until, because the proxy writes the fields from the main looper
         * rather than returning a value to the caller.
         */
        void await() {
            DeviceRule.until("reply", () -> args != null);
        }

        /** The result of a successful call. */
        <T> T get() {
            await();
            // Success means args[0] equals Boolean true. When it is an HttpStatuInfo instead, its
            // userMessage goes into the assertion message, so a failing test shows the server's
            // reason next to the method name.
            assertEquals(method + " " + (args[0] instanceof HttpStatuInfo ? ((HttpStatuInfo) args[0]).userMessage : ""),
                    true, args[0]);
            // Unchecked: T is inferred from the caller's variable or explicit type argument. A
            // mismatch only shows up as a ClassCastException where the value is used.
            return (T) args[1];
        }

        /**
         * Requires the callback to be onFailedResult and returns the status it carried, whose
         * status code and userMessage the tests check.
         */
        HttpStatuInfo failed() {
            await();
            assertEquals("onFailedResult", method);
            return (HttpStatuInfo) args[0];
        }
    }

    /** Makes the request with a listener of that interface, whatever the manager. */
    private static <L> Reply call(Class<L> listener, Consumer<L> request) {
        // One helper serves every manager, because the proxy implements whatever listener
        // interface is passed and records any of its methods, whatever their names. The proxy
        // returns null, which suits callbacks declared void.
        Reply reply = new Reply();
        request.accept(listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener},
                (proxy, method, args) -> {
                    // Each callback must be delivered on the main looper. A manager that calls
                    // back from its worker thread fails this assertion.
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    // If the listener is called more than once, the later call overwrites both
                    // fields.
                    reply.method = method.getName();
                    reply.args = args;
                    return null;
                })));
        return reply;
    }

    /** A copy of the value as another component gets it through a Parcel. */
    private static <T> T throughAParcel(Parcelable value, Parcelable.Creator<T> creator) {
        // The value is written with flags 0 and the position is rewound to 0 before the creator
        // reads. Without the rewind the read would start after the written data. The result is
        // built only from the parceled bytes.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the server bind any free port.
        server = new TidalServer().start(0);
        UrlManager.baseUrl = server.apiUrl();
        UrlManager.authUrl = server.authUrl();
        // Both singletons are cleared, so getInstance rebuilds them with this test's context and
        // freshly seeded values rather than with state cached by an earlier test.
        SharedPrefsUtil.mInstance = null;
        LoginManager.mInstance = null;
        // Seeds what a signed-in app holds: the Bearer token type, a token and session the server
        // issued for one user on device dms-0001, user id 5001 and country US. The managers read
        // these values to build authorized requests.
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(context);
        prefs.putString("token_type", "Bearer");
        prefs.putString("access_token", server.tokenFor("anna", "dms-0001"));
        prefs.putString("sessionId", server.sessionFor("anna", "dms-0001"));
        prefs.putInt("userId", 5001);
        prefs.putString("countryCode", "US");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signsInWithTheCodeOfTheSignInPageThenOpensASession() throws Exception {
        // Redirects are not followed, so the Location header, the redirect target carrying the
        // sign-in code, can be read and passed to getToken.
        String page = server.root() + "authorize?redirect_uri=https://app.example/cb&state=login";
        Uri redirect = Uri.parse(new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).build()).execute().header("Location"));
        // Exchanges that redirect for a token under a new device name. LoginManager must keep the
        // token, which the no-argument getInstance then reads back.
        Oauth2 token = call(TidalApi.OnOauth2Result.class,
                l -> LoginManager.getInstance(context).getToken(redirect, "phone-0002", l)).get();
        assertEquals(token.access_token, LoginManager.getInstance().getAccessToken());
        // The session opened with the new token must belong to the new device name. LoginManager
        // must store its session id and the user id, 5001, as a string.
        SessionInfo session = call(SessionManager.OnSessionsResult.class,
                l -> new SessionManager(context).getSessionInfo(l)).get();
        assertEquals("phone-0002", session.client.name);
        assertEquals(session.sessionId, LoginManager.getInstance().getSessionId());
        assertEquals("5001", LoginManager.getInstance().getUserId());
    }

    @Test
    public void readsAlbumsArtistsTracksAndTheirLists() throws Exception {
        // Fetches album 4002, then checks the nested artist name after a Parcel round trip.
        Album album = call(AlbumManager.OnAlbumResult.class,
                l -> new AlbumManager(context).getAlbumInfo("4002", 0, l)).get();
        assertEquals("City Echoes", album.title);
        assertEquals(album.artist.name, throughAParcel(album, Album.CREATOR).artist.name);
        // The server's data gives this album three tracks, with Rooftops first.
        SearchTracks tracks = call(AlbumManager.OnAlbumTracksResult.class,
                l -> new AlbumManager(context).getAlbumTrackInfo("4002", 1, l)).get();
        assertEquals(3, tracks.totalNumberOfItems);
        assertEquals("Rooftops", tracks.items.get(0).title);
        TopAlbums top = call(AlbumManager.OnUserTopAlbumsResult.class,
                l -> new AlbumManager(context).getUserTopAlbums(0, l)).get();
        assertEquals("City Echoes", top.items.get(0).album.title);
        // playCount is a string in the model, so it is compared with "9" rather than a number.
        assertEquals("9", top.items.get(0).playCount);
        // The album nested inside a top-albums entry must also rebuild its artists list after
        // parceling.
        assertEquals(album.artists.get(0).name, throughAParcel(top, TopAlbums.CREATOR).items.get(0).album.artists.get(0).name);
        SearchAlbums albums = call(ArtistManager.OnArtistAlbumsResult.class,
                l -> new ArtistManager(context).getArtistAlbumsInfo("3002", 0, l)).get();
        assertEquals("Night Shift", albums.items.get(1).title);
        TopTracks topTracks = call(TrackManager.OnUserTopTracksResult.class,
                l -> new TrackManager(context).getUserTopTracks(0, l)).get();
        assertEquals("Low Tide", topTracks.items.get(1).track.title);
        com.minelix.tidal.api.track_play.model.Track track = call(TrackManager.OnTrackResult.class,
                l -> new TrackManager(context).getTrackInfo("400301", 0, l)).get();
        assertEquals("Low Tide", track.title);
        assertEquals(track.artists.get(0).name, throughAParcel(track, com.minelix.tidal.api.track_play.model.Track.CREATOR).artists.get(0).name);
        // getTrackUrl delivers the stream URL through the generic OnResult listener. Fetching that
        // URL directly must return HTTP 200 and a JSON body whose soundQuality is the requested
        // HIGH.
        String url = call(OnResult.class, l -> new TrackManager(context).getTrackUrl("400201", "HIGH", 0, l)).get();
        Response stream = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        assertEquals(200, stream.code());
        assertEquals("HIGH", new Gson().fromJson(stream.body().string(), TrackStream.class).soundQuality);
    }

    @Test
    public void searchesTracksAndSuggestsAllKinds() {
        // The phrase search matches two tracks, with Lanterns first.
        SearchTracks tracks = call(SearchManager.OnTracksResult.class,
                l -> new SearchManager(context).searchTracks("harbour lights", 1, l)).get();
        assertEquals(2, tracks.totalNumberOfItems);
        assertEquals("Lanterns", tracks.items.get(0).title);
        // Autocomplete mixes result types. The test checks both ends of the list: an ARTIST with
        // id 3002 first and an item with a title last.
        SearchAutocomplete suggested = call(SearchManager.OnAutocompleteResult.class,
                l -> new SearchManager(context).Autocomplete("mira", 0, l)).get();
        assertEquals("ARTIST", suggested.items.get(0).type);
        assertEquals("3002", suggested.items.get(0).item.id);
        assertEquals("Mira's Picks", suggested.items.get(suggested.items.size() - 1).item.title);
        // TidalApi's own searchTracks resolves a query to a single track id. Two different queries
        // here give two different ids.
        assertEquals("400301", call(TidalApi.OnResult.class, l -> TidalApi.getInstance().searchTracks("harbour", l)).get());
        assertEquals("400302", call(TidalApi.OnResult.class, l -> TidalApi.getInstance().searchTracks("lanterns", l)).get());
    }

    @Test
    public void addsListsAndRemovesFavorites() {
        FavoritesManager favorites = new FavoritesManager(context);
        // A successful add passes an empty string as its payload.
        assertEquals("", call(OnResult.class, l -> favorites.addAlbums("4003", l)).get());
        FavoritesAlbums albums = call(FavoritesManager.OnFavoritesAlbumsResult.class,
                l -> favorites.getFavoritesAlbums("DATE", "DESC", "ALL", 0, l)).get();
        assertEquals("Tidewater", albums.items.get(0).item.title);
        // The albums' last-updated time must equal the created time of the favourite just added.
        // Tracks, untouched in this test, stay null.
        FavoritesLastUpdated updated = call(FavoritesManager.OnFavoritesLastUpdatedResult.class,
                favorites::getFavoritesLastUpdatedInfo).get();
        assertEquals(albums.items.get(0).created, updated.updatedFavoriteAlbums);
        assertNull(updated.updatedFavoriteTracks);
        // After the delete, the same listing is fetched again and must report zero items.
        call(OnResult.class, l -> favorites.deleteFavoritesAlbums("4003", l)).get();
        assertEquals(0, call(FavoritesManager.OnFavoritesAlbumsResult.class,
                l -> favorites.getFavoritesAlbums("DATE", "DESC", "ALL", 0, l)).<FavoritesAlbums>get().totalNumberOfItems);
    }

    @Test
    public void readsAndChangesTheUserSharingAndSubscription() {
        UserManager users = new UserManager(context);
        // The profile is edited first, then read back through getUserInfo to show that the server
        // kept the change.
        call(OnResult.class, l -> users.alterUserInfo("Ann", "Berg", "f", "1990-01-01", "false", "ann@example.com", l)).get();
        assertEquals("Ann", call(UserManager.OnUserResult.class, users::getUserInfo).<UserInfo>get().firstName);
        // The update returns the new sharing levels. A separate read then confirms that
        // favoriteTracks is still false.
        SharingLevels sharing = call(UserManager.OnSharingLevelsResult.class,
                l -> users.updateUserSharingLevels(false, true, false, true, l)).get();
        assertFalse(sharing.favoriteArtists);
        assertTrue(sharing.favoritePlaylists);
        assertFalse(call(UserManager.OnSharingLevelsResult.class, users::getUserSharingLevels).<SharingLevels>get().favoriteTracks);
        assertEquals("LOSSLESS", call(UserManager.OnSubscriptionResult.class, users::getSubscriptionInfo)
                .<com.minelix.tidal.api.users.model.SubscriptionInfo>get().highestSoundQuality);
    }

    @Test
    public void offlineContentNeedsAClientAuthorizedForOffline() {
        // The session's client is the device the preferences were seeded for.
        assertEquals("Living room streamer", call(SessionManager.OnSessionsClientResult.class,
                l -> new SessionManager(context).getSessionClient(l)).<Client>get().name);
        ClientsManager clients = new ClientsManager(context);
        // Filtering by HAS_OFFLINE_CONTENT returns one client. The ALL listing's second entry is
        // client 302.
        Clients offline = call(ClientsManager.OnUserClientsResult.class,
                l -> clients.getUserClientInfo("HAS_OFFLINE_CONTENT", 0, l)).get();
        assertEquals(1, offline.totalNumberOfItems);
        assertEquals("302", call(ClientsManager.OnUserClientsResult.class,
                l -> clients.getUserClientInfo("ALL", 0, l)).<Clients>get().items.get(1).id);
        // Client 302 is not authorized for offline yet, so adding an album fails with 403. After
        // setAuthorizedOffline the same request succeeds, and removing the authorization empties
        // the client's album list again.
        assertEquals(403, call(OnResult.class, l -> clients.addClientAlbums("302", "4002", l)).failed().status);
        call(OnResult.class, l -> clients.setAuthorizedOffline("302", l)).get();
        call(OnResult.class, l -> clients.addClientAlbums("302", "4002", l)).get();
        ClientAlbums albums = call(ClientsManager.OnClientAlbumsResult.class,
                l -> clients.getClientAlbums("302", 0, l)).get();
        assertEquals("City Echoes", albums.items.get(0).item.title);
        call(OnResult.class, l -> clients.deleteAuthorizedOffline("302", l)).get();
        assertEquals(0, call(ClientsManager.OnClientAlbumsResult.class,
                l -> clients.getClientAlbums("302", 0, l)).<ClientAlbums>get().totalNumberOfItems);
    }

    @Test
    public void listsGenresTheirAlbumsAndPromotions() {
        EditorialManager editorial = new EditorialManager(context);
        // getAllList hands back a plain List of genres, in which classical is second.
        List<Editorial> genres = call(EditorialManager.OnEditorialsResult.class, editorial::getAllList).get();
        assertEquals("classical", genres.get(1).path);
        assertEquals("Folk", call(EditorialManager.OnEditorialResult.class,
                l -> editorial.getEditorialInfo("SE", "folk", 0, l)).<Editorial>get().name);
        // Editorial new-album lists reuse the search package's album listener and SearchAlbums
        // model. Jazz in US has two albums.
        SearchAlbums jazz = call(SearchManager.OnAlbumsResult.class,
                l -> editorial.getNewAlbumList("US", "jazz", 0, l)).get();
        assertEquals(2, jazz.totalNumberOfItems);
        Promotions promotions = call(PromotionManager.OnPromotionResult.class,
                l -> new PromotionManager(context).getPromotions(0, l)).get();
        assertEquals("Night Shift", promotions.items.get(0).header);
        assertTrue(promotions.items.get(0).featured);
    }

    @Test
    public void failedRepliesReachOnFailedResultAndAnUnreachableServerOnError() {
        // Replacing the stored session id makes the server reject the next authorized call. The
        // 401 and its message must arrive through onFailedResult.
        SharedPrefsUtil.getInstance(context).putString("sessionId", "expired");
        HttpStatuInfo expired = call(AlbumManager.OnUserTopAlbumsResult.class,
                l -> new AlbumManager(context).getUserTopAlbums(0, l)).failed();
        assertEquals(401, expired.status);
        assertEquals("Session is not valid", expired.userMessage);
        // A code the server treats as used must fail. Only args[0] being false is asserted, not
        // which callback carried it.
        Reply reused = call(TidalApi.OnOauth2Result.class,
                l -> LoginManager.getInstance(context).getToken(Uri.parse("https://app.example/cb?code=used"), "k", l));
        reused.await();
        assertEquals(false, reused.args[0]);
        // With the server stopped, the request cannot connect. That path reports through
        // setOnResult with false and a non-null second argument, instead of through
        // onFailedResult.
        server.stop();
        Reply unreachable = call(OnResult.class, l -> new FavoritesManager(context).addTracks("400201", l));
        unreachable.await();
        assertEquals("setOnResult", unreachable.method);
        assertEquals(false, unreachable.args[0]);
        assertNotNull(unreachable.args[1]);
    }
}
