/*
 * Artist summary embedded in Album and AlbumInfo; distinct from artist.Artist.
 */
package com.minelix.qobuzapi.album;

public class Artist {
	public String name;
	public int id;
	public String picture;
	public int albums_count;
	public String slug;
}
