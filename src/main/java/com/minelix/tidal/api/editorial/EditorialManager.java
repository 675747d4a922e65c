/*
 * Builds requests for genre data and hands each outcome to a caller-supplied listener. getAllList
 * fetches the genre list, taking its country from SessionManager and an Authorization header from
 * LoginManager. The per-genre methods build a genres/<genre>[/kind] path and a token, countryCode
 * and offset query, and send no headers. Every method wraps its listener in an
 * OkHttpClientManager.ResultCallback that maps an exception to onResult(false, null), a parsed
 * body to onResult(true, body) and a failed status to onFailedResult. One shared instance is
 * reached through either getInstance overload.
 */
package com.minelix.tidal.api.editorial;

import android.content.Context;

import com.minelix.tidal.api.editorial.model.Editorial;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.search.SearchManager;
import com.minelix.tidal.api.search.model.SearchAlbums;
import com.minelix.tidal.api.search.model.SearchArtists;
import com.minelix.tidal.api.search.model.SearchPlayLists;
import com.minelix.tidal.api.search.model.SearchTracks;
import com.minelix.tidal.api.sessions.SessionManager;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Keeps no per-request state; the only instance field, mContext, is read by getAllList alone.
 */
public class EditorialManager {
    public static final String TAG = "EditorialManager";

    /**
     * Listener for getAllList; resultList is null whenever success is false, so callers must check
     * the flag first, while onFailedResult carries the HttpStatuInfo of a failed response.
     */
    public interface OnEditorialsResult
    {
        void onResult(boolean success, List<Editorial> resultList);
        void onFailedResult(HttpStatuInfo info);
    }



    /**
     * Leaves mContext null, and getAllList later passes that value to SessionManager and
     * LoginManager.
     */
    public EditorialManager() {
    }
    /**
     * Shared by both getInstance overloads: whichever runs first creates the instance, and later
     * calls return it unchanged, so a Context passed after creation is not stored.
     */
    public static EditorialManager mInstance = null;

    /**
     * The outer null test skips locking once the instance exists; the inner test, under the class
     * lock, stops two threads that both saw null from each creating one.
     */
    public static EditorialManager getInstance() {
        if (mInstance == null) {
            synchronized (EditorialManager.class) {
                if (mInstance == null) {
                    mInstance = new EditorialManager();
                }
            }
        }
        return mInstance;
    }

