/*
 * One playlist summary with owner, genres, three image lists, counts and int timestamps, but no
 * tracks; published_from and published_to are strings. PlaylistTracks repeats most of this
 * metadata and adds a Tracks page.
 */
package com.minelix.qobuzapi.playlist;

import com.minelix.qobuzapi.genre.Genre;

import java.util.List;

public class Playlist {
	public String description;
	public String name;
	public int postion;
	public String published_to;
	public String published_from;
	public boolean is_public;
	public int users_count;
	public int duration;
	public Owner owner;
	public int updated_at;
	public List<String> images;
	public boolean is_featured;
	public int id;
	public List<Genre>genres;
    public int tracks_count;
    public List<String> images300;
    public List<String> images150;
    public int created_at;
    public boolean is_collaborative;
    public boolean is_published;
}
