/*
 * Artist picture strings in five sizes, from small up to mega and extralarge.
 */
package com.minelix.qobuzapi.artist;

public class Image {
	public String small;
	public String medium;
	public String large;
	public String mega;
	public String extralarge;
}
