/*
 * Each request is queued on the shared client by deliver, which reads the whole body on OkHttp's
 * own thread and then posts one of the callback's three methods to the main thread through
 * mHandler. getAsyn, postAsyn and deleteAsyn only build the request and hand it to deliver. A
 * failure status is parsed as HttpStatuInfo, and a success is parsed into the type the callback
 * declares.
 */
package com.minelix.tidal.api.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.minelix.tidal.api.net.model.HttpStatuInfo;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the TIDAL requests on one OkHttp client. The reply is parsed into the callback's type
 * argument (String keeps the body as it is), and every callback runs on the main thread.
 */
public class OkHttpClientManager {
    public static OkHttpClient mClient = new OkHttpClient();
    public static Gson mGson = new Gson();
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * onError: the server could not be reached or the reply did not parse; onResponseFailed: a
     * failure status; onResponse: the parsed reply.
     */
    public static abstract class ResultCallback<T> {
        /**
         * Read from the type argument of the subclass, so a callback must be a subclass with a
         * concrete type, as new ResultCallback<Oauth2>() { ... }; otherwise this cast fails while
         * the callback is built.
         */
        public Type mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        public abstract void onResponseFailed(HttpStatuInfo statuInfo);
    }

    public static <T> void getAsyn(String url, ResultCallback<T> callback) {
        // An empty map gives a request with no extra headers.
        getAsyn(url, new HashMap<String, String>(), callback);
    }

    public static <T> void getAsyn(String url, Map<String, String> headers, ResultCallback<T> callback) {
        deliver(new Request.Builder().url(url).headers(Headers.of(headers)).build(), callback);
    }

    /** Posts params as a form. */
    public static <T> void postAsyn(String url, Map<String, String> params, ResultCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        deliver(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    public static <T> void deleteAsyn(String url, ResultCallback<T> callback) {
        deliver(new Request.Builder().url(url).delete().build(), callback);
    }

    private static HttpStatuInfo parseStatus(String body) {
        HttpStatuInfo info = null;
        try {
            info = mGson.fromJson(body, HttpStatuInfo.class);
        } catch (Exception e) {
            // the failure body is not JSON; keep only the status code
        }
        // Gson returns null for an empty body, and unparsable bodies end up here too, so the
        // caller always gets an info object to set the status on.
        return info != null ? info : new HttpStatuInfo();
    }

    private static <T> void deliver(final Request request, final ResultCallback<T> callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No reply arrived at all, so onError gets the request that was sent.
                mHandler.post(() -> callback.onError(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body and closes it; a read failure falls to the
                    // catch and reaches onError.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        final HttpStatuInfo info = parseStatus(body);
                        // The HTTP code replaces any status the body held, so a 401 reply stays
                        // 401 whatever its JSON says.
                        info.status = response.code();
                        mHandler.post(() -> callback.onResponseFailed(info));
                        return;
                    }
                    // With String as the type argument the body is passed on as read; otherwise
                    // Gson fills mType, and a body that does not match it throws into the catch.
                    final T result = callback.mType == String.class ? (T) body : mGson.<T>fromJson(body, callback.mType);
                    mHandler.post(() -> callback.onResponse(result));
                } catch (Exception e) {
                    mHandler.post(() -> callback.onError(request, e));
                }
            }
        });
    }
}
