package com.minelix.tidal.api.tools;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Builds the TIDAL URLs, and holds the settings they come from. Each setting is read from a
 * system property, defaulting to the real service; runs and tests point them at the stand-in.
 */
public class UrlManager {
    /** REST API base (tidal.base_url). */
    public static String baseUrl = System.getProperty("tidal.base_url", "https://api.tidal.com/v1/");
    /** OAuth token endpoint of the sign-in (tidal.auth_url). */
    public static String authUrl = System.getProperty("tidal.auth_url", "https://auth.tidal.com/v1/oauth2/token");
    /** Base of the cover and playlist pictures (tidal.image_url). */
    public static String imageUrl = System.getProperty("tidal.image_url", "https://resources.tidal.com/images/");
    /** The app's API token, sent as the token parameter (tidal.token); empty by default. */
    public static String token = System.getProperty("tidal.token", "");
    /** The app's OAuth client id (tidal.client_id); empty by default. */
    public static String clientId = System.getProperty("tidal.client_id", "");

    /** baseUrl, then each entry of paths (which may hold several segments, "streaming/top"), then the query. */
    public static String buildUrl(List<String> paths, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(baseUrl).newBuilder();
        for (String path : paths) {
            builder.addPathSegments(path);
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    public static String buildUrlSting(String path, Map<String, String> params) {
        return buildUrl(Collections.singletonList(path), params);
    }

    /** A cover id ("ab12-...") as the URL of its 320x320 picture. */
    public static String buildListImgUrl(String coverId) {
        return imageUrl + coverId.replace('-', '/') + "/320x320.jpg";
    }

    /** A playlist image id as the URL of its 480x320 picture. */
    public static String buildPlayListImgUrl(String imageId) {
        return imageUrl + imageId.replace('-', '/') + "/480x320.jpg";
    }

    /** The sign-in page the app opens in its login window (tidal.login_url). */
    public static String loginUrl = System.getProperty("tidal.login_url", "https://login.tidal.com/authorize");
}
