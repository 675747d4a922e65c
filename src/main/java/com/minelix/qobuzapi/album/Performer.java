/*
 * A bare name and numeric id pair for a performer.
 */
package com.minelix.qobuzapi.album;

public class Performer {
	public String name;
	public int id;
}
