/*
 * Describes one stored playlist from playlist and Last-Modified pairs, and any other name returns
 * false.
 */
package com.minelix.dms500.mpc.local;

import android.text.TextUtils;

import java.io.Serializable;

public class Playlist implements Serializable {

    public String playlist;
    public String modeifiedtime;
    public String playlistName;

    public Playlist() {
        playlist = null;
        modeifiedtime = null;
        playlistName = null;
    }

	public boolean parse(String name, String value) {
		if (name == null || name.isEmpty())
			return false;

		if (name.compareTo("playlist") == 0){
            playlist = value;
            // The short name is set only when a slash appears after the first character, so
            // "a/b.m3u" gives "b.m3u", while "b.m3u" or "/b.m3u" leave playlistName null.
            if (!TextUtils.isEmpty(value) && playlist.lastIndexOf("/") > 0) {
                playlistName = playlist.substring(playlist.lastIndexOf("/") + 1);
            }
        }else if (name.compareTo("Last-Modified") == 0)
            modeifiedtime = value;
		else
			return false;
		return true;
	}
}
