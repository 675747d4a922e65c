/*
 * Profile of one user: id, email, login, first, last and display names, country, zone, store,
 * language code, avatar and public id. Only id is numeric; every other field is a string.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 用户的详细信息
 * ===================================================
 */
public class User {
    public int id;
    public String email;
    public String login;
    public String firstname;
    public String lastname;
    public String display_name;
    public String country_code;
    public String country;
    public String zone;
    public String store;
    public String language_code;
    public String avatar;
    public String publicId;
}
