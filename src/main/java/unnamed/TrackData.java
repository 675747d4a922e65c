package unnamed;

import com.minelix.dms500.mpc.local.Source;

/**
 * One track of a streaming or device playlist as the track screens keep it. Fields that a
 * screen does not fill keep their defaults of null or 0.
 */
public class TrackData {
    /** The Qobuz track id. */
    public int id;
    /** The id of the entry in a Qobuz playlist (what removing it from the playlist names). */
    public long playlistTrackId;
    public String title;
    public String artist;
    public String album;
    public String coverUrl;
    /** "HI_RES" for a hi-res track. */
    public String quality;
    public int trackNumber;
    /** In seconds. */
    public int duration;
    /** HTML with the performers, shown as the track's details. */
    public String details;
    /** The position in the order the server sent, so a sorted list can go back to it. */
    public int sortIndex;
    /** The TIDAL or Spotify track uuid. */
    public String uuid;
    /** The file of a track in a device playlist. */
    public String fileUri;
    public Source source;
    /** The URL of the source's icon, when the device names one. */
    public String sourceIcon;
}
