/*
 * Plain record of the client environment. It holds platform and OS, browser name and version, and
 * which web features are present (local storage, application cache, cookies, touch, web audio). It
 * also holds player versions, remote address, user agent, context and language.
 */
package com.minelix.qobuzapi.user;

/**
 * =================================================
 * <p/>
 * Description: 浏览器类
 * ===================================================
 */
public class Browser {
    public String systemUID;
    public String platform;
    public String osName;
    public int browserVersion;
    public String browserName;
    public boolean localStorage;
    public boolean applicationCache;
    public boolean cookieEnabled;
    public boolean touchDevice;
    public boolean webAudio;
    public String qobuzPlayerVersion;
    public String qobuzDesktopVersion;
    public String remoteAddr;
    public String userAgent;
    public String context;
    public String language;
}
