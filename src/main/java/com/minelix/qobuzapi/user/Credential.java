/*
 * A credential entry with an id, label and description; its playback options live in the nested
 * Parameters object.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 用户凭证类
 * ===================================================
 */
public class Credential {
    public int id;
    public String label;
    public String description;
    public Parameters parameters;
}
