/*
 * Pairs an artist name with an album name, both set in the constructor.
 */
package com.minelix.dms500.mpc.local;

public class ArtistAlbum {

	public String artist;
	public String album;

	public ArtistAlbum(String artist, String album)
	{
		this.artist=artist;
		this.album=album;
	}
}
