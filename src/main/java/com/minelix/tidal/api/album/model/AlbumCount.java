/*
 * Pairs an album with its play count, which is kept as a string.
 */
package com.minelix.tidal.api.album.model;

public class AlbumCount implements java.io.Serializable {
    /**
     * 专辑被播放的次数
     */

    public String playCount;

    public Album album;
}
