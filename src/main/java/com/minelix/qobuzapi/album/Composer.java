/*
 * Composer summary referenced by AlbumInfo, carrying both picture and image strings.
 */
package com.minelix.qobuzapi.album;

public class Composer {
	public String name;
	public int id;
	public String picture;
	public String image;
	public int albums_count;
	public String slug;
}
