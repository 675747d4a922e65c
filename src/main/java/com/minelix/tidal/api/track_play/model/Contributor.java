/*
 * Holds a contributor's name and role; Serializable so Contributors can parcel its item list.
 */
package com.minelix.tidal.api.track_play.model;

public class Contributor implements java.io.Serializable {

    public String name;
    public String role;
}
