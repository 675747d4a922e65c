/*
 * Fetches one page of promotions asynchronously. getPromotions builds a "promotions" URL from the
 * static token, the logged-in country code and an offset, then sends it through
 * OkHttpClientManager.getAsyn and passes the parsed Promotions to the caller's callback. One
 * shared instance is created lazily, and the Context from the first getInstance call is the one
 * later used for the country lookup.
 */
package com.minelix.tidal.api.promotions;

import android.content.Context;

import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.promotions.model.Promotions;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class PromotionManager {
    /**
     * Volatile, so that the double-checked locking in both getInstance overloads gives other
     * threads a fully constructed instance.
     */
    public static volatile PromotionManager mInstance;
    public Context mContext;
    public static final String TAG = "SearchManager";
    public PromotionManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Leaves mContext null, and getPromotions still passes that value to LoginManager.getInstance.
     */
    public PromotionManager() {

    }

    /**
     * Whichever overload runs first creates the instance. Later calls return that instance and
     * ignore the Context they are given.
     */
    public static PromotionManager getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (PromotionManager.class) {
                if (mInstance == null) {
                    mInstance = new PromotionManager(mContext);
                }
            }
        }
        return mInstance;
    }

    public static PromotionManager getInstance() {
        if (mInstance == null) {
            synchronized (PromotionManager.class) {
                if (mInstance == null) {
                    mInstance = new PromotionManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A transport error arrives as onResult(false, null), with the exception dropped. A failed
     * HTTP response arrives as onFailedResult with its status info, and success arrives as
     * onResult(true, promotions).
     */
    public interface OnPromotionResult {
        void onResult(boolean bOK, Promotions promotions);

        void onFailedResult(HttpStatuInfo info);
    }

    public void getPromotions(int offset, final OnPromotionResult onPromotionResult) {
        List<String> urlParams = new ArrayList<>();
        urlParams.add("promotions");

        Map<String, String> params = new HashMap<>();
        params.put("token", UrlManager.token);
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());
        // The offset is sent as decimal text, so 20 becomes "20". No range check is made.
        params.put("offset", "" + offset);

        String url = UrlManager.buildUrl(urlParams, params);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<Promotions>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onPromotionResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo info) {
                        onPromotionResult.onFailedResult(info);
                    }

                    @Override
                    public void onResponse(Promotions promotions) {
                        onPromotionResult.onResult(true, promotions);
                    }
                });
    }
}
