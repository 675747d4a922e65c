package com.minelix.qobuzapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minelix.qobuzapi.album.AlbumInfo;
import com.minelix.qobuzapi.album.QobuzAlbums;
import com.minelix.qobuzapi.artist.ArtistAlbums;
import com.minelix.qobuzapi.catalog.SearchInfo;
import com.minelix.qobuzapi.genre.QobuzGenre;
import com.minelix.qobuzapi.playlist.PlaylistCreate;
import com.minelix.qobuzapi.playlist.PlaylistTracks;
import com.minelix.qobuzapi.playlist.QobuzPlaylist;
import com.minelix.qobuzapi.purchase.Purchase;
import com.minelix.qobuzapi.user.OAuth2_token;
import com.minelix.qobuzapi.user.User;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the Qobuz web API: sign-in by OAuth code, catalogue, search, favorites, playlists and
 * purchases. Each method is one "object/method" call of the API; the reply is parsed into the
 * model named by the callback's type argument and handed over on the main thread.
 */
public class QobuzApi {
    /** Base URL of the API (system property qobuz.base_url); runs and tests point it at the stand-in. */
    public static String baseUrl = System.getProperty("qobuz.base_url", "https://www.qobuz.com/api.json/0.2/");
    /** The app id sent as X-App-Id (system property qobuz.app_id); empty sends none. */
    public static String appId = System.getProperty("qobuz.app_id", "");

    public static QobuzApi mInstance;

    public OkHttpClient client = new OkHttpClient();
    public Gson gson = new Gson();
    public Handler handler = new Handler(Looper.getMainLooper());
    /** Where the OAuth token is kept; set by the first getInstance(Context). */
    public SharedPreferences prefs;

    /**
     * The result of one call: onResult(true, reply) on success, onFailedResult otherwise. The
     * reply is parsed into T, so T must be given in the subclass (new OnObjectResult<AlbumInfo>() {...}).
     */
    public static abstract class OnObjectResult<T> {
        public Type replyType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public abstract void onResult(boolean success, T obj);

        public abstract void onFailedResult(HttpStatuInfo info);
    }

    public static QobuzApi getInstance() {
        return getInstance(null);
    }

