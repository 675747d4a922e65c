/*
 * Serializable value holder for one artist's id, name, type, picture and URL.
 */
package com.minelix.tidal.api.artist.model;

public class Artist implements java.io.Serializable {
    public String id;
    public String name;
    public String type;
    public String picture;
    public String url;
}
