/*
 * Holds a list of ClientPlayList entries plus limit, offset and total-count integers.
 */
package com.minelix.tidal.api.clients.model;

import java.util.List;

public class ClientPlayLists {
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<ClientPlayList> items;
}
