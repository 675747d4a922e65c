/*
 * Shows the user's My Music artists, fetched page by page through mpd. They appear in a
 * pull-to-refresh grid or in a list with a loading footer, depending on the stored grid/list
 * setting. fetchArtists sends requests and onBroadcast receives the replies. onBroadcast keeps or
 * extends artistInfoList, then calls displayArtists, which sorts it in place, rebuilds the artists
 * items and binds them to whichever view is visible. Each item's flags holds its index in
 * artistInfoList.artistInfos, so taps can be mapped back to the raw record even when a filter
 * narrows displayedArtists. hasMore gates paging: it is cleared before each next-page request, and
 * displayArtists sets it again from the reply's total.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.minelix.dms500.mpc.internet.InternetArtistInfo;
import com.minelix.dms500.mpc.internet.InternetArtistInfoList;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TidalArtistsFragment extends PickFragmentBase{

    /**
     * Items rebuilt by displayArtists from artistInfoList in its current order. Each item's flags
     * is its index there. The list is cleared and refilled on every display.
     */
    public List<MenuItem2> artists;
    public ListView listView;
    public PullToRefreshGridView gridView;
    public ListItemAdapter2 adapter;
    /**
     * Set on the first onResume so the first page is fetched only once; later resumes re-render
     * only when the view mode has changed.
     */
    public boolean initialized = false;
    public Context activityContext;
    /**
     * Both popups are built on first use and reused after that.
     */
    public PopupWindow actionPopup,sortPopup = null;
    /**
     * Loading row shown under the list while more pages remain. It is null when absent and reset
     * to null on removal, so it is never removed twice.
     */
    public View footerView = null;
    /**
     * The mode displayArtists last rendered. onResume compares it with the stored setting to
     * notice a change made on another screen.
     */
    public boolean gridMode = false;
    /**
     * First visible position of the view being left on a mode switch. The next newly created
     * adapter's view is scrolled to it.
     */
    public int scrollPosition = 0;
    /**
     * True when the server's total is larger than the number loaded, e.g. a total of 120 with 48
     * loaded.
     */
    public boolean hasMore = false;
    /**
     * Index into artistInfoList.artistInfos for the action popup. It is read when a popup button
     * is clicked, so the reused popup acts on the latest selection.
     */
    public int selectedPosition;
    /**
     * Every page received so far, merged into one list and sorted in place by displayArtists. It
     * is null until the first reply.
     */
    public InternetArtistInfoList artistInfoList;
    /**
     * The rows currently shown: either artists itself or a filtered subset. Positions from the
     * views index into this list.
     */
    public List<MenuItem2> displayedArtists;

    @Override
    public String getTitle() {
        return "TidalArtistsFragment";
    }

    public void initTitle() {
        setTitle(getString(R.string.title_artists));
        setTextColorRes(R.color.library_text_color);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tidal_artists;
    }

    public void loadFirstPage() {
        // First page: 48 artists from offset 0. Because the offset is 0, this also shows the wait
        // window.
        fetchArtists(0, 48);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sort button lives in the shared title bar, so it is hidden on leaving and shown
        // again in onResume.
        titleBarManager.setSortVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
            loadFirstPage();
            initTitle();
        }else{
            // If the grid/list setting changed while this screen was away, dropping the adapter
            // makes displayArtists build a new one for the other view.
            if(gridMode != SettingsStore.getInstance(getActivity()).isShowListGridView()){
                adapter = null;
                displayArtists(artistInfoList);
            }
        }
        titleBarManager.setSortVisible(true);
    }

    public final void showAlbumMenu(int pos) {
        AlbumMenuDialogFragment dialog = new AlbumMenuDialogFragment();
        // pos indexes displayedArtists. flags turns it into the index in
        // artistInfoList.artistInfos, so the dialog gets the right artist even while a filter is
        // active. The menu offers only RemoveMyArtist.
        int positionI = displayedArtists.get(pos).flags;
        List<QueueCommand> items = new ArrayList<QueueCommand>();
        items.add(new QueueCommand(QueueCommand.Action.RemoveMyArtist, "Remove"));
        dialog.setSource(statusHolder.status.source.source);
        dialog.setMenuItems(items);
        InternetArtistInfo data = artistInfoList.artistInfos.get(positionI);
        dialog.setAlbumData(new SongDisplayItem(data.uuid, data.picture, data.name, ""));
        dialog.show(getFragmentManager(), "albummenudialog");
    }

    /**
     * 打开tidal艺人的专辑
     */
    public void openArtist(int position) {
        // position is an index into artistInfoList.artistInfos, not into a view. With a Spotify
        // source the artist's albums open directly. Otherwise a bounds-checked position is stored
        // and the action popup lets the user choose tracks or albums.
        if (statusHolder.status.source.source == Source.SOURCE.internet_spotify) {
            TidalAlbumFragment fragment = new TidalAlbumFragment();
            fragment.setAlbumType(AlbumType.ALBUM_TYPE_SEARCH_ARTIST);
            fragment.setSearchArtist(artistInfoList.artistInfos.get(position).uuid);
            fragment.resetState();
            pushFragment(fragment);
        }else{
            if (position < artistInfoList.artistInfos.size()) {
                selectedPosition = position;
                showActionPopup(gridView);
            }
        }
    }

    public void bindViews(View view) {
        artists = new ArrayList<MenuItem2>();
        listView = (ListView)view.findViewById(R.id.tipList);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.contentList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The loading footer takes the position after the last item, so clicks at or past
                // the size are ignored.
                if (position >= displayedArtists.size()) {
                    return;
                }
                int positionI = displayedArtists.get(position).flags;
                adapter.onSelect(positionI);
                openArtist(positionI);
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    adapter.onSelect(i);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Long-pressing the footer is swallowed without opening a menu.
                if (position >= displayedArtists.size()) {
                    return true;
                }
                showAlbumMenu(position);
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // List paging fires only when scrolling stops with the last row visible; that row
                // is the footer when one is present.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(view.getLastVisiblePosition() == view.getCount()-1){
                        if(hasMore){
                            // hasMore is cleared before the request, so further idle events at the
                            // bottom send no duplicates while the page loads. The next offset is
                            // the count already loaded, e.g. 48 after the first page.
                            hasMore = false;
                            if(artistInfoList != null){
                                if(artistInfoList.artistInfos != null) {
                                    fetchArtists(artistInfoList.artistInfos.size(), 48);
                                }
                            }
                        }else{
                            // With nothing left to load, the footer is taken out of the list.
                            if(listView != null && footerView != null){
                                listView.removeFooterView(footerView);
                                footerView = null;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int positionI = displayedArtists.get(position).flags;
                adapter.onSelect(position);
                openArtist(positionI);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                showAlbumMenu(position);
                return true;
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            // loads the next page when pulled up at the end of the grid
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if(hasMore){
                    // Cleared before requesting for the same reason as in the list. The pull
                    // indicator is ended later by displayArtists when the page arrives.
                    hasMore = false;
                    LogUtil.e("pull up !!!");
                    if(artistInfoList != null){
                        if(artistInfoList.artistInfos != null) {
                            fetchArtists(artistInfoList.artistInfos.size(), 48);
                        }
                    }
                }else {
                    // Nothing more to load, so the pull indicator is ended at once.
                    gridView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });

        //筛选输入框
        final ClearEditText mEditSearchSort = ((ClearEditText) view.findViewById(R.id.filter_edit));

        mEditSearchSort.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, always starting from the full artists list.
                filterArtists(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换列表/九宫格模式
                if(SettingsStore.getInstance(getActivity()).isShowListGridView()){//切换到列表模式
                    // The setting is written first because displayArtists reads it to choose the
                    // view. The adapter is dropped so a new one is bound to that view, and the
                    // scroll position is taken from the view being left.
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    adapter  = null;
                    scrollPosition = gridView.getFirstVisiblePosition();
                    displayArtists(artistInfoList);
                }else{
                    // The footer is removed when leaving list mode. If pages remain,
                    // displayArtists adds a new one when the list is shown again with a new
                    // adapter.
                    if(listView != null && footerView != null){
                        listView.removeFooterView(footerView);
                        footerView = null;
                    }
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    adapter = null;
                    scrollPosition = listView.getFirstVisiblePosition();
                    displayArtists(artistInfoList);
                }
            }
        });
    }

    @Override
    public void initViews(final View view) {
        super.initViews(view);
        // Stored for the inflaters of the sort and action popups.
        activityContext = getActivity();
        bindViews(view);
        setTipVisible(true);
        titleBarManager.setSortVisible(true);
        titleBarManager.setSortButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is centred on the fragment's root view.
                showSortPopup(view);
            }
        });
    }

    public final void showSortPopup(View anchor) {
        if (sortPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(activityContext);
            View menuItemsView = inflater.inflate(R.layout.layout_sort_popup, null);
            RadioButton date = (RadioButton) menuItemsView.findViewById(R.id.date);
            RadioButton name = (RadioButton) menuItemsView.findViewById(R.id.name);

            RadioButton gridBtn = (RadioButton) menuItemsView.findViewById(R.id.grid);
            RadioButton listBtn = (RadioButton) menuItemsView.findViewById(R.id.list);
            RadioButton artist = (RadioButton) menuItemsView.findViewById(R.id.artist);

            // This screen hides the grid, list and artist choices of the shared sort layout; their
            // listeners only dismiss.
            gridBtn.setVisibility(View.GONE);
            listBtn.setVisibility(View.GONE);
            artist.setVisibility(View.GONE);

            // The checked state comes from the stored order only when the popup is first built.
            // Any value other than "NAME" checks date.
            if(appSettings.getSortArtists().equals("NAME")){
                name.setChecked(true);
            }else{
                date.setChecked(true);
            }

            sortPopup = new PopupWindow(menuItemsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            gridBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });

            listBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });

            artist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    // The order is stored before displayArtists because that method reads it back
                    // from appSettings to sort.
                    appSettings.setSortArtists("NAME");
                    displayArtists(artistInfoList);
                }
            });

            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    // Stored first so that displayArtists sorts by date, newest first.
                    appSettings.setSortArtists("DATE");
                    displayArtists(artistInfoList);
                }
            });
        }
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        // A background drawable combined with outside-touchable lets a touch outside the popup
        // dismiss it.
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示每个艺人下面的按钮弹出框
     */
    public void showActionPopup(View anchor) {
        if (actionPopup == null) {
            LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuItemsView = inflater.inflate(R.layout.layout_action_popup, null);
            Button confirm = (Button) menuItemsView.findViewById(R.id.confirm);
            Button cancel = (Button) menuItemsView.findViewById(R.id.cancel);
            Button open_spotify = (Button) menuItemsView.findViewById(R.id.open_spotify);
            Button open_tidal = (Button) menuItemsView.findViewById(R.id.open_tidal);

            // The shared action layout's confirm and cancel buttons are relabelled as Tracks and
            // Albums, and its app-launch buttons are hidden.
            confirm.setText(R.string.tracks);
            cancel.setText(R.string.title_albums);
            open_spotify.setVisibility(View.GONE);
            open_tidal.setVisibility(View.GONE);

            actionPopup = new PopupWindow(menuItemsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPopup.dismiss();
                    MyMusicTrackFragment fragment = new MyMusicTrackFragment();
                    fragment.resetState();
                    fragment.setTrackType(TrackType.TRACK_TYPE_UNDER_TIDAL_MYARTIST);
                    // Opens the selected artist's tracks by uuid in the "artist" category.
                    fragment.setTidalSubId(artistInfoList.artistInfos.get(selectedPosition).uuid);
                    fragment.setTidalCategoryId("artist");
                    pushFragment(fragment);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPopup.dismiss();
                    //调用API接口完成专辑列表的显示
                    TidalAlbumFragment fragment = new TidalAlbumFragment();
                    fragment.setAlbumType(AlbumType.ALBUM_TYPE_SEARCH_ARTIST);
                    // Opens the albums of the artist at selectedPosition.
                    fragment.setSearchArtist(artistInfoList.artistInfos.get(selectedPosition).uuid);
                    fragment.resetState();
                    pushFragment(fragment);
                }
            });

            open_spotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPopup.dismiss();
                }
            });

            open_tidal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPopup.dismiss();
                }
            });
        }
        actionPopup.setFocusable(true);
        actionPopup.setOutsideTouchable(true);
        actionPopup.setBackgroundDrawable(new BitmapDrawable());
        actionPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void displayArtists(InternetArtistInfoList infoList) {
        // Clearing also empties displayedArtists when it points at this same list.
        artists.clear();
        String sortOrder = appSettings.getSortArtists();
        // Sorting changes infoList.artistInfos in place, so the flags assigned below are indexes
        // into the sorted list, which openArtist and showAlbumMenu later use. With an empty or
        // unknown sort order the received order is kept.
        if (!TextUtils.isEmpty(sortOrder) && infoList != null) {
            if (sortOrder.equals("NAME")) {
                Collections.sort(infoList.artistInfos, new Comparator<InternetArtistInfo>() {
                    @Override
                    public int compare(InternetArtistInfo t, InternetArtistInfo t1) {
                        // Both names are upper-cased, so the order ignores case; "abba" comes
                        // before "Beck".
                        return (t.name.toUpperCase()).compareTo(t1.name.toUpperCase());
                    }
                });
            } else if (sortOrder.equals("DATE")) {
                Collections.sort(infoList.artistInfos, new Comparator<InternetArtistInfo>() {
                    @Override
                    public int compare(InternetArtistInfo t, InternetArtistInfo t1) {
                        // Artists without a date go after those with one, in their original
                        // index order.
                        boolean noDate = TextUtils.isEmpty(t.added_at);
                        boolean noDate1 = TextUtils.isEmpty(t1.added_at);
                        if(noDate && noDate1){
                            if(t.index < t1.index){
                                return -1;
                            }else if(t.index > t1.index){
                                return 1;
                            }else{
                                return 0;
                            }
                        }else if(noDate || noDate1){
                            return noDate ? 1 : -1;
                        }else {
                            // The arguments are reversed to put the newest first. parseServerDate
                            // returns the current time for a value it cannot parse, so such
                            // artists sort as the newest.
                            return AppUtil.parseServerDate(t1.added_at).compareTo(AppUtil.parseServerDate(t.added_at));
                        }
                    }
                });
            }
        }
        if (infoList == null || infoList.artistInfos.isEmpty()) {
            // Null or empty input opens the no-artists page and leaves artists empty; the views
            // are then bound to an empty list.
            fragmentManager.openPage(R.string.no_artists_found, R.drawable.mm_dialogue_icon_alert_normol);
        } else {
            for (int i = 0; i < infoList.artistInfos.size(); i++) {
                artists.add(new MenuItem2(null, infoList.artistInfos.get(i).name,infoList.artistInfos.get(i).picture));
            }
        }
        // Numbers the items 0 to n-1 in sorted order, one for one with artistInfos.
        int i = 0;
        for (MenuItem2 menuItem2 : artists) {
            menuItem2.flags = i;
            i++;
        }
        // With nothing loaded, hasMore keeps its previous value.
        if(infoList != null && !infoList.artistInfos.isEmpty()) {
            if (infoList.total > infoList.artistInfos.size()) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
        if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {// 展示的是九宫格式样
            gridMode = true;
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tipButton.setBackgroundResource(R.drawable.mm_title_icon_list);
            // A null adapter means this is the first display or a mode switch, so a new one is
            // bound and scrolled to scrollPosition. Otherwise only the items are swapped, and any
            // pending pull-up indicator is ended.
            if (adapter == null) {
                adapter = new ListItemAdapter2(getActivity(), artists);
                adapter.setTextColorRes(R.color.library_text_color);
                adapter.setGridLayout(true);
                gridView.setAdapter(adapter);
                gridView.setSelection(scrollPosition);
            } else {
                adapter.setItems(artists);
                gridView.onRefreshComplete();
            }
            // Pull-from-end paging is only enabled while more pages remain, as counted above.
            if(hasMore){
                gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }else{
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }else{// 展示的是列表式样
            gridMode = false;
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tipButton.setBackgroundResource(R.drawable.mm_title_icon_grid);
            if (adapter == null) {
                adapter = new ListItemAdapter2(getActivity(), artists);
                adapter.setTextColorRes(R.color.library_text_color);
                // The footer is added before setAdapter, the order older ListView versions
                // require. It is added only when a new adapter is built.
                if(hasMore){
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, null);
                    footerView.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(adapter);
                listView.setSelection(scrollPosition);
            } else {
                // A reused list adapter keeps the footer it already has.
                adapter.setItems(artists);
            }
        }
        // Row positions now map into the full artists list.
        displayedArtists = artists;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    public final void filterArtists(String name) {
        List<MenuItem2> filterDateList = new ArrayList<MenuItem2>();
        // 空的就显示所有的
        if (TextUtils.isEmpty(name)) {
            // Empty text reuses artists itself rather than a copy.
            filterDateList = artists;
        } else {
            filterDateList.clear();
            for (MenuItem2 sortModel : artists) {
                String item = sortModel.getName();
                // Case-insensitive substring match on the name, then on the subtitle. rank
                // keeps where the match starts, e.g. "de" in "Adele" gives 1.
                if (item.toLowerCase().indexOf(name.toLowerCase()) != -1) {// 名字中查询
                    int indexInName = item.toLowerCase().indexOf(name.toLowerCase());
                    sortModel.rank = indexInName;
                    filterDateList.add(sortModel);
                } else {
                    String item2 = sortModel.subtitle;
                    if (item2.toLowerCase().indexOf(name.toLowerCase()) != -1) {
                        int indexInOther = item2.toLowerCase().indexOf(name.toLowerCase());
                        sortModel.rank = indexInOther;
                        filterDateList.add(sortModel);
                    }
                }
            }
            if (filterDateList.size() > 0) {
                // Matches are handed to sortQueueItems only when there are any.
                sortQueueItems(filterDateList);
            }
        }
        // Without an adapter nothing has been bound yet, but displayedArtists is still updated
        // below.
        if (adapter != null) {
            adapter.setItems(filterDateList);
            // The visible view jumps back to the top only when something matched.
            if (filterDateList.size() > 0) {
                if (gridMode) {
                    gridView.setSelection(0);
                } else {
                    listView.setSelection(0);
                }
            }
        }
        displayedArtists = filterDateList;
    }

    public final void fetchArtists(int offset, int amount) {
        // Only the first page shows the wait window; later pages rely on the list footer or the
        // grid's pull indicator.
        if (offset == 0) {
            showWaitWindow("", 30);
        }

        // The second argument is an end index, e.g. offset 48 with amount 48 asks for 48 up to 96.
        mpd.myMusicArtists(offset, offset + amount);
    }

    @Override
    public void onBroadcast(Context context, final Intent intent) {
        final String action = intent.getAction();
        // Only MPD command replies are handled. CMD says which reply it is, and RESULT whether it
        // succeeded.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            switch (cmd) {
                case 206: // my-music artist list reply
                    // The wait window is hidden for every artist-list reply, whether or not it
                    // succeeded.
                    hideWaitWindow();
                    if (result) {
                        InternetArtistInfoList infoList = (InternetArtistInfoList) intent.getSerializableExtra("MYMUSICARTISTS");

                        //标记这次查询得到的数据
                        if (infoList.offset == 0) {
                            // A reply with offset 0 replaces everything loaded so far. A later
                            // page appends its artists and takes the new total, but is dropped if
                            // no first page has been kept.
                            artistInfoList = infoList;
                        } else if (infoList.offset > 0) {
                            if (artistInfoList != null) {
                                artistInfoList.total = infoList.total;
                                for (InternetArtistInfo info : infoList.artistInfos) {
                                    artistInfoList.artistInfos.add(info);
                                }
                            }
                        }
                        if(artistInfoList != null){
                            displayArtists(artistInfoList);
                        }
                    } else {
                        // A failed request opens the request-failed page and leaves the loaded
                        // list as it was.
                        fragmentManager.openPage(R.string.request_failed, R.drawable.mm_dialogue_icon_alert_normol);
                    }
                    break;
                case Mpdp.CMD_internetplaylistrm: // my-music reload reply
                    // On a successful reload reply the cached artists are cleared and paging
                    // restarts from offset 0, which shows the wait window again.
                    if (result) {
                        if(artistInfoList != null) {
                            artistInfoList.artistInfos.clear();
                        }
                        loadFirstPage();
                    }
                    break;
            }
        }

    }
}
