/*
 * Shows online albums as a pageable, sortable and filterable list or grid, and opens an album's
 * tracks when one is tapped. onResume starts the first load through loadInitialPage, which picks
 * loadAlbums, loadGenreAlbums or loadListAlbumUuid by albumType. Each loader either shows a cached
 * list from ACache or asks mpd for a page; the reply comes back as a broadcast that onBroadcast
 * passes to albumHandler. albumHandler merges the page into the static albumInfos, and showAlbums
 * sorts it, rebuilds the rows and binds one shared adapter to the ListView or the pull-to-refresh
 * grid. The static isLoaded, albumInfos and pendingAlbumInfos are shared by every instance, so
 * resetState must run before a different album set is shown.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.minelix.dms500.mpc.Connection;
import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.internet.InternetAlbumInfoList;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.tidal.api.tools.UrlManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TidalAlbumFragment extends PickFragmentBase {
    /**
     * Rows rebuilt by showAlbums, one per album in the sorted albumInfos order. Clicks and menus
     * read a row's flags as an index into albumInfos.albumInfos and into this list, so the two
     * lists must stay in the same order.
     */
    public List<MenuItem2> albumItems;
    /**
     * Last page handed to albumHandler before it is merged into albumInfos; static and cleared by
     * resetState.
     */
    public static InternetAlbumInfoList pendingAlbumInfos;
    /**
     * Static artist id used by loadListAlbumUuid for ALBUM_TYPE_SEARCH_ARTIST, both as the request
     * argument and as part of the cache key.
     */
    public static String searchArtist;
    /**
     * Picks the loader in loadInitialPage and when paging; ALBUM_TYPE_ALL matches none of them, so
     * with this default nothing is requested.
     */
    public AlbumType albumType = AlbumType.ALBUM_TYPE_ALL;
    /**
     * Static flag that limits loading to the first onResume; later resumes only re-render, and
     * only when the list/grid setting differs from the current layout.
     */
    public static boolean isLoaded;
    /**
     * Chooses the request and the sort setting ("mymusic", "featured", "genre", "release",
     * "master" or any other value); an empty value makes loadAlbums and loadGenreAlbums return
     * without a request.
     */
    public String listType = "";
    public String genre = "";
    /**
     * Rows the adapter currently shows, either albumItems itself or a filtered list; click
     * handlers index into it by adapter position.
     */
    public List<MenuItem2> displayedItems;
    /**
     * First visible position saved when the layout is switched, restored by setSelection when the
     * new adapter is attached.
     */
    public int scrollPosition = 0;
    public ListView listView;
    public PullToRefreshGridView pullToRefreshGrid;
    public PopupWindow sortPopup;
    /**
     * When true, loadAlbums and loadListAlbumUuid skip the ACache copy and ask the server; every
     * page request sets it first.
     */
    public boolean forceReload = false;
    /**
     * Static list that accumulates every loaded page. showAlbums sorts it in place, and its size
     * is the offset of the next page request.
     */
    public static InternetAlbumInfoList albumInfos;
    /**
     * One adapter serves both layouts; setting it to null makes showAlbums build a new one and
     * attach it to whichever view is visible.
     */
    public ListItemAdapter2 albumAdapter;
    /**
     * Set by showAlbums when total exceeds the albums held; cleared before each page request so
     * further scroll or pull events don't request the same page again.
     */
    public boolean hasMoreAlbums = false;
    /**
     * Loading footer on the ListView, present only while more pages exist; removed once the end is
     * reached or when switching to the grid.
     */
    public View footerView = null;
    /**
     * Layout that showAlbums last rendered, compared in onResume with the stored preference to
     * decide whether a rebuild is needed.
     */
    public boolean showingGrid = false;
    /**
     * Album last opened by openAlbum.
     */
    public InternetAlbumInfo selectedAlbum;
    public Context appContext;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tidal_albums;
    }

    @Override
    public String getTitle() {
        return "TidalNewFragment";
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * "mymusic" gets the localized title; every other list type shows the fixed "Albums".
     */
    public void updateTitle() {
        if (listType.equals("mymusic")) {
            setTitle(getString(R.string.tidal_my_albums));
        } else {
            setTitle("Albums");
        }
        setTextColorRes(R.color.color_ffffff);
    }

    /**
     * Requests the first page, 48 albums from offset 0, from the loader that matches albumType;
     * any other type requests nothing.
     */
    public void loadInitialPage() {
        if (albumType == AlbumType.ALBUM_TYPE_NEW_RELEASE) {
            loadAlbums(0, 48);
        } else if (albumType == AlbumType.ALBUM_TYPE_SEARCH_ARTIST) {
            loadListAlbumUuid(searchArtist, 0, 48);
        } else if (albumType == AlbumType.ALBUM_TYPE_UNDER_GENRE) {
            loadGenreAlbums(0, 48);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        LogUtil.d("TidalNewFragment", "onPause");
        super.onPause();
        // Hides the sort button this fragment shows in the shared title bar and closes any open
        // wait window so neither lingers after leaving the page.
        titleBarManager.setSortVisible(false);
        this.hideWaitWindow();
    }

    @Override
    public void onResume() {
        LogUtil.d("TidalNewFragment", "onResume");
        super.onResume();

        // First resume since resetState: the rows are emptied, isLoaded is set before the request
        // so later resumes take the re-render branch, and then the title is set.
        if (!isLoaded) {
            if (albumItems != null) {
                albumItems.clear();
            } else {
                albumItems = new ArrayList<>();
            }

            isLoaded = true;
            loadInitialPage();
            updateTitle();
        } else {
            // The stored layout differs from the one on screen, so the adapter is dropped and
            // showAlbums rebuilds for the other view from the held albumInfos without a new
            // request.
            if (showingGrid != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                albumAdapter = null;
                showAlbums(albumInfos);
            }
        }
        // Artist-search results are never sorted by showAlbums, so the sort button stays hidden
        // for them; onPause hides it for the other types.
        if (albumType != AlbumType.ALBUM_TYPE_SEARCH_ARTIST) {
            titleBarManager.setSortVisible(true);
        }
        // The inline tip layout and the title-bar tip are shown alternately, decided by
        // isTipFirstShown; with app tips off, both are hidden.
        if (appSettings.isAppTip()) { // tidal
            if (isTipFirstShown()) { // enable
                tipLayout.setVisibility(View.GONE);
                titleBarManager.setTipVisible(true);
            } else {
                tipLayout.setVisibility(View.VISIBLE);
                titleBarManager.setTipVisible(false);
            }
        } else {
            tipLayout.setVisibility(View.GONE);
            titleBarManager.setTipVisible(false);
        }
    }

    /**
     * Clears the static state, so the next onResume empties the rows and loads from offset 0
     * instead of re-showing the previous list.
     */
    public void resetState() {
        isLoaded = false;
        albumInfos = null;
        pendingAlbumInfos = null;
    }

    public void setAlbumType(AlbumType albumType) {
        this.albumType = albumType;
    }

    public void setSearchArtist(String searchArtist) {
        // Writes the static field, so the artist is shared by all instances.
        this.searchArtist = searchArtist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Wires the search box, the click, long-press and paging listeners of both views, and the
     * layout toggle; albumItems starts empty and is refilled by showAlbums.
     */
    public void bindViews(View view) {
        albumItems = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.list);

        pullToRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.pullToRefreshGrid);
        new GenreCache();

        ClearEditText search = (ClearEditText) view.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterAlbums(s.toString());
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Positions at or past the row count belong to the loading footer and are ignored;
                // with 48 rows, position 48 is the footer.
                if (position >= displayedItems.size())
                    return;
                // flags is used instead of position because after filtering the two differ: if a
                // filter leaves only the third album, position is 0 but flags is 2.
                int clicked = displayedItems.get(position).flags;
                albumAdapter.onSelect(clicked);

                openAlbum(clicked);
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keyboard or trackball selection highlights by position, unlike clicks, which
                // select by flags.
                if (albumAdapter != null) {
                    albumAdapter.onSelect(position);
                    albumAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the footer is consumed without opening a menu.
                if (position >= displayedItems.size())
                    return true;

                showAlbumMenu(position);

                return true;
            }
        });

        pullToRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The grid never gets a footer, so its positions are not bounds-checked.
                int clicked = displayedItems.get(position).flags;
                albumAdapter.onSelect(clicked);

                openAlbum(clicked);
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.e("listView position:" + firstVisibleItem);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last row visible; with 48
                // albums plus the footer the count is 49, so it triggers when the last visible
                // position is 48.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        // for load more
                        if (hasMoreAlbums) {
                            // Clearing the flag first stops repeated idle events from requesting
                            // the same page while it loads, and forceReload makes the loader
                            // bypass the cache; showAlbums sets the flag again from total.
                            hasMoreAlbums = false;
                            forceReload = true;
                            if ((albumInfos != null) && (albumInfos.albumInfos != null)) {
                                if (albumType == AlbumType.ALBUM_TYPE_NEW_RELEASE) {
                                    // The offset is the number of albums already held: with 48
                                    // loaded, loadAlbums asks for the range 48 to 96.
                                    loadAlbums(albumInfos.albumInfos.size(), 48);
                                } else if (albumType == AlbumType.ALBUM_TYPE_UNDER_GENRE) {
                                    loadGenreAlbums(albumInfos.albumInfos.size(), 48);
                                } else if (albumType == AlbumType.ALBUM_TYPE_SEARCH_ARTIST) {
                                    loadListAlbumUuid(searchArtist, albumInfos.albumInfos.size(), 48);
                                }
                            }

                        } else {
                            // Nothing left to load: the footer is removed and nulled so it isn't
                            // removed twice.
                            if ((listView != null) && (footerView != null)) {
                                listView.removeFooterView(footerView);
                                footerView = null;
                            }
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });

        // Pull-down does nothing; only pull-up from the end of the grid loads the next page.
        pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // for load more
                if (hasMoreAlbums) {
                    hasMoreAlbums = false;
                    forceReload = true;
                    LogUtil.e("pull up !!!");
                    if ((albumInfos != null) && (albumInfos.albumInfos != null)) {
                        if (albumType == AlbumType.ALBUM_TYPE_NEW_RELEASE) {
                            loadAlbums(albumInfos.albumInfos.size(), 48);

                        } else if (albumType == AlbumType.ALBUM_TYPE_UNDER_GENRE) {
                            loadGenreAlbums(albumInfos.albumInfos.size(), 48);
                        } else if (albumType == AlbumType.ALBUM_TYPE_SEARCH_ARTIST) {
                            loadListAlbumUuid(searchArtist, albumInfos.albumInfos.size(), 48);
                        }
                    }
                } else {
                    // With nothing more to load no reply broadcast will arrive to stop the refresh
                    // indicator, so it is stopped here.
                    pullToRefreshGrid.onRefreshComplete();
                }
            }
        });

        pullToRefreshGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                showAlbumMenu(position);

                return true;
            }
        });

        pullToRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Saves the first visible position of the view being left, flips the stored layout
        // preference and rebuilds with a fresh adapter through showAlbums.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    albumAdapter = null;
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    scrollPosition = pullToRefreshGrid.getFirstVisiblePosition();
                    showAlbums(albumInfos);
                } else {
                    // The list footer is removed before switching to the grid so that no second
                    // footer is attached when the list adapter is built again.
                    if ((listView != null) && (footerView != null)) {
                        listView.removeFooterView(footerView);
                        footerView = null;
                    }

                    albumAdapter = null;
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    scrollPosition = listView.getFirstVisiblePosition();
                    showAlbums(albumInfos);
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // appContext must be set before bindViews and before any load, because the loaders and the
        // sort popup read it.
        appContext = getActivity();
        bindViews(view);
        setTipVisible(true);

        // The sort button is wired only for types that showAlbums sorts; the popup is anchored to
        // the fragment's root view.
        if (albumType != AlbumType.ALBUM_TYPE_SEARCH_ARTIST) {
            titleBarManager.setSortVisible(true);
            if (centerLabel != null)
                centerLabel.setVisibility(View.VISIBLE);
            titleBarManager.setSortButtonOnClickListen(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortPopup(view, 0);
                }
            });
        }
    }

    /**
     * Builds the sort popup on first use and reuses it afterwards. Which options are visible and
     * which is checked depend on listType; each option dismisses the popup, saves its value under
     * the key for listType and re-renders in the new order.
     */
    public final void showSortPopup(View view, int clicked) {
        if (sortPopup == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(appContext);
            View pop = mLayoutInflater.inflate(R.layout.popup_sort_albums, null);
            RadioButton defaultSort = (RadioButton) pop.findViewById(R.id.radioDefault);
            RadioButton nameSort = (RadioButton) pop.findViewById(R.id.radioName);
            RadioButton dateSort = (RadioButton) pop.findViewById(R.id.radioDate);
            RadioButton artistSort = (RadioButton) pop.findViewById(R.id.radioArtist);
            RadioButton published = (RadioButton) pop.findViewById(R.id.radioReleaseDate);

            String sortType;
            if (listType.equals("mymusic")) {
                defaultSort.setVisibility(View.GONE);
                // "mymusic" lists hide Default and offer Date, which is visible for no other list
                // type.
                sortType = appSettings.getSortAlbumsMy();
            } else if (listType.equals("featured") || listType.equals("genre")) {
                dateSort.setVisibility(View.GONE);
                published.setVisibility(View.GONE);
                // "genre" reads the same setting as the final branch, while "featured" has its own
                // setting.
                sortType = listType.equals("featured") ? appSettings.getSortAlbumsNew() : appSettings.getSortAlbums();
            } else {
                dateSort.setVisibility(View.GONE);
                sortType = appSettings.getSortAlbums();
            }
            // A stored value that matches none of these leaves every option unchecked.
            if (sortType.equals("NAME"))
                nameSort.setChecked(true);
            else if (sortType.equals("DATE"))
                dateSort.setChecked(true);
            else if (sortType.equals("ARTIST"))
                artistSort.setChecked(true);
            else if (sortType.equals("RELEASE_DATE"))
                published.setChecked(true);
            else if (sortType.equals("Default"))
                defaultSort.setChecked(true);

            // 创建一个PopuWidow对象
            sortPopup = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            defaultSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    // "genre" and the other non-featured lists all save into the shared albums
                    // setting.
                    if (listType.equals("mymusic"))
                        appSettings.setSortAlbumsMy("Default");
                    else if (listType.equals("featured"))
                        appSettings.setSortAlbumsNew("Default");
                    else
                        appSettings.setSortAlbums("Default");

                    showAlbums(albumInfos);
                }
            });

            artistSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    if (listType.equals("mymusic"))
                        appSettings.setSortAlbumsMy("ARTIST");
                    else if (listType.equals("featured"))
                        appSettings.setSortAlbumsNew("ARTIST");
                    else
                        appSettings.setSortAlbums("ARTIST");
                    showAlbums(albumInfos);
                }
            });

            published.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();

                    if (listType.equals("mymusic"))
                        appSettings.setSortAlbumsMy("RELEASE_DATE");
                    else if (listType.equals("featured"))
                        appSettings.setSortAlbumsNew("RELEASE_DATE");
                    else
                        appSettings.setSortAlbums("RELEASE_DATE");
                    showAlbums(albumInfos);
                }
            });

            nameSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();

                    if (listType.equals("mymusic"))
                        appSettings.setSortAlbumsMy("NAME");
                    else if (listType.equals("featured"))
                        appSettings.setSortAlbumsNew("NAME");
                    else
                        appSettings.setSortAlbums("NAME");

                    showAlbums(albumInfos);

                }
            });

            dateSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();

                    // Date is shown only for "mymusic", so only that setting is written.
                    appSettings.setSortAlbumsMy("DATE");
                    showAlbums(albumInfos);

                }
            });

        }
        // 是PopupWindow获取焦点
        sortPopup.setFocusable(true);
        // Outside-touchable together with a background drawable lets a touch outside the popup
        // dismiss it; the popup is centered in the window.
        sortPopup.setOutsideTouchable(true);
        // 设置PopupWindow显示样式
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Sorts the given list in place by the stored setting, except for artist search, stores it as
     * albumInfos, rebuilds the rows, updates hasMoreAlbums and binds the list or grid. With null,
     * the rows are only cleared and the view is rebound empty, and hasMoreAlbums keeps its old
     * value.
     */
    public void showAlbums(InternetAlbumInfoList albumInfos) {
        albumItems.clear();

        if (albumInfos != null) {
            if (albumInfos.albumInfos.isEmpty()) {
                // An empty result shows the no-result message, but the method goes on so the view
                // is still bound to the empty list.
                fragmentManager.openPage(R.string.search_no_result, R.drawable.messagebox_error);
            }

            if (albumType != AlbumType.ALBUM_TYPE_SEARCH_ARTIST) {
                // adjust local list content
                String sortType;
                // Picks the sort setting with the same listType rules the popup uses to save it.
                if (listType.equals("mymusic"))
                    sortType = appSettings.getSortAlbumsMy();
                else if (listType.equals("featured"))
                    sortType = appSettings.getSortAlbumsNew();
                else
                    sortType = appSettings.getSortAlbums();

                if (sortType.equals("Default")) {
                    // Default restores the server order by ascending index.
                    Collections.sort(albumInfos.albumInfos, new Comparator<InternetAlbumInfo>() {
                        @Override
                        public int compare(InternetAlbumInfo content1, InternetAlbumInfo content2) {
                            if (content1.index < content2.index) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                } else if (sortType.equals("NAME")) {
                    Collections.sort(albumInfos.albumInfos, new Comparator<InternetAlbumInfo>() {
                        @Override
                        public int compare(InternetAlbumInfo content1, InternetAlbumInfo content2) {
                            return content1.title.toUpperCase().compareTo(content2.title.toUpperCase());
                        }
                    });
                } else if (sortType.equals("DATE")) {
                    Collections.sort(albumInfos.albumInfos, new Comparator<InternetAlbumInfo>() {
                        @Override
                        public int compare(InternetAlbumInfo content1, InternetAlbumInfo content2) {
                            // Arguments are swapped so the most recently added album comes first.
                            return AppUtil.parseServerDate(content2.added_at).compareTo(AppUtil.parseServerDate(content1.added_at));
                        }
                    });
                } else if (sortType.equals("ARTIST")) {
                    Collections.sort(albumInfos.albumInfos, new Comparator<InternetAlbumInfo>() {
                        @Override
                        public int compare(InternetAlbumInfo content1, InternetAlbumInfo content2) {
                            // An album without an artist sorts under an empty name, so ahead of
                            // the named ones.
                            String name1 = (content1.artist != null) ? content1.artist.name : "";
                            String name2 = (content2.artist != null) ? content2.artist.name : "";
                            return name1.toUpperCase().compareTo(name2.toUpperCase());
                        }
                    });
                } else if (sortType.equals("RELEASE_DATE")) {
                    Collections.sort(albumInfos.albumInfos, new Comparator<InternetAlbumInfo>() {
                        @Override
                        public int compare(InternetAlbumInfo content1, InternetAlbumInfo content2) {
                            // Newest release date first, again by swapping the arguments.
                            return AppUtil.parseDayDate(content2.release_date).compareTo(AppUtil.parseDayDate(content1.release_date));
                        }
                    });
                }
            }

            // Stored before the rows are built so that handlers index the same sorted list the
            // rows came from.
            this.albumInfos = albumInfos;
            for (int i = 0; i < albumInfos.albumInfos.size(); i++) {

                String artistName = "";
                // The subtitle is the artist name wrapped in an HTML font tag, or empty when there
                // is no artist or the name is empty.
                if ((albumInfos.albumInfos.get(i).artist != null) && !albumInfos.albumInfos.get(i).artist.name.isEmpty()) {
                    artistName = "<font color='#9cc2e5'>" + albumInfos.albumInfos.get(i).artist.name + "</font>";
                }

                // Passing i keeps each row's position in the sorted albumInfos list, which is what
                // later lookups by flags depend on.
                albumItems.add(new MenuItem2(null, albumInfos.albumInfos.get(i).title, UrlManager.buildListImgUrl(albumInfos.albumInfos.get(i).cover), i, artistName, albumInfos.albumInfos.get(i).audioQuality));
            }
            // More pages exist when total exceeds the albums held: total 120 with 96 held gives
            // true, and 120 with 120 gives false. An empty list leaves the flag as it was.
            if (!albumInfos.albumInfos.isEmpty()) {
                if (albumInfos.total > albumInfos.albumInfos.size())
                    hasMoreAlbums = true;
                else
                    hasMoreAlbums = false;
            }
        }
        if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
            showingGrid = true;
            pullToRefreshGrid.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tipButton.setBackgroundResource(R.drawable.grid_icon);
            // A new adapter is attached and scrolled to the saved position; an existing one only
            // swaps its items and ends any pull refresh still running.
            if (albumAdapter == null) {
                albumAdapter = new ListItemAdapter2(getActivity(), albumItems);
                albumAdapter.setTextColorRes(R.color.color_ffffff);
                albumAdapter.setShowSubtitle(true);
                albumAdapter.setGridLayout(true);
                pullToRefreshGrid.setAdapter(albumAdapter);
                pullToRefreshGrid.setSelection(scrollPosition);
                albumAdapter.setItems(albumItems);
            } else {
                albumAdapter.setItems(albumItems);
                pullToRefreshGrid.onRefreshComplete();
            }
            // Pull-up is enabled only while more pages exist.
            if (hasMoreAlbums)
                pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            else
                pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            showingGrid = false;
            pullToRefreshGrid.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tipButton.setBackgroundResource(R.drawable.list_icon);

            if (albumAdapter == null) {
                albumAdapter = new ListItemAdapter2(getActivity(), albumItems);
                albumAdapter.setTextColorRes(R.color.color_ffffff);
                albumAdapter.setShowSubtitle(true);
                // The footer is attached before setAdapter, the order older ListView versions
                // require for footer views.
                if (hasMoreAlbums) {
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer, null);
                    footerView.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(albumAdapter);
                listView.setSelection(scrollPosition);
                albumAdapter.setItems(albumItems);
            } else {
                // The existing list adapter keeps its footer; the scroll listener removes it once
                // the last page has been reached.
                albumAdapter.setItems(albumItems);
            }
        }

        // After every render the shown rows point back to the full list.
        displayedItems = albumItems;
    }

    /**
     * An empty filter restores albumItems itself, not a copy. Otherwise an item is kept when its
     * name, or else its section title, contains the filter ignoring case, and rank records
     * where. For example, "ove" in "Love" gives 1. displayedItems is always updated, even when no
     * adapter exists yet.
     */
    public final void filterAlbums(String filter) {
        List<MenuItem2> filteredList = new ArrayList<>();
        // 匹配规则
        if (TextUtils.isEmpty(filter)) {
            // 空的就恢复原来的列表数据
            filteredList = albumItems;
        } else {
            // 过滤出新的数据列表
            filteredList.clear();
            for (MenuItem2 group : albumItems) {
                if (group.getName().toLowerCase().indexOf(filter.toLowerCase()) != -1) {
                    // rank is the match position within the text, so an earlier match gives a
                    // smaller rank.
                    group.rank = group.getName().toLowerCase().indexOf(filter.toLowerCase());
                    filteredList.add(group);
                } else if (group.getSectionTitle().toLowerCase().indexOf(filter.toLowerCase()) != -1) {
                    group.rank = group.getSectionTitle().toLowerCase().indexOf(filter.toLowerCase());
                    filteredList.add(group);
                }
            }
            if (filteredList.size() > 0)
                sortQueueItems(filteredList);
        }
        // When an adapter exists it shows the result and scrolls to the top; with no match the
        // scroll position is left alone.
        if (albumAdapter != null) {
            albumAdapter.setItems(filteredList);
            if (filteredList.size() > 0) {
                if (showingGrid)
                    pullToRefreshGrid.setSelection(0);
                else
                    listView.setSelection(0);
            }
        }
        displayedItems = filteredList;
    }


    /**
     * Unless forceReload is set, a non-empty cached list under serversType plus listType is used:
     * "mymusic" still asks the server for the page, and any other type is shown from the cache
     * with no request. Otherwise a range request is sent from offset to offset plus number, such
     * as 48 to 96.
     */
    public void loadAlbums(int offset, int number) {
        if (TextUtils.isEmpty(listType)) {
            return;
        }

        InternetAlbumInfoList albums = (InternetAlbumInfoList) ACache.get(appContext).getAsObject(Connection.serversType + listType);
        if (!forceReload && albums != null) {
            if ((albums.albumInfos != null) && !albums.albumInfos.isEmpty()) {
                if (listType.equals("mymusic")) {
                    if (offset == 0)
                        showWaitWindow("", 30);

                    mpd.myMusicAlbum(offset, offset + number);
                } else {
                    this.albumInfos = albums;
                    showAlbums(albums);
                    // forceReload is already false on this path.
                    forceReload = false;
                }

                return;
            }
        }

        // The wait window is shown only for the first page; later pages rely on the footer or the
        // pull indicator.
        if (offset == 0)
            showWaitWindow("", 30);


        // The request name is built from listType: "release" becomes "new release", "master"
        // becomes "master recommended", "mymusic" uses its own request, and any other value gets "
        // new" appended.
        if (listType.equals("release"))
            mpd.featured("new " + listType, offset, offset + number);
        else if (listType.equals("master"))
            mpd.featured(listType + " recommended", offset, offset + number);
        else if (listType.equals("mymusic"))
            mpd.myMusicAlbum(offset, offset + number);
        else
            mpd.featured(listType + " new", offset, offset + number);
    }


    /**
     * Merges each reply page: the first becomes albumInfos, and later pages are appended to the
     * list already held before everything is rendered. The Handler uses the looper of the thread
     * that constructs the fragment, so merging and rendering run there rather than inside the
     * broadcast callback.
     */
    public Handler albumHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            pendingAlbumInfos = (InternetAlbumInfoList) msg.obj;
            if (albumInfos == null) {
                albumInfos = pendingAlbumInfos;
            } else {
                // Appending grows the held list in place, so the next page offset is the new size.
                albumInfos.albumInfos.addAll(pendingAlbumInfos.albumInfos);
            }
            // Only the three loader types render; for any other albumType the merged list is kept
            // but not shown.
            if (albumType == AlbumType.ALBUM_TYPE_NEW_RELEASE) {
                showAlbums(albumInfos);
            } else if (albumType == AlbumType.ALBUM_TYPE_SEARCH_ARTIST) {
                showAlbums(albumInfos);
            } else if (albumType == AlbumType.ALBUM_TYPE_UNDER_GENRE) {
                showAlbums(albumInfos);
            }
            return false;
        }
    });

    @Override
    public void onBroadcast(Context context, final Intent intent) {
        // Reacts only to the MPD command-result broadcast, where CMD names the finished request
        // and RESULT tells whether it succeeded.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean succ = intent.getBooleanExtra("RESULT", false);

            switch (cmd) {
                // After a successful removal, the held albums are cleared in place and the first
                // page is requested again, so the reply is appended to an empty list.
                case Mpdp.CMD_internetplaylistrm:
                    if (succ) {
                        if (albumInfos != null) {
                            albumInfos.albumInfos.clear();
                        }
                        loadAlbums(0, 48);
                    }
                    break;
                case Mpdp.CMD_featured:
                    // Each reply case hides the wait window and ends any pull refresh before
                    // checking the result, so a failure doesn't leave either indicator running.
                    hideWaitWindow();
                    if (pullToRefreshGrid != null)
                        pullToRefreshGrid.onRefreshComplete();
                    if (succ) {

                        // The page is sent through albumHandler rather than merged here.
                        InternetAlbumInfoList albumInfos = (InternetAlbumInfoList) intent.getSerializableExtra("FEATURED");
                        Message msg = new Message();
                        msg.obj = albumInfos;
                        albumHandler.sendMessage(msg);

                    } else {
                        // A failed reply is treated as an expired login: a new login is started
                        // and an error message is shown.
                        mpd.login();
                        fragmentManager.openPage(R.string.tidal_login_expired, R.drawable.messagebox_error);
                    }
                    break;

                case Mpdp.CMD_genreAlbumList:
                    hideWaitWindow();
                    if (pullToRefreshGrid != null)
                        pullToRefreshGrid.onRefreshComplete();
                    if (succ) {

                        InternetAlbumInfoList albums = (InternetAlbumInfoList) intent.getSerializableExtra("GENREALBUMLIST");
                        Message msg = new Message();
                        msg.obj = albums;
                        albumHandler.sendMessage(msg);

                    } else {
                        mpd.login();
                        fragmentManager.openPage(R.string.tidal_login_expired, R.drawable.messagebox_error);
                    }
                    break;

                case Mpdp.CMD_listAlbumUuid:
                    hideWaitWindow();
                    if (pullToRefreshGrid != null)
                        pullToRefreshGrid.onRefreshComplete();
                    if (succ) {
                        InternetAlbumInfoList albumInfos = (InternetAlbumInfoList) intent.getSerializableExtra("LISTALBUMUUID");
                        Message msg = new Message();
                        msg.obj = albumInfos;
                        albumHandler.sendMessage(msg);

                    } else {
                        mpd.login();
                        fragmentManager.openPage(R.string.tidal_login_expired, R.drawable.messagebox_error);
                    }
                    break;

                case 205:
                    // Handled like the other replies, reading its list from the MYMUSICALBUM
                    // extra.
                    hideWaitWindow();
                    if (pullToRefreshGrid != null)
                        pullToRefreshGrid.onRefreshComplete();
                    if (succ) {
                        InternetAlbumInfoList albumInfos = (InternetAlbumInfoList) intent.getSerializableExtra("MYMUSICALBUM");
                        Message msg = new Message();
                        msg.obj = albumInfos;
                        albumHandler.sendMessage(msg);

                    } else {
                        mpd.login();
                        fragmentManager.openPage(R.string.tidal_login_expired, R.drawable.messagebox_error);
                    }
                    break;
            }
        }
    }


    /**
     * Unlike the other loaders this one has no cache check and always asks the server for the page
     * of listType and genre.
     */
    public void loadGenreAlbums(int offset, int number) {
        if (TextUtils.isEmpty(listType)) {
            return;
        }

        if (offset == 0)
            showWaitWindow("", 30);

        mpd.genreAlbumList(listType, genre, offset, offset + number);
    }


    /**
     * index is a row's flags; it is valid for both albumInfos.albumInfos and albumItems because
     * showAlbums builds the rows in the sorted list's order. Returns early when nothing is loaded.
     */
    public void openAlbum(int index) {
        if ((albumInfos == null) || albumInfos.albumInfos.isEmpty())
            return;

        MyMusicTrackFragment myTrackFragment = new MyMusicTrackFragment();
        selectedAlbum = albumInfos.albumInfos.get(index);
        myTrackFragment.setAlbum(selectedAlbum);
        myTrackFragment.setSortHidden(true);
        // The row's name is passed as the fallback artist.
        myTrackFragment.setFallbackArtist(albumItems.get(index).name);

        // resetState runs before pushing so the track page loads for this album rather than
        // reusing earlier state.
        myTrackFragment.resetState();
        myTrackFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_NEW_RELEASE);
        pushFragment(myTrackFragment);
    }


    /**
     * The cache key is serversType plus albumId; on a cache hit, unless forceReload is set, the
     * cached list is shown and no request is made.
     */
    public final void loadListAlbumUuid(String albumId, int offset, int number) {
        InternetAlbumInfoList albums = (InternetAlbumInfoList) ACache.get(appContext).getAsObject(Connection.serversType + albumId);
        if (!forceReload && albums != null) {
            if ((albums.albumInfos != null) && !albums.albumInfos.isEmpty()) {
                this.albumInfos = albums;
                showAlbums(albums);
                forceReload = false;
                return;
            }
        }

        if (offset == 0)
            showWaitWindow("", 30);

        mpd.listAlbumUuid(albumId, offset, offset + number);
    }

    /**
     * Builds the long-press menu for the album behind the row: "mymusic" lists offer Remove, while
     * others offer Add to My Album, and the dialog gets the current player source.
     */
    public final void showAlbumMenu(int position) {
        AlbumMenuDialogFragment dialog = new AlbumMenuDialogFragment();

        int clicked = displayedItems.get(position).flags;
        List<QueueCommand> commands = new ArrayList<>();
        commands.add(new QueueCommand(QueueCommand.Action.AddtoQueue, "Add to Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.ReplaceQueue, "Replace Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext, getString(R.string.play_next)));
        if (listType.equals("mymusic"))
            commands.add(new QueueCommand(QueueCommand.Action.RemoveMyAlbum, "Remove"));
        else
            commands.add(new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Album"));
        commands.add(new QueueCommand(QueueCommand.Action.SaveToPlaylist, getString(R.string.save_to_playlist)));
        commands.add(new QueueCommand(QueueCommand.Action.SaveAsPlaylist, getString(R.string.save_as_playlist)));
        dialog.setSource(statusHolder.status.source.source);
        dialog.setMenuItems(commands);
        // flags finds the album even when the shown rows are filtered.
        InternetAlbumInfo album = albumInfos.albumInfos.get(clicked);
        dialog.setAlbumData(new SongDisplayItem(album.uuid, album.cover, album.title, (album.artist != null) ? album.artist.name : ""));
        dialog.show(getFragmentManager(), "albummenudialog");
    }

}
