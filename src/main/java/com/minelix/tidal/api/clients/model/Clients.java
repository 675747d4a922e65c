/*
 * Holds a list of Client entries plus limit, offset and total-count integers.
 */
package com.minelix.tidal.api.clients.model;

import java.util.List;

public class Clients {
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<Client> items;
}
