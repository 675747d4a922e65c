/*
 * Holds one client record in public fields without logic; offline playlist and album counts are
 * strings, not numbers.
 */
package com.minelix.tidal.api.clients.model;

public class Client {
    public String id;
    public String name;
    public String uniqueKey;
    public String created;
    public boolean authorizedForOffline;
    public String authorizedForOfflineDate;
    public String lastLogin;
    public String numberOfOfflinePlaylists;
    public String numberOfOfflineAlbums;
    public ClientApplication application;
}
