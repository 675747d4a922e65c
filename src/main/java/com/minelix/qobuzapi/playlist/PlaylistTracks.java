/*
 * A playlist together with one Tracks page of its contents. Its fields mirror Playlist except
 * postion and is_published, so code converting between the two must handle those separately;
 * tracks stays null when unset.
 */
package com.minelix.qobuzapi.playlist;

import com.minelix.qobuzapi.genre.Genre;
import com.minelix.qobuzapi.track.Tracks;

import java.util.List;

public class PlaylistTracks {
	public String description;
	public String name;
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
    public Tracks tracks;
}
