/*
 * Pairs an Artist with its play count, kept as a string.
 */
package com.minelix.tidal.api.artist.model;

public class ArtistCount implements java.io.Serializable {
    public Artist artist;
    public String playCount;
}
