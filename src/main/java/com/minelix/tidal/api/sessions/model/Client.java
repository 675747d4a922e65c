package com.minelix.tidal.api.sessions.model;

/**
 * The client (app installation) a session belongs to.
 */
public class Client {
    public int id;
    public String name;
    public boolean authorizedForOffline;
    public String authorizedForOfflineDate;
}
