/*
 * Wraps the account endpoints for the logged-in user: reading and editing the profile, changing
 * the password, reading and setting the sharing levels, and reading the subscription. Each method
 * reads the user id and session id (and for the edits the country code) from LoginManager, puts
 * the path segments and query parameters into UrlManager.buildUrl, and sends the request with
 * OkHttpClientManager's asynchronous get or post. The results come back through a callback that
 * maps the client's three outcomes onto the caller's listener. One shared instance comes from the
 * getInstance overloads, and its mContext is what every request hands to LoginManager.
 */
package com.minelix.tidal.api.users;

import android.content.Context;

import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.OnResult;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.tools.UrlManager;
import com.minelix.tidal.api.users.model.SharingLevels;
import com.minelix.tidal.api.users.model.SubscriptionInfo;
import com.minelix.tidal.api.users.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class UserManager
{
    public static final String TAG = "UserManager";

    /**
     * Set only by the Context constructor; every request passes it to LoginManager.getInstance, so
     * it must be set before any request method runs.
     */
    public Context mContext;

    /**
     * volatile so that the double-checked locking in both getInstance overloads hands other
     * threads a fully built instance.
     */
    public static volatile UserManager mInstance;

    /**
     * onResult(false, null) reports an exception from the client's onError; onFailedResult gets
     * the HttpStatuInfo from onResponseFailed; onResult(true, info) carries the parsed response.
     */
    public interface OnUserResult {
        void onResult(boolean isSuccess, UserInfo userInfo);
        void onFailedResult(HttpStatuInfo httpStatuInfo);
    }

    /**
     * Same three outcomes as OnUserResult, with a SubscriptionInfo as the payload.
     */
    public interface OnSubscriptionResult {
        void onResult(boolean isSuccess, SubscriptionInfo subscriptionInfo);
        void onFailedResult(HttpStatuInfo httpStatuInfo);
    }

    /**
     * Used by both the read and the update of sharing levels, since both parse a SharingLevels
     * response.
     */
    public interface OnSharingLevelsResult {
        void onResult(boolean isSuccess, SharingLevels sharingLevels);
        void onFailedResult(HttpStatuInfo httpStatuInfo);
    }

    /**
     * Leaves mContext null; getInstance() builds the singleton through this constructor.
     */
    public UserManager() {}

    public UserManager(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call that finds mInstance null uses its context. Later calls return the
     * existing instance and ignore the argument, so if the no-argument overload ran first,
     * mContext stays null.
     */
    public static UserManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            synchronized (UserManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new UserManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Shares mInstance with the Context overload, so whichever runs first decides whether mContext
     * is ever set.
     */
    public static UserManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (UserManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new UserManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * GETs users/<userId> with sessionId as the only query parameter, and delivers the parsed
     * UserInfo to onUserResult.
     */
    public void getUserInfo(final OnUserResult onUserResult)
    {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        // The id and session are read again on each call, so a login change applies to the next
        // request without rebuilding this object.
        paths.add(LoginManager.getInstance(mContext).getUserId());

        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        String httpUrl = UrlManager.buildUrl(paths, params);

        // The result arrives through this callback after the method has already returned.
        OkHttpClientManager.getAsyn(httpUrl, new OkHttpClientManager.ResultCallback<UserInfo>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                onUserResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onUserResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(UserInfo response)
            {
                onUserResult.onResult(true, response);
            }
        });
    }

    /**
     * POSTs the six profile fields as one form map to users/<userId>, with sessionId and
     * countryCode in the query. Each field goes in as given, including null.
     */
    public void alterUserInfo(String firstName, String lastName, String gender,
                              String dateOfBirth, String newsletter, String email, final OnResult onResult)
    {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());

        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());

        String httpUrl = UrlManager.buildUrl(paths, params);

        Map<String, String> reqBodyMap = new HashMap<>();
        reqBodyMap.put("firstName",firstName);
        reqBodyMap.put("lastName", lastName);
        reqBodyMap.put("gender", gender);
        reqBodyMap.put("dateOfBirth", dateOfBirth);
        reqBodyMap.put("newsletter", newsletter);
        reqBodyMap.put("email", email);

        OkHttpClientManager.postAsyn(httpUrl, reqBodyMap, new OkHttpClientManager.ResultCallback<String>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                // e.toString() gives the exception class name, then ": " and the message when
                // there is one. That string goes to setOnResult along with false.
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response)
            {
                // On success the raw response body string is passed on unparsed.
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * POSTs oldPassword and newPassword to users/<userId>/password, with the same query parameters
     * and callback mapping as alterUserInfo.
     */
    public void alterPassword(String oldPassword, String newPassword, final OnResult onResult)
    {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("password");

        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());

        String httpUrl = UrlManager.buildUrl(paths, params);

        Map<String, String> reqBodyMap = new HashMap<>();
        reqBodyMap.put("oldPassword",oldPassword);
        reqBodyMap.put("newPassword", newPassword);

        OkHttpClientManager.postAsyn(httpUrl, reqBodyMap, new OkHttpClientManager.ResultCallback<String>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response)
            {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * GETs users/<userId>/sharing with only sessionId in the query, and returns the four
     * favourite-sharing flags.
     */
    public void getUserSharingLevels(final OnSharingLevelsResult onSharingLevelsResult)
    {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("sharing");


        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        String httpUrl = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.getAsyn(httpUrl, new OkHttpClientManager.ResultCallback<SharingLevels>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                onSharingLevelsResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onSharingLevelsResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(SharingLevels response)
            {
                onSharingLevelsResult.onResult(true, response);
            }
        });
    }

    /**
     * POSTs the four flags to the same sharing path that getUserSharingLevels reads, and hands the
     * SharingLevels in the response to the listener.
     */
    public void updateUserSharingLevels(boolean isFavoriteArtists, boolean isFavoriteAlbumns,
                                        boolean isFavoriteTracks, boolean isFavoritePlaylists,
                                        final OnSharingLevelsResult onSharingLevelsResult)
    {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("sharing");


        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        String httpUrl = UrlManager.buildUrl(paths, params);

        Map<String, String> reqBodyMap = new HashMap<>();
        // "" + boolean gives the text "true" or "false"; for example, isFavoriteArtists = true is
        // sent as favoriteArtists=true.
        reqBodyMap.put("favoriteArtists", "" + isFavoriteArtists);
        // The misspelled parameter isFavoriteAlbumns feeds the correctly spelled body key
        // favoriteAlbums.
        reqBodyMap.put("favoriteAlbums", "" + isFavoriteAlbumns);
        reqBodyMap.put("favoriteTracks", "" + isFavoriteTracks);
        reqBodyMap.put("favoritePlaylists", "" + isFavoritePlaylists);

        OkHttpClientManager.postAsyn(httpUrl, reqBodyMap, new OkHttpClientManager.ResultCallback<SharingLevels>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                onSharingLevelsResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onSharingLevelsResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(SharingLevels response)
            {
                onSharingLevelsResult.onResult(true, response);
            }
        });
    }

    /**
     * GETs users/<userId>/subscription with sessionId, and delivers a SubscriptionInfo, or null
     * when onError fires.
     */
    public void getSubscriptionInfo(final OnSubscriptionResult onSubscriptionResult)
    {
        List<String> paths = new ArrayList<>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("subscription");

        Map<String, String> params = new HashMap<>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        String httpUrl = UrlManager.buildUrl(paths, params);

        OkHttpClientManager.getAsyn(httpUrl, new OkHttpClientManager.ResultCallback<SubscriptionInfo>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                onSubscriptionResult.onResult(false, null);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onSubscriptionResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(SubscriptionInfo response)
            {
                onSubscriptionResult.onResult(true, response);
            }
        });
    }
}
