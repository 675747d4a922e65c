/*
 * A genre name with its path stored as a list of integers.
 */
package com.minelix.qobuzapi.album;

import java.util.List;

public class Store_related_Genre {
    public List<Integer> path;
    public String name;
}
