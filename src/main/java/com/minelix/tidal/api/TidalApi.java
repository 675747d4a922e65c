/*
 * Wraps three calls to the service's web API behind one shared instance: username login, stream
 * URL lookup and track search. Each method builds a URL from UrlManager's base URL and token,
 * hands it to OkHttpClientManager asynchronously and returns at once. The result arrives later
 * through OnResult as a success flag plus a message. On success the message is the session id,
 * stream URL or first track id; on failure it is the exception text or the server's user message.
 * The session id that login returns is the kind of value getTrackStreamUrl sends as sessionId.
 */
package com.minelix.tidal.api;

import android.net.Uri;
import android.text.TextUtils;

import com.minelix.tidal.api.login.model.LoginInfo;
import com.minelix.tidal.api.login.model.Oauth2;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.search.model.SearchTracks;
import com.minelix.tidal.api.tools.UrlManager;
import com.minelix.tidal.api.track_play.model.TrackStream;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class TidalApi {
    public static final String TAG = "TidalApi";

    /**
     * volatile makes a fully built instance visible to other threads once it is published, which
     * the double-checked locking in getInstance relies on.
     */
    public static volatile TidalApi mInstance;

    /**
     * Sent with every login request as clientUniqueKey; it is a fixed string, so every install
     * sends the same value.
     */
    public String clientUniqueKey = "TestUniqueKey009";
    public String str;

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists. The
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static TidalApi getInstance() {
        if (mInstance == null) {
            synchronized (TidalApi.class) {
                if (mInstance == null)
                    mInstance = new TidalApi();
            }
        }
        return mInstance;
    }

    /**
     * Posts username, password and clientUniqueKey to the login/username endpoint, with the token
     * placed in the URL query instead. Success means the reply carries a non-empty sessionId,
     * which is returned as msg.
     */
    public void login(String name, String pwd, final OnResult onResult) {

        Map<String,String> map=new HashMap<>();
        map.put("token", UrlManager.token);
        String url =UrlManager.buildUrlSting("login/username", map);


        Map<String, String> params = new HashMap<>();
        params.put("username", name);
        params.put("password", pwd);
        params.put("clientUniqueKey", clientUniqueKey);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<LoginInfo>() {

            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();

            }

            @Override
            public void onResponse(LoginInfo response) {
                // TextUtils.isEmpty treats both null and "" as empty, so a reply without a session
                // id reports failure with the server's userMessage instead of passing a null id on
                // as success.
                if (TextUtils.isEmpty(response.sessionId))
                    onResult.setOnResult(false, response.userMessage);
                else
                    onResult.setOnResult(true, response.sessionId);
            }

            @Override
            public void onResponseFailed(HttpStatuInfo statuInfo) {
                onResult.setOnResult(false, statuInfo.userMessage);
            }
        });
    }

    /**
     * Builds the request URL by plain concatenation, so trackID and session go into the path and
     * query unencoded, and the country is fixed to US. On success msg is the reply's url field,
     * passed on with no empty check, unlike login.
     */
    public void getTrackStreamUrl(String trackID, String session, final OnResult onResult) {

        OkHttpClientManager.getAsyn(UrlManager.baseUrl + "tracks/" + trackID + "" +
                        "/streamurl?" + "sessionId=" + session + "&countryCode=US",
                new OkHttpClientManager.ResultCallback<TrackStream>() {


                    @Override
                    public void onError(Request request, Exception e) {
                        onResult.setOnResult(false, e.toString());

                    }

                    @Override
                    public void onResponse(TrackStream response) {
                        onResult.setOnResult(true, response.url);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo statuInfo) {
                        onResult.setOnResult(false, statuInfo.userMessage);
                    }
                });
    }

    /**
     * On success msg is the id of the first result, as a decimal string.
     */
    public void searchTracks(String keyWord, final OnResult onResult) {

        // Uri.encode escapes the keyword so that spaces and symbols survive in the query; for
        // example, "a b" becomes "a%20b".
        OkHttpClientManager.getAsyn(UrlManager.baseUrl + "search/tracks?query=" + Uri.encode(keyWord) +
                        "&token=" + UrlManager.token + "&countryCode=US",
                new OkHttpClientManager.ResultCallback<SearchTracks>() {
                    @Override
                    public void onError(Request request, Exception e) {

                        onResult.setOnResult(false, e.toString());
                    }

                    @Override
                    public void onResponse(SearchTracks response) {
                        // Only the first item is used. A missing or empty list becomes a failure
                        // with a fixed message, so a caller never gets a success flag without an
                        // id.
                        if (response.items == null || response.items.isEmpty())
                            onResult.setOnResult(false, "No tracks found");
                        else
                            onResult.setOnResult(true, "" + response.items.get(0).id);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo statuInfo) {
                        onResult.setOnResult(false, statuInfo.userMessage);
                    }
                });

    }


    /**
     * Single callback for every TidalApi call: isSuccess tells whether msg is the result value or
     * an error text.
     */
    public interface OnResult {
        void setOnResult(boolean isSuccess, String msg);
    }

    /**
     * Callback that hands back an Oauth2 object together with a success flag.
     */
    public interface OnOauth2Result {
        void setOauth2(boolean isSuccess, Oauth2 oauth2);
    }
}
