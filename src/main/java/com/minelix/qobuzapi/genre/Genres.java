/*
 * A page of Genre items with total, offset and limit.
 */
package com.minelix.qobuzapi.genre;

import java.util.List;

public class Genres {
	public int total;
	public int offset;
	public int limit;
	public List<Genre> items;
}
