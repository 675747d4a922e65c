/*
 * Wraps the per-user client endpoints: listing a user's clients, listing, adding and removing a
 * client's offline playlists and albums, one DELETE on a client's offline/all path, and POST and
 * DELETE calls on the clients/offline path. Every method builds a path that starts with "users"
 * and the current user ID, adds the session ID (and for POSTs the country code) from LoginManager
 * as query parameters, hands the URL from UrlManager.buildUrl to OkHttpClientManager, and relays
 * its callback to the caller's listener. One shared instance holds the Context passed to
 * LoginManager on each request, and whichever getInstance overload runs first fixes that Context
 * for the process.
 */
package com.minelix.tidal.api.clients;

import android.content.Context;

import com.minelix.tidal.api.clients.model.ClientAlbums;
import com.minelix.tidal.api.clients.model.ClientPlayLists;
import com.minelix.tidal.api.clients.model.Clients;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.net.OkHttpClientManager;
import com.minelix.tidal.api.net.OnResult;
import com.minelix.tidal.api.net.model.HttpStatuInfo;
import com.minelix.tidal.api.tools.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Typed list results go through the three listener interfaces declared at the end, while add and
 * delete calls report through the shared OnResult type with a string message.
 */
public class ClientsManager {
    public static final String TAG = "ClientsManager";
    /**
     * Passed to LoginManager.getInstance on every request to read user ID, session ID and country
     * code; it stays null when the instance came from the no-argument constructor.
     */
    public Context mContext;
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed instance
     * under double-checked locking.
     */
    public static volatile ClientsManager mInstance;

    public ClientsManager() {

    }

    public ClientsManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the shared instance, creating it with this context only if none exists yet; on later
     * calls the argument is ignored, so a context passed after getInstance() already ran is never
     * stored.
     */
    public static ClientsManager getInstance(Context context) {

        if (mInstance == null) {

            // The second null check inside the lock stops two threads that both saw null outside
            // it from each creating an instance.
            synchronized (ClientsManager.class) {
                if (mInstance == null) {
                    mInstance = new ClientsManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Same double-checked creation but with no Context; if this runs first, mContext stays null
     * for every later request.
     */
    public static ClientsManager getInstance() {

        if (mInstance == null) {

            synchronized (ClientsManager.class) {
                if (mInstance == null) {
                    mInstance = new ClientsManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * GET users/{userId}/clients with filter and offset as query parameters; the parsed Clients
     * object goes to the listener.
     */
    public void getUserClientInfo(String filter, int offset, OnUserClientsResult onUserClientsResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        // User and session are read from LoginManager at call time, so a login change applies to
        // the next request without rebuilding this manager.
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("filter", filter);
        // Concatenation turns the int into its decimal text, e.g. offset 20 becomes "20".
        params.put("offset", offset+"");

        OkHttpClientManager.getAsyn(UrlManager.buildUrl(paths, params),
                new OkHttpClientManager.ResultCallback<Clients>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Transport errors drop the exception and report false with a null result,
                        // so listeners must null-check before reading the Clients.
                        onUserClientsResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        // Non-success HTTP statuses reach onFailedResult with the status info, a
                        // separate path from the onResult(false, null) used for transport errors.
                        onUserClientsResult.onFailedResult(httpStatuInfo);
                    }

                    @Override
                    public void onResponse(Clients response) {
                        onUserClientsResult.onResult(true, response);
                    }
                });
    }

    /**
     * GET users/{userId}/clients/{id}/offline/playlists paged by offset; unlike the add calls, no
     * countryCode is sent.
     */
    public void getClientPlayLists(String id, int offset, OnClientPlayListsResult onClientPlayListsResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");
        paths.add(id);
        // "offline/playlists" is added as one path element holding a slash, not as two elements.
        paths.add("offline/playlists");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("offset", offset+"");

        OkHttpClientManager.getAsyn(UrlManager.buildUrl(paths, params),
                new OkHttpClientManager.ResultCallback<ClientPlayLists>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onClientPlayListsResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onClientPlayListsResult.onFailedResult(httpStatuInfo);
                    }

                    @Override
                    public void onResponse(ClientPlayLists response) {
                        onClientPlayListsResult.onResult(true, response);
                    }
                });
    }

    /**
     * Removes one offline playlist from a client by appending its UUID after offline/playlists and
     * sending a DELETE with only the session ID.
     */
    public void deleteClientPlayLists(String id, String uUID, OnResult onResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");
        paths.add(id);
        paths.add("offline/playlists");
        paths.add(uUID);

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        OkHttpClientManager.deleteAsyn(UrlManager.buildUrl(paths, params),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Unlike the list calls, the OnResult listener gets the exception text as
                        // its message on failure, and the raw response body as a string on
                        // success.
                        onResult.setOnResult(false, e.toString());
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onResult.onFailedResult(httpStatuInfo);
                    }

                    @Override
                    public void onResponse(String response) {
                        onResult.setOnResult(true, response);
                    }
                });
    }

    /**
     * Adds a playlist to a client's offline set with a POST to the collection path, the UUID going
     * in the request data under playlistUuid rather than in the path.
     */
    public void addClientPlayLists(String id, String uUID, OnResult onResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");
        paths.add(id);
        paths.add("offline/playlists");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        // The POST methods add countryCode alongside sessionId; the GET and DELETE methods here
        // send only sessionId plus any paging or filter fields.
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());

        // The URL is built first because postAsyn takes the query parameters inside the URL and
        // the body fields separately in the data map.
        String url = UrlManager.buildUrl(paths, params);
        Map<String, String> data = new HashMap<String, String>();
        data.put("playlistUuid", uUID);

        OkHttpClientManager.postAsyn(url, data, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }
    /**
     * Album counterpart of getClientPlayLists: GET on the offline/albums path with offset, result
     * parsed as ClientAlbums.
     */
    public void getClientAlbums(String id, int offset, OnClientAlbumsResult onClientAlbumsResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");
        paths.add(id);
        paths.add("offline/albums");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("offset", offset+"");

        OkHttpClientManager.getAsyn(UrlManager.buildUrl(paths, params),
                new OkHttpClientManager.ResultCallback<ClientAlbums>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onClientAlbumsResult.onResult(false, null);
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onClientAlbumsResult.onFailedResult(httpStatuInfo);
                    }

                    @Override
                    public void onResponse(ClientAlbums response) {
                        onClientAlbumsResult.onResult(true, response);
                    }
                });
    }

