/*
 * Stores token data from key/value pairs, copying the value of each of six known keys into the
 * field of the same name as a raw string.
 */
package com.minelix.dms500.mpc.internet.spotify;

import java.io.Serializable;

public class InternetSpotifyLoginInfo implements Serializable {


    public String id;
    public String access_token;
    public String token_type;
    public String expires_in;
    public String refresh_token;
    public String country;


    /**
     * A null or empty key returns false; unknown keys are ignored and return true, and a repeated
     * key overwrites the earlier value.
     */
    public boolean parse(String key, String value) {
        if(key == null || key.isEmpty()) {
            return false;
        }
        if (key.compareTo("id") == 0) {
            id = value;
        } else if (key.compareTo("access_token") == 0) {
            access_token = value;
        } else if (key.compareTo("token_type") == 0) {
            token_type = value;
        } else if (key.compareTo("expires_in") == 0) {
            expires_in = value;
        } else if (key.compareTo("refresh_token") == 0) {
            refresh_token = value;
        } else if (key.compareTo("country") == 0) {
            country = value;
        }


        return true;
    }
}
