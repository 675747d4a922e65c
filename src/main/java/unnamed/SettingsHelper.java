package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500.mpc.local.DirectoryList;
import com.minelix.dms500.mpc.local.Listlocals;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.set.ListConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's session state: what the device last reported and what one screen hands to the next.
 * Nothing here is stored; it starts empty with each process.
 */
public class SettingsHelper {
    public static SettingsHelper instance;

    /** The songs of the last queue, playlist or track listing that the device sent. */
    public static List<Song> songs = new ArrayList<>();
    /** The last folder listing that the device sent. */
    public static DirectoryList directoryList = new DirectoryList();

    /** What now playing asks the next browse or search page to look for. */
    public enum NavigationType {
        ArtistType, AlbumType, TrackType, PlaylistType
    }

    /** What a folder added in chunks is added to: the queue, a playlist, or a new playlist. */
    public enum AddAction {
        None, Add, Playadd, Playsave
    }

    public Context context;

    /** The last status the device sent. */
    public Status status = new Status();
    public Song currentSong;
    /** The device this phone is connected to (null until one is chosen). */
    public DeviceInfo deviceInfo;
    public String deviceMac;
    public ListConfig listConfig;
    /** The drives the device last reported (listlocals). */
    public Listlocals listlocals;

    /** The Qobuz user's token, as the device reports it or the sign-in gives it. */
    public String qobuzAccessToken;
    public String spotifyUserId;
    public String tidalUserId;

    public boolean pendingSearch;
    public NavigationType pendingType;
    public String pendingKeyword;
    public String pendingArtist;
    public String pendingAlbum;

    /** A folder added in chunks: what it is added to, and how far it got. */
    public AddAction addAction = AddAction.None;
    public String path;
    public String folderName;
    public String playlistName;
    public int start;
    public int count;
    public int total;

    public SettingsHelper(Context context) {
        this.context = context;
    }

    public static synchronized SettingsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public boolean isAllInOne() {
        return deviceInfo != null && "AiOS".equals(deviceInfo.product);
    }

    public boolean hasSecondUsb() {
        return listlocals != null && listlocals.usb2 > 0;
    }

    /** The device plays each song from its own source (a queue that mixes sources). */
    public boolean isSongMode() {
        return listConfig != null && "song".equals(listConfig.master_src_mode);
    }

    /** The device decodes MQA itself (it has an MQA decoder setting). */
    public boolean isMqaCapable() {
        return listConfig != null && !TextUtils.isEmpty(listConfig.master_rolo);
    }

    /** The all-in-one product is the newer one (volume in steps, colour wheel, EQ popup). */
    public boolean isNewDevice() {
        return isAllInOne();
    }

    /** The network streamers pick their source in the source dialog; the all-in-one in a popup. */
    public boolean isSourceListReady() {
        return deviceInfo != null && !isAllInOne();
    }

    /** The connected device reports a firmware version this app cannot read ("major.sub date"). */
    public boolean isVersionInvalid() {
        return deviceInfo != null && (deviceInfo.version == null || !deviceInfo.version.matches("\\d+\\.\\d+.*"));
    }

    /** A network streamer (not the all-in-one): its playlists are the device's "DMS Playlists". */
    public boolean isDmsMode() {
        return deviceInfo != null && !isAllInOne();
    }

    /** The device's renameable inputs with their names, from the last listsources reply (CMD 162). */
    public com.minelix.dms500.mpc.set.SetRenameSource renameSources;

    /** This phone has a tablet-size screen (large or bigger): some menus differ on tablets. */
    public boolean isTablet() {
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The device reported a microSD card (listlocals). */
    public boolean hasMicroSdCard() {
        return listlocals != null && listlocals.sd > 0;
    }

    /** Signed in to TIDAL on the device (its user id is known): the TIDAL page offers its full menu. */
    public boolean isTidalMenuEnabled() {
        return !TextUtils.isEmpty(tidalUserId);
    }
}
