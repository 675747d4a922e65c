/*
 * Shows the composer list that the MPD connection sends back, as a grid or a list depending on a
 * stored setting, with a search box that narrows it. The first onResume requests the list;
 * onBroadcast receives it and calls updateList, which rebuilds allItems, numbers each entry by its
 * position and binds a CoverListAdapter3 to whichever view is visible. filterAlbums builds two
 * results from each keyword: filteredItems, whose sortKey maps a tapped row back to albumInfoList
 * for clicks and long presses, and a filtered AlbumInfoList handed to the adapter. Switching mode
 * with the tip button, or finding on resume that the setting no longer matches, drops the adapter
 * so updateList builds a new one for the other view.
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
import android.widget.FrameLayout;
import android.widget.ListView;

import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.local.AlbumInfoList;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class ComposerListFragment extends PickFragmentBase {

    /**
     * Last list received from the server. It stays null until the first broadcast, and both click
     * handlers and showAlbumMenu index into its albumInfos through sortKey.
     */
    public AlbumInfoList albumInfoList;
    public PullToRefreshGridView albumGridView;

    /**
     * A single adapter serves whichever view is visible. It is set to null whenever the mode
     * changes so that updateList creates and binds a fresh one. Its receiver is registered in
     * onResume and unregistered before the adapter is discarded and in onDestroy.
     */
    public CoverListAdapter3 adapter;
    /**
     * Holds one entry per album info, in source order. Each item's sortKey is its index into
     * albumInfoList.albumInfos.
     */
    public List<PlaylistItem> allItems;
    /**
     * Rows currently shown. This is either the allItems object itself (no keyword, or just after
     * updateList) or a new list of matches sorted by match position. It is null until the first
     * non-empty updateList or the first keystroke.
     */
    public List<PlaylistItem> filteredItems;
    public ListView albumListView;
    /**
     * First visible position taken from the view being left when the mode is toggled. It is
     * applied only when updateList creates a new adapter.
     */
    public int scrollPosition = 0;
    /**
     * Mode used by the last non-empty updateList. onResume compares it with the stored setting to
     * detect a change.
     */
    public boolean isGridMode = false;
    /**
     * Guards onResume so the composer list is requested only once per fragment instance.
     */
    public boolean initialized4 = false;
    public FrameLayout longPressView;

    @Override
    public String getTitle() {
        return "ComposerListFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.parteetwo;
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        getActivity();
        bindViews(root);
        // Shows the button that toggles between grid and list.
        setTipVisible(true);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            // CMD defaults to 0 when the extra is missing. Any code other than listcomposernew
            // goes to the base class handler.
            int cmd2 = intent.getIntExtra("CMD", 0);
            if (cmd2 == Mpdp.CMD_listcomposernew) {
                // The reply carries the whole list as a serializable extra. It replaces the stored
                // list, and hiding the wait window closes the one opened by the first onResume.
                this.albumInfoList = (AlbumInfoList) intent.getSerializableExtra("LISTCOMPOSERNEW");
                updateList(this.albumInfoList);
                hideWaitWindow();
            } else {
                handleMpdCommand(context, intent);
            }
        }
    }

    public final void bindViews(View view) {
        ((ClearEditText) view.findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reruns the search over the full allItems, not over the previous
                // result.
                filterAlbums(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Created here so that updateList can clear and refill it, which means bindViews must run
        // before any list arrives.
        this.allItems = new ArrayList();
        this.albumGridView = (PullToRefreshGridView) view.findViewById(R.id.gridview);
        this.albumListView = (ListView) view.findViewById(R.id.lvAllTrack);
        this.albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped row back to its album index through sortKey, because after
                // filtering the row index no longer matches albumInfos.
                int realPosition = filteredItems.get(position).sortKey;
                AlbumListFragment fragment = new AlbumListFragment();
                // Passes the raw title, not the displayed label, so an entry shown as the
                // unknown_album text hands on an empty or null composer.
                fragment.setComposer(albumInfoList.albumInfos.get(realPosition).title);
                fragment.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_COMPOSER);
                pushFragment(fragment);
            }
        });
        this.albumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                // index is the row position in the current filtered rows; showAlbumMenu translates
                // it through sortKey.
                showAlbumMenu(index);
                return true;
            }
        });
        this.albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                int realIndex = filteredItems.get(index).sortKey;
                AlbumListFragment fragment = new AlbumListFragment();
                fragment.setComposer(albumInfoList.albumInfos.get(realIndex).title);
                fragment.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_COMPOSER);
                pushFragment(fragment);
            }
        });
        this.albumGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                showAlbumMenu(index);
                return true;
            }
        });
        this.tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the grid is showing, the setting switches to list; otherwise it switches to
                // grid. In both branches the old adapter's receiver is released before the adapter
                // is dropped.
                if (SettingsStore.getInstance(ComposerListFragment.this.getActivity()).isShowListGridView()) {
                    SettingsStore.getInstance(ComposerListFragment.this.getActivity()).setShowListGridView(false);
                    if (adapter != null) {
                        adapter.unregisterReceiver();
                    }
                    adapter = null;
                    // Reads the position from the grid that is about to be hidden, so the list
                    // opens at the same entry. It only takes effect because adapter was nulled
                    // just above.
                    scrollPosition = albumGridView.getFirstVisiblePosition();
                    updateList(albumInfoList);
                    return;
                }
                SettingsStore.getInstance(ComposerListFragment.this.getActivity()).setShowListGridView(true);
                if (adapter != null) {
                    adapter.unregisterReceiver();
                }
                adapter = null;
                // Same as the grid branch, but the position comes from the list being left.
                scrollPosition = albumListView.getFirstVisiblePosition();
                updateList(albumInfoList);
            }
        });
        this.longPressView = (FrameLayout) view.findViewById(R.id.long_press);
        this.longPressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Any tap on the overlay hides it.
                longPressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * index is a row in filteredItems; sortKey translates it to the shared index in allItems and
     * albumInfos.
     */
    public void showAlbumMenu(int index) {
        AlbumMenuDialogFragment dialog = new AlbumMenuDialogFragment();
        int realIndex = this.filteredItems.get(index).sortKey;
        // The allItems entry supplies the displayed name, including the unknown_album fallback,
        // for the dialog title.
        IndexedItem item = this.allItems.get(realIndex);
        InternetAlbumInfo albumInfo = this.albumInfoList.albumInfos.get(realIndex);
        Bitmap cover = null;
        // The cover is looked up in the cache by the first song's key only when one exists;
        // otherwise the dialog gets a null bitmap.
        if (!TextUtils.isEmpty(albumInfo.first_song)) {
            cover = ACache.get(getActivity()).getAsBitmap(albumInfo.first_song);
        }
        List<QueueCommand> menuItems = new ArrayList<QueueCommand>();
        menuItems.add(new QueueCommand(QueueCommand.Action.AddComposertoQueue, "Add to Queue"));
        menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceComposerQueue, "Replace Queue"));
        menuItems.add(new QueueCommand(QueueCommand.Action.ComposerPlayNext, getString(R.string.play_next)));
        menuItems.add(new QueueCommand(QueueCommand.Action.SaveComposerToPlaylist, getString(R.string.save_to_playlist)));
        menuItems.add(new QueueCommand(QueueCommand.Action.SaveComposerAsPlaylist, getString(R.string.save_as_playlist)));
        // The source is fixed to usb_source for every composer menu.
        dialog.setSource(Source.SOURCE.usb_source);
        dialog.setMenuItems(menuItems);
        dialog.setAlbumData(new SongDisplayItem(cover, item.name, ""));
        dialog.show(getFragmentManager(), "albummenudialog");
    }

    public final void updateList(AlbumInfoList albumInfos) {
        // Clears and refills the same list object, so a filteredItems that aliases allItems sees
        // the new contents at once.
        this.allItems.clear();
        // A null argument leaves allItems empty, so the block below is skipped and the views,
        // adapter and filteredItems keep their previous state.
        if (albumInfos != null) {
            for (int i = 0; i < albumInfos.albumInfos.size(); i++) {
                // TextUtils.isEmpty covers both null and "", so either case shows the
                // unknown_album string.
                if (TextUtils.isEmpty(albumInfos.albumInfos.get(i).title)) {
                    String unknownArtist = getResources().getString(R.string.unknown_album);
                    this.allItems.add(new PlaylistItem(unknownArtist));
                } else {
                    this.allItems.add(new PlaylistItem(albumInfos.albumInfos.get(i).title));
                }
            }
        }
        if (!this.allItems.isEmpty()) {
            int idx = 0;
            for (PlaylistItem item : this.allItems) {
                // Numbering follows albumInfos order, so sortKey stays valid while filtering
                // reorders rows.
                item.sortKey = idx++;
            }
            // The stored setting picks which view is shown, and the other view is hidden.
            // isGridMode records the choice for onResume.
            if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                this.isGridMode = true;
                this.albumGridView.setVisibility(View.VISIBLE);
                this.albumListView.setVisibility(View.GONE);
                this.tipButton.setBackgroundResource(R.drawable.list_on);
                // A new adapter is built only after it was discarded. Otherwise the existing one
                // is refilled and keeps its view binding and scroll position.
                if (this.adapter == null) {
                    // The adapter is given the field albumInfoList rather than the argument; every
                    // caller shown passes that field.
                    this.adapter = new CoverListAdapter3(getActivity(), this.albumInfoList);
                    this.adapter.setTextColorRes(R.color.grey_text);
                    this.adapter.setGridMode(true);
                    this.adapter.setGridView(this.albumGridView);
                    this.albumGridView.setAdapter(this.adapter);
                    this.albumGridView.setSelection(scrollPosition);
                } else {
                    this.adapter.setAlbumInfos(this.albumInfoList);
                }
            } else {
                this.isGridMode = false;
                this.albumGridView.setVisibility(View.GONE);
                this.albumListView.setVisibility(View.VISIBLE);
                this.tipButton.setBackgroundResource(R.drawable.grid_off);
                if (this.adapter == null) {
                    this.adapter = new CoverListAdapter3(getActivity(), this.albumInfoList);
                    this.adapter.setTextColorRes(R.color.grey_text);
                    this.adapter.setListView(this.albumListView);
                    this.albumListView.setAdapter(this.adapter);
                    this.albumListView.setSelection(scrollPosition);
                } else {
                    this.adapter.setAlbumInfos(this.albumInfoList);
                }
            }
            // Any active filter is dropped and all rows are shown again, aliasing allItems.
            this.filteredItems = this.allItems;
        }
    }

    public final void filterAlbums(String keyword) {
        List<PlaylistItem> filtered = new ArrayList<PlaylistItem>();
        // An empty keyword makes filteredItems the allItems object itself rather than a copy.
        if (TextUtils.isEmpty(keyword)) {
            filtered = this.allItems;
        } else {
            filtered.clear();
            for (PlaylistItem item : this.allItems) {
                // The match is case-insensitive, tried first on the name and then on the section
                // title, and index records where it starts. For example, with "ba", "Bach" gets 0
                // and "Abba" gets 2.
                if (item.getName().toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    item.index = item.getName().toLowerCase().indexOf(keyword.toLowerCase());
                    filtered.add(item);
                } else if (item.getSectionTitle().toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    item.index = item.getSectionTitle().toLowerCase().indexOf(keyword.toLowerCase());
                    filtered.add(item);
                }
            }
            if (filtered.size() > 0) {
                // An exchange sort by ascending index, so earlier matches rank first: "Bach" (0)
                // comes before "Abba" (2).
                for (int i = 0; i < filtered.size() - 1; i++) {
                    for (int j = i + 1; j < filtered.size(); j++) {
                        if (filtered.get(i).index > filtered.get(j).index) {
                            PlaylistItem tmp = filtered.get(i);
                            filtered.set(i, filtered.get(j));
                            filtered.set(j, tmp);
                        }
                    }
                }
            }
        }
        this.filteredItems = filtered;
        AlbumInfoList filteredAlbumInfoList = new AlbumInfoList();
        // An empty keyword gives the adapter the full, unfiltered list.
        if (TextUtils.isEmpty(keyword)) {
            filteredAlbumInfoList = this.albumInfoList;
        } else if (this.albumInfoList != null) {
            filteredAlbumInfoList.albumInfos.clear();
            for (InternetAlbumInfo album : this.albumInfoList.albumInfos) {
                String name = TextUtils.isEmpty(album.title) ? getResources().getString(R.string.unknown_album) : album.title;
                // Matches the title, or the unknown_album text when it is empty, and falls back to
                // AppUtil.getIndexLetter of that name. searchindex is written into the album
                // objects themselves, which albumInfoList also holds.
                if (name.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    album.searchindex = name.toLowerCase().indexOf(keyword.toLowerCase());
                    filteredAlbumInfoList.albumInfos.add(album);
                } else if (AppUtil.getIndexLetter(name).toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    album.searchindex = AppUtil.getIndexLetter(name).toLowerCase().indexOf(keyword.toLowerCase());
                    filteredAlbumInfoList.albumInfos.add(album);
                }
            }
            List<InternetAlbumInfo> sortedList = filteredAlbumInfoList.albumInfos;
            if (sortedList.size() > 0) {
                sortAlbums(sortedList);
                filteredAlbumInfoList.albumInfos = sortedList;
            }
        }
        // Before the first list arrives there is no adapter, so filtering only updates
        // filteredItems.
        if (this.adapter != null) {
            this.adapter.setAlbumInfos(filteredAlbumInfoList);
            // Scrolls back to the top only when something matched.
            if (filteredAlbumInfoList.albumInfos.size() > 0) {
                if (this.isGridMode) {
                    this.albumGridView.setSelection(0);
                } else {
                    this.albumListView.setSelection(0);
                }
            }
        }
    }

    public void initTitle() {
        setTextColorRes(R.color.grey_text);
        setTitle("Composer");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.initialized4) {
            this.initialized4 = true;
            // Waits for the reply that onBroadcast handles after listcomposerNew is sent.
            showWaitWindow((String) null, 60);
            mpd.listcomposerNew();
            initTitle();
        } else if (this.isGridMode != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
            if (this.adapter != null) {
                this.adapter.unregisterReceiver();
            }
            this.adapter = null;
            updateList(this.albumInfoList);
        }
        // Registers on every resume, including the adapter just created by updateList.
        if (this.adapter != null) {
            this.adapter.registerReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver is released before the fragment is torn down.
        if (this.adapter != null) {
            this.adapter.unregisterReceiver();
        }
        super.onDestroy();
    }
}
