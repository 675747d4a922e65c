/*
 * Stores login and session data delivered as key/value pairs, one parse call per pair, with each
 * known key copying its raw string into the field of the same name. The fields cover several
 * sign-in shapes at once, such as session ids, token fields like access_token and refresh_token,
 * and app credentials, so a caller reads whichever ones its reply filled. Fields whose key never
 * arrives stay null, and a repeated key overwrites the earlier value.
 */
package com.minelix.dms500.mpc.internet;

import java.io.Serializable;

public class InternetLoginInfo implements Serializable {
    public String userId;
    public String sessionId;
    public String countryCode;
    public String highestSoundQuality;
    public String soundQuality;
    public String state;
    /**
     * No key in parse sets source, so it stays null unless a caller assigns it directly.
     */
    public String source;

    public String username;
    public String password;
    public String client_id;
    public String client_secret;
    public String country;

    public String token;
    public String client_unique_key;
    public String access_token;
    public String token_type;
    public String expires_in;
    public String refresh_token;


    public String id;
    public String user_auth_token;
    public String device_manufacturer_id;
    public String display_name;
    public String app_id;
    public String app_secret;
    /**
     * format_id is stored as text here, unlike the integer of the same name in
     * InternetSoundquality.
     */
    public String format_id;
    public String private_key;

    /**
     * user_id and userId are separate fields filled by separate keys; setting one does not update
     * the other.
     */
    public String user_id;
    public String windowsize;


    /**
     * Matches the key exactly and case-sensitively through compareTo; a null or empty key returns
     * false, while any other key, known or not, returns true, so the result does not tell whether
     * a field changed.
     */
    public boolean parse(String key, String value) {
        if(key == null || key.isEmpty()) {
            return false;
        }
        if (key.compareTo("userId") == 0) {
            userId = value;
        } else if (key.compareTo("sessionId") == 0) {
            sessionId = value;
        } else if (key.compareTo("countryCode") == 0) {
            countryCode = value;
        } else if (key.compareTo("highestSoundQuality") == 0) {
            highestSoundQuality = value;
        } else if (key.compareTo("soundQuality") == 0) {
            soundQuality = value;
        } else if (key.compareTo("state") == 0) {
            state = value;
        } else if (key.compareTo("username") == 0) {
            username = value;
        } else if (key.compareTo("login") == 0) {
            username = value;
        } else if (key.compareTo("password") == 0) {
            password = value;
        } else if (key.compareTo("client_id") == 0) {
            client_id = value;
        } else if (key.compareTo("client_secret") == 0) {
            client_secret = value;
        } else if (key.compareTo("country") == 0) {
            country = value;
        } else if (key.compareTo("access_token") == 0) {
            access_token = value;
        } else if (key.compareTo("token_type") == 0) {
            token_type = value;
        } else if (key.compareTo("expires_in") == 0) {
            expires_in = value;
        } else if (key.compareTo("refresh_token") == 0) {
            refresh_token = value;
        } else if (key.compareTo("id") == 0) {
            id = value;
        } else if (key.compareTo("user_auth_token") == 0) {
            user_auth_token = value;
        }else if (key.compareTo("device_manufacturer_id") == 0) {
            device_manufacturer_id = value;
        }else if (key.compareTo("display_name") == 0) {
            display_name = value;
        } else if (key.compareTo("app_id") == 0) {
            app_id = value;
        } else if (key.compareTo("app_secret") == 0) {
            app_secret = value;
        } else if (key.compareTo("format_id") == 0) {
            format_id = value;
        } else if (key.compareTo("private_key") == 0) {
            private_key = value;
        } else if (key.compareTo("token") == 0) {
            token = value;
        } else if (key.compareTo("user_id") == 0) {
            user_id = value;
        } else if (key.compareTo("windowsize") == 0) {
            windowsize = value;
        } else if (key.compareTo("client_unique_key") == 0) {
            client_unique_key = value;
        }

        return true;
    }
}
