/*
 * Pairs a composer name with an album name, both set in the constructor.
 */
package com.minelix.dms500.mpc.local;

public class ComposerAlbum {
	
	public String composer;
	public String album;
	
	public ComposerAlbum(String composer,String album)
	{
		this.composer=composer;
		this.album=album;
	}

}
