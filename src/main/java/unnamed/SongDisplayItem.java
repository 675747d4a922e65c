/*
 * Holds the data one row or dialog header needs: a cover bitmap or resource id, title, subtitle,
 * name, album URI, tag, index and optionally the source Songinfo. Each constructor fills one
 * subset, and the remaining fields keep their defaults of null or 0. The Songinfo constructor
 * derives title, album URI and an HTML-coloured subtitle from the song.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minelix.dms500.mpc.local.Songinfo;

/**
 * 歌曲显示项
 */

public class SongDisplayItem {

    public String tag;
    public int index;
    public Bitmap cover;
    public int resId;
    public String subtitle;
    public String albumUri;
    public String title;
    public String name;
    public Songinfo songInfo;

    public SongDisplayItem(String name, String uri, String title, String subtitle) {
        this.name = name;
        this.albumUri = uri;
        this.title = title;
        this.subtitle = subtitle;
    }

    public SongDisplayItem(Bitmap cover, String title, String subtitle) {
        this.cover = cover;
        this.title = title;
        this.subtitle = subtitle;
    }

    public SongDisplayItem(int resId, String title, String subtitle) {
        this.resId = resId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public SongDisplayItem(int resId, String name, String title, String subtitle) {
        this.resId = resId;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
    }

    public SongDisplayItem(Bitmap cover, String name, String title, String subtitle) {
        this.cover = cover;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * imageName is stored in tag.
     */
    public SongDisplayItem(Bitmap cover, String imageName, int index, String title, String subtitle) {
        this.cover = cover;
        this.tag = imageName;
        this.index = index;
        this.title = title;
        this.subtitle = subtitle;
    }

    public SongDisplayItem(String name, String uri, String title, String subtitle, String tag, int index) {
        this.name = name;
        this.albumUri = uri;
        this.title = title;
        this.subtitle = subtitle;
        this.tag = tag;
        this.index = index;
    }

    /**
     * A null songInfo leaves title, subtitle and albumUri null.
     */
    public SongDisplayItem(Songinfo songInfo, String tag) {
        this.tag = tag;
        this.songInfo = songInfo;
        if (songInfo != null) {
            this.albumUri = songInfo.albumUri;
            this.title = songInfo.title;
            // The subtitle is HTML with the artist in one colour and the album, prefixed with "-",
            // in another. For example, artist "A" and album "B" give "<font
            // color='#9cc2e5'>A</font><font color='#ffe599'>-B</font>". With no artist, only the
            // album part remains; with neither, it is "".
            String subTitle = TextUtils.isEmpty(songInfo.artist)
                ? ""
                : "<font color='#9cc2e5'>" + songInfo.artist + "</font>";
            if (!TextUtils.isEmpty(songInfo.album)) {
                subTitle += "<font color='#ffe599'>-" + songInfo.album + "</font>";
            }
            this.subtitle = subTitle;
        }
    }
}
