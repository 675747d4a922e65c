/*
 * Playlist owner reduced to a name and numeric id.
 */
package com.minelix.qobuzapi.playlist;

public class Owner {
	public String name;
	public int id;
}
