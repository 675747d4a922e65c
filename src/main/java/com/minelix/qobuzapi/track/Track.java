/*
 * Plain record of one track's metadata. It holds the track's numbering within its medium and list,
 * its quality ceilings (bit depth and sampling rate), and flags for preview, sample, download,
 * display, stream and purchase. It also links to its album, performer and composer. Every field is
 * public and has no logic, so whatever fills it sets the values directly.
 */
package com.minelix.qobuzapi.track;

import com.minelix.qobuzapi.album.Album;
import com.minelix.qobuzapi.album.Composer;
import com.minelix.qobuzapi.album.Performer;

/**
 * =================================================
 * <p/>
 * Description: 歌曲实体类
 * ===================================================
 */
public class Track {
    public int media_number;
    public int track_number;
    public int maximum_bit_depth;
    public float maximum_sampling_rate;
    public String version;
    public String copyright;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public int position;
    public boolean streamable;
    public int streamable_at;
    public String puchasable_at;
    public boolean purchasable;
    public Album album;
    public String isrc;
    public boolean hires;
    public String title;
    public Performer performer;
    public int id;
    public int duration;
    public Composer composer;
    public int created_at;
    public String performers;
    /**
     * This id is a long, unlike the int id above, so it can hold values past the int range.
     */
    public long playlist_track_id;
}
