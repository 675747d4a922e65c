/*
 * Genre record shared by album and playlist models, with an integer path list.
 */
package com.minelix.qobuzapi.genre;

import java.util.List;

public class Genre {
	public int   id;
	public String name;
	public List<Integer> path;
	public String  slug;
	public String  color;
}
