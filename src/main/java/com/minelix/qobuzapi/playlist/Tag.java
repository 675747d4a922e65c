/*
 * One playlist tag whose seven fields, flags and ids included, are all held as strings.
 */
package com.minelix.qobuzapi.playlist;

public class Tag {
    public String  postion;
    public String  color;
    public String  slug;
    public String  is_discover;
    public String  featured_tag_id;
    public String  genre_tag;
    public String  name_json;
	
}
