/*
 * Four flags, one per favourite type, parsed from the sharing response.
 */
package com.minelix.tidal.api.users.model;

public class SharingLevels
{
    public boolean favoriteArtists;
    public boolean favoriteAlbums;
    public boolean favoriteTracks;
    public boolean favoritePlaylists;
}
