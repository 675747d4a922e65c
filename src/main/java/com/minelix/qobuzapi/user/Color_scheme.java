/*
 * Holds a single color_scheme string, which Parameters refers to.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 配置信息类
 * ===================================================
 */
public class Color_scheme {
    public String color_scheme;
}
