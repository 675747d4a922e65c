/*
 * A page of Focus items with total, limit and offset.
 */
package com.minelix.qobuzapi.focus;

import java.util.List;

public class Focuses {
    public int    total;
    public int    limit;
    public int    offset;
    public List<Focus> items;
}
