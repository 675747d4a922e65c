/*
 * Fetches album data from the service: one album's details, that album's tracks, and the user's
 * top streamed albums, with each page chosen by an offset. Every call builds a path list and a
 * query map, turns them into a URL with UrlManager.buildUrl, and sends an asynchronous GET through
 * OkHttpClientManager. The call returns before the reply comes. Country code, user id and session
 * id are read from the LoginManager obtained with mContext, so LoginManager must already hold
 * them. Replies come back through a per-call interface: onResult(true, data) on success,
 * onResult(false, null) on a transport error, and onFailedResult with the server's status info on
 * a failed response.
 */
package com.minelix.tidal.api.album;

import android.content.Context;

import com.minelix.tidal.api.album.model.Album;
import com.minelix.tidal.api.album.model.TopAlbums;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.search.model.SearchTracks;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class AlbumManager {
    public static final String TAG = "AlbumManager";

    /**
     * Shared instance; volatile so that the double-checked locks in both getInstance overloads
     * publish it fully to other threads.
     */
    public static volatile AlbumManager mInstance;

    /**
     * Passed to LoginManager.getInstance on every request; it is null when the instance came from
     * the no-argument getInstance.
     */
    public Context mContext;

    /**
     * Leaves mContext null; the no-argument getInstance uses this constructor.
     */
    public AlbumManager() {
    }

    public AlbumManager(Context context) {
        mContext = context;
    }


    /**
     * Double-checked locking: the outer check avoids the lock after creation, and the inner one
     * stops two racing threads from both creating an instance.
     */
    public static AlbumManager getInstance() {
        if (mInstance == null) {
            synchronized (AlbumManager.class) {
                if (mInstance == null)
                    mInstance = new AlbumManager();
            }
        }
        return mInstance;
    }

    /**
     * Whichever overload runs first fixes mContext for as long as mInstance holds that instance. A
     * later call with a context returns the existing instance and does not store the new context.
     */
    public static AlbumManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AlbumManager.class) {
                if (mInstance == null)
                    mInstance = new AlbumManager(context);
            }
        }
        return mInstance;
    }

    /**
     * Requests the album at path parts albums and albumId, with token, countryCode and offset in
     * the query. For albumId "42" and offset 0, the path list is [albums, 42] before buildUrl
     * joins it with the params.
     */
    public void getAlbumInfo(String albumId, int offset, final OnAlbumResult onAlbumResult) {
        List<String> pathLs = new ArrayList<>();
        pathLs.add("albums");
        pathLs.add(albumId);
        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        // LoginManager is looked up with mContext on each call, so the country code is whatever it
        // holds at request time.
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        // offset + "" turns the int into its decimal string, for example 20 into "20", because the
        // params map only takes strings.
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(pathLs, params), new OkHttpClientManager.ResultCallback<Album>() {

            @Override
            public void onError(Request request, Exception e) {
                // A transport error gives neither an album nor status info, so callers must handle
                // a null album whenever isSuccess is false.
                onAlbumResult.onResult(false, null);
            }

            @Override
            public void onResponse(Album response) {
                onAlbumResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                // A failed server response goes to onFailedResult instead of onResult, carrying
                // the status info.
                onAlbumResult.onFailedResult(statuInfo);
            }
        });

    }

    /**
     * Same pattern as getAlbumInfo with a third path part, tracks, so the reply is read as a
     * SearchTracks page rather than an Album.
     */
    public void getAlbumTrackInfo(String albumId, int offset, final OnAlbumTracksResult
            onAlbumTracksResult) {
        List<String> pathLs = new ArrayList<>();
        pathLs.add("albums");
        pathLs.add(albumId);
        pathLs.add("tracks");
        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(pathLs, params), new OkHttpClientManager.ResultCallback<SearchTracks>() {
            @Override
            public void onError(Request request, Exception e) {
                // As with album info, a transport error delivers null tracks alongside the false
                // flag.
                onAlbumTracksResult.onResult(false, null);
            }

            @Override
            public void onResponse(SearchTracks response) {
                onAlbumTracksResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onAlbumTracksResult.onFailedResult(statuInfo);
            }
        });

    }

    /**
     * The path list is users, the current user id, "streaming/top" as one element, and albums.
     * Unlike the album calls, this one also sends sessionId, so it needs LoginManager to hold a
     * user id, a session and a country code.
     */
    public void getUserTopAlbums(int offset, final OnUserTopAlbumsResult onUserTopAlbumsResult) {
        List<String> pathLs = new ArrayList<>();
        pathLs.add("users");
        pathLs.add(LoginManager.getInstance(mContext).getUserId());
        pathLs.add("streaming/top");
        pathLs.add("albums");
        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(pathLs, params), new OkHttpClientManager.ResultCallback<TopAlbums>() {

            @Override
            public void onError(Request request, Exception e) {
                // Transport errors yield a null TopAlbums, so check isSuccess before reading it.
                onUserTopAlbumsResult.onResult(false, null);
            }

            @Override
            public void onResponse(TopAlbums response) {
                onUserTopAlbumsResult.onResult(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onUserTopAlbumsResult.onFailedResult(statuInfo);
            }
        });

    }


    /**
     * Callback for getAlbumInfo: album is non-null only on the success path, and server failures
     * arrive through onFailedResult instead.
     */
    public interface OnAlbumResult {
        void onResult(boolean isSuccess, Album album);
        void onFailedResult(HttpStatuInfo statuInfo);
    }

    /**
     * Callback for getAlbumTrackInfo, delivering the album's tracks as a SearchTracks page or null
     * on a transport error.
     */
    public interface OnAlbumTracksResult {
        void onResult(boolean isSuccess, SearchTracks searchTracks);
        void onFailedResult(HttpStatuInfo statuInfo);
    }

    /**
     * Callback for getUserTopAlbums, delivering a TopAlbums page or null on a transport error.
     */
    public interface OnUserTopAlbumsResult {
        void onResult(boolean isSuccess, TopAlbums albums);
        void onFailedResult(HttpStatuInfo statuInfo);
    }

}
