/*
 * A page of artist-package Artist items with total, offset and limit.
 */
package com.minelix.qobuzapi.artist;

import java.util.List;

public class Artists {
	public int total;
	public int offset;
	public int limit;
	public List<Artist> items;
}
