/*
 * Holds an OAuth 2 token set: token type, access and refresh tokens, and the expires_in lifetime
 * as an int.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 用户auth验证序列体
 * ===================================================
 */
public class OAuth2_token {
    public String token_type;
    public String refresh_token;
    public int expires_in;
    public String access_token;
}
