/*
 * A songid-built song record that also carries a string track id, set afterwards through
 * setTrackId.
 */
package com.minelix.dms500.mpc.local;

public class TrackInfo extends Songinfo {

    public String trackId;
    public TrackInfo(int songid, String artist, String album, String title, String albumUri) {
        super(songid, artist, album, title, albumUri);
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }
}
