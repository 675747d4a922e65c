/*
 * Lists artists from the player connection `mpd` and opens an artist's albums when one is tapped.
 * onResume sends either the all-artists request or the artists-of-a-genre request. The reply comes
 * back as a broadcast that onBroadcast caches in albumInfoList and hands to updateList. updateList
 * builds one IconEntry per entry and shows it in a grid or a list, chosen by the stored
 * SettingsStore flag. Search text goes through filterList, which narrows both displayedItems and
 * the adapter's data. Taps map a shown position back to the unfiltered entry through sortKey.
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

import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.local.AlbumInfoList;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class ArtistListFragment extends PickFragmentBase{

    // set once the first load has been requested
    public static boolean needsRefresh = false;
    /**
     * Shared by every instance of this class. Each instance copies its own type back here in
     * onResume, so the most recently resumed fragment's type is the one the click handlers see
     * through getArtistType.
     */
    public static ArtistType artistType = ArtistType.ARTIST_TYPE_ALL;

    /**
     * Genre used in genre mode; the localized all-genres label is sent to mpd as an empty string
     * by listGenreArtists and addGenre.
     */
    public String genre;

    /**
     * Null until setArtistType runs; while it is null, onResume leaves the shared static type as
     * it is.
     */
    private ArtistType ownArtistType;

    /**
     * One entry per albumInfoList.albumInfos element, in the same order, so an entry's sortKey
     * indexes both lists.
     */
    public List<IconEntry> artistItems;
    /**
     * Either artistItems itself or a filtered, re-sorted subset of it; adapter row positions index
     * into this list.
     */
    public List<IconEntry> displayedItems;


    public PullToRefreshGridView gridView;
    public ListView listView;

    /**
     * Rebuilt whenever the grid/list mode changes. Its receiver must be unregistered before the
     * reference is dropped, and onResume registers it again.
     */
    public CoverListAdapter3 adapter;

    public AlbumInfoList albumInfoList;

    /**
     * Mode the current adapter was built for; onResume compares it with the stored setting to
     * detect a switch made while this fragment was away.
     */
    public boolean gridMode = false;

    public Context context5;

    /**
     * First visible row captured before a rebuild; it is applied only when updateList creates a
     * new adapter.
     */
    public int scrollPosition = 0;


    /**
     * Writes the shared static field and records the type for this instance, which onResume
     * restores.
     */
    public void setArtistType(ArtistType artistType) {
        this.artistType = artistType;
        ownArtistType = artistType;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
    

    @Override
    public void onPlayAll() {
        mpd.setPlaymode("sequence");
        applyGenreMode();
    }

    @Override
    public void onShuffleAll() {
        mpd.setPlaymode("shuffle");
        applyGenreMode();
    }

    public void showTitle() {
        setTitle("Artists");
        setTextColorRes(R.color.fill_color_dark);
    }

    /**
     * Only genre mode enqueues anything here. It appends the genre's tracks (replace is false) and
     * sets both base-class flags; in all-artists mode play-all and shuffle-all only change the
     * play mode.
     */
    public void applyGenreMode() {
        if (artistType == ArtistType.ARTIST_TYPE_UNDER_GENRE) {
            addGenre(genre, false);
            flag_play = true;
            flag_PlayAll = true;
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        context5 = getActivity();

        bindViews(rootView);
        setTipVisible(true);
        // Reset so the next onResume issues the load. Because the flag is static, creating any
        // instance's views makes the next resume of any instance reload.
        needsRefresh = false;
    }


    @Override
    public void onDestroy() {
        LogUtil.d("ArtistListFragment", "onDestroy");
        if (adapter != null) {
            adapter.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another ArtistListFragment may have overwritten the shared static type, so this
        // instance's own type is put back before it is used.
        if (ownArtistType != null) {
            artistType = ownArtistType;
        }

        // The first resume after initViews fetches data. Later resumes refetch nothing and only
        // rebuild when the grid/list setting changed.
        if (!needsRefresh) {
            needsRefresh = true;

            if (artistType == ArtistType.ARTIST_TYPE_ALL) {
                // The wait window stays up until onBroadcast receives the matching list result.
                showWaitWindow((String) null, 60);

                mpd.listartistNew();
            } else if (artistType == ArtistType.ARTIST_TYPE_UNDER_GENRE) {
                showWaitWindow((String) null, 60);

                listGenreArtists(genre);
            }
            showTitle();
        } else {
            // The setting differs from the mode the adapter was built in, so the adapter is
            // discarded and rebuilt from the cached albumInfoList without a new request.
            if (gridMode != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                if (adapter != null) {
                    adapter.unregisterReceiver();
                }
                adapter = null;
                updateList(albumInfoList);
            }
        }
        // Pairs with the unregister calls in onDestroy, the item-click handlers and the mode
        // toggle.
        if (adapter != null) {
            adapter.registerReceiver();
        }


    }


    /**
     * Matching is a case-insensitive substring test on the name, falling back to the section
     * title. The match offset is written into the shared entry's position field before sorting.
     * Example: filter "be" on "The Beatles" gives "the beatles".indexOf("be") = 4, so position is
     * 4. Album entries are matched the same way, using their title or the index letter.
     */
    public final void filterList(String filterText) {
        List<IconEntry> filterDateList = new ArrayList<IconEntry>();

        if(TextUtils.isEmpty(filterText)){
            // Empty text reuses artistItems itself rather than a copy, which restores the
            // unfiltered order.
            filterDateList = artistItems;
        }else{
            filterDateList.clear();
            for (IconEntry sortModel : artistItems) {
                String name = sortModel.getName();
                if (name.toLowerCase().indexOf(filterText.toLowerCase()) != -1) {
                    sortModel.position = sortModel.getName().toLowerCase().indexOf(filterText.toLowerCase());
                    filterDateList.add(sortModel);
                } else if (sortModel.getSectionTitle().toLowerCase().indexOf(filterText.toLowerCase()) != -1) {
                    sortModel.position = sortModel.getSectionTitle().toLowerCase().indexOf(filterText.toLowerCase());
                    filterDateList.add(sortModel);
                }
            }
            if (filterDateList.size() > 0) {
                sortListItems(filterDateList);
            }

        }

        // Set before the null check, so tap mapping follows the filter even before any albums have
        // arrived.
        displayedItems = filterDateList;
        if (albumInfoList == null) {
            return;
        }

        AlbumInfoList albumList = new AlbumInfoList();
        if(TextUtils.isEmpty(filterText)){
            albumList = albumInfoList;
        }else{
            albumList.albumInfos.clear();
            for (InternetAlbumInfo sortModel : albumInfoList.albumInfos) {
                // Empty titles are matched as the unknown-album string, the same label updateList
                // shows, so the search matches what is on screen.
                String name = TextUtils.isEmpty(sortModel.title) ? getResources().getString(R.string.unknown_album) : sortModel.title;
                if (name.toLowerCase().indexOf(filterText.toLowerCase()) != -1) {
                    sortModel.searchindex = name.toLowerCase().indexOf(filterText.toLowerCase());
                    albumList.albumInfos.add(sortModel);
                } else if (AppUtil.getIndexLetter(name).toLowerCase().indexOf(filterText.toLowerCase()) != -1) {
                    sortModel.searchindex = AppUtil.getIndexLetter(name).toLowerCase().indexOf(filterText.toLowerCase());
                    albumList.albumInfos.add(sortModel);
                }
            }
            if (albumList.albumInfos.size() > 0) {
                List<InternetAlbumInfo> albumInfos = albumList.albumInfos;
                // Rows are shown from albumList but taps are resolved through displayedItems, so
                // both sorts must put matching entries in the same order.
                sortAlbums(albumInfos);
                albumList.albumInfos = albumInfos;
            }

        }

        if (adapter != null) {
            adapter.setAlbumInfos(albumList);
            // Jumps back to the top only when something matched.
            if (albumList.albumInfos.size() > 0) {
                if (gridMode) {
                    gridView.setSelection(0);
                } else {
                    listView.setSelection(0);
                }
            }
        }


    }

    /**
     * If genre equals the localized all-genres label, an empty string is sent; otherwise the genre
     * is sent as is.
     */
    public final void listGenreArtists(String genre) {

        boolean f = context5.getResources().getString(R.string.all_genres).equals(genre);

        String p = f ? "" : genre;

        mpd.listartistofgenreNew(p);
    }

    /**
     * playIndex becomes 0 when the queue is replaced. Otherwise it becomes the current playlist
     * length, the index the first appended track takes; with 12 queued tracks, that is 12.
     */
    public final void addGenre(String genre, boolean replace) {
        boolean f = context5.getResources().getString(R.string.all_genres).equals(genre);

        String p = f ? "" : genre;
        mpd.addGenre(p, replace);
        if (replace) {
            playIndex = 0;
        } else {
            playIndex = statusHolder.status.playlistlength;
        }
    }

    @Override
    public void onBroadcast(Context content, Intent intent) {
        final String action = intent.getAction();
        // CMD carries the command id and RESULT its success; other actions are ignored.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int t = intent.getIntExtra("CMD", 0);
            boolean r = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("ArtistListFragment", "cmd " + t);
            // artist list results
            if (t == Mpdp.CMD_listartistnew || t == Mpdp.CMD_listartistofgenrenew) {
                // Hidden on failure too. A failed result leaves albumInfoList and the list
                // unchanged.
                hideWaitWindow();

                if (r) {
                    AlbumInfoList songInfoList = (AlbumInfoList) intent.getSerializableExtra("LISTARTISTNEW");
                    // Cached so mode switches and filtering can rebuild without a new request.
                    albumInfoList = songInfoList;
                    updateList(songInfoList);
                }
            } else {
                // All other command results go to the base class.
                handleMpdCommand(content, intent);
            }
        }
    }




    @Override
    public int getLayoutId() {
        return R.layout.fragment_artist_list;
    }

    @Override
    public String getTitle() {
        return "ArtistListFragment";
    }

    /**
     * Must run before any updateList call, because it creates artistItems.
     */
    public void bindViews(View root) {
        ClearEditText searchBox = (ClearEditText)root.findViewById(R.id.search_box);

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入框中的值来过滤数据并更新ListView
                filterList(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        artistItems = new ArrayList<IconEntry>();

        listView = (ListView)root.findViewById(R.id.song_list);

        gridView = (PullToRefreshGridView) root.findViewById(R.id.cover_list_grid);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The shown position is mapped through sortKey to the unfiltered entry, so taps
                // stay correct while a filter is active.
                int index = displayedItems.get(position).sortKey;
                if (adapter != null) {
                    adapter.unregisterReceiver();
                }
                AlbumListFragment frag = new AlbumListFragment();
                frag.setArtist(artistItems.get(index).getName());
                // In genre mode, the album list is limited to the artist within this fragment's
                // genre.
                if (getArtistType() == ArtistType.ARTIST_TYPE_UNDER_GENRE) {
                    frag.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_GENRE);
                    frag.setGenre(getGenre(ArtistListFragment.this));
                } else {
                    frag.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
                }


                pushFragment(frag);


            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                showArtistMenu(position);
                return true;
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Same mapping as the list view's tap handler.
                int index = displayedItems.get(position).sortKey;
                if (adapter != null) {
                    adapter.unregisterReceiver();
                }
                AlbumListFragment frag = new AlbumListFragment();
                frag.setArtist(artistItems.get(index).getName());
                if (getArtistType() == ArtistType.ARTIST_TYPE_UNDER_GENRE) {
                    frag.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_GENRE);
                    frag.setGenre(getGenre(ArtistListFragment.this));
                } else {
                    frag.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
                }


                pushFragment(frag);


            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                showArtistMenu(position);
                return true;
            }
        });


        // Flips the stored grid/list setting and rebuilds from the cached data. scrollPosition is
        // read from the view being left, so the new view opens near the same row.
        tipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    if (adapter != null) {
                        adapter.unregisterReceiver();
                    }
                    adapter = null;
                    scrollPosition = gridView.getFirstVisiblePosition();
                    updateList(albumInfoList);
                } else {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    if (adapter != null) {
                        adapter.unregisterReceiver();
                    }
                    adapter = null;
                    scrollPosition = listView.getFirstVisiblePosition();
                    updateList(albumInfoList);
                }
            }
        });
    }

    /**
     * Empty or missing titles become the unknown-album label. Example: titles "A", "" and "C" give
     * entries "A", unknown-album and "C" with sortKeys 0, 1 and 2. With no entries, the views,
     * adapter and displayedItems are left as they were.
     */
    public void updateList(AlbumInfoList albumInfoList) {
        // Cleared so repeated calls do not append duplicates.
        artistItems.clear();

        if (artistType == ArtistType.ARTIST_TYPE_UNDER_GENRE) {
            playAllButton.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
        } else {
            playAllButton.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
        }
        if (albumInfoList != null) {
            for (int i = 0; i < albumInfoList.albumInfos.size(); i ++) {
                if (TextUtils.isEmpty(albumInfoList.albumInfos.get(i).title)) {
                    String title = getResources().getString(R.string.unknown_album);
                    artistItems.add(new IconEntry(title));
                } else {
                    artistItems.add(new IconEntry(albumInfoList.albumInfos.get(i).title));
                }
            }


        }
        if(!artistItems.isEmpty()) {
            // sortKey records each entry's original index, which survives later filtering and
            // sorting.
            int instance = 0;
            for (IconEntry item : artistItems) {
                item.sortKey = instance;
                instance++;
            }

            if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                gridMode = true;
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                tipButton.setBackgroundResource(R.drawable.ic_app_grid_icon);
                // A new adapter is created only after a reset; only then is scrollPosition
                // applied. An existing adapter just receives the new data.
                if (adapter == null) {
                    adapter = new CoverListAdapter3(getActivity(), albumInfoList);
                    adapter.setTextColorRes(R.color.fill_color_dark);
                    adapter.setGridMode(true);
                    adapter.setGridView(gridView);
                    gridView.setAdapter(adapter);
                    gridView.setSelection(scrollPosition);
                } else {
                    adapter.setAlbumInfos(albumInfoList);
                }
            } else {
                gridMode = false;
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                tipButton.setBackgroundResource(R.drawable.ic_app_list_icon);
                if (adapter == null) {
                    adapter = new CoverListAdapter3(getActivity(), albumInfoList);
                    adapter.setTextColorRes(R.color.fill_color_dark);
                    adapter.setListView(listView);
                    listView.setAdapter(adapter);
                    listView.setSelection(scrollPosition);
                } else {
                    adapter.setAlbumInfos(albumInfoList);
                }
            }


            // Any earlier filter result is dropped; the full list is shown again.
            displayedItems = artistItems;
        }
    }

    public static ArtistType getArtistType() {
        return artistType;
    }

    /**
     * index is a shown position, mapped via sortKey into artistItems and albumInfoList.albumInfos,
     * which share order. The cover is looked up in ACache by first_song only when first_song is
     * non-empty; otherwise bitmap stays null.
     */
    public void showArtistMenu(int index) {

        AlbumMenuDialogFragment menuFrag = new AlbumMenuDialogFragment();

        int sortKey = displayedItems.get(index).sortKey;

        IndexedItem item = artistItems.get(sortKey);
        InternetAlbumInfo albumInfo = albumInfoList.albumInfos.get(sortKey);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(albumInfo.first_song)) {
            bitmap = ACache.get(getActivity()).getAsBitmap(albumInfo.first_song);

        }
        List<QueueCommand> commands = new ArrayList<QueueCommand>();
        commands.add(new QueueCommand(QueueCommand.Action.AddArtisttoQueue, "Add to Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.ReplaceArtistQueue, "Replace Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.ArtistPlayNext, getString(R.string.play_next)));
        commands.add(new QueueCommand(QueueCommand.Action.SaveArtistToPlaylist, getString(R.string.save_to_playlist)));
        commands.add(new QueueCommand(QueueCommand.Action.SaveArtistAsPlaylist, getString(R.string.save_new_playlist)));
        menuFrag.setSource(Source.SOURCE.usb_source);
        menuFrag.setMenuItems(commands);
        // The artist's name is the dialog's title, with an empty subtitle.
        SongDisplayItem guess = new SongDisplayItem(bitmap, item.name,
                "");
        menuFrag.setAlbumData(guess);
        menuFrag.show(getFragmentManager(), "albummenudialog");
    }

    public static AlbumInfoList getAlbumInfos(ArtistListFragment artistListFragment) {
        return artistListFragment.albumInfoList;
    }

    /**
     * Returns the same value it stores.
     */
    public static int setScrollPosition(ArtistListFragment artistListFragment, int firstVisiblePosition) {
        artistListFragment.scrollPosition = firstVisiblePosition;
        return firstVisiblePosition;
    }

    public static String getGenre(ArtistListFragment artistListFragment) {
        return artistListFragment.genre;
    }

    public static void filter(ArtistListFragment artistListFragment, String toString) {
        artistListFragment.filterList(toString);
    }
}
