/*
 * Lists the user's favourite Qobuz artists, fetched in pages of 48 and shown either in a plain
 * list or in a pull-to-refresh grid, depending on a stored setting. Each page returned by
 * loadFavoriteArtists is appended to artistsResult and numbered, and then showArtists sorts that
 * list in place, rebuilds the menu items and binds them to whichever view is active. Reaching the
 * end of the list, or pulling up on the grid, requests the next page while hasMore is true. The
 * search box narrows the shown items through filterArtists. Click handlers map a shown position
 * through filteredItems to an index in artistsResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.artist.Artist;
import com.minelix.qobuzapi.artist.QobuzArtists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QobuzArtistFragment extends PickFragmentBase {

    public ListItemAdapter adapter;
    public QobuzArtists artistsResult;
    /**
     * artistItems holds every built item. filteredItems is whatever the adapter currently shows,
     * so click positions are resolved against it.
     */
    public List<MenuItem2> artistItems, filteredItems;
    public ListView listView;
    public boolean hasMore = false;
    /**
     * Static, so it is shared by every instance. Once set, later resumes skip the reload until
     * resetLoaded clears it.
     */
    public static boolean artistsLoaded = false;
    public PopupWindow sortPopup;
    public boolean gridMode = false;
    /**
     * First visible position saved before switching between list and grid, and restored after the
     * new adapter is bound.
     */
    public int scrollPosition = 0;
    public PullToRefreshGridView pullToRefreshGrid;
    /**
     * Loading row added to the list while more pages exist. It is set back to null once removed,
     * so it is never removed twice.
     */
    public View footerView = null;
    public Context context2;
    public LoadingDialogFragment loadingDialog;

    @Override
    public void onBroadcast(Context context, Intent intent)
    {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qobuz_artists;

    }

    public Drawable getDefaultIcon(){
        return getResources().getDrawable(R.drawable.ic_user);
    }
    
    public void setupTitle() {
        setTitle(getString(R.string.artists));
        setTextColorRes(R.color.media_source_qobuz);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        titleBarManager.setSortVisible(false);
    }

    /**
     * On the first resume after artistsLoaded is cleared, it empties the items and starts a fresh
     * load. Later resumes only rebuild the view when the list/grid setting changed while the
     * fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance(null, 60);
        }

        if(!artistsLoaded){
            if(artistItems != null){
                artistItems.clear();
            }else{
                artistItems = new ArrayList<>();
            }
            artistsLoaded = true;
            showLoadingDialog();
            setupTitle();
         } else {
            if(gridMode != SettingsStore.getInstance(getActivity()).isShowListGridView() ){
                // Clearing the adapter makes showArtists build a new one for the other view mode.
                adapter = null;
                showArtists(artistsResult);
            }
        }
        if(appSettings.isAppTip()){
            if(appSettings.isTipArtist()){
                tipLayout.setVisibility(View.GONE);
                titleBarManager.setSortVisible(true );
            } else {
                tipLayout.setVisibility(View.VISIBLE);
                titleBarManager.setSortVisible(false);
            }
        } else {

            tipLayout.setVisibility(View.GONE);
            titleBarManager.setSortVisible(false);
        }

        // This runs after the branches above, so the sort button ends up visible in every case.
        titleBarManager.setSortVisible(true);
        centerLabel.setVisibility(View.VISIBLE);
        titleBarManager.setSortButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup(listView);
            }
        });


    }

    /**
     * Shows the loading dialog if it is not already visible, then requests the first page: offset
     * 0, 48 artists.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isVisible()) {
            loadingDialog.show(getFragmentManager(), "");
        }

        loadFavoriteArtists(0, 48);
    }



    public void resetLoaded() {
        artistsLoaded = false;
    }

    @Override
    public String getTitle() {
        return "QobuzArtistFragment";
    }



    @Override
    public void initViews(View v) {
        super.initViews(v);
        context2 =getActivity();
        bindViews(v);
        setTipVisible(true);
    }

    /**
     * Rebuilds artistItems from the given result. A null result leaves an empty list bound. A null
     * adapter means the target view must be set up from scratch; otherwise only the items are
     * replaced.
     */
    public void showArtists(QobuzArtists artists) {
        artistItems.clear();
        if (artists != null) {
            // An empty result also opens the empty-data page, and the rest of the method still
            // runs.
            if(artists.artists.items.isEmpty()){
                fragmentManager.openPage(R.string.data_is_empty, R.drawable.ic_logo_qobuz);
            }

            // Sorts the shared list in place. DEFAULT restores load order through the index field,
            // and NAME compares upper-cased names. Any other stored value leaves the current
            // order.
            switch (appSettings.getQobuzArtistSort()){
                case "DEFAULT":
                     Collections.sort(artists.artists.items, new Comparator<Artist>() {
                         @Override
                         public int compare(Artist o1, Artist o2) {
                             if(o1.index == o2.index)
                                 return 0;
                             else if (o1.index < o2.index)
                                 return -1;
                             return 1;
                         }
                     });
                     break;
                case "NAME":
                    Collections.sort(artists.artists.items, new Comparator<Artist>() {
                        @Override
                        public int compare(Artist o1, Artist o2) {
                            return  o1.name.toUpperCase().compareTo(o2.name.toUpperCase());
                        }
                    });
                    break;

            }

            // Because the list was just sorted in place, loop index i is also the artist's
            // position in artistsResult. The click and menu handlers use that position later.
            for (int i = 0; i < artists.artists.items.size(); i++) {

               artistItems.add(new MenuItem2(getDefaultIcon(), artists.artists.items.get(i).name, artists.artists.items.get(i).picture, i));
            }




            // hasMore is updated only for a non-empty page. For example, total 120 with 96 loaded
            // gives true, and 120 loaded gives false.
            if (!artists.artists.items.isEmpty()) {
                if (artists.artists.total > artists.artists.items.size()) {
                    hasMore = true;
                }
                else {
                    hasMore = false;
                }
            }

        }

        if(appSettings.isShowListGridView()){
            gridMode = true;
            pullToRefreshGrid.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tipButton.setBackgroundResource(R.drawable.btn_sort_grid);
           // A new grid adapter sets the pull mode: pull from the end while more pages exist,
           // otherwise disabled.
           if (adapter == null) {
               adapter = new ListItemAdapter(getActivity(), artistItems);
               adapter.setTextColorRes(R.color.media_source_qobuz);
                adapter.setShowSubtitle(false);
               adapter.setCompact(true);
               pullToRefreshGrid.setAdapter(adapter);
               if ( hasMore) {
                   pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
               }else{
                   pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
               }
               pullToRefreshGrid.setSelection(scrollPosition);
               adapter.setItems(artistItems);

           }else{
               adapter.setItems(artistItems);
               // Stops the pull indicator once an appended page has been bound.
               pullToRefreshGrid.onRefreshComplete();
           }

        }else{
            gridMode = false;
            tipButton.setBackgroundResource(R.drawable.btn_sort_list);
            pullToRefreshGrid.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                // The footer is only created and attached when more pages exist. It is added
                // before setAdapter.
                if (hasMore) {
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_list_item,null);
                    footerView.setVisibility(View.VISIBLE);
                }
                adapter = new ListItemAdapter(getActivity(), artistItems);
                adapter.setTextColorRes(R.color.media_source_qobuz);
                adapter.setShowSubtitle(false);
                if (hasMore) {
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(adapter);
                listView.setSelection(scrollPosition);
                adapter.setItems(artistItems);
            }else {
                adapter.setItems(artistItems);
            }

        }

        // Shares the same list instance, so an active search filter is dropped whenever the data
        // is rebuilt.
        filteredItems = artistItems;
    }

    /**
     * Case-insensitive substring match on the title, then on the detail. order records where
     * the match starts. An empty or null pattern restores the full list, the same instance rather
     * than a copy.
     */
    public final void filterArtists(String pattern)
    {
        List<MenuItem2> list = new ArrayList<MenuItem2> ();
        if(TextUtils.isEmpty(pattern))
        {
            list = artistItems;
        }else {
            list.clear();

            for (MenuItem2 item : artistItems) {
                if (item.getName().toLowerCase().indexOf(pattern.toLowerCase()) != -1) {
                    // The rank is written onto the shared item itself. For example, pattern "ar"
                    // in "Mark" gives rank 1.
                    item.rank = item.getName().toLowerCase().indexOf(pattern.toLowerCase());
                    list.add(item);
                } else {
                    if (item.detail.toLowerCase().indexOf(pattern.toLowerCase()) != -1) {
                        item.rank = item.detail.toLowerCase().indexOf(pattern.toLowerCase());
                        list.add(item);
                    }
                }
            }

            // sortQueueItems is skipped when nothing matches, but the adapter still receives the
            // empty list below.
            if(list.size() > 0)
                sortQueueItems(list);
        }

        // Selection jumps back to the top only when something matched, on whichever view is
        // active.
        if (adapter != null) {
            adapter.setItems(list);
            if (list.size() > 0) {
                if (gridMode) {
                    pullToRefreshGrid.setSelection(0);
                } else {
                    listView.setSelection(0);
                }
            }
        }
        filteredItems = list;
    }

    /**
     * Looks up the views and wires the search box, the click, long-click and scroll handlers for
     * both views, and the list/grid toggle.
     */
    public void bindViews(View v) {
        artistItems = new ArrayList<>();
        listView = v.findViewById( R.id.demand_track_menu );
        pullToRefreshGrid = (PullToRefreshGridView) v.findViewById( R.id.grid_view );
        new GenreCache();
        final ClearEditText artistSearchText = (ClearEditText) v.findViewById( R.id.ed_search);
        artistSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // called when current text changed
                filterArtists(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // called before change
            }

            @Override
            public void afterTextChanged(Editable s) {
                // called after text changed
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Positions at or past the item count belong to the footer row, so they are
                // ignored.
                if (pos >= filteredItems.size()) {
                    return;
                }
                // flags holds the artist's index in artistsResult, as assigned in showArtists.
                int i = filteredItems.get(pos).flags;
                adapter.onPositionSelected(pos);
	            openArtistAlbums(i);
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    adapter.onPositionSelected(i);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for the footer row lets the normal click handling proceed.
                if (position >= filteredItems.size()) {
                    return false;
                }
                showArtistMenu(position);
                return true;// when true won't generate click event
            }
        });



        pullToRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                int i = filteredItems.get(pos).flags;
                adapter.onPositionSelected(pos);
                openArtistAlbums(i);
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The count includes the footer, so this fires when the loading row, or the
                    // last item if there is no footer, comes into view.
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        // Load one more page
                        if (hasMore) {

                            // Cleared before the request so repeated idle events do not start the
                            // same page twice. showArtists sets it again from the new totals.
                            hasMore = false;
                            // The next offset is the number of artists already loaded. For
                            // example, after two pages the offset is 96.
                            loadFavoriteArtists(artistsResult.artists.items.size(), 48);
                        } else {
                            // no more artists found, don't load more
                            if (listView != null && footerView != null) {
                                listView.removeFooterView(footerView);
                                footerView = null;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        //Set an onRefreshListener
        pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                LogUtil.e("pull up !!!");
                // With nothing left to load, the refresh is ended straight away so the pull
                // indicator does not stay on screen.
                if (hasMore) {

                    hasMore = false;
                    if (artistsResult != null && artistsResult.artists != null)
                        loadFavoriteArtists(artistsResult.artists.items.size(), 48);
                } else {
                    pullToRefreshGrid.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

            }
        });

        pullToRefreshGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showArtistMenu(position);
                return true;// when true won't generate click event
            }
        });

        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appSettings.isShowListGridView()){
                    // Switching to list: the adapter is dropped and the grid's scroll position is
                    // kept for the list.
                    adapter = null;
                    appSettings.setShowListGridView(false);
                    scrollPosition = pullToRefreshGrid.getFirstVisiblePosition();
                    showArtists(artistsResult);


                }else{

                    // Switching to grid: the footer is removed first so a later list rebuild can
                    // attach a fresh one.
                    if(listView != null && footerView != null){
                        listView.removeFooterView(footerView);
                        footerView = null;
                    }

                    adapter = null;
                    appSettings.setShowListGridView( true );
                    scrollPosition = listView.getFirstVisiblePosition();
                    showArtists(artistsResult);

                }

            }
        });
    }

    /**
     * The popup is built once and reused. Only the Default and Title options are left visible, and
     * the checked option reflects the stored setting only at build time.
     */
    public final void showSortPopup(final View parent) {
        if (sortPopup == null) {
            View v = LayoutInflater.from(context2).inflate(R.layout.popup_sort_artist, null);
            RadioButton sortAZ = (RadioButton) v.findViewById(R.id.sort_AZ);
            RadioButton sortZA = (RadioButton) v.findViewById(R.id.sort_ZA);
            RadioButton sortDF = (RadioButton) v.findViewById(R.id.sort_released);
            RadioButton sortLD = (RadioButton) v.findViewById(R.id.sort_weighted);
            RadioButton sortLU = (RadioButton) v.findViewById(R.id.sort_LU);
            sortDF.setText("Default Sort");
            sortAZ.setText("Title");
            sortZA.setVisibility(View.GONE );
            sortLD.setVisibility(View.GONE );

            sortLU.setVisibility(View.GONE );
            switch (appSettings.getQobuzArtistSort()){
                case "DEFAULT":
                    sortDF.setChecked(true);
                    break;
                case "NAME":
                    sortAZ.setChecked(true);
                    break;

            }

            sortPopup = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            sortAZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    appSettings.setQobuzArtistSort("NAME");
                    // Keeps the adapter and rebinds the items in the new order.
                    showArtists(artistsResult);
                }
            });

            sortDF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    appSettings.setQobuzArtistSort("DEFAULT");
                    showArtists(artistsResult);
                }
            });


        }
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it.
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * pos is an index into artistsResult's artist list, not a position on screen. It opens that
     * artist's album list on a new page.
     */
    public void openArtistAlbums(int pos){

        QobuzListFragment f = new QobuzListFragment();
        f.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
        f.setArtistId(artistsResult.artists.items.get(pos).id);
        f.resetLoaded();
        pushFragment(f);
    }

    public final void showArtistMenu(int pos) {
        final AlbumMenuDialogFragment f = new AlbumMenuDialogFragment();
        // The shown position is mapped through filteredItems so the menu targets the right artist
        // while a search filter is active.
        int index = filteredItems.get(pos).flags;
        Artist item = artistsResult.artists.items.get(index);
        List<QueueCommand> cmds = new ArrayList<>();

        cmds.add(new QueueCommand(QueueCommand.Action.QobuzRemoveFromMyArtist, "Remove"));

        f.setSource(statusHolder.status.source.source );
        f.setMenuItems(cmds);
        f.setAlbumData(new SongDisplayItem( String.valueOf( item.id ), item.picture, item.name,""));
        f.show(getFragmentManager(), "albummenudialog");

    }
    /**
     * Requests one page of the user's favourite artists. On success the page is merged into
     * artistsResult and shown. The loading dialog is dismissed on success and on failure alike.
     */
    public final void loadFavoriteArtists(final int pageOffset, final int pageSize) {

        QobuzApi.getInstance().Favorite_getUserFavorites(statusHolder.qobuzAccessToken, pageOffset, pageSize, "artists", new QobuzApi.OnObjectResult<QobuzArtists>() {
            @Override
            public void onResult(boolean success, QobuzArtists data) {

                if (success && data != null && data.artists != null && data.artists.items != null ) {

                    // Offset 0 replaces everything loaded so far. Later offsets append to the
                    // existing result.
                    if (data.artists.offset == 0) {
                        artistsResult = data;
                    }
                    else {
                        for (final Artist item : data.artists.items) {

                            artistsResult.artists.items.add(item);
                        }
                    }

                    // Number only the items just added, after those already loaded, so the DEFAULT
                    // sort keeps the load order.
                    for (int i = artistsResult.artists.items.size() - data.artists.items.size(); i < artistsResult.artists.items.size(); i++) {

                        // For example, a first page of 48 is numbered 0 to 47. An appended page of
                        // 48 makes the size 96, so the loop starts at 96 − 48 = 48 and numbers 48
                        // to 95.
                        artistsResult.artists.items.get(i).index = i;
                    }


                    showArtists(artistsResult);
                }

                // This also runs when the response was unusable and nothing was shown.
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo status) {
                // Ends the grid's pull state. hasMore stays false, so no further page is requested
                // automatically after a failure.
                pullToRefreshGrid.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }

            }
        });


    }
}
