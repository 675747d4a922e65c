package com.minelix.tidal.api.favorites.model;

import com.minelix.tidal.api.playlists.model.PlayList;

import java.util.List;

/**
 * A page of the user's favorite playlists, each with the date it was added.
 */
public class FavoritesPlaylists {
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<Item> items;

    public static class Item {
        public String created;
        public PlayList item;
    }
}
