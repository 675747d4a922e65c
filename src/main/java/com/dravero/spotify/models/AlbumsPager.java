/*
 * Holds a page of simplified albums in its single albums field.
 */
package com.dravero.spotify.models;

public class AlbumsPager {

    public Pager<AlbumSimple> albums;

}
