package com.minelix.tidal.api.login;

import android.content.Context;
import android.net.Uri;

import com.minelix.tidal.api.TidalApi;
import com.minelix.tidal.api.login.model.Oauth2;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.tools.SharedPrefsUtil;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * The signed-in user: getToken exchanges the sign-in page's code for a token and keeps it; the
 * session, user and country are those SessionManager saved from the /sessions reply.
 */
public class LoginManager {
    public static LoginManager mInstance;

    public Context mContext;

    public LoginManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the instance an earlier getInstance(Context) made; the context is used only when
     * this call creates it.
     */
    public static LoginManager getInstance() {
        return getInstance(null);
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManager(context);
        }
        return mInstance;
    }

    /** Posts the code of the redirect Uri to the token endpoint; success keeps the token. */
    public void getToken(Uri uri, String clientUniqueKey, final TidalApi.OnOauth2Result onOauth2Result) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", String.valueOf(uri.getQueryParameter("code")));
        params.put("redirect_uri", uri.buildUpon().clearQuery().build().toString());
        params.put("client_id", UrlManager.clientId);
        params.put("client_unique_key", clientUniqueKey);
        OkHttpClientManager.postAsyn(UrlManager.authUrl, params, new OkHttpClientManager.ResultCallback<Oauth2>() {
            @Override
            public void onError(Request request, Exception e) {
                onOauth2Result.setOauth2(false, null);
            }

            @Override
            public void onResponse(Oauth2 response) {
                SharedPrefsUtil.getInstance(mContext).putString("token_type", response.token_type);
                SharedPrefsUtil.getInstance(mContext).putString("access_token", response.access_token);
                onOauth2Result.setOauth2(true, response);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onOauth2Result.setOauth2(false, null);
            }
        });
    }

    public String getTokenType() {
        return SharedPrefsUtil.getInstance(mContext).getString("token_type", "");
    }

    public String getAccessToken() {
        return SharedPrefsUtil.getInstance(mContext).getString("access_token", "");
    }

    public String getSessionId() {
        return SharedPrefsUtil.getInstance(mContext).getString("sessionId", "");
    }

    public String getUserId() {
        return "" + SharedPrefsUtil.getInstance(mContext).getInt("userId", 0);
    }

    public String getCountryCode() {
        return SharedPrefsUtil.getInstance(mContext).getString("countryCode", "");
    }
}
