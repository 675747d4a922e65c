/*
 * One container record decoded from JSON by Gson in ContainerList, with id, child count, type,
 * artist, title, genre, album artist and art URI.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;

public class Container  implements Serializable{

	public String id;
	public int childCount;
	public String type;
	public String artist;
	public String title;
	public String genre;
	public String albumArtist;
	public String albumArtURI;
	public Container()
	{
		
	}
	
}