    /**
     * DELETE of one offline album, identified by appending uUID after offline/albums.
     */
    public void deleteClientAlbums(String id, String uUID, OnResult onResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");
        paths.add(id);
        paths.add("offline/albums");
        paths.add(uUID);

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        OkHttpClientManager.deleteAsyn(UrlManager.buildUrl(paths, params),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onResult.setOnResult(false, e.toString());
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onResult.onFailedResult(httpStatuInfo);
                    }

                    @Override
                    public void onResponse(String response) {
                        onResult.setOnResult(true, response);
                    }
                });
    }

    /**
     * POST to the client's offline/albums path; the uUID argument is sent under the key albumId,
     * not playlistUuid.
     */
    public void addClientAlbums(String id, String uUID, OnResult onResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");
        paths.add(id);
        paths.add("offline/albums");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());

        String url = UrlManager.buildUrl(paths, params);
        Map<String, String> data = new HashMap<String, String>();
        data.put("albumId", uUID);

        OkHttpClientManager.postAsyn(url, data, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * One DELETE on users/{userId}/clients/{id}/offline/all, with only the session ID, instead of
     * per-item deletes.
     */
    public void deleteClientAll(String id, OnResult onResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients");
        paths.add(id);
        paths.add("offline/all");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        OkHttpClientManager.deleteAsyn(UrlManager.buildUrl(paths, params),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onResult.setOnResult(false, e.toString());
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onResult.onFailedResult(httpStatuInfo);
                    }

                    @Override
                    public void onResponse(String response) {
                        onResult.setOnResult(true, response);
                    }
                });
    }

    /**
     * DELETE on users/{userId}/clients/offline/{id}; here the ID follows the combined
     * "clients/offline" element, the reverse order of the per-client paths above.
     */
    public void deleteAuthorizedOffline(String id, OnResult onResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients/offline");
        paths.add(id);

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());

        OkHttpClientManager.deleteAsyn(UrlManager.buildUrl(paths, params),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        onResult.setOnResult(false, e.toString());
                    }

                    @Override
                    public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                        onResult.onFailedResult(httpStatuInfo);
                    }

                    @Override
                    public void onResponse(String response) {
                        onResult.setOnResult(true, response);
                    }
                });
    }

    /**
     * POST to users/{userId}/clients/offline with sessionId and countryCode in the URL; the date
     * argument's value is sent in the request data under the key clientId.
     */
    public void setAuthorizedOffline(String date, OnResult onResult) {

        List<String> paths = new ArrayList<String>();
        paths.add("users");
        paths.add(LoginManager.getInstance(mContext).getUserId());
        paths.add("clients/offline");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", LoginManager.getInstance(mContext).getSessionId());
        params.put("countryCode", LoginManager.getInstance(mContext).getCountryCode());

        String url = UrlManager.buildUrl(paths, params);
        Map<String, String> data = new HashMap<String, String>();
        data.put("clientId", date);

        OkHttpClientManager.postAsyn(url, data, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                onResult.setOnResult(false, e.toString());
                e.toString();
            }

            @Override
            public void onResponseFailed(HttpStatuInfo httpStatuInfo) {
                onResult.onFailedResult(httpStatuInfo);
            }

            @Override
            public void onResponse(String response) {
                onResult.setOnResult(true, response);
            }
        });
    }

    /**
     * Listener for getClientAlbums: onResult(true, albums) on a parsed response, onResult(false,
     * null) on a transport error, onFailedResult with status info on an HTTP failure.
     */
    public interface OnClientAlbumsResult {
        void onResult(boolean state, ClientAlbums clientAlbums);

        void onFailedResult(HttpStatuInfo info);

    }

    /**
     * Listener for getClientPlayLists with the same three outcomes as OnClientAlbumsResult,
     * carrying a ClientPlayLists result.
     */
    public interface OnClientPlayListsResult {
        void onResult(boolean state, ClientPlayLists clientAlbums);

        void onFailedResult(HttpStatuInfo info);

    }

    /**
     * Listener for getUserClientInfo following the same three-outcome pattern with a Clients
     * result.
     */
    public interface OnUserClientsResult {
        void onResult(boolean state, Clients userClients);

        void onFailedResult(HttpStatuInfo info);

    }
}
