/*
 * Public-field model of one video result; dates and duration are kept as strings, with both an
 * artist list and a single artist.
 */
package com.minelix.tidal.api.search.model;

import com.minelix.tidal.api.artist.model.Artist;

import java.util.List;

public class Video {
    public String id;
    public String title;
    public String releaseDate;
    public String imagePath;
    public String imageId;
    public String duration;
    public boolean streamReady;
    public String streamStartDate;
    public String quality;
    public List<Artist> artists;
    public Artist artist;
}
