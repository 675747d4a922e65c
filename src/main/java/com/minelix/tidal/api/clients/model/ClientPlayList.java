/*
 * Pairs a PlayList with a created string; fields only, no logic.
 */
package com.minelix.tidal.api.clients.model;

import com.minelix.tidal.api.playlists.model.PlayList;

public class ClientPlayList {
    public String created;
    public PlayList item;
}
