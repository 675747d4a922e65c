package com.minelix.tidal.api.favorites.model;

/**
 * When each of the user's favorite lists last changed.
 */
public class FavoritesLastUpdated {
    public String updatedFavoriteAlbums;
    public String updatedFavoriteArtists;
    public String updatedFavoritePlaylists;
    public String updatedFavoriteTracks;
}