    public static synchronized QobuzApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QobuzApi();
        }
        if (mInstance.prefs == null && context != null) {
            mInstance.prefs = context.getApplicationContext().getSharedPreferences("qobuz", Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    public void saveOAth2Token(OAuth2_token token) {
        prefs.edit().putString("oauth2_token", gson.toJson(token)).apply();
    }

    /** The token last saved, or null when none is. */
    public OAuth2_token getOAth2Token() {
        return gson.fromJson(prefs.getString("oauth2_token", null), OAuth2_token.class);
    }

    /** Exchanges the code of the sign-in page's redirect for a token, and saves it. */
    public void User_oAuth2(Uri redirect, final OnObjectResult<OAuth2_token> result) {
        String code = redirect.getQueryParameter("code");
        if (code == null) {
            failed(result, redirect.getQueryParameter("error"));
            return;
        }
        call("oauth2/token", null, true, new OnObjectResult<OAuth2_token>() {
            @Override
            public void onResult(boolean success, OAuth2_token token) {
                saveOAth2Token(token);
                result.onResult(success, token);
            }

            @Override
            public void onFailedResult(HttpStatuInfo info) {
                result.onFailedResult(info);
            }
        }, "grant_type", "authorization_code", "code", code, "client_id", appId);
    }

    /** The signed-in user, with the saved token. */
    public void User_get(OnObjectResult<User> result) {
        OAuth2_token token = getOAth2Token();
        if (token == null) {
            failed(result, "no saved token");
            return;
        }
        call("user/get", token.access_token, false, result);
    }

    public void Album_get(String userAuthToken, String albumId, OnObjectResult<AlbumInfo> result) {
        call("album/get", userAuthToken, false, result, "album_id", albumId);
    }

    /** type: new-releases, most-streamed, best-sellers, press-awards or editor-picks; genreId 0 is all. */
    public void Album_getFeatured(String userAuthToken, String type, int limit, int offset, int genreId, OnObjectResult<QobuzAlbums> result) {
        call("album/getFeatured", userAuthToken, false, result, "type", type, "limit", "" + limit,
                "offset", "" + offset, "genre_id", genreId > 0 ? "" + genreId : null);
    }

    public void Artist_get(String userAuthToken, int artistId, int limit, int offset, OnObjectResult<ArtistAlbums> result) {
        call("artist/get", userAuthToken, false, result, "artist_id", "" + artistId, "extra", "albums",
                "limit", "" + limit, "offset", "" + offset);
    }

    /** type: tracks, artists, playlists or albums. */
    public void Catalog_search(String userAuthToken, String query, String type, int offset, int limit, OnObjectResult<SearchInfo> result) {
        call("catalog/search", userAuthToken, false, result, "query", query, "type", type,
                "offset", "" + offset, "limit", "" + limit);
    }

    /** kind: track_ids, album_ids or artist_ids. */
    public void Favorite_create(String userAuthToken, String kind, List<String> ids, OnObjectResult<Status> result) {
        call("favorite/create", userAuthToken, true, result, kind, join(ids));
    }

    public void Favorite_delete(String userAuthToken, String kind, List<String> ids, OnObjectResult<Status> result) {
        call("favorite/delete", userAuthToken, true, result, kind, join(ids));
    }

    /** type: albums, tracks or artists; T is QobuzAlbums, QobuzTracks or QobuzArtists to match. */
    public <T> void Favorite_getUserFavorites(String userAuthToken, int offset, int limit, String type, OnObjectResult<T> result) {
        call("favorite/getUserFavorites", userAuthToken, false, result, "type", type,
                "offset", "" + offset, "limit", "" + limit);
    }

    public void Genre_list(String userAuthToken, OnObjectResult<QobuzGenre> result) {
        call("genre/list", userAuthToken, false, result);
    }

    /** The new playlist holds trackIds, or the tracks of albumId; either may be null. */
    public void Playlist_create(String userAuthToken, String name, String description, int isPublic, int isCollaborative,
            List<String> trackIds, String albumId, OnObjectResult<PlaylistCreate> result) {
        call("playlist/create", userAuthToken, true, result, "name", name, "description", description,
                "is_public", "" + isPublic, "is_collaborative", "" + isCollaborative,
                "track_ids", join(trackIds), "album_id", albumId);
    }

    public void Playlist_addTracks(String userAuthToken, int playlistId, List<String> trackIds, OnObjectResult<PlaylistCreate> result) {
        call("playlist/addTracks", userAuthToken, true, result, "playlist_id", "" + playlistId, "track_ids", join(trackIds));
    }

    public void Playlist_delete(String userAuthToken, int playlistId, OnObjectResult<Status> result) {
        call("playlist/delete", userAuthToken, true, result, "playlist_id", "" + playlistId);
    }

    /** ids are playlist_track_id values (a track's place in this playlist), not track ids. */
    public void Playlist_deleteTracks(String userAuthToken, int playlistId, List<String> ids, OnObjectResult<Status> result) {
        call("playlist/deleteTracks", userAuthToken, true, result, "playlist_id", "" + playlistId,
                "playlist_track_ids", join(ids));
    }

    /** extra: "tracks" to have the playlist's tracks, from offset, in the reply. */
    public void Playlist_get(String userAuthToken, int playlistId, String extra, int offset, int limit, OnObjectResult<PlaylistTracks> result) {
        call("playlist/get", userAuthToken, false, result, "playlist_id", "" + playlistId, "extra", extra,
                "offset", "" + offset, "limit", "" + limit);
    }

    /** genreId 0 is all genres. */
    public void Playlist_getFeatured(String userAuthToken, int genreId, int limit, int offset, OnObjectResult<QobuzPlaylist> result) {
        call("playlist/getFeatured", userAuthToken, false, result, "type", "editor-picks",
                "genre_id", genreId > 0 ? "" + genreId : null, "limit", "" + limit, "offset", "" + offset);
    }

    public void Playlist_getUserPlaylists(String userAuthToken, int offset, int limit, OnObjectResult<QobuzPlaylist> result) {
        call("playlist/getUserPlaylists", userAuthToken, false, result, "offset", "" + offset, "limit", "" + limit);
    }

    public void Purchases_getUserPurchases(String userAuthToken, OnObjectResult<Purchase> result) {
        call("purchase/getUserPurchases", userAuthToken, false, result);
    }

    private static String join(List<String> ids) {
        return ids == null ? null : TextUtils.join(",", ids);
    }

    /**
     * Sends baseUrl + method with the name/value pairs (null values left out) as the query, or as
     * a form when post is set, and the user's token as X-User-Auth-Token.
     */
    private void call(String method, String userAuthToken, boolean post, final OnObjectResult<?> result, String... pairs) {
        HttpUrl.Builder url = HttpUrl.get(baseUrl + method).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null && post) {
                form.add(pairs[i], pairs[i + 1]);
            } else if (pairs[i + 1] != null) {
                url.addQueryParameter(pairs[i], pairs[i + 1]);
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (post) {
            request.post(form.build());
        }
        if (!TextUtils.isEmpty(appId)) {
            request.header("X-App-Id", appId);
        }
        if (!TextUtils.isEmpty(userAuthToken)) {
            request.header("X-User-Auth-Token", userAuthToken);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(result, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        final HttpStatuInfo info = gson.fromJson(body, HttpStatuInfo.class);
                        info.code = response.code();
                        handler.post(() -> result.onFailedResult(info));
                        return;
                    }
                    final Object reply = gson.fromJson(body, result.replyType);
                    handler.post(() -> ((OnObjectResult<Object>) result).onResult(true, reply));
                } catch (Exception e) {
                    failed(result, e.toString());
                }
            }
        });
    }

    private void failed(final OnObjectResult<?> result, String message) {
        final HttpStatuInfo info = new HttpStatuInfo();
        info.message = message;
        handler.post(() -> result.onFailedResult(info));
    }
}
