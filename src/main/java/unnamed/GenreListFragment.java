/*
 * Shows the player's genres as either a list or a cover grid, with a search box and a menu for
 * each genre. On the first resume, loadData asks the player for genres and shows a wait window.
 * onBroadcast receives the reply, stores it in albumInfoList and calls updateAlbums, which
 * rebuilds genreItems in the same order and picks the view from the list/grid setting.
 * filterAlbums narrows what the shared adapter shows and rebuilds visibleGenres. openAlbum and
 * showAlbumMenu turn a tapped row back into an albumInfoList entry through visibleGenres and
 * sortKey. Switching mode drops the adapter, so updateAlbums builds a new one for the other view.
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
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class GenreListFragment extends PickFragmentBase {
    public PullToRefreshGridView albumGridView;
    public ListView genreListView;
	public ClearEditText searchEditText;

    /**
     * Last genre reply from the player; each entry's title is a genre name, and its index is what
     * PlaylistItem.sortKey points back to.
     */
    public AlbumInfoList albumInfoList;
    /**
     * One PlaylistItem per albumInfoList entry, in the same order, so position i here and in
     * albumInfoList names the same genre.
     */
    public List<PlaylistItem> genreItems;
    /**
     * Rows currently shown, in adapter order; a tapped position indexes this list, and the item's
     * sortKey leads to the genre.
     */
    public List<PlaylistItem> visibleGenres;
    public CoverListAdapter3 albumAdapter;
    public boolean loaded = false;
    /**
     * View mode last drawn by updateAlbums; onResume compares it with the setting to notice a
     * change made while this fragment was paused.
     */
    public boolean gridMode = false;
    /**
     * First visible row of the view being left, restored with setSelection when the other view
     * gets its new adapter.
     */
    public int scrollPosition = 0;

    public final void bindViews(View view) {
        genreItems = new ArrayList<PlaylistItem>();
        albumGridView = (PullToRefreshGridView) view.findViewById(R.id.album_gridview);
        genreListView = (ListView) view.findViewById(R.id.listview);
        genreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAlbum(position);
            }
        });

        searchEditText = (ClearEditText) view.findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterAlbums(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        genreListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        genreListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAlbumMenu(position);
                return true;
            }
        });


        // The grid uses the same handlers as the list because both map positions through
        // visibleGenres.
        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAlbum(position);
            }
        });
        albumGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAlbumMenu(position);
                return true;
            }
        });
        // Flips the list/grid setting and releases and clears the old adapter, so updateAlbums
        // must build a new one bound to the other view. The current view's first visible row is
        // kept so the new view opens at the same place.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);

                    if (null != albumAdapter)
                        albumAdapter.unregisterReceiver();
                    albumAdapter = null;
                    scrollPosition = albumGridView.getFirstVisiblePosition();
                    updateAlbums(albumInfoList);
                } else {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);

                    if (null != albumAdapter)
                        albumAdapter.unregisterReceiver();
                    albumAdapter = null;
                    scrollPosition = genreListView.getFirstVisiblePosition();
                    updateAlbums(albumInfoList);
                }
            }
        });
    }

    public void showAlbumMenu(int position) {
        final AlbumMenuDialogFragment dialog = new AlbumMenuDialogFragment();
        // Adapter position, then visibleGenres, then sortKey gives the index into both genreItems
        // and albumInfoList; e.g. if only Rock is shown and it is third in albumInfoList, position
        // 0 yields sortKey 2.
        int index = visibleGenres.get(position).sortKey;
        final PlaylistItem item = genreItems.get(index);
        InternetAlbumInfo ai=albumInfoList.albumInfos.get(index);
        String url=ai.first_song;
        Bitmap cover=null;
        // The cover is looked up in ACache under the genre's first_song value; when that is empty
        // the dialog gets a null bitmap.
        if (!TextUtils.isEmpty(url)) {
            cover = ACache.get(getActivity()).getAsBitmap(url);
        }

        List<QueueCommand> menuItems=new ArrayList<QueueCommand>();
        menuItems.add(new QueueCommand(QueueCommand.Action.AddGenretoQueue, "Add to Queue"));
        menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceGenreQueue, "Replace Queue"));
        menuItems.add(new QueueCommand(QueueCommand.Action.GenrePlayNext, getResources().getString(R.string.settings_top_menu17)));
        menuItems.add(new QueueCommand(QueueCommand.Action.SaveGenreToPlaylist, getResources().getString(R.string.settings_top_menu7)));
        menuItems.add(new QueueCommand(QueueCommand.Action.SaveGenreAsPlaylist, getResources().getString(R.string.settings_top_menu6)));


        dialog.setSource(Source.SOURCE.usb_source);
        dialog.setMenuItems(menuItems);
        dialog.setAlbumData(new SongDisplayItem(cover, item.name, ""));
        dialog.show(getFragmentManager(), "albummenudialog");
    }

    public void openAlbum(int position) {
        // Uses the same position-to-index mapping as showAlbumMenu; the pushed fragment gets the
        // raw title, so an empty title stays empty rather than becoming the no-name label stored
        // in genreItems.
        int index = visibleGenres.get(position).sortKey;
        ArtistListFragment artistFragment = new ArtistListFragment();
        artistFragment.setGenre(albumInfoList.albumInfos.get(index).title);
        artistFragment.setArtistType(ArtistType.ARTIST_TYPE_UNDER_GENRE);
        pushFragment(artistFragment);
    }

    public void setupTitle() {
        setTitle("Genre");
        setTextColorRes(R.color.search_text_color);
    }

    public void loadData()
    {
        // hideWaitWindow clears this when reply 223 arrives in onBroadcast.
        showWaitWindow(null,60);
        mpd.listgenreNew();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_genre;
    }

    @Override
    public String getTitle() {
        return "GenreListFragment";
    }

    @Override
    public void onDestroy()
    {
        if (null != albumAdapter)
            albumAdapter.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only the first resume requests data; later resumes reuse albumInfoList and rebuild only
        // if the list/grid setting no longer matches gridMode.
        if (!loaded) {
            loaded = true;
            loadData();
            setupTitle();
        } else if (gridMode != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
            if (null != albumAdapter)
                albumAdapter.unregisterReceiver();
            albumAdapter = null;
            updateAlbums(albumInfoList);
        }

        // Runs after any rebuild above, so a newly created adapter is registered too; onDestroy
        // does the matching unregister.
        if (null != albumAdapter)
            albumAdapter.registerReceiver();
    }

    @Override
	public void initViews(View view) {
        // bindViews attaches a listener to tipButton, which this class never assigns, so the
        // superclass setup runs first.
        super.initViews(view);
        getActivity();
        bindViews(view);
        setTipVisible(true);
    }

    public final void updateAlbums(AlbumInfoList albumInfoList) {
        // genreItems is cleared and refilled in place, so any list that refers to it sees the new
        // contents.
        genreItems.clear();
        if (null != albumInfoList) {
            for (int i = 0; i < albumInfoList.albumInfos.size(); i++) {
                if (TextUtils.isEmpty(albumInfoList.albumInfos.get(i).title)) {
                    //专辑标题为空
                    String noname = getResources().getString(R.string.artist_no_name);
                    genreItems.add(new PlaylistItem(noname));
                } else {
                    genreItems.add(new PlaylistItem(albumInfoList.albumInfos.get(i).title));
                }
            }
        }

        // An empty or null reply leaves the views and adapter untouched; visibleGenres still
        // becomes the now-empty genreItems.
        if (!genreItems.isEmpty()) {
            // sortKey records each item's original position so it survives filtering and
            // reordering; e.g. three genres get keys 0, 1 and 2.
            int sortKey = 0;
            for (PlaylistItem item : genreItems) {
                item.sortKey = sortKey++;
            }

            if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                //显示网格视图
                gridMode = true;
                albumGridView.setVisibility(View.VISIBLE);
                genreListView.setVisibility(View.GONE);
                tipButton.setBackgroundResource(R.drawable.actionbar_cover);
                if (null == albumAdapter) {
                    // The adapter is built from the albumInfoList field, not the parameter, so
                    // callers must update the field before calling.
                    albumAdapter = new CoverListAdapter3(getActivity(), this.albumInfoList);
                    albumAdapter.setTextColorRes(R.color.search_text_color);
                    albumAdapter.setGridMode(true);
                    albumAdapter.setGridView(albumGridView);
                    albumGridView.setAdapter(albumAdapter);
                    albumGridView.setSelection(scrollPosition);
                } else {
                    albumAdapter.setAlbumInfos(this.albumInfoList);
                }
            } else {
                //显示列表视图
                gridMode = false;
                albumGridView.setVisibility(View.GONE);
                genreListView.setVisibility(View.VISIBLE);
                tipButton.setBackgroundResource(R.drawable.ic_list);
                if (null == albumAdapter) {
                    albumAdapter = new CoverListAdapter3(getActivity(), this.albumInfoList);
                    albumAdapter.setTextColorRes(R.color.search_text_color);
                    albumAdapter.setListView(genreListView);
                    genreListView.setAdapter(albumAdapter);
                    genreListView.setSelection(scrollPosition);
                } else {
                    albumAdapter.setAlbumInfos(this.albumInfoList);
                }
            }
        }
        // visibleGenres shares genreItems here, so row i maps to genre i.
        visibleGenres = genreItems;

    }

    public final void filterAlbums(String filterStr) {
        List<PlaylistItem> filterList = new ArrayList<PlaylistItem>();
        // An empty filter keeps every genre. Otherwise a genre matches when the filter appears,
        // ignoring case, in its name or else its section title, and index records where the match
        // starts.
        if (TextUtils.isEmpty(filterStr)) {
            filterList = genreItems;
        } else {
            filterList.clear();
            for (PlaylistItem sortModel : genreItems) {
                String name = sortModel.getName();
                if (name.toLowerCase().indexOf(
                		filterStr.toLowerCase()) != -1) {
                    sortModel.index = sortModel.getName().toLowerCase()
                                    .indexOf(filterStr.toLowerCase());
                    filterList.add(sortModel);
                } else {
                    String section = sortModel.getSectionTitle();
                    if (section.toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                        sortModel.index = sortModel.getSectionTitle()
                                        .toLowerCase()
                                        .indexOf(filterStr.toLowerCase());
                        filterList.add(sortModel);
                    }
                }
            }

            // Exchange sort by match position puts earlier matches first; e.g. with filter "ro",
            // Rock has index 0 and Euro has index 2, so Rock comes first.
            if (filterList.size() > 0) {
                for (int m = 0; m < filterList.size() - 1; m++) {
                    for (int n = m + 1; n < filterList.size(); n++) {
                        if (filterList.get(m).index > filterList
                                .get(n).index) {
                            PlaylistItem playlistitem = filterList
                                    .get(m);
                            filterList.set(m, filterList.get(n));
                            filterList.set(n, playlistitem);
                        }
                    }
                }
            }
        }
        visibleGenres = filterList;

        AlbumInfoList filteredInfoList = new AlbumInfoList();
        // The adapter's list is filtered separately, on album titles and then index letters, and
        // ordered with sortAlbums. An empty filter passes albumInfoList itself through, and a null
        // albumInfoList leaves an empty list.
        if (TextUtils.isEmpty(filterStr) && null != albumInfoList) {
            filteredInfoList = albumInfoList;
        } else if (null != albumInfoList) {
            filteredInfoList.albumInfos.clear();
            for (InternetAlbumInfo albumInfo : albumInfoList.albumInfos) {
                String title = albumInfo.title;
                if (title.toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                    albumInfo.searchindex = title.toLowerCase().indexOf(filterStr.toLowerCase());
                    filteredInfoList.albumInfos.add(albumInfo);
                } else {
                    String indexLetter = AppUtil.getIndexLetter(title);
                    if (indexLetter.toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                        albumInfo.searchindex = AppUtil.getIndexLetter(title).toLowerCase()
                                .indexOf(filterStr.toLowerCase());
                        filteredInfoList.albumInfos.add(albumInfo);
                    }
                }
            }

            if (filteredInfoList.albumInfos.size() > 0) {
                List<InternetAlbumInfo> albums = filteredInfoList.albumInfos;
                sortAlbums(albums);
                filteredInfoList.albumInfos = albums;
            }
        }

        // The visible rows follow the adapter's list so a tapped position maps to the same genre.
        visibleGenres = new ArrayList<PlaylistItem>();
        // Each kept entry is the same object as in albumInfoList, so an identity search recovers
        // its original index; the cost grows with kept entries times total entries.
        for (InternetAlbumInfo albumInfo : filteredInfoList.albumInfos) {
            visibleGenres.add(genreItems.get(indexOfAlbum(albumInfo)));
        }

        // Before any non-empty reply there is no adapter, so filtering only updates visibleGenres.
        if (null != albumAdapter) {
        	albumAdapter.setAlbumInfos(filteredInfoList);
        	if (filteredInfoList.albumInfos.size() > 0) {
            	//在搜索栏输入新的关键字的时候，应该把第一项显示出来
            	genreListView.setSelection(0);
            	albumGridView.setSelection(0);
            }
        }
    }

    /**
     * Linear search by identity rather than equals over albumInfoList; returns -1 when the object
     * is not in it.
     */
    private int indexOfAlbum(InternetAlbumInfo albumInfo) {
        for (int i = 0; i < albumInfoList.albumInfos.size(); i++) {
            if (albumInfoList.albumInfos.get(i) == albumInfo) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Only MPD command replies are handled. The genre reply replaces albumInfoList before
        // updateAlbums so a new adapter reads it, and then the wait window opened in loadData is
        // closed. Other commands go to handleMpdCommand.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            switch(cmd) {
                case Mpdp.CMD_listgenrenew: //流派列表
                    albumInfoList = (AlbumInfoList)intent.getSerializableExtra("LISTGENRENEW");
                    updateAlbums(albumInfoList);
                    hideWaitWindow();
                    break;
            default:
                handleMpdCommand( context, intent);
            }
        }
    }

}
