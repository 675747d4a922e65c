/*
 * A page of Playlist items with total, offset and limit.
 */
package com.minelix.qobuzapi.playlist;

import java.util.List;

public class Playlists {
	public int total;
	public int offset;
	public int limit;
	public List<Playlist> items;
}
