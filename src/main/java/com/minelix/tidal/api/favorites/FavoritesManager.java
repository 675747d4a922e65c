/*
 * Reads and changes the signed-in user's favorite albums, artists, playlists and tracks over HTTP,
 * through one shared instance. Every request method builds a path list that starts with "users"
 * and the user id from LoginManager. It adds the session id, and for most calls the country code,
 * as query parameters, joins them with UrlManager.buildUrl and hands the URL to
 * OkHttpClientManager with a callback. Adds go through postAsyn with the item id in a separate
 * map, deletes through deleteAsyn with the id as the last path entry, and reads through getAsyn
 * typed to a favorites model. Each callback maps error, failed response and success onto the
 * caller's listener.
 */
package com.minelix.tidal.api.favorites;

import android.content.Context;

import com.minelix.tidal.api.favorites.model.FavoritesAlbums;
import com.minelix.tidal.api.favorites.model.FavoritesArtists;
import com.minelix.tidal.api.favorites.model.FavoritesLastUpdated;
import com.minelix.tidal.api.favorites.model.FavoritesPlaylists;
import com.minelix.tidal.api.favorites.model.FavoritesTracks;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.OnResult;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class FavoritesManager {

    public static final String TAG = "FavoritesManager";

    /**
     * Shared by both getInstance overloads. It is volatile so that a thread skipping the lock sees
     * a fully built instance rather than a reference whose fields are not yet visible.
     */
    public static volatile FavoritesManager mInstance;

    /**
     * Passed to LoginManager.getInstance on every request. It stays null when the no-argument
     * getInstance created the instance.
     */
    public Context mContext;

    public FavoritesManager(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two. Whichever overload runs
     * first creates the instance, so a context passed after that is ignored and the existing
     * object is returned unchanged.
     */
    public static FavoritesManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FavoritesManager.class) {
                if (mInstance == null) {
                    mInstance = new FavoritesManager(context);
                }
            }
        }
        return mInstance;
    }

    public FavoritesManager() {
    }


    /**
     * Uses the same locking on the same field as the overload above. If this one runs first, the
     * shared instance has no context for the LoginManager lookups that follow.
     */
    public static FavoritesManager getInstance() {
        if (mInstance == null) {
            synchronized (FavoritesManager.class) {
                if (mInstance == null) {
                    mInstance = new FavoritesManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Each of the five listeners below has three outcomes. onResult(false, null) reports a
     * transport error, onResult(true, data) a response converted to the model type, and
     * onFailedResult the status info for a response that OkHttpClientManager reports as failed.
     */
    public interface OnFavoritesTracksResult {
        void onResult(boolean isSuccess, FavoritesTracks favoritesTracks);

        void onFailedResult(HttpStatuInfo info);
    }

    public interface OnFavoritesAlbumsResult {
        void onResult(boolean isSuccess, FavoritesAlbums favoritesAlbums);

        void onFailedResult(HttpStatuInfo info);
    }

    public interface OnFavoritesArtistResult {
        void onResult(boolean isSuccess, FavoritesArtists favoritesArtists);

        void onFailedResult(HttpStatuInfo info);
    }

    public interface OnFavoritesPlaylistsResult {
        void onResult(boolean isSuccess, FavoritesPlaylists favoritesPlaylists);

        void onFailedResult(HttpStatuInfo info);
    }

    public interface OnFavoritesLastUpdatedResult {
        void onResult(boolean isSuccess, FavoritesLastUpdated favoritesLastUpdated);

        void onFailedResult(HttpStatuInfo info);
    }

    /**
     * Adds one album to the user's favorites. The user id goes in the URL path and sessionId and
     * countryCode in its query, while the album id travels separately in params2, the parameter
     * map given to postAsyn. The listener gets setOnResult(false, exception text) on error,
     * onFailedResult on a failed response, and setOnResult(true, raw body) on success.
     */
    public void addAlbums(String albumId, OnResult onResult) {
        // The list has three entries; for user id 42 they are "users", "42", "favorites/albums".
        // The last entry already holds a slash and is passed as a single entry.
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/albums");
        Map<String, String> params = new HashMap<>();
        // Session id and country code are read from LoginManager at call time, so the next request
        // uses a newer login without this object being rebuilt.
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        String url = UrlManager.buildUrl(paths, params);

        Map<String, String> params2 = new HashMap<>();
        params2.put("albumId", albumId);

        // The callback is typed to String, so the success branch passes the response body on as
        // text, not as a model object.
        OkHttpClientManager.postAsyn(url, params2, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Works like addAlbums for artists: the path ends in "favorites/artists" and the id is sent
     * under the key artistId.
     */
    public void addArtist(String artistId, OnResult onResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/artists");
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        String url = UrlManager.buildUrl(paths, params);

        Map<String, String> params2 = new HashMap<>();
        params2.put("artistId", artistId);

        OkHttpClientManager.postAsyn(url, params2, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Works like addAlbums for playlists: the path ends in "favorites/playlists" and the
     * identifier is sent under the key uuid.
     */
    public void addPlaylists(String uuid, final OnResult onResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/playlists");
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        String url = UrlManager.buildUrl(paths, params);

        Map<String, String> params2 = new HashMap<>();
        params2.put("uuid", uuid);

        OkHttpClientManager.postAsyn(url, params2, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Works like addAlbums for tracks: the path ends in "favorites/tracks" and the id is sent
     * under the key trackId.
     */
    public void addTracks(String trackId, OnResult onResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/tracks");
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        String url = UrlManager.buildUrl(paths, params);

        Map<String, String> params2 = new HashMap<>();
        params2.put("trackId", trackId);

        OkHttpClientManager.postAsyn(url, params2, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Removes one album by putting its id as a fourth path entry; for user 42 and album 7 the
     * entries are "users", "42", "favorites/albums", "7". Unlike the add and read calls, only
     * sessionId goes into the query, with no countryCode, and no parameter map is sent.
     */
    public void deleteFavoritesAlbums(String id, OnResult onResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/albums");
        paths.add(id);
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        String url = UrlManager.buildUrl(paths, params);

        // The outcomes map as in the add methods: error text and the success body both go through
        // setOnResult, and failed responses go through onFailedResult.
        OkHttpClientManager.deleteAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Works like deleteFavoritesAlbums: the artist id becomes the last path entry after
     * "favorites/artists", and only sessionId is in the query.
     */
    public void deleteFavoritesArtist(String id, OnResult onResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/artists");
        paths.add(id);
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        String url = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.deleteAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Works like deleteFavoritesAlbums: the playlist id becomes the last path entry after
     * "favorites/playlists".
     */
    public void deleteFavoritesPlaylists(String id, OnResult onResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/playlists");
        paths.add(id);
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        String url = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.deleteAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Works like deleteFavoritesAlbums: the track id becomes the last path entry after
     * "favorites/tracks".
     */
    public void deleteFavoritesTracks(String id, OnResult onResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/tracks");
        paths.add(id);
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        String url = UrlManager.buildUrl(paths, params);
        OkHttpClientManager.deleteAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Fetches one page of favorite albums. order, orderDirection and filter are put into the query
     * as given, with no checking here. The caller moves through pages by raising offset. The
     * callback is typed to FavoritesAlbums, so OkHttpClientManager hands back the converted model
     * instead of text.
     */
    public void getFavoritesAlbums(String order, String orderDirection, String filter, int offset, final OnFavoritesAlbumsResult onFavoritesAlbumsResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/albums");
        Map<String, String> params = new HashMap<>();
        // A null argument is stored as a null map value, since HashMap accepts nulls; what happens
        // to it next depends on UrlManager.buildUrl.
        params.put("order", order);
        params.put("orderDirection", orderDirection);
        params.put("filter", filter);
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        // Concatenating with an empty string turns the int into decimal text: offset 50 becomes
        // "50", and a negative value such as -1 is sent as "-1".
        params.put("offset", offset + "");
        String url = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<FavoritesAlbums>() {
            @Override
            public void onError(Request request, Exception e) {
                // A transport error yields isSuccess false and a null model, so callers must check
                // the flag before using the second argument.
                onFavoritesAlbumsResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onFavoritesAlbumsResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(FavoritesAlbums favoritesAlbums) {
                onFavoritesAlbumsResult.onResult(true, favoritesAlbums);
            }
        });
    }

    /**
     * Sends the same query as getFavoritesAlbums, including the paging offset, to
     * "favorites/artists" and delivers a FavoritesArtists model.
     */
    public void getFavoritesArtistInfo(String order, String orderDirection, String filter, int offset, final OnFavoritesArtistResult onFavoritesArtistResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/artists");
        Map<String, String> params = new HashMap<>();
        params.put("order", order);
        params.put("orderDirection", orderDirection);
        params.put("filter", filter);
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        String url = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<FavoritesArtists>() {
            @Override
            public void onError(Request request, Exception e) {
                // As with albums, an error gives a null model with isSuccess false.
                onFavoritesArtistResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onFavoritesArtistResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(FavoritesArtists favoritesArtists) {
                onFavoritesArtistResult.onResult(true, favoritesArtists);
            }
        });
    }

    /**
     * Reads the favorites root, whose path entries are "users", the user id and "favorites". Only
     * sessionId and countryCode are sent, with no ordering, filter or offset, and the response
     * arrives as FavoritesLastUpdated.
     */
    public void getFavoritesLastUpdatedInfo(final OnFavoritesLastUpdatedResult onFavoritesLastUpdatedResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites");
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        String url = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<FavoritesLastUpdated>() {
            @Override
            public void onError(Request request, Exception e) {
                onFavoritesLastUpdatedResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onFavoritesLastUpdatedResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(FavoritesLastUpdated favoritesLastUpdated) {
                onFavoritesLastUpdatedResult.onResult(true, favoritesLastUpdated);
            }
        });
    }


    /**
     * Sends the same query as getFavoritesAlbums to "favorites/playlists" and delivers a
     * FavoritesPlaylists model.
     */
    public void getFavoritesPlaylists(String order, String orderDirection, String filter, int offset, final OnFavoritesPlaylistsResult onFavoritesPlaylistsResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/playlists");
        Map<String, String> params = new HashMap<>();
        params.put("order", order);
        params.put("orderDirection", orderDirection);
        params.put("filter", filter);
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        String url = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<FavoritesPlaylists>() {
            @Override
            public void onError(Request request, Exception e) {
                // An error gives isSuccess false with a null model, and a failed response goes to
                // onFailedResult instead.
                onFavoritesPlaylistsResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onFavoritesPlaylistsResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(FavoritesPlaylists favoritesPlaylists) {
                onFavoritesPlaylistsResult.onResult(true, favoritesPlaylists);
            }
        });
    }

    /**
     * Sends the same query as getFavoritesAlbums to "favorites/tracks" and delivers a
     * FavoritesTracks model through OnFavoritesTracksResult.
     */
    public void getFavoritesTracksInfo(String order, String orderDirection, String filter, int offset, final OnFavoritesTracksResult onFavoritesTracksResult) {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("favorites/tracks");
        Map<String, String> params = new HashMap<>();
        params.put("order", order);
        params.put("orderDirection", orderDirection);
        params.put("filter", filter);
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        String url = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<FavoritesTracks>() {
            @Override
            public void onError(Request request, Exception e) {
                // As in the other read methods, an error reaches the listener as isSuccess false
                // with a null model.
                onFavoritesTracksResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onFavoritesTracksResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(FavoritesTracks favoritesTracks) {
                // The converted FavoritesTracks model is handed to the listener with isSuccess
                // true.
                onFavoritesTracksResult.onResult(true, favoritesTracks);
            }
        });
    }
}
