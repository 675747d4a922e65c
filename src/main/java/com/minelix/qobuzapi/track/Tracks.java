/*
 * One page of tracks: items holds the page, while limit, offset and total describe where that page
 * sits in the full result.
 */
package com.minelix.qobuzapi.track;

import java.util.List;

/**
 * =================================================
 * <p/>
 * Description: 专门用来存放歌曲的实例
 * ===================================================
 */
public class Tracks {
    public List<Track> items;
    public int limit;
    public int offset;
    public int total;
}
