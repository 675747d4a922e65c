package com.minelix.tidal.api.favorites.model;

import com.minelix.tidal.api.album.model.Album;

import java.util.List;

/**
 * A page of the user's favorite albums, each with the date it was added.
 */
public class FavoritesAlbums {
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<Item> items;

    public static class Item {
        public String created;
        public Album item;
    }
}
