package unnamed;

import android.content.Context;

import com.minelix.dms500.mpc.local.DirectoryList;
import com.minelix.dms500.mpc.local.Song;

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

    public Context context;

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
}
