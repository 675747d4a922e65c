/*
 * Pairs an Album with a created string; fields only, no logic.
 */
package com.minelix.tidal.api.clients.model;

import com.minelix.tidal.api.album.model.Album;

public class ClientAlbum {
    public String created;
    public Album item;
}
