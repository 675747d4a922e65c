/*
 * Artist page used by SearchInfo; its items are album.Artist, not artist.Artist.
 */
package com.minelix.qobuzapi.catalog;

import com.minelix.qobuzapi.album.Artist;

import java.util.List;

public class Artists {
    public int total;
    public int offset;
    public int limit;
    public List<Artist> items;
}
