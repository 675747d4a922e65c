/*
 * A smaller playlist record without images, genres or publishing fields, holding owner, counts and
 * int timestamps.
 */
package com.minelix.qobuzapi.playlist;

public class PlaylistCreate {
	public String description;
	public String name;
	public boolean is_public;
	public int users_count;
	public int duration;
	public Owner owner;
	public int updated_at;
	public int id;
    public int tracks_count;
    public int created_at;
    public boolean is_collaborative;
}
