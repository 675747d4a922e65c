/*
 * A page of Album items with total, offset and limit counters.
 */
package com.minelix.qobuzapi.album;

import java.util.List;

public class Albums {
	public int total;
	public int offset;
	public int limit;
	public List<Album> items;
}
