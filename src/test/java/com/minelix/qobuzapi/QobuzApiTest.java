/*
 * Tests of the Qobuz client against a Qobuz server on a loopback port. Before each test the static
 * base URL is pointed at a fresh server, the client singleton is dropped and rebuilt, and a token
 * is fetched for user "anna". Each call hands its result to a Got subclass, which records either a
 * value or a failure. The test then blocks in get or failure until one arrives, asserting which of
 * the two it was. Most tests chain several calls, so each reply is awaited before the next call.
 */
package com.minelix.qobuzapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import com.minelix.dms500.DeviceRule;
import com.minelix.qobuzapi.album.AlbumInfo;
import com.minelix.qobuzapi.album.QobuzAlbums;
import com.minelix.qobuzapi.artist.ArtistAlbums;
import com.minelix.qobuzapi.catalog.SearchInfo;
import com.minelix.qobuzapi.genre.QobuzGenre;
import com.minelix.qobuzapi.playlist.PlaylistCreate;
import com.minelix.qobuzapi.playlist.PlaylistTracks;
import com.minelix.qobuzapi.playlist.QobuzPlaylist;
import com.minelix.qobuzapi.purchase.Purchase;
import com.minelix.qobuzapi.track.QobuzTracks;
import com.minelix.qobuzapi.user.OAuth2_token;
import com.minelix.qobuzapi.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import qobuz.QobuzServer;

