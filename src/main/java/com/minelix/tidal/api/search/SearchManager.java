/*
 * Runs catalog searches over HTTP. Each method builds a URL from one path segment and a map of
 * query parameters via UrlManager.buildUrl, fires it through OkHttpClientManager.getAsyn and hands
 * the parsed model to a caller callback. Either getInstance overload lazily creates one shared
 * instance, and the Context from the first call is the one kept. Every search reads the static
 * UrlManager.token when it is called, so a token changed later affects only later requests. Each
 * callback interface separates three outcomes: a transport error, a failed HTTP response and a
 * parsed success.
 */
package com.minelix.tidal.api.search;

import android.content.Context;

import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.search.model.SearchAlbums;
import com.minelix.tidal.api.search.model.SearchArtists;
import com.minelix.tidal.api.search.model.SearchAutocomplete;
import com.minelix.tidal.api.search.model.SearchPlayLists;
import com.minelix.tidal.api.search.model.SearchTracks;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class SearchManager {
    /**
     * Volatile, so that the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    public static volatile SearchManager mInstance;
    /**
     * Read only by Autocomplete, for the country lookup through LoginManager. It is null when the
     * instance came from the no-argument constructor or from getInstance().
     */
    public Context mContext;
    public static final String TAG = "SearchManager";
    public SearchManager(Context mContext) {
        this.mContext = mContext;
    }
    public SearchManager() {

    }
    /**
     * The first getInstance call of either overload decides the instance. Later calls return it
     * and ignore the Context passed, so a first call without a context leaves mContext null unless
     * it is assigned directly.
     */
    public static SearchManager getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (SearchManager.class) {
                if (mInstance == null) {
                    mInstance = new SearchManager(mContext);
                }
            }
        }
        return mInstance;
    }
    public static SearchManager getInstance() {
        if (mInstance == null) {
            synchronized (SearchManager.class) {
                if (mInstance == null) {
                    mInstance = new SearchManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * onResult with bOK false and a null model means a transport error, onFailedResult carries a
     * failed HTTP response, and onResult with bOK true carries the parsed suggestions.
     */
    public interface OnAutocompleteResult {
        void onResult(boolean bOK, SearchAutocomplete autocomplete);
        void onFailedResult(HttpStatuInfo info);
    }
    /**
     * Queries search/autocomplete across tracks, albums, artists and playlists in one request. For
     * query "blue" at offset 0, the parameters are query=blue, types=TRACK,ALBUM,ARTIST,PLAYLIST,
     * group=false and offset=0, plus the token and the logged-in country code. The order of the
     * parameters in the URL depends on HashMap iteration and UrlManager.buildUrl.
     */
    public void Autocomplete(String queryStr, int offset, final OnAutocompleteResult onAutocompleteResult) {
        List<String> urlParams = new ArrayList<>();
        urlParams.add("search/autocomplete");

        Map<String, String> params = new HashMap<>();
        params.put("query", queryStr);
        params.put("token", UrlManager.token);
        // Unlike the four type searches, the country here comes from LoginManager, looked up with
        // this manager's stored Context.
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("types", "TRACK,ALBUM,ARTIST,PLAYLIST");
        params.put("group", "false");
        // The offset is sent as decimal text, so 40 becomes "40". It is not range-checked, so a
        // negative value is sent as it is.
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(urlParams, params);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<SearchAutocomplete>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // The exception is dropped, and the caller sees only bOK false with a null
                        // model.
                        onAutocompleteResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo info) {
                        // A failed HTTP response passes its status info straight to the caller,
                        // with no call to onResult.
                        onAutocompleteResult.onFailedResult(info);
                    }

                    @Override
                    public void onResponse(SearchAutocomplete autocomplete) {
                        onAutocompleteResult.onResult(true, autocomplete);
                    }
                });
    }
    /**
     * Same three-way split as OnAutocompleteResult, carrying SearchTracks on success.
     */
    public interface OnTracksResult {
        void onResult(boolean bOK, SearchTracks tracks);
        void onFailedResult(HttpStatuInfo info);
    }
    /**
     * Searches tracks only. It uses the same query, token and offset parameters as the other type
     * searches, with no types or group entries.
     */
    public void searchTracks(String strQuery, int offset, final OnTracksResult onTracksResult) {

        List<String> urlParams = new ArrayList<>();
        urlParams.add("search/tracks");

        Map<String, String> params = new HashMap<>();
        params.put("query", strQuery);
        params.put("token", UrlManager.token);
        // The country is fixed to "US" here, so mContext and LoginManager play no part in this
        // request.
        params.put("countryCode", "US");
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(urlParams, params);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<SearchTracks>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A transport error reaches the caller as bOK false with a null
                        // SearchTracks, and the exception is not passed on.
                        onTracksResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo info) {
                        onTracksResult.onFailedResult(info);
                    }

                    @Override
                    public void onResponse(SearchTracks tracks) {
                        onTracksResult.onResult(true, tracks);
                    }
                });
    }

    /**
     * Same three-way split as the other callbacks, carrying SearchAlbums on success.
     */
    public interface OnAlbumsResult {
        void onResult(boolean bOK, SearchAlbums albums);
        void onFailedResult(HttpStatuInfo info);
    }
    /**
     * Album search, following the same flow as searchTracks with the search/albums path and a
     * SearchAlbums result.
     */
    public void searchAlbums(String strQuery, int offset, final OnAlbumsResult onAlbumsResult) {
        List<String> urlParams = new ArrayList<>();
        urlParams.add("search/albums");

        Map<String, String> params = new HashMap<>();
        params.put("query", strQuery);
        params.put("token", UrlManager.token);
        params.put("countryCode", "US");
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(urlParams, params);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<SearchAlbums>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onAlbumsResult.onResult(false, null);
                    }
                    @Override
                    public void onResponseFailed(HttpStatuInfo info) {
                        onAlbumsResult.onFailedResult(info);
                    }

                    @Override
                    public void onResponse(SearchAlbums albums) {
                        onAlbumsResult.onResult(true, albums);
                    }
                });
    }

    /**
     * Same three-way split as the other callbacks, carrying SearchArtists on success.
     */
    public interface OnArtistsResult {
        void onResult(boolean bOK, SearchArtists artists);
        void onFailedResult(HttpStatuInfo info);
    }
    /**
     * Artist search, following the same flow as searchTracks with the search/artists path and a
     * SearchArtists result.
     */
    public void searchArtists(String strQuery, int offset, final OnArtistsResult onArtistsResult) {
        List<String> urlParams = new ArrayList<>();
        urlParams.add("search/artists");

        Map<String, String> params = new HashMap<>();
        params.put("query", strQuery);
        params.put("token", UrlManager.token);
        params.put("countryCode", "US");
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(urlParams, params);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<SearchArtists>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onArtistsResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo info) {
                        onArtistsResult.onFailedResult(info);
                    }

                    @Override
                    public void onResponse(SearchArtists artists) {
                        onArtistsResult.onResult(true, artists);
                    }
                });
    }

    /**
     * Same three-way split as the other callbacks, carrying SearchPlayLists on success.
     */
    public interface OnPlayListsResult {
        void onResult(boolean bOK, SearchPlayLists playlists);
        void onFailedResult(HttpStatuInfo info);
    }
    /**
     * Playlist search, following the same flow as searchTracks with the search/playlists path and
     * a SearchPlayLists result. The country here is also fixed to "US".
     */
    public void searchPlayLists(String strQuery, int offset, final OnPlayListsResult onPlayListsResult) {
        List<String> urlParams = new ArrayList<>();
        urlParams.add("search/playlists");

        Map<String, String> params = new HashMap<>();
        params.put("query", strQuery);
        params.put("token", UrlManager.token);
        params.put("countryCode", "US");
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(urlParams, params);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<SearchPlayLists>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onPlayListsResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo info) {
                        onPlayListsResult.onFailedResult(info);
                    }

                    @Override
                    public void onResponse(SearchPlayLists playlists) {
                        onPlayListsResult.onResult(true, playlists);
                    }
                });
    }
}
