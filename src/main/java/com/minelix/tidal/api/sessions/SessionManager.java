/*
 * Fetches the current login session and its client record over HTTP and caches the session fields
 * in shared preferences for later reads. getSessionInfo authorizes with LoginManager's token type
 * and access token, reports through OnSessionsResult and then stores the response. The getters
 * read those stored keys back with empty or zero defaults. getSessionClient builds its path from
 * LoginManager's session id and stores nothing. Every preference access needs mContext, so
 * getInstance(Context) has to create the singleton before any other call.
 */
package com.minelix.tidal.api.sessions;

import android.content.Context;

import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.sessions.model.Client;
import com.minelix.tidal.api.sessions.model.SessionInfo;
import com.minelix.tidal.api.tools.SharedPrefsUtil;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class SessionManager {

    public static final String TAG = "SearchManager";
    /**
     * Volatile so the double-checked locking in both getInstance overloads publishes a fully
     * constructed instance to other threads.
     */
    public static volatile SessionManager mInstance;
    /**
     * Used for every SharedPrefsUtil lookup; null when the instance came from the no-argument
     * getInstance.
     */
    public Context mContext;


    public SessionManager() {
    }

    /**
     * Creates the shared instance without a Context if none exists yet, leaving the
     * preference-backed methods without a Context.
     */
    public static SessionManager getInstance() {
        if (mInstance == null) {
            synchronized (SessionManager.class) {
                if (mInstance == null) {
                    mInstance = new SessionManager();
                }
            }
        }
        return mInstance;
    }

    public SessionManager(Context context) {
        mContext = context;
    }

    /**
     * Builds the instance with this Context only on the first call; afterwards the argument is
     * ignored and the first instance is returned unchanged.
     */
    public static SessionManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SessionManager.class) {
                if (mInstance == null) {
                    mInstance = new SessionManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * getSessionInfo reports onResult(false, null) on a request error, onResult(true, info) on
     * success, and onFailedResult when OkHttpClientManager reports a failed response.
     */
    public interface OnSessionsResult {
        public void onResult(boolean ret, SessionInfo sessionInfo);

        public void onFailedResult(HttpStatuInfo httpStatuInfo);
    }

    /**
     * Same contract as OnSessionsResult, with the client record as the payload.
     */
    public interface OnSessionsClientResult {
        public void onResult(boolean ret, Client client);

        public void onFailedResult(HttpStatuInfo httpStatuInfo);
    }

    public void getSessionInfo(final OnSessionsResult onSessionsResult) {
        String url = UrlManager.baseUrl + "sessions";
        Map<String, String> headParam = new HashMap<String, String>();
        // Token type, a space, then the access token: a type of Bearer and a token of abc give
        // "Bearer abc".
        headParam.put("Authorization", LoginManager.getInstance().getTokenType() + " " + LoginManager.getInstance().getAccessToken());
        OkHttpClientManager.getAsyn(url, headParam, new OkHttpClientManager.ResultCallback<SessionInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                onSessionsResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo failResult) {
                onSessionsResult.onFailedResult(failResult);
            }

            @Override
            public void onResponse(SessionInfo response) {
                // The caller is notified before caching, so getters called inside onResult still
                // return the previously stored values.
                onSessionsResult.onResult(true, response);
                saveSessionInfo(response);
            }
        });
    }

    /**
     * Each key here must match the one its getter reads, so renaming one side breaks the other.
     * response.client must be non-null because its fields are dereferenced.
     */
    private void saveSessionInfo(SessionInfo response) {
        SharedPrefsUtil.getInstance(mContext).putString("sessionId", response.sessionId);
        SharedPrefsUtil.getInstance(mContext).putInt("userId", response.userId);
        SharedPrefsUtil.getInstance(mContext).putString("countryCode", response.countryCode);
        SharedPrefsUtil.getInstance(mContext).putInt("channelId", response.channelId);
        SharedPrefsUtil.getInstance(mContext).putInt("partnerId", response.partnerId);

        SharedPrefsUtil.getInstance(mContext).putInt("client.id", response.client.id);
        SharedPrefsUtil.getInstance(mContext).putString("client.name", response.client.name);
        SharedPrefsUtil.getInstance(mContext).putBoolean("client.authorizedForOffline", response.client.authorizedForOffline);
        SharedPrefsUtil.getInstance(mContext).putString("client.authorizedForOfflineDate", response.client.authorizedForOfflineDate);
    }

    /**
     * Requests the path segments sessions, session id and client with token and countryCode as
     * query parameters. Both come from LoginManager rather than from this class's stored values.
     * Unlike getSessionInfo it sends no Authorization header and caches nothing.
     */
    public void getSessionClient(final OnSessionsClientResult onSessionsClientResult) {
        List<String> paths = new ArrayList<>();
        paths.add("sessions");
        paths.add(LoginManager.getInstance(mContext).getSessionId());
        paths.add("client");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        OkHttpClientManager.getAsyn(UrlManager.buildUrl(paths, params), new OkHttpClientManager.ResultCallback<Client>() {
            @Override
            public void onError(Request request, Exception e) {
                onSessionsClientResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo failResult) {
                onSessionsClientResult.onFailedResult(failResult);
            }

            @Override
            public void onResponse(Client response) {
                onSessionsClientResult.onResult(true, response);
            }
        });
    }

    /**
     * Empty string until a session response has been stored.
     */
    public String getSessionId() {
        return SharedPrefsUtil.getInstance(mContext).getString("sessionId", "");
    }

    /**
     * Zero when no user id has been stored.
     */
    public int getUserId() {
        return SharedPrefsUtil.getInstance(mContext).getInt("userId", 0);
    }

    public String getCountryCode() {
        return SharedPrefsUtil.getInstance(mContext).getString("countryCode", "");
    }

    public int getChannelId() {
        return SharedPrefsUtil.getInstance(mContext).getInt("channelId", 0);
    }

    public int getPartnerId() {
        return SharedPrefsUtil.getInstance(mContext).getInt("partnerId", 0);
    }

    /**
     * Zero until a client id has been cached by getSessionInfo.
     */
    public int getClienId() {
        return SharedPrefsUtil.getInstance(mContext).getInt("client.id", 0);
    }

    public String getClientName() {
        return SharedPrefsUtil.getInstance(mContext).getString("client.name", "");
    }

    /**
     * Boxes the stored primitive; false when never stored.
     */
    public Boolean getClientAuthorizedForOffline() {
        return SharedPrefsUtil.getInstance(mContext).getBoolean("client.authorizedForOffline", false);
    }

    public String getClientAuthorizedForOfflineDate() {
        return SharedPrefsUtil.getInstance(mContext).getString("client.authorizedForOfflineDate", "");
    }
}
