/*
 * Page of video search results: limit, offset, total count and the videos.
 */
package com.minelix.tidal.api.search.model;

import java.util.List;

public class SearchVideos {

    public int limit;
    public int offset;
    public int totalNumberOfItems;

    public List<Video> items;

}
