package com.minelix.tidal.api.favorites.model;

import com.minelix.tidal.api.artist.model.Artist;

import java.util.List;

/**
 * A page of the user's favorite artists, each with the date it was added.
 */
public class FavoritesArtists {
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<Item> items;

    public static class Item {
        public String created;
        public Artist item;
    }
}
