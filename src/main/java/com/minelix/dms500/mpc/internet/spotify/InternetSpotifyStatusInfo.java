/*
 * Stores account status data from key/value pairs: the same token fields as
 * InternetSpotifyLoginInfo plus state, sound quality and client credentials, each set from the key
 * of the same name as an unconverted string.
 */
package com.minelix.dms500.mpc.internet.spotify;

import java.io.Serializable;

public class InternetSpotifyStatusInfo implements Serializable {


    public String id;
    public String access_token;
    public String token_type;
    public String expires_in;
    public String refresh_token;
    public String country;
    public String state;
    public String soundQuality;
    public String client_id;
    public String client_secret;


    /**
     * Keys are matched exactly and case-sensitively; a null or empty key returns false, any other
     * key returns true whether or not a field was set, and fields whose key never arrives stay
     * null.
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
        } else if (key.compareTo("state") == 0) {
            state = value;
        } else if (key.compareTo("soundQuality") == 0) {
            soundQuality = value;
        } else if (key.compareTo("client_id") == 0) {
            client_id = value;
        } else if (key.compareTo("client_secret") == 0) {
            client_secret = value;
        }



        return true;
    }
}
