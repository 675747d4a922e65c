package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses this phone's folders, from the shared storage root down: folders first, then the audio
 * files. Tapping a folder opens it, back goes up one level, and tapping a file queues it on the
 * device from this phone's share (UpnpService on port 6620) and plays it.
 */
public class LocalBrowseFragment extends BaseStreamingFragment {
    public ListView listView;
    public ListEntryAdapter adapter;
    public List<ListItem2> items = new ArrayList<ListItem2>();
    /**
     * The file of each row, index for index with items.
     */
    public List<File> files = new ArrayList<File>();
    public File rootDirectory;
    public File currentDirectory;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_localfragment_local;
    }

    @Override
    public String getTitle() {
        return "LocalBrowseFragment";
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        listView = (ListView) view.findViewById(R.id.local_fragment_local_list);
        adapter = new ListEntryAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    showDirectory(file);
                } else {
                    playFile(file);
                }
            }
        });
        rootDirectory = Environment.getExternalStorageDirectory();
        showDirectory(rootDirectory);
    }

    public void showDirectory(File directory) {
        currentDirectory = directory;
        items.clear();
        files.clear();
        File[] list = directory.listFiles();
        if (list != null) {
            Arrays.sort(list);
            for (File file : list) {
                if (file.isDirectory() && !file.isHidden()) {
                    items.add(new ListItem2(R.drawable.ic_icon_folder, file.getName()));
                    files.add(file);
                }
            }
            for (File file : list) {
                if (file.isFile() && UpnpService.getAudioType(file.getName()) != null) {
                    items.add(new ListItem2(R.drawable.ic_icon_song, file.getName()));
                    files.add(file);
                }
            }
        }
        adapter.setEntries(items);
    }

    /**
     * The reply (command 101) carries the new queue id, which is then played.
     */
    public void playFile(File file) {
        mpd.addid("http://" + NetworkUtils.getIpAddress(getActivity()) + ":6620"
                + Uri.encode(file.getAbsolutePath(), "/"));
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())
                && intent.getIntExtra("CMD", 0) == 101) {
            int addId = intent.getIntExtra("ADD_ID", -1);
            if (addId != -1) {
                mpd.playid(addId);
            }
        }
    }

    public BackPressListener backPressListener = new BackPressListener() {
        @Override
        public boolean onBackPressed() {
            // Up one folder; at the root the press is left to the host.
            if (currentDirectory == null || currentDirectory.equals(rootDirectory)) {
                return false;
            }
            showDirectory(currentDirectory.getParentFile());
            return true;
        }

        @Override
        public boolean onTitleClicked() {
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        fragmentManager.addOnBackPressedListener(backPressListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentManager.removeOnBackPressedListener(backPressListener);
    }
}
