/*
 * Label summary shared by Album and AlbumInfo, with a separate supplier_id.
 */
package com.minelix.qobuzapi.album;

public class Label {
	public int  supplier_id;
	public int  albums_count;
	public String name;
	public int    id;
    public String slug;
}
