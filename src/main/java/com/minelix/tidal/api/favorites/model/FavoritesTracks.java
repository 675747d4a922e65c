package com.minelix.tidal.api.favorites.model;

import com.minelix.tidal.api.track_play.model.Track;

import java.util.List;

/**
 * A page of the user's favorite tracks, each with the date it was added.
 */
public class FavoritesTracks {
    public int limit;
    public int offset;
    public int totalNumberOfItems;
    public List<Item> items;

    public static class Item {
        public String created;
        public Track item;
    }
}
