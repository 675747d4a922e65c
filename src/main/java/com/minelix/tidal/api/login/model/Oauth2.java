package com.minelix.tidal.api.login.model;

/**
 * The token of the OAuth sign-in, handed to the device as JSON ("token_json=").
 */
public class Oauth2 {
    public String access_token;
    public String refresh_token;
    public String token_type;
    public int expires_in;
}
