/*
 * Holds a token string together with the user_id it belongs to, both kept as strings.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 用户的token信息
 * ===================================================
 */
public class Token {
    public String token;
    public String user_id;
}
