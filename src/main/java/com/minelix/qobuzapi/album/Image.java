/*
 * Album image strings in small, thumbnail, large and back variants; distinct from artist.Image.
 */
package com.minelix.qobuzapi.album;

public class Image {
	public String small;
	public String thumbnail;
	public String large;
	public String back;
}
