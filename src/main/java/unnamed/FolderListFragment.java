/*
 * Lets the user browse the folder tree of the server behind the mpd client, as a list or a grid,
 * and queue or play what it finds. Requests go out as lsinfo and add calls, and replies arrive
 * later through onBroadcast, which reads the listing from SettingsHelper.directoryList and
 * rebuilds the rows in updateDirectoryListUi. Rows are folders, then playlists when unfolding is
 * enabled, then songs, and each row's sortKey is its index in that combined order; the click,
 * long-click and filter code use it to find the backing entry. Click handlers, onBroadcast and the
 * back handler share the depth counters, current and previous directory and preSelections. A root,
 * and then a first level, holding one folder and no songs is skipped automatically.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.local.Directory;
import com.minelix.dms500.mpc.local.DirectoryList;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends PickFragmentBase {

    private static final String TAG = "FolderListFragment";

    /**
     * Levels below the root, 0 being the root listing; together with depth0Size and depth1Size it
     * decides auto-skipping, the path text and whether back leaves the page.
     */
    public int dirDepth;

    /**
     * Set to 1 when the root held exactly one folder and no songs and was skipped; otherwise it
     * stays at the 0 set in initViews.
     */
    public int depth0Size;

    /**
     * Set to 1 when the first level was skipped as well, which onBroadcast allows only after the
     * root was skipped.
     */
    public int depth1Size;

    /**
     * Latest listing, taken on each lsinfo reply; its directorylist, playlistlist and songlist are
     * the three segments that sortKey indexes into.
     */
    public DirectoryList directoryList;

    public ListView listView;

    public PullToRefreshGridView gridView;

    public FolderListAdapter adapter;

    /**
     * Full rows for the current listing; each row's sortKey equals its index in this list.
     */
    public List<ListItem2> items;

    /**
     * Rows the adapter currently shows, either items itself or a filtered and reordered subset;
     * click positions are looked up here, then sortKey maps them back into directoryList.
     */
    public List<ListItem2> displayedItems;

    public String currentDirectory;

    /**
     * Directory to return to on back; set when drilling in and shortened at its last slash each
     * time back climbs a level.
     */
    public String previousDirectory;

    /**
     * True until the first onResume, which then requests the root listing once.
     */
    public boolean flag_create = true;

    /**
     * True while loadCurrentDirectory's chain of folder adds is running; onBroadcast advances
     * folderIndex on each add completion.
     */
    public boolean addingFolders = false;

    public int folderIndex = 0;

    public TextView pathText;

    /**
     * Row to restore per depth: going down writes the clicked row's sortKey into slot dirDepth-1,
     * and after going back slot dirDepth is read. Depths of 100 or more are not recorded.
     */
    public int[] preSelections = new int[100];

    /**
     * Set by the back handler so the next UI rebuild scrolls to the stored row; cleared at the end
     * of every rebuild.
     */
    public boolean prefolder = false;

    /**
     * Mode the rows were last built in, compared with the stored setting in onResume so a change
     * made elsewhere rebuilds the adapter.
     */
    public boolean gridMode = false;

    /**
     * First visible row captured on a list/grid switch; the next rebuild scrolls to it and then
     * resets it to 0.
     */
    public int savedPosition = 0;

    /**
     * Finds the views and attaches the filter watcher, click and long-click handlers for both list
     * and grid, and the toggle that switches between them.
     */
    public void bindViews(View view) {
        ClearEditText mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);

        /** 根据输入框输入值的改变来过滤搜索 **/
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters from the full items list; empty text restores it
                // unchanged.
                filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        items = new ArrayList<>();

        gridView = (PullToRefreshGridView) view.findViewById(R.id.gridx);

        listView = (ListView) view.findViewById(R.id.list);

        pathText = (TextView) view.findViewById(R.id.path_text);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, "position = " + position);

                // position indexes the shown rows, which may be filtered; sortKey is the row's
                // index in the full listing: folders first, then unfolded playlists, then songs.
                int mappedPosition = displayedItems.get(position).sortKey;

                LogUtil.d(TAG, "mappedPosition = " + mappedPosition);

                if (mappedPosition < directoryList.directorylist.size()) {

                    // dirDepth rises before the listing arrives, so onBroadcast and the path text
                    // see the new depth.
                    dirDepth++;
                    previousDirectory = currentDirectory;
                    currentDirectory = directoryList.directorylist.get(mappedPosition).directory;
                    // Only 100 slots exist, so rows clicked at deeper levels are not stored for
                    // the back step.
                    if (dirDepth < 100) {
                        preSelections[dirDepth - 1] = mappedPosition;
                    }

                    // The wait window is hidden in onBroadcast when the lsinfo reply arrives.
                    showWaitWindow((String) null, 30);

                    loadDirectory(directoryList.directorylist.get(mappedPosition).directory);

                    // Clearing the filter box calls filterList with empty text, so the new level
                    // starts unfiltered.
                    mClearEditText.setText(null);

                } else if ((statusHolder.listConfig != null) && (statusHolder.listConfig.enable_unfold_playlist)
                        && mappedPosition < (directoryList.directorylist.size() + directoryList.playlistlist.size())) {

                    dirDepth++;
                    previousDirectory = currentDirectory;
                    // Playlists follow the folders, so subtracting the folder count gives the
                    // playlist index; e.g. with 3 folders, sortKey 4 is playlist 1.
                    mappedPosition = mappedPosition - directoryList.directorylist.size();
                    currentDirectory = directoryList.playlistlist.get(mappedPosition).playlist;
                    if (dirDepth < 100) {
                        // The full-list index is stored again, so the back step scrolls to the
                        // playlist row itself.
                        preSelections[dirDepth - 1] = (mappedPosition + directoryList.directorylist.size());
                    }

                    showWaitWindow((String) null, 30);

                    // The playlist is listed as if it were a path, and its reply comes through the
                    // same lsinfo case of onBroadcast.
                    mpd.lsinfo(directoryList.playlistlist.get(mappedPosition).playlist);

                    mClearEditText.setText(null);
                } else {
                    // Songs begin after the folders and, when playlists are unfolded, after the
                    // playlists too; e.g. 3 folders and 2 playlists make sortKey 6 song 1.
                    if ((statusHolder.listConfig != null) && (statusHolder.listConfig.enable_unfold_playlist)) {
                        mappedPosition = mappedPosition - directoryList.directorylist.size();
                        mappedPosition = mappedPosition - directoryList.playlistlist.size();
                    } else {
                        mappedPosition = mappedPosition - directoryList.directorylist.size();
                    }

                    Song nowSong = directoryList.songlist.get(mappedPosition);
                    // A song without a Range is added by file, and onBroadcast's addid case plays
                    // it by the id that comes back.
                    if (TextUtils.isEmpty(nowSong.Range)) {
                        mpd.addid(nowSong.file);
                    } else {
                        // A song with Range is queued by its position in currentDirectory as the
                        // span [i, i+1). Once the add completes, the 71 broadcast plays it because
                        // flag_play is set.
                        flag_play = true;

                        flag_PlayAll = true;

                        // The new entry goes to the end of the queue, so the queue length before
                        // the add is the position played.
                        playIndex = statusHolder.status.playlistlength;

                        mpd.add(currentDirectory, mappedPosition, mappedPosition + 1);
                    }

                }

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                showItemMenu(position);
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, "position = " + position);

                // Same mapping and branches as the list handler, except that opening a folder here
                // shows no wait window.
                int mappedPosition = displayedItems.get(position).sortKey;

                LogUtil.d(TAG, "mappedPosition = " + mappedPosition);

                if (mappedPosition < directoryList.directorylist.size()) {
                    dirDepth++;
                    previousDirectory = currentDirectory;
                    currentDirectory = directoryList.directorylist.get(mappedPosition).directory;
                    if (dirDepth < 100) {
                        preSelections[dirDepth - 1] = mappedPosition;
                    }

                    loadDirectory(directoryList.directorylist.get(mappedPosition).directory);

                    mClearEditText.setText(null);
                } else if ((statusHolder.listConfig != null) && (statusHolder.listConfig.enable_unfold_playlist)
                        && mappedPosition < (directoryList.directorylist.size() + directoryList.playlistlist.size())) {

                    dirDepth++;
                    previousDirectory = currentDirectory;
                    mappedPosition = mappedPosition - directoryList.directorylist.size();
                    currentDirectory = directoryList.playlistlist.get(mappedPosition).playlist;
                    if (dirDepth < 100) {
                        preSelections[dirDepth - 1] = (mappedPosition + directoryList.directorylist.size());
                    }

                    showWaitWindow((String) null, 30);

                    mpd.lsinfo(directoryList.playlistlist.get(mappedPosition).playlist);

                    mClearEditText.setText(null);
                } else {
                    if ((statusHolder.listConfig != null) && (statusHolder.listConfig.enable_unfold_playlist)) {
                        mappedPosition = mappedPosition - directoryList.directorylist.size();
                        mappedPosition = mappedPosition - directoryList.playlistlist.size();
                    } else {
                        mappedPosition = mappedPosition - directoryList.directorylist.size();
                    }

                    Song nowSong = directoryList.songlist.get(mappedPosition);
                    if (TextUtils.isEmpty(nowSong.Range)) {
                        mpd.addid(nowSong.file);
                    } else {
                        flag_play = true;

                        flag_PlayAll = true;

                        playIndex = statusHolder.status.playlistlength;

                        mpd.add(currentDirectory, mappedPosition, mappedPosition + 1);
                    }

                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(position);
                return true;
            }
        });

        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored list/grid setting and drops the adapter, so
                // updateDirectoryListUi builds a new one for the other view; the first visible row
                // is carried across through savedPosition.
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);

                    // The receiver is unregistered before the adapter is dropped, since the next
                    // rebuild registers a new one.
                    if (adapter != null) adapter.unregisterReceiver();
                    adapter = null;
                    savedPosition = gridView.getFirstVisiblePosition();
                    updateDirectoryListUi(directoryList);
                } else {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);

                    if (adapter != null) adapter.unregisterReceiver();
                    adapter = null;
                    savedPosition = listView.getFirstVisiblePosition();
                    updateDirectoryListUi(directoryList);
                }
            }
        });
    }

    /**
     * Opens the long-press menu for a shown row: a folder gets the five folder queue actions, a
     * song gets the five track actions plus the Song itself, and an unfolded playlist gets no
     * menu.
     */
    public void showItemMenu(int position) {
        AlbumMenuDialogFragment menuDialogFragment = new AlbumMenuDialogFragment();
        int mappedPosition = displayedItems.get(position).sortKey;
        SongDisplayItem item;

        List<QueueCommand> queueCommands = new ArrayList<>();
        if (mappedPosition < directoryList.directorylist.size()) {
            Directory directory = directoryList.directorylist.get(mappedPosition);
            Bitmap bitmap = null;
            // Cover art is looked up in the ACache under the folder path; an empty path skips the
            // lookup and leaves bitmap null.
            if (!TextUtils.isEmpty(directory.directory)) {
                ACache aCache = ACache.get(getActivity());
                bitmap = aCache.getAsBitmap(directory.directory);
            }
            item = new SongDisplayItem(bitmap, directory.directory, directory.directoryName, "");
            queueCommands.add(new QueueCommand(QueueCommand.Action.AddFoldertoQueue, "Add to Queue"));
            queueCommands.add(new QueueCommand(QueueCommand.Action.ReplaceFolderQueue, "Replace Queue"));
            queueCommands.add(new QueueCommand(QueueCommand.Action.FolderPlayNext, getString(R.string.play_next)));
            queueCommands.add(new QueueCommand(QueueCommand.Action.SaveFolderToPlaylist, getString(R.string.save_to_playlist)));
            queueCommands.add(new QueueCommand(QueueCommand.Action.SaveFolderAsPlaylist, getString(R.string.save_as_playlist)));
        } else {
            if ((statusHolder.listConfig != null) && (statusHolder.listConfig.enable_unfold_playlist)
                    && mappedPosition < directoryList.directorylist.size() + directoryList.playlistlist.size()) {
                // Unfolded playlist rows have no menu, so nothing is shown.
                return;
            }
            // songs follow the folders and, when unfolded, the playlists
            int songIndex = mappedPosition - directoryList.directorylist.size();
            if ((statusHolder.listConfig != null) && (statusHolder.listConfig.enable_unfold_playlist)) {
                songIndex = songIndex - directoryList.playlistlist.size();
            }
            Song song = directoryList.songlist.get(songIndex);
            Bitmap bitmap = null;
            // Song art is keyed by the song's file path, looked up only when that path is
            // non-empty.
            if (!TextUtils.isEmpty(song.file)) {
                ACache aCache = ACache.get(getActivity());
                bitmap = aCache.getAsBitmap(song.file);
            }
            item = new SongDisplayItem(bitmap, song.file, song.getTitle(), song.album);
            queueCommands.add(new QueueCommand(QueueCommand.Action.AddTracktoQueue, "Add to Queue"));
            queueCommands.add(new QueueCommand(QueueCommand.Action.ReplaceTrackQueue, "Replace Queue"));
            queueCommands.add(new QueueCommand(QueueCommand.Action.TrackPlayNext, getString(R.string.play_next)));
            queueCommands.add(new QueueCommand(QueueCommand.Action.SaveTrackToPlaylist, getString(R.string.save_to_playlist)));
            queueCommands.add(new QueueCommand(QueueCommand.Action.SaveTrackAsPlaylist, getString(R.string.save_as_playlist)));
            menuDialogFragment.setSong(song);

        }

        // The source is set to the USB source for folders and songs alike.
        menuDialogFragment.setSource(Source.SOURCE.usb_source);
        menuDialogFragment.setMenuItems(queueCommands);
        menuDialogFragment.setAlbumData(item);


        menuDialogFragment.show(getFragmentManager(), "albummenudialog");
    }


    @Override
    public void onPlayAll() {
        // Sequence mode is set first, then the current folder, or the whole root, is queued with
        // playback requested.
        mpd.setPlaymode("sequence");
        loadCurrentDirectory();
    }

    @Override
    public void onShuffleAll() {
        // Same as play-all but in shuffle mode.
        mpd.setPlaymode("shuffle");
        loadCurrentDirectory();
    }

    public void showFolderTitle() {
        setTitle("Folders");
        setTextColorRes(R.color.titlecolor_playlist);
    }

    /**
     * Queues the current directory and plays it once added. At the root with no directory chosen
     * it adds "/" and sets addingFolders, so that onBroadcast's addfolder case goes on through the
     * root folders by folderIndex; with no root folders, or deeper with no directory set, nothing
     * is queued.
     */
    public void loadCurrentDirectory() {
        LogUtil.d(TAG, "NowDirectory " + currentDirectory);
        if (!TextUtils.isEmpty(currentDirectory)) {

            loadFolder(currentDirectory, null, false, true);
        } else {
            if ((dirDepth == 0) && (directoryList.directorylist.size() > 0)) {
                addingFolders = true;
                folderIndex = 0;

                loadFolder("/", null, false, true);
            }
        }

    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // The adapter's receiver is released here because the adapter outlives no fragment.
        if(adapter != null){
            adapter.unregisterReceiver();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The back listener is removed while paused and added again in onResume, so back presses
        // reach it only while the page is shown.
        fragmentManager.removeOnBackPressedListener(backPressListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d(TAG, "flag_create = " + flag_create);
        // The first resume requests the root listing; later resumes rebuild the adapter only if
        // the list/grid setting changed meanwhile.
        if (flag_create) {
            flag_create = false;

            loadDirectory((String) null);
            showFolderTitle();
        } else {
            if (gridMode != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                if (adapter != null) adapter.unregisterReceiver();
                adapter = null;
                updateDirectoryListUi(directoryList);
            }
        }

        fragmentManager.addOnBackPressedListener(backPressListener);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        bindViews(view);

        setTipVisible(true);

        // Counters start at 0 so the first lsinfo reply is treated as the root and can be
        // auto-skipped.
        dirDepth = 0;
        depth1Size = 0;
        depth0Size = 0;
    }


    /**
     * Rebuilds the rows from a listing, shows them in list or grid mode by the stored setting,
     * then sets the path text and scroll position. The adapter is created once per mode and
     * refilled afterwards, and savedPosition and prefolder are used once and cleared.
     */
    public final void updateDirectoryListUi(DirectoryList directoryList) {
        LogUtil.d(TAG, "updateDirectoryListUi");
        items.clear();

        // Play-all and shuffle-all show whenever a listing object exists, even an empty one.
        if (directoryList == null) {
            playAllButton.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
        } else {
            playAllButton.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
        }
        if ((directoryList != null)
                && (directoryList.directorylist != null) && (directoryList.songlist != null)) {
            if (directoryList.directorylist.size() > 0) {
                for (int i = 0; i < directoryList.directorylist.size(); i++) {
                    ListItem2 item2 = new ListItem2(R.drawable.ic_icon_folder, directoryList.directorylist.get(i).directoryName, "", directoryList.directorylist.get(i).directory, false);
                    items.add(item2);
                }
            }

            // Playlist rows exist only when listConfig enables unfolding; the click and menu code
            // subtract their count under the same condition, which keeps sortKey aligned with
            // directoryList.
            if ((statusHolder.listConfig != null) && (statusHolder.listConfig.enable_unfold_playlist) && directoryList.playlistlist.size() > 0) {
                for (int i = 0; i < directoryList.playlistlist.size(); i++) {
                    ListItem2 item2 = new ListItem2(R.drawable.ic_icon_playlist, directoryList.playlistlist.get(i).playlistName, "", directoryList.playlistlist.get(i).playlist, false);
                    items.add(item2);
                }
            }

            if (directoryList.songlist.size() > 0) {
                for (Song song: directoryList.songlist) {
                    // A song without a Range is labelled with its fileName; a ranged song is
                    // labelled with its title.
                    if (TextUtils.isEmpty(song.Range)) {
                        ListItem2 item2 = new ListItem2(R.drawable.ic_icon_song, song.track, song.fileName, song.artist, song.album, song.file, song.duration, "", true);
                        items.add(item2);
                    } else {
                        ListItem2 item2 = new ListItem2(R.drawable.ic_icon_song, song.track, song.title, song.artist,  song.album, song.file, song.duration, "", true);
                        items.add(item2);
                    }
                }
            }
        }

        // With no rows the list view is hidden and the adapter and displayedItems are left as they
        // were.
        if (items.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            // Filtering reorders rows but keeps this key, so a shown row still maps back into
            // directoryList.
            int pos = 0;
            for (ListItem2 entry : items) {
                entry.sortKey = pos;
                ++pos;
            }

            if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                gridMode = true;
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                //change bg
                tipButton.setBackgroundResource(R.drawable.rebuild_titlebar_lis_row);

                // A new adapter is built on first use or after a mode switch; it registers a
                // receiver, which every path that drops the adapter unregisters first.
                if (adapter == null) {
                    adapter = new FolderListAdapter(getActivity(), items);

                    adapter.setCompact(true);
                    adapter.registerReceiver();

                    adapter.setGridView(gridView);

                    gridView.setAdapter(adapter);

                    displayedItems = items;

                    // Restores the row kept from the other mode when switching views.
                    gridView.setSelection(savedPosition);

                } else {
                    // A reused adapter has its image cache cleared before it takes the new rows.
                    adapter.clearImageCache();
                    adapter.setItems(items);
                    displayedItems = items;
                }
            } else {
                gridMode = false;
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                //change bg
                tipButton.setBackgroundResource(R.drawable.rebuild_titlebar_grid_row);

                if (adapter == null) {
                    adapter = new FolderListAdapter(getActivity(), items);
                    adapter.registerReceiver();
                    adapter.setListView(listView);

                    listView.setAdapter(adapter);

                    displayedItems = items;

                    listView.setSelection(savedPosition);

                } else {
                    adapter.clearImageCache();
                    adapter.setItems(items);
                    displayedItems = items;
                }
            }
        }

        LogUtil.d(TAG, "DirDepth = " + dirDepth + " " + depth1Size + " " + depth0Size);
        // Root and first level were both skipped, so the first two segments are dropped from the
        // shown path; e.g. "a/b/c" shows "/c" and "a/b" shows "/".
        if ((depth1Size == 1) && (depth0Size == 1)) {
            LogUtil.d(TAG, "2");
            int index1 = currentDirectory.indexOf("/");
            LogUtil.d(TAG, "index1 = " + index1);
            String temp = currentDirectory.substring(index1 + 1, currentDirectory.length());

            int index2 = temp.indexOf("/");
            if (index2 == -1) {
                pathText.setText("/");
            } else {
                String temp1 = temp.substring(index2, temp.length());
                pathText.setText(temp1);
            }
        } else if (depth0Size == 1) {
            int index1 = currentDirectory.indexOf("/");
            LogUtil.d(TAG, "index1 = " + index1);
            if (index1 == -1) {
                pathText.setText("/");
            } else {
                String temp = currentDirectory.substring(index1, currentDirectory.length());
                pathText.setText(temp);
            }
        } else {
            // Nothing was skipped: the whole path is shown after a slash, or "/" at the root.
            if (TextUtils.isEmpty(currentDirectory) || dirDepth == 0) {
                pathText.setText("/");
            } else {
                pathText.setText("/" + currentDirectory);
            }
        }

        int folderCount = ((directoryList == null) || (directoryList.directorylist == null)) ? 0 : directoryList.directorylist.size();
        // Copied because savedPosition is reset to 0 at the end of this method, before the delayed
        // grid runnable runs.
        final int resetPosition = savedPosition;
        LogUtil.d(TAG, "prefolder = " + prefolder + " DirDepth =" + dirDepth + " preSelection = " + preSelections[dirDepth] + " size = " + folderCount);

        // The saved row is restored only after a back step (prefolder), inside the 100-slot array,
        // and when the value lies in 1..folder count. Otherwise the view scrolls to the position
        // kept from a view-mode switch, or to the top.
        if (!(prefolder && (dirDepth < 100) && (preSelections[dirDepth] > 0) && (preSelections[dirDepth] < (folderCount + 1)))) {
            //reset pre-selection position

            if(gridMode) {
                // The grid selection is applied 200 ms later, while the list selection is set at
                // once.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setSelection(resetPosition);
                    }
                }, 200);
            }else{
                listView.setSelection(resetPosition);

            }

        } else {
            if(gridMode) {
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // preSelections[dirDepth] is read when the runnable runs, not when it is
                        // posted.
                        gridView.setSelection(preSelections[dirDepth]);
                    }
                }, 200);
            } else {
                listView.setSelection(preSelections[dirDepth]);
            }

            LogUtil.d(TAG, "setselection = " + preSelections[dirDepth]);
        }

        // Both one-shot values are cleared, so later rebuilds scroll to the top unless they are
        // set again.
        prefolder = false;
        savedPosition = 0;
    }

    /**
     * Keeps rows whose name, or else section title, contains the text ignoring case, and orders
     * them by where the match starts; e.g. for "ro", "Rock" (0) comes before "Euro" (2). Empty
     * text shows items unchanged.
     */
    public final void filterList(String filterStr) {
        List<ListItem2> filterDateList = new ArrayList<ListItem2>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = items;
        } else {
            filterDateList.clear();
            for (ListItem2 sortModel : items) {
                String name = sortModel.getName();
                if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                    // The match offset is stored in the row's type field and is what the sort
                    // below compares.
                    sortModel.type = name.toLowerCase().indexOf(filterStr.toLowerCase());
                    filterDateList.add(sortModel);
                } else {
                    String pinyin = sortModel.getSectionTitle();
                    if (pinyin.toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                        sortModel.type = pinyin.toLowerCase().indexOf(filterStr.toLowerCase());
                        filterDateList.add(sortModel);
                    }
                }
            }

            if (filterDateList.size() > 0) {
                int min;
                // For each slot, any later row with a smaller offset is swapped in, so offsets end
                // up ascending; rows with equal offsets may change order.
                for (int round = 0; round < (filterDateList.size() - 1); round++) {
                    min = round;
                    for (int index = round + 1; index < filterDateList.size(); index++) {
                        if (filterDateList.get(min).type > filterDateList.get(index).type) {
                            ListItem2 entry = filterDateList.get(min);
                            filterDateList.set(min, filterDateList.get(index));
                            filterDateList.set(index, entry);
                        }
                    }
                }
            }
        }

        // Without an adapter only displayedItems changes.
        if (adapter != null) {

            adapter.setItems(filterDateList);
            if (filterDateList.size() > 0) {
                listView.setSelection(0);
            }
        }
        // Clicks and long-clicks now resolve positions against this list.
        displayedItems = filterDateList;
    }

    /**
     * Returning false lets back leave the page, which happens at the root or at a level reached
     * only by auto-skipping. At depth 1 below a root that was not skipped, back lists the root
     * again; deeper, it lists previousDirectory and shortens that by one segment.
     */
    public BackPressListener backPressListener = new BackPressListener() {
        @Override
        public boolean onBackPressed() {

            LogUtil.d(TAG, "DirDepth = " + dirDepth + " DirDepth0size = " + depth0Size + " DirDepth1size = " + depth1Size);
            if ((dirDepth == 0)
                    || ((dirDepth == 1) && (depth0Size == 1))
                    || ((dirDepth == 2) && (depth1Size == 1) && (depth0Size == 1))) {
                return false;
            } else if ((dirDepth == 1) && (depth0Size != 1)) {
                prefolder = true;
                currentDirectory = null;
                // The root listing is requested and the depth drops to 0 right after, before the
                // reply arrives.
                loadDirectory((String) null);
                dirDepth--;
            } else {
                currentDirectory = previousDirectory;
                // Cuts previousDirectory at its last slash, e.g. "a/b/c" becomes "a/b"; without a
                // slash past the first character it stays unchanged.
                int index = previousDirectory.lastIndexOf("/");
                if (index > 0) {
                    previousDirectory = previousDirectory.substring(0, index);
                }


                prefolder = true;
                loadDirectory(currentDirectory);
                // The depth is lowered after the request. The listing is applied in onBroadcast,
                // which then reads the lowered depth.
                dirDepth--;

            }
            return true;
        }

        @Override
        public boolean onTitleClicked() {

            // Title clicks are not handled and go on to other handlers.
            return false;
        }
    };

    public void loadDirectory(String path) {

        LogUtil.d(TAG, "CurrentOpenItemPosition = " + currentIndex);
        // A listing is requested only while currentIndex lies outside the list view's row range.
        if ((currentIndex < 0) || (currentIndex >= listView.getCount())) {
            if (TextUtils.isEmpty(path)) {
                // An empty path requests the root listing with a wait window; a given path is
                // requested without one, so callers show it themselves when needed.
                showWaitWindow((String) null, 30);
                mpd.lsinfo();
            } else {
                mpd.lsinfo(path);

            }
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Handles command replies sent as broadcasts: lsinfo drives navigation, addid plays the
        // added song, addfolder continues a folder chain or plays, and all other commands go to
        // handleMpdCommand.
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            LogUtil.d(TAG, "cmd = " + cmd);
            switch (cmd) {
                case Mpdp.CMD_lsinfo:
                    // directory listing received
                    hideWaitWindow();
                    // The listing comes from the shared SettingsHelper field, not from the intent.
                    directoryList = SettingsHelper.directoryList;
                    if ((directoryList != null) && (directoryList.directorylist != null) && (directoryList.songlist != null)) {
                        //got into next level
                        if ((dirDepth == 0) && (directoryList.directorylist.size() == 1) && (directoryList.songlist.size() == 0)) {
                            // A root holding only one folder and no songs is skipped: depth rises,
                            // depth0Size records the skip and that folder is requested at once,
                            // with no UI rebuild for the root.
                            dirDepth++;
                            depth0Size = 1;
                            currentDirectory = directoryList.directorylist.get(0).directory;
                            loadDirectory(directoryList.directorylist.get(0).directory);
                        } else if (((dirDepth == 1) && (depth0Size == 1)) && (directoryList.directorylist.size() == 1) && (directoryList.songlist.size() == 0)) {
                            // The same skip one level down, allowed only after the root was
                            // skipped, so at most two levels are skipped in a row.
                            dirDepth++;
                            depth1Size = 1;
                            previousDirectory = currentDirectory;
                            currentDirectory = directoryList.directorylist.get(0).directory;
                            loadDirectory(directoryList.directorylist.get(0).directory);
                        } else {
                            updateDirectoryListUi(directoryList);
                        }
                    } else {
                        updateDirectoryListUi(directoryList);
                    }
                    break;
                case Mpdp.CMD_addid:
                    // a song was added by id; play it
                    int mappedPosition = intent.getIntExtra("ADD_ID", -1);
                    LogUtil.d(TAG, "songid =" + mappedPosition);
                    // -1 is the default when the reply carries no id, and then nothing is played.
                    if (mappedPosition != -1) {
                        mpd.playid(mappedPosition);
                    }

                    break;
                case Mpdp.CMD_addfolder:
                    // adding to the queue finished
                    if (addingFolders) {
                        // Each completion queues the next folder. When the last one is issued,
                        // addingFolders is cleared and playIndex is set to 0. The following
                        // completion then reaches the flag_play branch and plays from the start.
                        folderIndex++;

                        if (folderIndex < directoryList.directorylist.size()) {
                            loadFolder(directoryList.directorylist.get(folderIndex).directory, null, false, true);
                            if (folderIndex == (directoryList.directorylist.size() - 1)) {
                                addingFolders = false;
                                playIndex = 0;
                            }
                        } else {
                            // Reached when the chain had a single folder to go through: the first
                            // completion finds folderIndex past the end and plays at once.
                            addingFolders = false;
                            mpd.play(playIndex);
                            flag_play = false;
                        }
                    } else if (flag_play) {
                        mpd.play(playIndex);
                        flag_play = false;
                    } else {

                        // With no play pending, the RESULT extra picks the done or failed notice,
                        // titled with firstAdd.
                        boolean isScucess = intent.getBooleanExtra("RESULT", false);
                        if (isScucess) {
                            fragmentManager.openPageWithTitle(R.string.filelist_notify_adding, firstAdd, R.drawable.notify_done);
                        } else {
                            fragmentManager.openPageWithTitle(R.string.filelist_notify_failed, firstAdd, R.drawable.notify_fail);
                        }
                    }
                    break;
                default:
                    handleMpdCommand(context, intent);
                    break;
            }
        }
    }


    /**
     * Adds a path to the queue, appending or replacing, and records where playback should start: 0
     * after a replace, otherwise the queue length before the add. waitDialog sets flag_play and
     * flag_PlayAll, so true makes the addfolder reply start playback at playIndex.
     */
    public void loadFolder(String data, String track, boolean replace, boolean waitDialog) {
        mpd.add(data, replace);
        firstAdd = "Folder: " + track;
        flag_play = waitDialog;
        flag_PlayAll = waitDialog;

        if (replace) {
            playIndex = 0;
        } else {
            playIndex = statusHolder.status.playlistlength;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.folder_list_fragment;
    }

    @Override
    public String getTitle() {
        return "FolderListFragment";
    }
}
