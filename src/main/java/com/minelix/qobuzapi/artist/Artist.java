/*
 * Artist entry of the artist package, adding index and favorited_at to the album-side summary.
 */
package com.minelix.qobuzapi.artist;

public class Artist {
    public String name;
    public int id;
    public String picture;
    public int index;
    public int albums_count;
    public String slug;
    public int favorited_at;
}
