/*
 * An artist profile carrying an Albums page, role counts and a Biography; its Image is this
 * package's five-size class, not album.Image.
 */
package com.minelix.qobuzapi.artist;

import com.minelix.qobuzapi.album.Albums;

public class ArtistAlbums {
	public String name;
	public int id;
	public String picture;
    public String slug;
    public Albums albums;
    public int albums_as_primary_artist_count;
    public int albums_as_primary_composer_count;
    public int albums_count;
    public Image image;
    public String information;
    public Biography biography;
}
