/*
 * Serializable public-field holder for one search suggestion, combining fields of several result
 * shapes (artist, album, titled and pictured entries) in one type.
 */
package com.minelix.tidal.api.search.model;

import com.minelix.tidal.api.album.model.Album;
import com.minelix.tidal.api.artist.model.Artist;

import java.util.List;

public class Autocomplete implements java.io.Serializable {

    public Artist artist;
    public Album album;
    public String id;
    public String title;
    public String cover;
    public List<Artist> artists;
    public String uuid;

    public String name;

    public String picture;

    public String image;




}
