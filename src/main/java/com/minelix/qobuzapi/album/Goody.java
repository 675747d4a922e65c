/*
 * An extra item attached to an album through AlbumInfo.goodies, with url and original_url.
 */
package com.minelix.qobuzapi.album;

public class Goody {
    public String name;
    public int file_format_id;
    public String description;
    public int id;
    public String url;
    public String original_url;

}
