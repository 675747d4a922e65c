/*
 * Plain record of one media item's metadata plus its resource list; nothing here fills it, and the
 * fields start at Java defaults.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable{
	public String id;
	public String type;
	public String date;
	public String title;
	public String album;
	public String artist;
	public String albumArtist;
	public String composer;
	public String albumArtURI;
	public int    originalTrackNumber;
	public List<Ress> ress;	
	
	public Item(){
		
	}
}