    public EditorialManager(Context context) {
        this.mContext = context;
    }
    public Context mContext;
    /**
     * Same lazy creation as getInstance(), but the context is stored only when this call is the
     * one that creates the instance.
     */
    public static EditorialManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EditorialManager.class) {
                if (mInstance == null) {
                    mInstance = new EditorialManager(context);
                }
            }
        }
        return mInstance;
    }

    /*
    Fetches the list of genres for the session's country.
     */
    public void getAllList(final OnEditorialsResult onEditorialsResult) {
        // The country comes from SessionManager here, while the per-genre methods below take it
        // from their caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("countryCode", SessionManager.getInstance(mContext).getCountryCode());

        // buildUrlSting takes one path segment and a query map, unlike buildUrl, which the
        // per-genre methods call with a list of segments.
        String url = UrlManager.buildUrlSting("genres", params);
        String logMessage = "getAllList url " + url;
        Map<String, String> headers = new HashMap<String,String>();
        // The header value is the token type and the access token joined by one space, read from
        // LoginManager on every call rather than cached here.
        headers.put("Authorization", LoginManager.getInstance(mContext).getTokenType()
                + " " + LoginManager.getInstance(mContext).getAccessToken());

        // Maps the three outcomes one-to-one onto the listener; the Request and the exception are
        // dropped, so the listener learns only that the call failed.
        OkHttpClientManager.ResultCallback<List<Editorial>> callback = new OkHttpClientManager.ResultCallback<List<Editorial>>() {
            @Override
            public void onError(Request request, Exception e) {
                onEditorialsResult.onResult(false, null);
            }

            @Override
            public void onResponse(List<Editorial> response) {
                onEditorialsResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo response) {
                onEditorialsResult.onFailedResult(response);
            }
        };

        // The only request in this class that sends headers; its result reaches the caller solely
        // through the callback, never as a return value.
        OkHttpClientManager.getAsyn(url, headers, callback);

    }

    /**
     * Listener for getEditorialInfo, delivering a single Editorial despite the parameter name;
     * when an exception occurs it receives false and null.
     */
    public interface OnEditorialResult
    {
        void onResult(boolean success, Editorial resultList);
        void onFailedResult(HttpStatuInfo info);
    }

    /**
     * The path is genres then genre, as getAllList's; the countryCode argument goes into the query.
     */
    public void getEditorialInfo(String countryCode, String genre, int offset, final OnEditorialResult onEditorialResult) {
        // For genre "pop" the segments are genres, then pop; buildUrl receives them in insertion
        // order, so the order of the adds matters.
        List<String> paths = new ArrayList<String>();
        paths.add("genres");
        paths.add(genre);

        Map<String, String> params = new HashMap<>();
        // The token goes into the query from the static UrlManager.token, read at the moment the
        // request is built, instead of the Authorization header used by getAllList.
        params.put("token", UrlManager.token);
        params.put("countryCode", countryCode);
        // Concatenation turns the int into its decimal text, so offset 20 becomes "20"; a negative
        // offset passes through unchanged.
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(paths, params);
        OkHttpClientManager.ResultCallback<Editorial> callback = new OkHttpClientManager.ResultCallback<Editorial>() {
            @Override
            public void onError(Request request, Exception e) {
                onEditorialResult.onResult(false, null);
            }

            @Override
            public void onResponse(Editorial response) {
                onEditorialResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo response) {
                onEditorialResult.onFailedResult(response);
            }
        };
        // Uses the getAsyn overload without headers, so no Authorization header accompanies this
        // request.
        OkHttpClientManager.getAsyn(url, callback);

    }


    /**
     * Requests genres/<genre>/albums with the same query as getEditorialInfo and reuses
     * SearchManager's album listener, so genre results reach callers in the same type as search
     * results.
     */
    public void getNewAlbumList(String countryCode, String genre, int offset, final SearchManager.OnAlbumsResult onAlbumsResult) {
        List<String> paths = new ArrayList<String>();
        paths.add("genres");
        paths.add(genre);
        paths.add("albums");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", countryCode);
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(paths, params);
        // An exception yields false with a null SearchAlbums, so callers must test the flag before
        // reading the result.
        OkHttpClientManager.ResultCallback<SearchAlbums> callback = new OkHttpClientManager.ResultCallback<SearchAlbums>() {
            @Override
            public void onError(Request request, Exception e) {
                onAlbumsResult.onResult(false, null);
            }

            @Override
            public void onResponse(SearchAlbums response) {
                onAlbumsResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo response) {
                onAlbumsResult.onFailedResult(response);
            }
        };


        OkHttpClientManager.getAsyn(url, callback);
    }

    /**
     * Same request pattern with the artists segment; the body is typed as SearchArtists and
     * reported through SearchManager's artist listener.
     */
    public void getNewArtistList(String countryCode, String genre, int offset, final SearchManager.OnArtistsResult onArtistsResult) {
        List<String> paths = new ArrayList<String>();
        paths.add("genres");
        paths.add(genre);
        paths.add("artists");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", countryCode);
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(paths, params);
        OkHttpClientManager.ResultCallback<SearchArtists> callback = new OkHttpClientManager.ResultCallback<SearchArtists>() {
            @Override
            public void onError(Request request, Exception e) {
                onArtistsResult.onResult(false, null);
            }

            @Override
            public void onResponse(SearchArtists response) {
                onArtistsResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo response) {
                onArtistsResult.onFailedResult(response);
            }


        };

        OkHttpClientManager.getAsyn(url, callback);
    }

    /**
     * Same request pattern with the playlists segment; the body is typed as SearchPlayLists.
     */
    public void getNewPlayLists(String countryCode, String genre, int offset, final SearchManager.OnPlayListsResult onPlayListsResult) {
        List<String> paths = new ArrayList<String>();
        paths.add("genres");
        paths.add(genre);
        paths.add("playlists");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", countryCode);
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(paths, params);
        OkHttpClientManager.ResultCallback<SearchPlayLists> callback = new OkHttpClientManager.ResultCallback<SearchPlayLists>() {
            @Override
            public void onError(Request request, Exception e) {
                onPlayListsResult.onResult(false, null);
            }

            @Override
            public void onResponse(SearchPlayLists response) {
                onPlayListsResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo response) {
                onPlayListsResult.onFailedResult(response);
            }

        };

        OkHttpClientManager.getAsyn(url, callback);
    }

    /**
     * For genre "jazz" and offset 50 the path is genres/jazz/tracks, and the query carries
     * offset=50 with the token and country.
     */
    public void getNewTrackList(String countryCode, String genre, int offset, final SearchManager.OnTracksResult onTrackResult) {
        List<String> paths = new ArrayList<String>();
        paths.add("genres");
        paths.add(genre);
        paths.add("tracks");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", countryCode);
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(paths, params);
        OkHttpClientManager.ResultCallback<SearchTracks> callback = new OkHttpClientManager.ResultCallback<SearchTracks>() {
            @Override
            public void onError(Request request, Exception e) {
                onTrackResult.onResult(false, null);
            }

            @Override
            public void onResponse(SearchTracks response) {
                onTrackResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo response) {
                onTrackResult.onFailedResult(response);
            }

        };

        OkHttpClientManager.getAsyn(url, callback);
    }

    /**
     * Requests the videos segment but declares SearchTracks as the response type and reports
     * through OnTracksResult, so the body is read with the track model.
     */
    public void getNewVideoList(String countryCode, String genre, int offset, final SearchManager.OnTracksResult onTrackResult) {
        List<String> paths = new ArrayList<String>();
        paths.add("genres");
        paths.add(genre);
        paths.add("videos");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", countryCode);
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(paths, params);
        // Same three-way mapping as the track list: an exception gives false and null, a parsed
        // body gives true and the SearchTracks.
        OkHttpClientManager.ResultCallback<SearchTracks> callback = new OkHttpClientManager.ResultCallback<SearchTracks>() {
            @Override
            public void onError(Request request, Exception e) {
                onTrackResult.onResult(false, null);
            }

            @Override
            public void onResponse(SearchTracks response) {
                onTrackResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo response) {
                onTrackResult.onFailedResult(response);
            }

        };

        OkHttpClientManager.getAsyn(url, callback);
    }

}
