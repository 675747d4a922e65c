/*
 * Holds a list of ClientAlbum entries plus limit, offset and total-count integers.
 */
package com.minelix.tidal.api.clients.model;

import java.util.List;

public class ClientAlbums {
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<ClientAlbum> items;
}
