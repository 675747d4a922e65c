/*
 * Plain holder of the playlist fields shared by the full and short forms, which Gson fills by
 * matching each field name to a JSON key.
 */
package com.dravero.spotify.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a playlist and its short form share.
 */
public class PlaylistBase {
    public Boolean collaborative;
    public String href;
    public String id;
    public List<Image> images;
    public String name;
    public UserSimple owner;
    /**
     * Java reserves the word public, so Gson maps the JSON key "public" onto is_public.
     */
    @SerializedName("public")
    public Boolean is_public;
    public String type;
    public String uri;
}
