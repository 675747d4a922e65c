/*
 * Wraps the track-related remote API calls behind a process-wide singleton. Each request method
 * builds a list of path segments and a query map, taking the session id, country code or user id
 * from the LoginManager for the stored context. It turns them into a URL with UrlManager.buildUrl
 * and sends it with OkHttpClientManager.getAsyn. Each callback adapter maps the client's three
 * outcomes onto the caller's listener: an exception gives onResult(false, null), a failed response
 * gives onFailedResult with its status info, and a decoded body gives onResult(true, body).
 * getTrackUrl only builds the URL and sends nothing.
 */
package com.minelix.tidal.api.track_play;

import android.content.Context;

import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.OnResult;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.search.SearchManager;
import com.minelix.tidal.api.search.model.SearchTracks;
import com.minelix.tidal.api.tools.UrlManager;
import com.minelix.tidal.api.track_play.model.Contributors;
import com.minelix.tidal.api.track_play.model.TopTracks;
import com.minelix.tidal.api.track_play.model.Track;
import com.minelix.tidal.api.track_play.model.TrackStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class TrackManager {
    public static final String TAG = "TrackManager";
    /**
     * Context used for every LoginManager lookup; it stays null when the instance was made by the
     * no-argument getInstance.
     */
    public Context mContext;
    public static volatile TrackManager mInstance;

    public TrackManager() {
    }

    /**
     * Double-checked locking on the volatile mInstance: only the first caller of either
     * getInstance overload builds the instance, and every later call returns it unchanged. A
     * context passed afterwards is therefore ignored, so call getInstance(Context) first if
     * requests need a context.
     */
    public static TrackManager getInstance() {
        if (mInstance == null) {
            synchronized (TrackManager.class) {
                if (mInstance == null) {
                    mInstance = new TrackManager();
                }
            }
        }
        return mInstance;
    }

    public TrackManager(Context context) {
        mContext = context;
    }

    /**
     * Same lazy creation as getInstance(); the context is stored only if this call is the one that
     * creates the instance.
     */
    public static TrackManager getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (TrackManager.class) {
                if (mInstance == null) {
                    mInstance = new TrackManager(mContext);
                }
            }
        }
        return mInstance;
    }

    /**
     * Requests tracks/{id}/contributors with the session id, country code and offset; offset is
     * sent as its decimal text, so 20 becomes "20". The body is decoded as Contributors.
     */
    public void getTrackContributors(String id, int offset, final OnContributorResult onContributorResult) {
        List<String> list = new ArrayList<String>();
        list.add("tracks");
        list.add(id);
        list.add("contributors");
        Map<String, String> params = new HashMap<String, String>();
        // LoginManager is asked again on every call, so the current session id and country code
        // are read at request time rather than cached here.
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(list, params), new OkHttpClientManager.ResultCallback<Contributors>() {
            @Override
            public void onError(Request response, Exception e) {
                // The exception is dropped; the listener only learns that the request failed.
                onContributorResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onContributorResult.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(Contributors contributors) {
                onContributorResult.onResult(true, contributors);
            }
        });
    }

    public void getTrackInfo(String id, int offset, final OnTrackResult onTrackResult) {
        List<String> list = new ArrayList<String>();
        list.add("tracks");
        list.add(id);
        Map<String, String> params = new HashMap<String, String>();
        // Track details send the shared UrlManager.token instead of a session id.
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(list, params), new OkHttpClientManager.ResultCallback<Track>() {
            @Override
            public void onError(Request response, Exception e) {
                onTrackResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onTrackResult.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(Track track) {
                onTrackResult.onResult(true, track);
            }
        });
    }

    /**
     * Requests tracks/{id}/streamurl, passing soundQuality through unchecked; the body is decoded
     * as TrackStream.
     */
    public void getTrackStreamUrl(String id, String soundQuality, int offset, final OnTrackStreamUrlResult onTrackStreamUrlResult) {
        List<String> list = new ArrayList<String>();
        list.add("tracks");
        list.add(id);
        list.add("streamurl");
        Map<String, String> params = new HashMap<String, String>();
        params.put("soundQuality", soundQuality);
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(list, params), new OkHttpClientManager.ResultCallback<TrackStream>() {
            @Override
            public void onError(Request response, Exception e) {
                onTrackStreamUrlResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onTrackStreamUrlResult.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(TrackStream trackStream) {
                onTrackStreamUrlResult.onResult(true, trackStream);
            }
        });
    }

    /**
     * Same request as getTrackStreamUrl except for the offlineurl segment, and it reports through
     * the same listener type.
     */
    public void getTrackOfflineUrl(String id, String soundQuality, int offset, final OnTrackStreamUrlResult onTrackStreamUrlResult) {
        List<String> list = new ArrayList<String>();
        list.add("tracks");
        list.add(id);
        list.add("offlineurl");
        Map<String, String> params = new HashMap<String, String>();
        params.put("soundQuality", soundQuality);
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(list, params), new OkHttpClientManager.ResultCallback<TrackStream>() {
            @Override
            public void onError(Request response, Exception e) {
                onTrackStreamUrlResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onTrackStreamUrlResult.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(TrackStream trackStream) {
                onTrackStreamUrlResult.onResult(true, trackStream);
            }
        });
    }

    // Builds the stream URL with getTrackStreamUrl's query parameters and hands it back directly
    public void getTrackUrl(String id, String soundQuality, int offset, final OnResult onResult) {
        List<String> list = new ArrayList<String>();
        list.add("tracks");
        list.add(id);
        list.add("streamurl");
        Map<String, String> params = new HashMap<String, String>();
        params.put("soundQuality", soundQuality);
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        String res = UrlManager.buildUrl(list, params);
        // The callback runs on the caller's thread before this method returns. No request is made.
        onResult.setOnResult(true, res);
    }

    /**
     * The path is users/{userId}/streaming/top/tracks, with the user id taken from LoginManager;
     * "streaming/top" is added as a single list element that contains a slash. Both the shared
     * token and the session id are sent.
     */
    public void getUserTopTracks(int offset, final OnUserTopTracksResult onUserTopTracksResult) {
        List<String> list = new ArrayList<String>();
        list.add("users");
        list.add(LoginManager.getInstance(mContext).getUserId());
        list.add("streaming/top");
        list.add("tracks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(list, params), new OkHttpClientManager.ResultCallback<TopTracks>() {
            @Override
            public void onError(Request response, Exception e) {
                onUserTopTracksResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onUserTopTracksResult.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(TopTracks topTracks) {
                onUserTopTracksResult.onResult(true, topTracks);
            }
        });
    }

    /**
     * Requests tracks/{id}/radio and decodes the body as SearchTracks, so results go to
     * SearchManager's listener type rather than one declared here.
     */
    public void getTrackRadio(String id, int offset, final SearchManager.OnTracksResult onTracksResult) {
        List<String> list = new ArrayList<String>();
        list.add("tracks");
        list.add(id);
        list.add("radio");
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        params.put("offset", offset + "");
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(list, params), new OkHttpClientManager.ResultCallback<SearchTracks>() {
            @Override
            public void onError(Request response, Exception e) {
                onTracksResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onTracksResult.onFailedResult(statuInfo);
            }

            @Override
            public void onResponse(SearchTracks response) {
                onTracksResult.onResult(true, response);
            }
        });
    }

    /**
     * In every adapter above, the body argument is null on the false path, so implementers must
     * check isSucc before using it.
     */
    public interface OnUserTopTracksResult {
        void onResult(boolean isSucc, TopTracks topTracks);

        void onFailedResult(HttpStatuInfo statuInfo);
    }

    public interface OnTrackResult {
        void onResult(boolean isSucc, Track track);

        void onFailedResult(HttpStatuInfo statuInfo);
    }

    public interface OnContributorResult {
        void onResult(boolean isSucc, Contributors contributors);

        void onFailedResult(HttpStatuInfo statuInfo);
    }

    public interface OnTrackStreamUrlResult {
        void onResult(boolean isSucc, TrackStream trackStream);

        void onFailedResult(HttpStatuInfo statuInfo);
    }
}
