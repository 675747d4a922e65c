/*
 * A priced article listed on an album, with currency as a separate string.
 */
package com.minelix.qobuzapi.album;

public class Article {
	public String type;
	public String label;
	public String url;
	public String description;
	public int id;
	public float price;
	public String currency;
}
