/*
 * Holds an album summary as public mutable fields with no constructor or checks, so unset fields
 * stay null, zero or false. Artist, Label and Image are this package's classes; Genre comes from
 * the genre package.
 */
package com.minelix.qobuzapi.album;

import com.minelix.qobuzapi.genre.Genre;

import java.util.List;

public class Album {
	public String id;
	public String title;
	public String upc;
	public int qobuz_id;
	public Artist artist;
	public Label label;
	public Genre genre;
	public Image image;
	public int tracks_count;
	public List<Article> articles;
	public long released_at;
	public long streamable_at;
	public long purchasable_at;
	public int media_count;
	public float popularity;
	public int maximum_bit_depth;
	public float maximum_sampling_rate;
	public boolean purchasable;
	public boolean streamable;
	public boolean previewable;
	public boolean sampleable;
	public boolean downloadable;
	public boolean displayable;
	public boolean hires;
	public int duration;
}
