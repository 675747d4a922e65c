package com.minelix.tidal.api.login.model;

/**
 * Reply of the username sign-in: the session on success, the server's message otherwise.
 */
public class LoginInfo {
    public String sessionId;
    public String userMessage;
}
