/*
 * Shows a paged list of Qobuz albums or playlists, either in a pull-to-refresh grid or in a plain
 * list, as a stored preference chooses. A loader picked by listType and albumType calls the Qobuz
 * API, most of them 48 entries at a time. It turns each album or playlist into a TrackInfo in
 * pageData and then calls renderResult. renderResult sorts pageData.items by the stored sort
 * choice, rebuilds items as display rows, sets hasMore from the server total and binds the active
 * view's adapter. The search box narrows items into filteredItems, and clicks and long clicks map
 * a visible row back to pageData.items through its flags field to open a track page or an action
 * menu.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.minelix.qobuzapi.album.Album;
import com.minelix.qobuzapi.album.QobuzAlbums;
import com.minelix.qobuzapi.artist.ArtistAlbums;
import com.minelix.qobuzapi.playlist.Playlist;
import com.minelix.qobuzapi.playlist.QobuzPlaylist;
import com.minelix.qobuzapi.purchase.Purchase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QobuzListFragment extends PickFragmentBase{
    /**
     * initialized3 is static, so every instance of this fragment shares it. Once it is set, no
     * instance reloads on resume until resetLoaded clears it.
     */
    public static boolean initialized3;
    /**
     * Shown while the grid preference is on; its pull-from-end gesture asks for the next page.
     */
    public PullToRefreshGridView gridView;
    /**
     * Shown while the grid preference is off; reaching its last row after scrolling stops asks for
     * the next page.
     */
    public ListView listView;
    /**
     * One adapter serves whichever view is active. Setting it to null makes renderResult build a
     * new one and attach it to the view that currently applies.
     */
    public ListItemAdapter adapter;
    /**
     * Last entry opened by openAlbumTracks.
     */
    public TrackInfo selectedItem;
    /**
     * Static, so setArtistId on any instance changes the artist that all instances load. It is
     * used only when albumType is ALBUM_TYPE_UNDER_ARTIST.
     */
    public static int artistId = 0;
    /**
     * Selects the API call in loadPage, the sort setting in use, the title, the menu entries and
     * the track type. With the empty default, loadPage does nothing.
     */
    public String listType = "";
    /**
     * True while the server total is larger than the number of entries loaded. The paging handlers
     * set it to false before a request so that repeated scroll or pull events do not start a
     * second one. renderResult or restoreMoreState sets it again afterwards.
     */
    public boolean hasMore = false;
    /**
     * Created lazily in onResume and dismissed by the loader callbacks.
     */
    public LoadingDialogFragment loadingDialog;
    /**
     * First visible position saved when switching between grid and list. It is applied to the new
     * view when that view's adapter is created.
     */
    public int scrollPosition = 0;
    /**
     * Holds the results of every page loaded so far. groupId holds the server's total count and
     * items holds one TrackInfo per album or playlist.
     */
    public IndexedItemGroup pageData = new IndexedItemGroup();
    /**
     * Display rows built from pageData.items in sorted order. renderResult rebuilds them on every
     * call.
     */
    public List<MenuItem2> items;
    /**
     * Rows currently shown. It is the same list as items when no keyword is set, and click
     * positions index into it.
     */
    public List<MenuItem2> filteredItems;
    public PopupWindow sortPopup;
    /**
     * Records whether the last renderResult used the grid. onResume compares it with the stored
     * preference to detect a change made elsewhere, and filterItems uses it to pick which view to
     * scroll.
     */
    public boolean wasLoggedIn = false;
    public RadioButton artistRadioButton;
    /**
     * Loading row appended to the list only while hasMore is true; it is null whenever it is not
     * attached.
     */
    public View footerView = null;
    /**
     * Passed as the type argument to the featured album and featured playlist calls.
     */
    public int featuredType = 0;

    /**
     * Decides which loader the first page and later pages use. With the default ALBUM_TYPE_ALL,
     * neither loadFirstPage nor the paging handlers request anything.
     */
    public AlbumType albumType = AlbumType.ALBUM_TYPE_ALL;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public String getTitle() {
        return "QobuzNewFragment";
    }

    public void setArtistId(int artistId) {
        QobuzListFragment.artistId = artistId;
    }

    public void setFeaturedType(int featuredType) {
        this.featuredType = featuredType;
    }

    public void setAlbumType(AlbumType albumType) {
        this.albumType = albumType;
    }

    /**
     * Shows the loading dialog unless it is already visible, then requests entries 0 to 47. Only
     * NEW_RELEASE and UNDER_ARTIST start a request, and the loader callbacks dismiss the dialog.
     */
    public void loadFirstPage() {
        if(loadingDialog != null && !loadingDialog.isVisible()) {
            loadingDialog.show(getFragmentManager(), "");
        }
        if(albumType == AlbumType.ALBUM_TYPE_NEW_RELEASE) {
            // NEW_RELEASE goes through loadPage, which then chooses the actual call by listType.
            loadPage(0, 48);
        } else if(albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST) {
            loadArtistAlbums(artistId, 0, 48);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created once per instance and reused for every load.
        if (loadingDialog == null){
            loadingDialog = LoadingDialogFragment.newInstance(null, 60);
        }
        // First resume after construction or after resetLoaded. It starts from an empty items list
        // and fetches the first page. The request is asynchronous, so the title is set before any
        // data arrives.
        if(!initialized3) {
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<MenuItem2>();
            }
            initialized3 = true;
            loadFirstPage();
            updateTitle();
        }else if(wasLoggedIn != SettingsStore.getInstance(getActivity()).isShowListGridView()){
            adapter = null;
            renderResult(pageData);
        }

        // The sort button shows only while app tips are on and the tip has been seen.
        if(appSettings.isAppTip()){
            if(appSettings.isTipArtist()){
                tipLayout.setVisibility(View.GONE);
                titleBarManager.setSortVisible(true);
            }else{
                tipLayout.setVisibility(View.VISIBLE);
                titleBarManager.setSortVisible(false);
            }
        }else{
            tipLayout.setVisibility(View.GONE);
            titleBarManager.setSortVisible(false);
        }
        // The title bar and centre label are made visible on every resume, whatever the tip state.
        titleBarManager.setVisible(true);
        centerLabel.setVisibility(View.VISIBLE);
        // The sort button opens the popup centred over the list view.
        titleBarManager.setSortButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortPopup(listView);
            }
        });
    }

    /**
     * Clears the shared static flag, so the next onResume of any instance of this class reloads
     * from the first page.
     */
    public void resetLoaded(){
        initialized3 = false;
    }

    /**
     * Builds the popup once and reuses it afterwards. Playlist list types read and write the
     * playlist sort setting, and all other types use the album sort setting. Each option stores
     * its value, dismisses the popup and re-renders pageData, so the new order applies without a
     * network call.
     */
    public final void showSortPopup(View baseWidget){
        if(sortPopup == null){
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View popup = layoutInflater.inflate(R.layout.popup_sort, null);
            final RadioButton defaultRadioButton = (RadioButton)popup.findViewById(R.id.RadioButtonDefault);
            final RadioButton nameRadioButton = (RadioButton)popup.findViewById(R.id.RadioButtonName);
            artistRadioButton = (RadioButton)popup.findViewById(R.id.RadioButtonArtist);
            final RadioButton ascRadioButton = (RadioButton)popup.findViewById(R.id.RadioButtonAsc);
            final RadioButton descRadioButton = (RadioButton)popup.findViewById(R.id.RadioButtonDesc);

            defaultRadioButton.setText("Default Sort");
            nameRadioButton.setText("Title");
            artistRadioButton.setText("Artist");
            ascRadioButton.setText("Date Asc.");
            descRadioButton.setText("Date Desc.");

            String sortType = "";
            // The checked radio button reflects the stored setting only when the popup is first
            // built. An unknown stored value leaves no button checked.
            if(listType.equals("qobuz_playlist") || listType.equals("myPlaylist")) {
                sortType = appSettings.getQobuzPlaylistSort();
            } else {
                sortType = appSettings.getQobuzAlbumSort();
            }
            switch (sortType) {
                case "DEFAULT":
                    defaultRadioButton.setChecked(true);
                    break;
                case "NAME":
                    nameRadioButton.setChecked(true);
                    break;
                case "ASC":
                    ascRadioButton.setChecked(true);
                    break;
                case "DESC":
                    descRadioButton.setChecked(true);
                    break;
                case "ARTIST":
                    artistRadioButton.setChecked(true);
                    break;
            }

            // The true argument makes the popup focusable from the moment it is created.
            sortPopup = new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            // The Artist option always writes the album sort setting. It is hidden for playlist
            // list types further down, so it cannot be chosen there.
            artistRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortPopup.dismiss();
                    appSettings.setQobuzAlbumSort("ARTIST");
                    renderResult(pageData);
                }
            });
            // Each of the remaining options writes to the playlist or the album setting according
            // to listType, then re-sorts the data already loaded.
            descRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortPopup.dismiss();
                    if (listType.equals("qobuz_playlist") || listType.equals("myPlaylist")) {
                        appSettings.setQobuzPlaylistSort("DESC");
                    } else {
                        appSettings.setQobuzAlbumSort("DESC");
                    }
                    renderResult(pageData);
                }
            });
            nameRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortPopup.dismiss();
                    if (listType.equals("qobuz_playlist") || listType.equals("myPlaylist")) {
                        appSettings.setQobuzPlaylistSort("NAME");
                    } else {
                        appSettings.setQobuzAlbumSort("NAME");
                    }
                    renderResult(pageData);
                }
            });
            ascRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortPopup.dismiss();
                    if (listType.equals("qobuz_playlist") || listType.equals("myPlaylist")) {
                        appSettings.setQobuzPlaylistSort("ASC");
                    } else {
                        appSettings.setQobuzAlbumSort("ASC");
                    }
                    renderResult(pageData);
                }
            });
            defaultRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortPopup.dismiss();
                    if (listType.equals("qobuz_playlist") || listType.equals("myPlaylist")) {
                        appSettings.setQobuzPlaylistSort("DEFAULT");
                    } else {
                        appSettings.setQobuzAlbumSort("DEFAULT");
                    }
                    renderResult(pageData);
                }
            });

        }
        // Checked on every show. Playlist rows keep a track-count summary in the album field,
        // which is the field the ARTIST order compares, so that option is offered only for album
        // lists.
        if (listType.equals("qobuz_playlist") || listType.equals("myPlaylist")){
            artistRadioButton.setVisibility(View.GONE);
        } else {
            artistRadioButton.setVisibility(View.VISIBLE);
        }
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        // Together with focusable and outside-touchable, setting a background drawable lets a
        // touch outside the popup dismiss it.
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        // baseWidget is used only to find the window. Gravity.CENTER with zero offsets places the
        // popup in the middle of it.
        sortPopup.showAtLocation(baseWidget, Gravity.CENTER, 0, 0);
    }

    @Override
    public void initViews(final View parentView) {
        super.initViews(parentView);
        bindViews(parentView);
        setTipVisible(true);
    }

    /**
     * Maps listType to a title string and a text colour. The two playlist types use color_b5 and
     * every other type uses white. "Albums" is the fallback for types not listed here, such as
     * purchases.
     */
    public void updateTitle(){
        if(listType.equals("new-releases")) {
            setTitle(getString(R.string.qobuz_new_releases));
            setTextColorRes(R.color.white);
        } else if(listType.equals("most-streamed")) {
            setTitle(getString(R.string.qobuz_most_sold));
            setTextColorRes(R.color.white);
        } else if(listType.equals("press-awards")){
            setTitle(getString(R.string.qobuz_press_award));
            setTextColorRes(R.color.white);
        } else if(listType.equals("best-sellers")){
            setTitle(getString(R.string.qobuz_best_seller));
            setTextColorRes(R.color.white);
        } else if(listType.equals("editor-picks")){
            setTitle(getString(R.string.qobuz_editor_picks));
            setTextColorRes(R.color.white);
        } else if(listType.equals("qobuz_playlist")){
            setTitle(getString(R.string.qobuz_playlist_title));
            setTextColorRes(R.color.color_b5);
        } else if(listType.equals("myPlaylist")){
            setTitle(getString(R.string.tidal_userPlaylist));
            setTextColorRes(R.color.color_b5);
        }else if(listType.equals("myAlbum")){
            setTitle(getString(R.string.qobuz_menu_my_album));
            setTextColorRes(R.color.white);
        } else {
            setTitle("Albums");
            setTextColorRes(R.color.white);
        }
    }

    /**
     * Must be set before the first load, because loadPage returns at once when listType is empty.
     */
    public void setListType(String type){
        listType = type;
    }

    /**
     * Rebuilds items from pageData in the stored sort order and binds them to whichever view the
     * grid preference selects. It sorts pageData.items in place, so the index stored in each row
     * stays valid for pageData.items only until the next sort. A null pageData skips the rebuild
     * but still binds the cleared items list.
     */
    public void renderResult(IndexedItemGroup pageData){
        items.clear();
        if(pageData != null){
            // With no entries, a failure page is shown and the views are left as they are, even
            // though items has already been cleared.
            if(pageData.items == null || pageData.items.size() == 0){
                fragmentManager.openPage(R.string.hint_toast_album_is_null, R.drawable.dlg_icon_fail);
                return;
            }
            String sortType;
            if(listType.equals("qobuz_playlist") || listType.equals("myPlaylist")) {
                sortType = appSettings.getQobuzPlaylistSort();
            } else {
                sortType = appSettings.getQobuzAlbumSort();
            }
            // The sorts rely on fields filled by the loaders. trackNumber is the server order and
            // artist holds the title. album holds the artist name, or a track summary for
            // playlists. duration holds a release or creation time in seconds.
            switch (sortType) {
                case "DEFAULT":
                    // DEFAULT restores server order, because trackNumber is the response offset
                    // plus the index within each page. For example, the first entry of the second
                    // page has 48.
                    Collections.sort(pageData.items, new Comparator<TrackInfo>() {
                        @Override
                        public int compare(TrackInfo lhs, TrackInfo rhs) {
                            // Explicit comparisons, rather than subtraction, return -1, 0 or 1
                            // without any risk of overflow.
                            return lhs.trackNumber == rhs.trackNumber ? 0 : lhs.trackNumber < rhs.trackNumber ? -1 : 1;
                        }
                    });
                    break;
                case "NAME":
                    // Title order, made case-insensitive by calling toUpperCase on both sides.
                    Collections.sort(pageData.items, new Comparator<TrackInfo>() {
                        @Override
                        public int compare(TrackInfo lhs, TrackInfo rhs) {
                            return lhs.artist.toUpperCase().compareTo(rhs.artist.toUpperCase());
                        }
                    });
                    break;
                case "ARTIST":
                    // Orders by artist name, which the album loaders store in album.
                    Collections.sort(pageData.items, new Comparator<TrackInfo>() {
                        @Override
                        public int compare(TrackInfo lhs, TrackInfo rhs) {
                            return lhs.album.toUpperCase().compareTo(rhs.album.toUpperCase());
                        }
                    });
                    break;
                case "ASC":
                    // Oldest release or creation time first.
                    Collections.sort(pageData.items, new Comparator<TrackInfo>() {
                        @Override
                        public int compare(TrackInfo lhs, TrackInfo rhs) {
                            return lhs.duration == rhs.duration ? 0 : lhs.duration < rhs.duration ? -1 : 1;
                        }
                    });
                    break;
                case "DESC":
                    // Same key with the comparison reversed, so the newest comes first.
                    Collections.sort(pageData.items, new Comparator<TrackInfo>() {
                        @Override
                        public int compare(TrackInfo lhs, TrackInfo rhs) {
                            return lhs.duration == rhs.duration ? 0 : lhs.duration > rhs.duration ? -1 : 1;
                        }
                    });
                    break;
            }
            // The loop index i is the entry's position in the now sorted pageData.items. It is
            // stored in each row so that a click can reach the entry.
            for (int i = 0; i < pageData.items.size(); i++) {
                TrackInfo info = pageData.items.get(i);
                String year = "";
                // year holds the artist name wrapped in a font colour tag for the adapter. Entries
                // without album text get an empty string.
                if(!TextUtils.isEmpty(info.album)) {
                    year = "<font color='#9cc2e5'>" + info.album + "</font>";
                }
                String subTitle = "";
                // The date orders also show the date in the subtitle. duration is in seconds and
                // is scaled to milliseconds, so 86400 becomes 86,400,000 ms, one day after the
                // epoch. It is formatted as dd/MM/yyyy in the device's default time zone.
                if(sortType.equals("ASC") || sortType.equals("DESC")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // The L suffix keeps the multiplication in long arithmetic.
                    String dateString = sdf.format(new Date(info.duration * 1000L));
                    subTitle = info.artist + "(" + dateString + ")";
                } else {
                    subTitle = info.artist;
                }
                items.add(new MenuItem2(null, subTitle,
                        info.genre, i, year, info.path));
            }
            if (!pageData.items.isEmpty()) {
                // groupId is the server total. With a total of 120, items has 96 entries after two
                // pages, so hasMore is true. After the third page it has 120 entries and hasMore
                // turns false.
                if(pageData.groupId > pageData.items.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }
        }
        // The grid preference is read again here. A caller that changes it only needs to set
        // adapter to null and call this method.
        if(SettingsStore.getInstance(getActivity()).isShowListGridView()){
            wasLoggedIn = true;
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tipButton.setBackgroundResource(R.drawable.btn_list);
            // A new adapter is attached and scrolled to scrollPosition. An existing adapter only
            // receives the new rows and ends any pull-to-refresh in progress.
            if(adapter == null) {
                adapter = new ListItemAdapter(getActivity(), items);
                adapter.setShowSubtitle(true);
                adapter.setCompact(true);

                gridView.setAdapter(adapter);
                gridView.setSelection(scrollPosition);
                adapter.setItems(items);
            }else{
                adapter.setItems(items);
                gridView.onRefreshComplete();
            }
            // Pull-from-end is enabled only while more entries exist, and that gesture is what
            // fires onPullUpToRefresh.
            if (hasMore) {
                gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // Qobuz playlist rows use color_b5 text; all other grid rows use white.
            if (!TextUtils.isEmpty(listType) && listType.equals("qobuz_playlist")) {
                adapter.setTextColorRes(R.color.color_b5);
            } else {
                adapter.setTextColorRes(R.color.white);
            }
        }else{
            wasLoggedIn = false;
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tipButton.setBackgroundResource(R.drawable.btn_grid);
            // The footer has to be added before setAdapter, as older platform versions require. So
            // when more entries exist it is inflated first.
            if(adapter == null) {
                if (hasMore) {
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
                    footerView.setVisibility(View.VISIBLE);
                }
                adapter = new ListItemAdapter(getActivity(), items);
                adapter.setTextColorRes(R.color.white);
                adapter.setShowSubtitle(true);
                if (hasMore) {
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(adapter);
                listView.setSelection(scrollPosition);
                adapter.setItems(items);
            }else{
                // Reusing the adapter keeps the current footer. The scroll listener removes it
                // once hasMore is false at the end of the list.
                adapter.setItems(items);
            }
        }
        // Same list object as items, so a click position maps straight to a row until a keyword is
        // typed.
        filteredItems = items;
    }

    /**
     * Looks up the views and wires every user interaction: filtering, clicks, long clicks, paging
     * at the end of either view, and the list/grid toggle. It also replaces items with a new empty
     * list.
     */
    public void bindViews(View parentView) {
        items = new ArrayList<MenuItem2>();
        listView = (ListView) parentView.findViewById(R.id.HomeListView);
        gridView = (PullToRefreshGridView)parentView.findViewById(R.id.GridView);
        GenreCache genreCache = new GenreCache();
        ClearEditText mClearEditText = (ClearEditText)parentView.findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, including when the text is cleared.
                filterItems(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past filteredItems.size() belong to the footer row, which has no
                // entry behind it.
                if (i >= filteredItems.size()) {
                    return;
                }
                // Highlights the tapped row before the track page opens.
                adapter.onPositionSelected(i);
                // flags holds the item's index in pageData.items
                i = filteredItems.get(i).flags;
                openAlbumTracks(i);
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null) {
                    adapter.onPositionSelected(position);
                    // Refreshes the row highlighting when a row is selected without a touch.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same footer guard as the click handler; returning false leaves the long press
                // unhandled.
                if (i >= filteredItems.size()) {
                    return false;
                }
                showItemMenu(i);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid has no footer, so the position goes straight through flags to its index
                // in pageData.items.
                adapter.onPositionSelected(i);
                i = filteredItems.get(i).flags;
                openAlbumTracks(i);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so this fires once the last row or the footer
                    // is visible after scrolling stops.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (hasMore) {
                            // Cleared before the request so that another idle event at the bottom
                            // cannot start a second load. The response path sets it again.
                            hasMore = false;
                            if (pageData != null && pageData.items != null) {
                                if(albumType == AlbumType.ALBUM_TYPE_NEW_RELEASE) {
                                    // The next page starts at the number of entries already
                                    // loaded, for example offset 48 after the first page.
                                    loadPage(pageData.items.size(), 48);
                                } else if(albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST) {
                                    loadArtistAlbums(artistId, pageData.items.size(), 48);
                                }
                            }
                        } else {
                            // Nothing more to load, so the footer is taken off the list and
                            // forgotten.
                            if (listView != null && footerView != null) {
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
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up paging follows the same logic as the list's bottom-of-list check.
                if (hasMore) {
                    hasMore = false;
                    LogUtil.e("pull up !!!");
                    if (pageData != null && pageData.items != null) {
                        if(albumType == AlbumType.ALBUM_TYPE_NEW_RELEASE) {
                            loadPage(pageData.items.size(), 48);
                        } else if(albumType == AlbumType.ALBUM_TYPE_UNDER_ARTIST) {
                            loadArtistAlbums(artistId, pageData.items.size(), 48);
                        }
                    }
                } else {
                    // Nothing to load, so the pull animation ends at once.
                    gridView.onRefreshComplete();
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showItemMenu(i);
                return true;
            }

        });
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored preference, saves the scroll position of the view being left,
                // and re-renders with a fresh adapter so that it binds to the other view.
                if(appSettings.isShowListGridView()){
                    adapter = null;
                    appSettings.setShowListGridView(false);
                    scrollPosition = gridView.getFirstVisiblePosition();
                    renderResult(pageData);
                }else {
                    // The footer is removed when switching to the grid. A later switch back adds a
                    // new footer while hasMore is true, so this keeps two footers from appearing.
                    if (listView != null && footerView != null) {
                        listView.removeFooterView(footerView);
                        footerView = null;

                    }
                    adapter = null;
                    appSettings.setShowListGridView(true);
                    scrollPosition = listView.getFirstVisiblePosition();
                    renderResult(pageData);
                }
            }
        });
    }

    /**
     * Builds the rows to show for keyword and hands them to the adapter, without touching items or
     * pageData. An empty keyword shows the items list itself. Otherwise a row matches when its
     * name or subtitle contains the keyword, ignoring case. Each match gets its rank field set,
     * and the matches are passed to sortQueueItems.
     */
    public final void filterItems(String keyword){
        List<MenuItem2> displayItems = new ArrayList<MenuItem2>();
        if(TextUtils.isEmpty(keyword)){
            displayItems = items;
        }else{
            displayItems.clear();
            for(MenuItem2 menuItem2 : items){
                if(menuItem2.getName().toLowerCase().indexOf(keyword.toLowerCase()) != -1){
                    // The title is checked before the subtitle, and order is where the first
                    // hit starts, case-insensitively. For example, "love" in "Endless Love" gives
                    // 8.
                    menuItem2.rank = menuItem2.getName().toLowerCase().indexOf(keyword.toLowerCase());
                    displayItems.add(menuItem2);
                }else if(menuItem2.subtitle.toLowerCase().indexOf(keyword.toLowerCase()) != -1){
                    menuItem2.rank = menuItem2.subtitle.toLowerCase().indexOf(keyword.toLowerCase());
                    displayItems.add(menuItem2);
                }
            }
            // sortQueueItems runs only when something matched.
            if(displayItems.size() > 0){
                sortQueueItems(displayItems);
            }
        }
        // There is no adapter before the first render; in that case only filteredItems is updated.
        if(adapter != null) {
            adapter.setItems(displayItems);
            if (displayItems.size() > 0) {
                // Scrolls the active view back to the first filtered row.
                if (wasLoggedIn) {
                    gridView.setSelection(0);
                } else {
                    listView.setSelection(0);
                }
            }
        }
        filteredItems = displayItems;
    }

    /**
     * i is an index into pageData.items, already mapped from the clicked row, not a view position.
     * The chosen entry goes to a new track page together with listType and a track type that tells
     * playlists apart from albums, and that page is pushed.
     */
    public void openAlbumTracks(int i){
        if (pageData != null && !pageData.items.isEmpty()) {
            selectedItem = pageData.items.get(i);
            QobuzTrackFragment trackListFragment = new QobuzTrackFragment();
            trackListFragment.setSourceInfo(selectedItem);
            trackListFragment.resetLoaded();
            trackListFragment.setListType(listType);
            if (listType.equals("qobuz_playlist") || listType.equals("myPlaylist")) {
                trackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_QOBUZ_PLAYLIST);
            } else {
                trackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_ALBUM);
            }
            pushFragment(trackListFragment);
        }
    }

    /**
     * Dispatches on listType. The five featured album types share one call, which also sends
     * listType to the server. Unknown types request nothing. offset counts the entries already
     * loaded and limit is the page size.
     */
    public void loadPage(int offset, int limit) {
        if(TextUtils.isEmpty(listType)) return;
        if (listType.equals("new-releases") || listType.equals("most-streamed")
                || listType.equals("best-sellers") || listType.equals("press-awards") || listType.equals("editor-picks")) {
            loadFeaturedAlbums(featuredType, offset, limit);
        } else if (listType.equals("myAlbum")) {
            loadFavoriteAlbums(offset, limit);
        } else if(listType.equals("qobuz_playlist")) {
            loadFeaturedPlaylists(featuredType, offset, limit);
        } else if(listType.equals("myPlaylist")) {
            loadUserPlaylists(offset, limit);
        } else if(listType.equals("purchases")) {
            loadPurchases(offset, limit);
        }
    }

    /**
     * i arrives as a visible position and is mapped through flags to pageData.items. Album lists
     * get Add to Queue, Replace Queue, Play Next, Add to My Albums and the two playlist saves. The
     * user's own albums and playlists get Remove in place of the add. Qobuz playlists get only the
     * queue and save entries. purchases and any unknown type use the album set.
     */
    public final void showItemMenu(int i) {
        AlbumMenuDialogFragment dialogFragment = new AlbumMenuDialogFragment();
        i = filteredItems.get(i).flags;
        TrackInfo track = pageData.items.get(i);
        List<QueueCommand> menuItem2List = new ArrayList<QueueCommand>();
        switch (listType) {
            case "new-releases":
            case "most-streamed":
            case "best-sellers":
            case "press-awards":
            case "editor-picks":
            case "purchases":
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumAddtoQueue, "Add to Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumReplaceQueue, "Replace Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumPlayNext, "Play Next"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyAlbum, "Add to My Albums"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveToPlaylist, getString(R.string.save_to_playlist)));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveAsPlaylist, getString(R.string.save_as_playlist)));
                break;
            case "qobuz_playlist":
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistAddtoQueue, "Add to Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistReplaceQueue, "Replace Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistPlayNext, "Play Next"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistSaveToPlaylist, getString(R.string.save_to_playlist)));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistSaveAsPlaylist, getString(R.string.save_as_playlist)));
                break;
            case "myAlbum":
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumAddtoQueue, "Add to Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumReplaceQueue, "Replace Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumPlayNext, "Play Next"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzRemoveFromMyAlbum, "Remove"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveToPlaylist, getString(R.string.save_to_playlist)));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveAsPlaylist, getString(R.string.save_as_playlist)));
                break;
            case "myPlaylist":
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistAddtoQueue, "Add to Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistReplaceQueue, "Replace Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistPlayNext, "Play Next"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzRemoveFromMyPlaylist, "Remove"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistSaveToPlaylist, getString(R.string.save_to_playlist)));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistSaveAsPlaylist, getString(R.string.save_as_playlist)));
                break;
            default:
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumAddtoQueue, "Add to Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumReplaceQueue, "Replace Queue"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumPlayNext, "Play Next"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyAlbum, "Add to My Albums"));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveToPlaylist, getString(R.string.save_to_playlist)));
                menuItem2List.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveAsPlaylist, getString(R.string.save_as_playlist)));
                break;
        }
        // The dialog gets the current source from the shared status, plus a display item built
        // from the entry: name holds the id, genre the image URL, artist the title and album the
        // artist name.
        dialogFragment.setSource(statusHolder.status.source.source);
        dialogFragment.setMenuItems(menuItem2List);
        SongDisplayItem item = new SongDisplayItem(track.name, track.genre, track.artist, track.album);
        dialogFragment.setAlbumData(item);
        dialogFragment.show(QobuzListFragment.this.getFragmentManager(), "albummenudialog");
    }

    /**
     * Requests one page of the featured album list named by listType; Album_getFeatured takes
     * limit before offset. On a non-empty result it stores the total, converts each album to a
     * TrackInfo and renders. An empty or unsuccessful result restores hasMore and shows a failure
     * page. A request failure only restores hasMore. Every path dismisses the loading dialog.
     */
    public final void loadFeaturedAlbums(int type, int offset, int limit) {
        QobuzApi.getInstance().Album_getFeatured(statusHolder.qobuzAccessToken, listType, limit, offset, type, new QobuzApi.OnObjectResult<QobuzAlbums>() {
            @Override
            public void onResult(boolean success, QobuzAlbums result) {
                if (success && result != null && result.albums != null && result.albums.items != null
                        && result.albums.items.size() > 0) {
                    LogUtil.d("QobuzNewFragment", "Album_getFeatured " + result.albums.items.size());
                    // groupId also serves as the total count that hasMore is measured against.
                    pageData.groupId = result.albums.total;
                    if (pageData.items == null) {
                        pageData.items = new ArrayList<TrackInfo>();
                    }else if(result.albums.offset == 0){
                        pageData.items.clear();
                    }
                    for (int i = 0; i < result.albums.items.size(); i++) {
                        TrackInfo track = new TrackInfo();
                        Album album = result.albums.items.get(i);
                        // TrackInfo fields are reused: name holds the album id, artist its title,
                        // duration its release time, and trackNumber the overall position used by
                        // the DEFAULT sort.
                        track.name = album.id;
                        track.artist = album.title;
                        track.duration = album.released_at;
                        track.trackNumber = result.albums.offset + i;
                        if (album.artist != null) {
                            track.album = album.artist.name;
                        }
                        if (album.image != null) {
                            // genre carries the large image URL and path marks hi-res albums.
                            // renderResult passes both into each row.
                            track.genre = album.image.large;
                        }
                        if(album.hires) {
                            track.path = "HI_RES";
                        }

                        pageData.items.add(track);
                    }
                    renderResult(pageData);
                } else {
                    // hasMore was cleared before the request, so it is worked out again from the
                    // data already held.
                    restoreMoreState();
                    fragmentManager.openPage(R.string.hint_toast_album_is_null, R.drawable.dlg_icon_fail);
                }
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo arg0) {

                restoreMoreState();
                if(loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Works out hasMore again from the stored total and the loaded count; for example, a total of
     * 120 with 48 loaded gives true. It also ends the grid's pull animation, so a failed page load
     * can be tried again by pulling or scrolling.
     */
    private void restoreMoreState() {
        if (pageData.items != null) {
            hasMore = pageData.groupId > pageData.items.size();
        }
        gridView.onRefreshComplete();
    }

    /**
     * Same flow and field mapping as loadFeaturedAlbums, but for the user's favourite albums; this
     * call takes offset before limit.
     */
    public final void loadFavoriteAlbums(int offset, int limit) {
        QobuzApi.getInstance().Favorite_getUserFavorites(statusHolder.qobuzAccessToken, offset, limit, "albums", new QobuzApi.OnObjectResult<QobuzAlbums>() {
            @Override
            public void onResult(boolean success, QobuzAlbums result) {
                if (success && result != null && result.albums != null && result.albums.items != null
                        && result.albums.items.size() > 0) {
                    pageData.groupId = result.albums.total;
                    if (pageData.items == null) {
                        pageData.items = new ArrayList<TrackInfo>();
                    }else if(result.albums.offset == 0){
                        pageData.items.clear();
                    }
                    for (int i = 0; i < result.albums.items.size(); i++) {
                        TrackInfo track = new TrackInfo();
                        Album album = result.albums.items.get(i);
                        track.artist = album.title;
                        track.name = album.id;
                        if (album.artist != null) {
                            track.album = album.artist.name;
                        }
                        if (album.image != null) {
                            track.genre = album.image.large;
                        }
                        track.duration = album.released_at;
                        track.trackNumber = result.albums.offset + i;
                        if(album.hires) {
                            track.path = "HI_RES";
                        }
                        pageData.items.add(track);
                    }
                    if(pageData != null) renderResult(pageData);
                } else {
                    restoreMoreState();
                    fragmentManager.openPage(R.string.hint_toast_album_is_null, R.drawable.dlg_icon_fail);
                }
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo arg0) {

                restoreMoreState();
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * Same paging flow for featured playlists, with a different field mapping. artist holds the
     * playlist name and name its id as text. album holds an "N tracks (duration)" summary, and
     * duration holds the creation time that the date sorts use.
     */
    public final void loadFeaturedPlaylists(int type, int offset, int limit) {
        QobuzApi.getInstance().Playlist_getFeatured(statusHolder.qobuzAccessToken, type, limit, offset, new QobuzApi.OnObjectResult<QobuzPlaylist>() {
            @Override
            public void onResult(boolean success, QobuzPlaylist result) {
                if (success && result != null && result.playlists != null && result.playlists.items != null
                        && result.playlists.items.size() > 0) {
                    pageData.groupId = result.playlists.total;
                    if (pageData.items == null) {
                        pageData.items = new ArrayList<TrackInfo>();
                    }else if(result.playlists.offset == 0){
                        pageData.items.clear();
                    }
                    for (int i = 0; i < result.playlists.items.size(); i++) {
                        TrackInfo track = new TrackInfo();
                        Playlist playlist = result.playlists.items.get(i);
                        track.artist = playlist.name;
                        track.name = String.valueOf(playlist.id);
                        track.album = playlist.tracks_count + " tracks (" +
                                AppUtil.formatDuration(playlist.duration)+ ")";
                        // The cover is the first URL found, trying the 150 list, then the 300
                        // list, then the general list. If none has an entry, genre stays unset.
                        if (playlist.images150 != null && playlist.images150.size() > 0) {
                            track.genre = playlist.images150.get(0);
                        } else if (playlist.images300 != null && playlist.images300.size() > 0) {
                            track.genre = playlist.images300.get(0);
                        }  else if (playlist.images != null && playlist.images.size() > 0) {
                            track.genre = playlist.images.get(0);
                        }
                        track.trackNumber = result.playlists.offset + i;
                        track.duration = playlist.created_at;
                        pageData.items.add(track);
                    }
                    renderResult(pageData);
                } else {
                    restoreMoreState();
                    fragmentManager.openPage(R.string.hint_toast_album_is_null, R.drawable.dlg_icon_fail);
                }
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo arg0) {

                restoreMoreState();
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Works like loadFeaturedPlaylists but asks for the user's own playlists, with offset before
     * limit.
     */
    public final void loadUserPlaylists(int offset, int limit) {
        QobuzApi.getInstance().Playlist_getUserPlaylists(statusHolder.qobuzAccessToken, offset, limit, new QobuzApi.OnObjectResult<QobuzPlaylist>() {
            @Override
            public void onResult(boolean success, QobuzPlaylist result) {
                if (success && result != null && result.playlists != null && result.playlists.items != null
                        && result.playlists.items.size() > 0) {
                    pageData.groupId = result.playlists.total;
                    if (pageData.items == null) {
                        pageData.items = new ArrayList<TrackInfo>();
                    }else if(result.playlists.offset == 0){
                        pageData.items.clear();
                    }
                    for (int i = 0; i < result.playlists.items.size(); i++) {
                        TrackInfo track = new TrackInfo();
                        Playlist playlist = result.playlists.items.get(i);
                        track.artist = playlist.name;
                        track.name = String.valueOf(playlist.id);

                        track.album = playlist.tracks_count + " tracks (" +
                                AppUtil.formatDuration(playlist.duration)+ ")";

                        if (playlist.images150 != null && playlist.images150.size() > 0) {
                            track.genre = playlist.images150.get(0);
                        } else if (playlist.images300 != null && playlist.images300.size() > 0) {
                            track.genre = playlist.images300.get(0);
                        }  else if (playlist.images != null && playlist.images.size() > 0) {
                            track.genre = playlist.images.get(0);
                        }
                        track.trackNumber = result.playlists.offset + i;
                        track.duration = playlist.created_at;
                        pageData.items.add(track);
                    }
                    renderResult(pageData);
                } else {
                    restoreMoreState();
                    fragmentManager.openPage(R.string.hint_toast_album_is_null, R.drawable.dlg_icon_fail);
                }
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo arg0) {

                restoreMoreState();
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the user's purchased albums with only the access token. Each successful result
     * replaces pageData.items entirely, and trackNumber is the index within this response, so
     * DEFAULT order is response order. Unlike the other loaders, the failure paths here only
     * dismiss the dialog.
     */
    public final void loadPurchases(int offset, int limit) {
        QobuzApi.getInstance().Purchases_getUserPurchases(statusHolder.qobuzAccessToken, new QobuzApi.OnObjectResult<Purchase>() {
            @Override
            public void onResult(boolean success, Purchase result) {
                if (success && result != null && result.albums != null && result.albums.items != null
                        && result.albums.items.size() > 0) {
                    pageData.groupId = result.albums.total;
                    if (pageData.items == null) {
                        pageData.items = new ArrayList<TrackInfo>();
                    }else{
                        pageData.items.clear();
                    }
                    for (int i = 0; i < result.albums.items.size(); i++) {
                        TrackInfo track = new TrackInfo();
                        Album album = result.albums.items.get(i);
                        track.artist = album.title;
                        track.name = album.id;
                        if (album.artist != null) {
                            track.album = album.artist.name;
                        }
                        if (album.image != null) {
                            track.genre = album.image.large;
                        }
                        if(album.hires) {
                            track.path = "HI_RES";
                        }
                        track.duration = album.released_at;
                        track.trackNumber = i;
                        pageData.items.add(track);
                    }
                    renderResult(pageData);
                } else {
                    fragmentManager.openPage(R.string.hint_toast_album_is_null, R.drawable.dlg_icon_fail);
                }
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo arg0) {

                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same paging flow and album mapping as loadFeaturedAlbums, for the albums of the artist given
     * by the artistId argument; Artist_get takes limit before offset.
     */
    public final void loadArtistAlbums(int artistId, int offset, int limit) {
        QobuzApi.getInstance().Artist_get(statusHolder.qobuzAccessToken, artistId, limit, offset, new QobuzApi.OnObjectResult<ArtistAlbums>() {
            @Override
            public void onResult(boolean success, ArtistAlbums result) {
                if (success && result != null && result.albums != null && result.albums.items != null
                        && result.albums.items.size() > 0) {
                    pageData.groupId = result.albums.total;
                    if (pageData.items == null) {
                        pageData.items = new ArrayList<TrackInfo>();
                    }else if(result.albums.offset == 0){
                        pageData.items.clear();
                    }
                    for (int i = 0; i < result.albums.items.size(); i++) {
                        TrackInfo track = new TrackInfo();
                        Album album = result.albums.items.get(i);
                        track.artist = album.title;
                        track.name = album.id;
                        if (album.artist != null) {
                            track.album = album.artist.name;
                        }
                        if (album.image != null) {
                            track.genre = album.image.large;
                        }
                        track.duration = album.released_at;
                        track.trackNumber = result.albums.offset + i;
                        if(album.hires) {
                            track.path = "HI_RES";
                        }
                        pageData.items.add(track);
                    }
                    renderResult(pageData);
                } else {
                    restoreMoreState();
                    fragmentManager.openPage(R.string.hint_toast_album_is_null, R.drawable.dlg_icon_fail);
                }
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo arg0) {

                restoreMoreState();
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())){
            int iCmd = intent.getIntExtra("CMD", 0);
            boolean bResult = intent.getBooleanExtra("RESULT", false);
        }
    }

}