/** The Qobuz client against its stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class QobuzApiTest {
    /** Resets the app's singletons after each test. */
    @Rule
    public DeviceRule app = new DeviceRule();
    /**
     * Started on port 0 in start, so each test gets a free port; apiUrl and port report the chosen
     * one.
     */
    private QobuzServer server;
    private QobuzApi api;
    /**
     * Bearer token for user "anna", taken from the server, that most calls pass as their first
     * argument.
     */
    private String token;

    /** Keeps what one call hands back; made as new Got<Model>() {} so that the client sees the model. */
    abstract static class Got<T> extends QobuzApi.OnObjectResult<T> {
        /**
         * Set by onResult only; get treats a non-null value or failure as "reply arrived".
         */
        T value;
        HttpStatuInfo failure;

        @Override
        public void onResult(boolean success, T obj) {
            assertTrue(success);
            // Results must be delivered on the main looper, so the client hands replies back to
            // the UI thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            value = obj;
        }

        @Override
        public void onFailedResult(HttpStatuInfo info) {
            failure = info;
        }

        T get() {
            // Waits for either outcome, then fails with the failure's message if the call failed,
            // so an unexpected error shows its text instead of a bare null.
            DeviceRule.until("reply", () -> value != null || failure != null);
            assertNull(failure == null ? null : failure.message, failure);
            return value;
        }

        HttpStatuInfo failure() {
            // The reverse of get: a reply must arrive, and it has to be a failure, not a value.
            DeviceRule.until("failure", () -> value != null || failure != null);
            assertNull(value);
            return failure;
        }
    }

    @Before
    public void start() throws Exception {
        server = new QobuzServer().start(0);
        QobuzApi.baseUrl = server.apiUrl();
        // Dropping the singleton makes getInstance build a new client with the new base URL
        // instead of reusing one aimed at an earlier server.
        QobuzApi.mInstance = null;
        api = QobuzApi.getInstance(DeviceRule.context());
        token = server.tokenFor("anna");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signsInWithTheCodeOfTheSignInPageThenReadsTheUser() throws Exception {
        // Redirects are not followed, so the sign-in page's Location header can be read and handed
        // to User_oAuth2 as the redirect the app would receive.
        String page = "http://127.0.0.1:" + server.port() + "/signin/oauth2?redirect_uri=https://app.example/cb";
        Uri redirect = Uri.parse(new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).build()).execute().header("Location"));
        Got<OAuth2_token> signIn = new Got<OAuth2_token>() {};
        api.User_oAuth2(redirect, signIn);
        String accessToken = signIn.get().access_token;
        // Dropping the singleton again and rebuilding it from the context must bring back the same
        // access token, so the token from sign-in has to be stored, not only held in memory.
        QobuzApi.mInstance = null;
        assertEquals(accessToken, QobuzApi.getInstance(DeviceRule.context()).getOAth2Token().access_token);
        Got<User> user = new Got<User>() {};
        // The no-argument getInstance returns the client rebuilt above, which now reads the user
        // with the stored token.
        QobuzApi.getInstance().User_get(user);
        assertEquals("anna", user.get().login);
    }

    @Test
    public void readsAlbumsArtistsGenresAndWhatIsFeatured() {
        Got<AlbumInfo> album = new Got<AlbumInfo>() {};
        api.Album_get(token, "0060253782", album);
        assertEquals("Mira Okafor", album.get().artist.name);
        assertEquals("Blue Tram", album.get().tracks.items.get(2).title);
        Got<ArtistAlbums> artist = new Got<ArtistAlbums>() {};
        api.Artist_get(token, 101, 1, 1, artist);
        assertEquals(2, artist.get().albums.total);
        assertEquals("Midnight Sun", artist.get().albums.items.get(0).title);
        Got<QobuzGenre> genres = new Got<QobuzGenre>() {};
        api.Genre_list(token, genres);
        assertEquals("Classical", genres.get().genres.items.get(1).name);
        Got<QobuzAlbums> newest = new Got<QobuzAlbums>() {};
        api.Album_getFeatured(token, "new-releases", 10, 0, 0, newest);
        assertEquals(4, newest.get().albums.total);
        assertEquals("City Echoes", newest.get().albums.items.get(0).title);
        Got<QobuzAlbums> classical = new Got<QobuzAlbums>() {};
        // Same feature type call as above but with 10 instead of 0 as the last argument, which
        // narrows the total to 2 albums.
        api.Album_getFeatured(token, "most-streamed", 10, 0, 10, classical);
        assertEquals(2, classical.get().albums.total);
        assertEquals("Northern Lights", classical.get().albums.items.get(0).title);
        Got<QobuzPlaylist> jazz = new Got<QobuzPlaylist>() {};
        api.Playlist_getFeatured(token, 80, 10, 0, jazz);
        assertEquals("Night Drive", jazz.get().playlists.items.get(0).name);
        assertEquals(1, jazz.get().playlists.total);
    }

    @Test
    public void searchesOneKindOfResult() {
        Got<SearchInfo> found = new Got<SearchInfo>() {};
        api.Catalog_search(token, "Harbour", "tracks", 1, 10, found);
        assertEquals(2, found.get().tracks.total);
        assertEquals("Lanterns", found.get().tracks.items.get(0).title);
        // Only "tracks" were asked for, so the other result kinds stay null.
        assertNull(found.get().albums);
    }

    @Test
    public void addsListsAndRemovesFavorites() {
        Got<Status> added = new Got<Status>() {};
        api.Favorite_create(token, "track_ids", List.of("378201", "378302"), added);
        assertEquals("success", added.get().status);
        Got<QobuzTracks> tracks = new Got<QobuzTracks>() {};
        api.Favorite_getUserFavorites(token, 0, 10, "tracks", tracks);
        // Both added tracks are listed; after one is removed, the total drops to 1 and "Lanterns"
        // moves to index 0.
        assertEquals("Lanterns", tracks.get().tracks.items.get(1).title);
        Got<Status> removed = new Got<Status>() {};
        api.Favorite_delete(token, "track_ids", List.of("378201"), removed);
        assertEquals("success", removed.get().status);
        Got<QobuzTracks> left = new Got<QobuzTracks>() {};
        api.Favorite_getUserFavorites(token, 0, 10, "tracks", left);
        assertEquals(1, left.get().tracks.total);
        assertEquals("Lanterns", left.get().tracks.items.get(0).title);
    }

    @Test
    public void createsFillsEmptiesAndDeletesAPlaylist() {
        Got<PlaylistCreate> created = new Got<PlaylistCreate>() {};
        // Created with one track; adding two more gives a tracks_count of 3.
        api.Playlist_create(token, "Road", "", 0, 0, List.of("378201"), null, created);
        int id = created.get().id;
        Got<PlaylistCreate> added = new Got<PlaylistCreate>() {};
        api.Playlist_addTracks(token, id, List.of("378301", "378302"), added);
        assertEquals(3, added.get().tracks_count);
        Got<PlaylistTracks> tracks = new Got<PlaylistTracks>() {};
        api.Playlist_get(token, id, "tracks", 1, 10, tracks);
        assertEquals("Low Tide", tracks.get().tracks.items.get(0).title);
        Got<Status> removed = new Got<Status>() {};
        // Tracks are removed by their playlist_track_id, the id of that entry within the playlist,
        // not by the track id used when adding.
        api.Playlist_deleteTracks(token, id, List.of("" + tracks.get().tracks.items.get(0).playlist_track_id), removed);
        assertEquals("success", removed.get().status);
        Got<PlaylistTracks> left = new Got<PlaylistTracks>() {};
        api.Playlist_get(token, id, "tracks", 0, 10, left);
        assertEquals("Lanterns", left.get().tracks.items.get(1).title);
        Got<Status> deleted = new Got<Status>() {};
        api.Playlist_delete(token, id, deleted);
        assertEquals("success", deleted.get().status);
        Got<QobuzPlaylist> mine = new Got<QobuzPlaylist>() {};
        api.Playlist_getUserPlaylists(token, 0, 10, mine);
        // Once the new playlist is deleted, only the user's two existing playlists remain.
        assertEquals(2, mine.get().playlists.total);
        assertEquals("Calm Strings", mine.get().playlists.items.get(1).name);
    }

    @Test
    public void listsPurchases() {
        Got<Purchase> purchases = new Got<Purchase>() {};
        api.Purchases_getUserPurchases(token, purchases);
        assertEquals("City Echoes", purchases.get().albums.items.get(0).title);
        assertEquals("Aurora", purchases.get().tracks.items.get(0).title);
    }

    @Test
    public void failuresReachOnFailedResultWithTheirMessage() {
        Got<QobuzPlaylist> noToken = new Got<QobuzPlaylist>() {};
        // An empty token must come back as a 401 failure carrying the server's message.
        api.Playlist_getUserPlaylists("", 0, 10, noToken);
        assertEquals(401, noToken.failure().code);
        assertEquals("User authentication is required.", noToken.failure().message);
        Got<OAuth2_token> cancelled = new Got<OAuth2_token>() {};
        // A redirect with an error parameter fails with that error as the message.
        api.User_oAuth2(Uri.parse("https://app.example/cb?error=access_denied"), cancelled);
        assertEquals("access_denied", cancelled.failure().message);
        // Stopping the server first makes the next call fail to connect; it must still reach
        // onFailedResult with a message, and stop runs again in the @After method.
        server.stop();
        Got<AlbumInfo> unreachable = new Got<AlbumInfo>() {};
        api.Album_get(token, "0060253782", unreachable);
        assertNotNull(unreachable.failure().message);
    }
}
