/*
 * Pairs the token returned at authentication with the User record it belongs to.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 用户信息的实体类
 * ===================================================
 */
public class QobuzUser {

    public String user_auth_token; //验证的时候返回的token

    public User user; //用户的详细信息
}
