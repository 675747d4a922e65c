package com.minelix.tidal.api.artist;

import android.content.Context;

import com.minelix.tidal.api.artist.model.Artist;
import com.minelix.tidal.api.artist.model.TopArtists;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.search.model.SearchAlbums;
import com.minelix.tidal.api.search.model.SearchPlayLists;
import com.minelix.tidal.api.search.model.SearchTracks;
import com.minelix.tidal.api.search.model.SearchVideos;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Ariest 相关信息管理
 */
public class ArtistManager {
    /**
     * Passed to LoginManager.getInstance on every request to get the country code, user id and
     * session id.
     */
    public Context mContext;

    /**
     * Shared instance, set once by whichever getInstance overload runs first.
     */
    public static volatile ArtistManager mInstance;

    public static final String TAG = "ArtistManager";


    /**
     * 必须首先使用此方法，使用单例模式
     *
     * @param context
     * @return instance{@link ArtistManager}
     */
    public static ArtistManager getInstance(Context context) {
        // Double-checked locking, so that concurrent first calls build only one instance. Only the
        // first caller's context is kept. Later calls return the existing instance and ignore
        // their argument.
        if (mInstance == null) {
            synchronized (ArtistManager.class) {
                if (mInstance == null) {
                    mInstance = new ArtistManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * If this overload runs first, the instance has no context. mContext stays null, and every
     * request then passes null to LoginManager.getInstance.
     */
    public static ArtistManager getInstance() {
        if (mInstance == null) {
            synchronized (ArtistManager.class) {
                if (mInstance == null) {
                    mInstance = new ArtistManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * These constructors are public, so instances can exist apart from the shared one, each with
     * its own mContext.
     */
    public ArtistManager(Context context) {
        mContext = context;
    }

    public ArtistManager() {
    }

    /**
     * 获取艺术家信息
     *
     * @param artistId is artist id
     * @param offset   offset start num
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getArtistInfo(String artistId, int offset, final OnArtistResult callback) {
        // Path segments go to UrlManager.buildUrl in this order: "artists", then the id.
        List<String> urls = new ArrayList<>();
        urls.add("artists");
        urls.add(artistId);

        Map<String, String> params = new HashMap<>();
        // Every request sends the token and the country code. The country code is read from
        // LoginManager at call time, so a change there applies to the next request.
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        // The int goes out as a decimal string; an offset of 50 becomes "50".
        params.put("offset", offset + "");

        String url = UrlManager.buildUrl(urls, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<com.minelix.tidal.api.artist.model.Artist>() {
            // An exception is reduced to onResult(false, null). The exception itself is dropped,
            // so callers must expect a null response when successful is false.
            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            // An error status from the server goes to onFailedResult instead, with the status
            // details; onResult is not called on this path.
            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            // On success, the parsed Artist is passed through unchanged with successful set to
            // true.
            @Override
            public void onResponse(com.minelix.tidal.api.artist.model.Artist response) {
                callback.onResult(true, response);
            }
        });

    }


    /**
     * Callback invoked with the result of an artist info request.
     */

    public interface OnArtistResult {
        /**
         * Called when a response is received.
         *
         * @param successful true if app server request is successful
         * @param response   成功之后的返回值
         */
        void onResult(boolean successful, com.minelix.tidal.api.artist.model.Artist response);


        /**
         * 服务器反馈错误信息
         *
         * @param statuInfo error
         */
        void onFailedResult(HttpStatuInfo statuInfo);
    }

    /**
     * 获取热门艺术家的歌曲
     *
     * @param artistId is item's id
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getArtistTopTracksInfo(String artistId, int offset, final OnArtistTopTracksResult callback) {
        // The path is artists/{artistId}/toptracks.
        List<String> urls = new ArrayList<>();
        urls.add("artists");
        urls.add(artistId);
        urls.add("toptracks");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");


        String url = UrlManager.buildUrl(urls, params);

        // The response is parsed as SearchTracks, the same type getArtistRadioInfo uses. Errors
        // are split between onResult(false, null) and onFailedResult, as in getArtistInfo.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SearchTracks>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(SearchTracks response) {
                callback.onResult(true, response);
            }
        });

    }


    /**
     * Callback invoked with the result of an artist top tracks search.
     */

    public interface OnArtistTopTracksResult {
        /**
         * Called when a response is received.
         *
         * @param successful true if app server request is successful
         * @param response   成功之后的返回值
         */
        void onResult(boolean successful, SearchTracks response);


        /**
         * 服务器反馈错误信息
         *
         * @param statuInfo error
         */
        void onFailedResult(HttpStatuInfo statuInfo);
    }

    /**
     * 获取艺术家包含的专辑列表
     * /artists/{artistID}/albums
     *
     * @param artistId is artist id
     * @param offset   is offset start num
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getArtistAlbumsInfo(String artistId, int offset, final OnArtistAlbumsResult callback) {
        // The path is artists/{artistId}/albums.
        List<String> urls = new ArrayList<>();
        urls.add("artists");
        urls.add(artistId);
        urls.add("albums");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");

        String url = UrlManager.buildUrl(urls, params);

        // The response is parsed as SearchAlbums, with the same error split as the other requests.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SearchAlbums>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(SearchAlbums response) {
                callback.onResult(true, response);
            }
        });

    }

    /**
     * Callback invoked with the result of an artist albums search
     * Artists/{artistId}/albums   GET [返回艺术家的专辑]
     */

    public interface OnArtistAlbumsResult {
        /**
         * Called when a response is received.
         *
         * @param successful true if app server request is successful
         * @param response   成功之后的返回值
         */
        void onResult(boolean successful, SearchAlbums response);


        /**
         * 服务器反馈错误信息
         *
         * @param statuInfo error
         */
        void onFailedResult(HttpStatuInfo statuInfo);
    }

    /**
     * 获取艺术家参与的歌单
     *
     * @param artistId is artist id
     * @param offset   is offset
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getArtistPlayListsInfo(String artistId, int offset, final OnArtistPlayListsResult callback) {
        // The path is artists/{artistId}/playlistsincluding.
        List<String> urls = new ArrayList<>();
        urls.add("artists");
        urls.add(artistId);
        urls.add("playlistsincluding");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");

        String url = UrlManager.buildUrl(urls, params);

        // The response is parsed as SearchPlayLists. getArtistCreatePlayListsInfo uses the same
        // type and callback.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SearchPlayLists>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(SearchPlayLists response) {
                callback.onResult(true, response);
            }
        });

    }

    /**
     * Callback invoked with the result of an artist PlayLists search
     * Artists/{artistId}/playlistsincluding   GET [返回艺术家参与的歌单]
     */

    public interface OnArtistPlayListsResult {
        /**
         * Called when a response is received.
         *
         * @param successful true if app server request is successful
         * @param response   成功之后的返回值
         */
        void onResult(boolean successful, SearchPlayLists response);


        /**
         * 服务器反馈错误信息
         *
         * @param statuInfo error
         */
        void onFailedResult(HttpStatuInfo statuInfo);
    }

    /**
     * 获取艺术家创建的歌单
     * Artists/{artistId}/playlistscreatedby   GET
     *
     * @param artistId is artist id
     * @param offset   is offset
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getArtistCreatePlayListsInfo(String artistId, int offset, final OnArtistPlayListsResult callback) {
        // This shares OnArtistPlayListsResult with getArtistPlayListsInfo; only the last path
        // segment differs. A single callback cannot tell the two requests apart, so use separate
        // listener instances if both run at once.
        List<String> urls = new ArrayList<>();
        urls.add("artists");
        urls.add(artistId);
        urls.add("playlistscreatedby");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");

        String url = UrlManager.buildUrl(urls, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SearchPlayLists>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(SearchPlayLists response) {
                callback.onResult(true, response);
            }
        });

    }

    /**
     * 获取艺术家的radio
     * Artists/{artistId}/radio   GET
     *
     * @param artistId is artist id
     * @param offset   is offset
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getArtistRadioInfo(String artistId, int offset, final OnArtistTopTracksResult callback) {
        // This reuses OnArtistTopTracksResult because the radio response is also parsed as
        // SearchTracks.
        List<String> urls = new ArrayList<>();
        urls.add("artists");
        urls.add(artistId);
        urls.add("radio");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");

        String url = UrlManager.buildUrl(urls, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SearchTracks>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(SearchTracks response) {
                callback.onResult(true, response);
            }
        });

    }

    /**
     * 获取艺术家的Videos
     *
     * @param artistId is artist id
     * @param offset   is offset
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getArtistVideosInfo(String artistId, int offset, final OnArtistVideosResult callback) {
        // The path is artists/{artistId}/videos. The response is parsed as SearchVideos.
        List<String> urls = new ArrayList<>();
        urls.add("artists");
        urls.add(artistId);
        urls.add("videos");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");

        String url = UrlManager.buildUrl(urls, params);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SearchVideos>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(SearchVideos response) {
                callback.onResult(true, response);
            }
        });

    }

    /**
     * Callback invoked with the result of an artist videos search
     * /artists/{artistId}/videos   GET
     */

    public interface OnArtistVideosResult {
        /**
         * Called when a response is received.
         *
         * @param successful true if app server request is successful
         * @param response   成功之后的返回值
         */
        void onResult(boolean successful, SearchVideos response);


        /**
         * 服务器反馈错误信息
         *
         * @param statuInfo error
         */
        void onFailedResult(HttpStatuInfo statuInfo);
    }


    /**
     * 获取用户最热艺术家列表，需要登录
     * /users/{userId}/streaming/top/artists?token=&sessionId=&countryCode=&offset=
     *
     * @param offset   is offset
     * @param callback Callback to invoke when the response has been parsed.
     */
    public void getUserTopArtist(int offset, final OnUserTopArtistResult callback) {
        // The user id comes from LoginManager at call time and becomes a path segment, so this
        // request depends on a logged-in user.
        List<String> urls = new ArrayList<>();
        urls.add("users");
        urls.add(LoginManager.getInstance(mContext).getUserId());
        // Added as one segment that already contains a slash, giving
        // users/{userId}/streaming/top/artists.
        urls.add("streaming/top");
        urls.add("artists");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        // Only this request sends sessionId, which ties it to the current login session.
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("offset", offset + "");

        String url = UrlManager.buildUrl(urls, params);

        // The response is parsed as TopArtists, unlike the other requests, which use Artist or the
        // Search* types. Errors follow the same split as getArtistInfo.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<com.minelix.tidal.api.artist.model.TopArtists>() {

            @Override
            public void onError(Request request, Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                callback.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(com.minelix.tidal.api.artist.model.TopArtists response) {
                callback.onResult(true, response);
            }
        });

    }

    /**
     * Callback invoked with the result of an get user top artist search
     * /users/{userId}/streaming/top/artists?token=&sessionId=&countryCode=&offset=
     */

    public interface OnUserTopArtistResult {
        /**
         * Called when a response is received.
         *
         * @param successful true if app server request is successful
         * @param response   成功之后的返回值
         */
        void onResult(boolean successful, TopArtists response);


        /**
         * 服务器反馈错误信息
         *
         * @param statuInfo error
         */
        void onFailedResult(HttpStatuInfo statuInfo);
    }


}
