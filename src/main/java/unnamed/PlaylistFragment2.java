/*
 * Shows pages of internet playlists for one of five listing modes, as a list or as a
 * pull-to-refresh grid, and opens a track page or an action menu for the chosen playlist. A load
 * method sends a paged request through mpd, 48 entries at a time. The reply arrives in
 * onBroadcast, is posted to resultHandler, merged into playlistInfoList, written to ACache and
 * drawn by showPlaylists. showPlaylists rebuilds playlistItems in the stored sort order and sets
 * hasMore, which the list scroll listener and the grid pull-up listener use to fetch the next
 * page. playlistType, genre and sourceKey are read at the first onResume, so they need to be set
 * before it.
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
import android.widget.TextView;

import com.minelix.dms500.mpc.Connection;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfo;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.dms500phone.sortlistview.SideBar;
import com.minelix.tidal.api.tools.UrlManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Inherited members such as appSettings, mpd, statusHolder, titleBarManager, tipButton, tipLayout
 * and fragmentManager are used throughout without being declared here; the fields below are shared
 * by the response handler, the listeners built in bindViews and the load methods.
 */
public class PlaylistFragment2 extends PickFragmentBase {

    /**
     * Listing mode: it picks the load method, the cache key a reply is stored under, the entries
     * showAlbumMenu offers and how playPlaylist sets up the track page; NEW_PLAYLIST replies are
     * not cached.
     */
    public enum PlaylistType {
        PLAYLIST_TYPE_ALL,
        PLAYLIST_TYPE_UNDER_GENRE,
        MYMUSIC_PLAYLIST,
        MASTER_PLAYLIST,
        NEW_PLAYLIST
    }

    /**
     * Set to the activity in initViews and used to inflate the sort popup, so showSortPopup
     * depends on initViews having run.
     */
    public Context context8;

    public ListView listView;

    public PullToRefreshGridView gridView;

    /**
     * Rebuilt on every showPlaylists call; each item is built with its index in the sorted
     * playlistInfoList.playlistInfos.
     */
    public List<MenuItem2> playlistItems;
    /**
     * What the adapter currently shows, either playlistItems or a filtered list; the click and
     * long-click handlers index into it by adapter position.
     */
    public List<MenuItem2> displayedItems;

    /**
     * One adapter serves whichever view is visible; it is set to null whenever the layout flips,
     * so showPlaylists builds a fresh one for the other view.
     */
    public ListItemAdapter2 adapter;

    /**
     * Receives each parsed page posted by onBroadcast; it is built in the constructor with that
     * thread's Looper, so replies are handled there.
     */
    public Handler resultHandler;

    /**
     * Used both as a request argument and as the suffix of the cache key for
     * PLAYLIST_TYPE_UNDER_GENRE.
     */
    public String genre;

    /**
     * Accumulates every page received so far; later pages are appended, and item flags are looked
     * up in its playlistInfos.
     */
    public InternetPlaylistInfoList playlistInfoList;

    public PlaylistType playlistType = PlaylistType.PLAYLIST_TYPE_ALL;

    /**
     * Stays false until the first onResume loads data; onDestroy resets it so that a re-created
     * view loads again.
     */
    public boolean started = false;

    /**
     * Applied only when the search text is empty, to reorder playlistItems in place.
     */
    public GenreCache sortComparator;

    public boolean hasCustomTitle = false;

    /**
     * Built lazily on the first showSortPopup call and reused afterwards, so its radio states are
     * set only once.
     */
    public PopupWindow sortPopup;

    /**
     * The value "mymusic" selects the favorites sort setting and the sort menu layout; genre and
     * master requests receive the value as is, featured requests with " new" appended.
     */
    public String sourceKey;
    /**
     * True while another page is expected; showPlaylists sets it, and the paging listeners clear
     * it before sending a request, so repeated scroll events cannot send duplicates before the
     * reply arrives.
     */
    public boolean hasMore = false;

    /**
     * Loading footer, added to the list only when the list adapter is created while more pages are
     * expected, and removed once paging ends or the grid is chosen.
     */
    public View footerView = null;
    /**
     * Records which layout showPlaylists drew last; onResume compares it with the setting to
     * detect a change made while this fragment was away.
     */
    public boolean gridLayout = false;

    /**
     * First visible position of the view being left on a layout switch; it is applied when the new
     * adapter is attached.
     */
    public int scrollPosition = 0;
    /**
     * Latest single page, as opposed to the accumulated playlistInfoList.
     */
    public InternetPlaylistInfoList loadedPlaylists;

    public PlaylistFragment2(){
        resultHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loadedPlaylists = (InternetPlaylistInfoList) msg.obj;
                // An empty or missing response opens the no-match page; processing continues
                // below only for an empty one.
                if(loadedPlaylists == null || loadedPlaylists.playlistInfos.isEmpty())
                {
                    fragmentManager.openPage(R.string.str_nomatch, R.drawable.err_no_track);
                }
                if(loadedPlaylists == null)
                {
                    return false;
                }
                // The first page becomes the accumulator itself, and later pages are appended to
                // it. After onBroadcast clears playlistInfos for a reload, the object is still
                // non-null, so the fresh first page is appended to the emptied list rather than
                // replacing it.
                if(playlistInfoList == null)
                {
                    playlistInfoList = (InternetPlaylistInfoList) msg.obj;
                }
                else {
                    // A later reply reporting total 0 empties the accumulated list and draws it
                    // with paging off, and the cache write is skipped.
                    if (loadedPlaylists.total == 0) {
                        playlistInfoList.playlistInfos.clear();
                        showPlaylists(playlistInfoList, false);
                        return false;
                    }
                    playlistInfoList.playlistInfos.addAll(loadedPlaylists.playlistInfos);
                }

                // The whole accumulated list is stored under Connection.serversType followed by
                // the genre or the enum name. For example, with serversType "spotify" and
                // PLAYLIST_TYPE_ALL, the key is "spotifyPLAYLIST_TYPE_ALL". Each entry is removed
                // before it is put.
                if(playlistType == PlaylistType.PLAYLIST_TYPE_UNDER_GENRE) {
                    ACache.get(getActivity()).remove(Connection.serversType + genre);
                    ACache.get(getActivity()).put(Connection.serversType + genre, playlistInfoList);
                }
                else if(playlistType == PlaylistType.PLAYLIST_TYPE_ALL){
                    ACache.get(getActivity()).remove(Connection.serversType + PlaylistType.PLAYLIST_TYPE_ALL);
                    ACache.get(getActivity()).put(Connection.serversType + PlaylistType.PLAYLIST_TYPE_ALL, playlistInfoList);
                }
                else if(playlistType == PlaylistType.MYMUSIC_PLAYLIST){
                    ACache.get(getActivity()).remove(Connection.serversType + PlaylistType.MYMUSIC_PLAYLIST);
                    ACache.get(getActivity()).put(Connection.serversType + PlaylistType.MYMUSIC_PLAYLIST, playlistInfoList);
                }else if(playlistType == PlaylistType.MASTER_PLAYLIST){
                    ACache.get(getActivity()).remove(Connection.serversType + PlaylistType.MASTER_PLAYLIST);
                    ACache.get(getActivity()).put(Connection.serversType + PlaylistType.MASTER_PLAYLIST, playlistInfoList);
                }

                // Worked rule with total 100: after the first page, size 48 gives 100 > 48 and 48
                // % 48 == 0, so more is expected. After the second page, 96 still qualifies. When
                // the third page brings 4 more, size 100 fails the first test. A short page, such
                // as a size of 50, fails the modulo test even when total is larger.
                showPlaylists(playlistInfoList, (playlistInfoList.total > playlistInfoList.playlistInfos.size() && playlistInfoList.playlistInfos.size() % 48 == 0));

                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_spotify_list;
    }

    @Override
    public String getTitle() {
        return "TidalPlaylistFragment";
    }

    /**
     * Binds the views and listeners once the layout exists and shows the tip button. The sort
     * button is hidden only when serversType is "spotify", and its click opens the popup centered
     * over the fragment's content view.
     */
    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        context8 = getActivity();
        bindViews(contentView);
        setTipVisible(true);
        if(Connection.serversType.equals("spotify"))
        {
            titleBarManager.setSortVisible(false);
        }
        else {
            titleBarManager.setSortVisible(true);
        }
        titleBarManager.setSortButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup(contentView, 0);
            }
        });
    }

    public void setPlaylistType(PlaylistType type) {
        this.playlistType = type;
    }

    /**
     * Same next-page rule as the one applied after each reply, with a null guard so the layout
     * toggle and the sort handlers can call it before any data has arrived.
     */
    private boolean morePagesExpected() {
        return playlistInfoList != null && playlistInfoList.total > playlistInfoList.playlistInfos.size() && playlistInfoList.playlistInfos.size() % 48 == 0;
    }

    /**
     * Sorts the given list in place, records it as playlistInfoList, builds playlistItems with
     * their detail text and sets hasMore, then draws the grid or the list according to the
     * setting. With a null argument, the items are cleared, playlistInfoList and hasMore keep
     * their old values, and an empty view is drawn.
     */
    public void showPlaylists(InternetPlaylistInfoList playlistInfoList, boolean hasMore) {
        this.playlistItems.clear();
        if (playlistInfoList != null && playlistInfoList.playlistInfos != null) {
            String sortKey = "";
            // The favorites sort setting applies when sourceKey is "mymusic"; otherwise the
            // general playlist sort setting applies.
            if(!TextUtils.isEmpty(sourceKey) && sourceKey.equals("mymusic")){
                sortKey = appSettings.getSortPlaylistFavorites();
            }
            else {
                sortKey = appSettings.getSortPlaylist();
            }
            // "Default" restores server order by ascending index; a key other than the three
            // handled here leaves the current order untouched.
            if(sortKey.equals("Default")){
                Collections.sort(playlistInfoList.playlistInfos, new Comparator<InternetPlaylistInfo>() {

                    @Override
                    public int compare(InternetPlaylistInfo s1, InternetPlaylistInfo s2) {
                        return (s1.index < s2.index) ? -1 : ((s1.index == s2.index) ? 0 : 1);
                    }
                });
            }
            else if(sortKey.equals("NAME")){
                Collections.sort(playlistInfoList.playlistInfos, new Comparator<InternetPlaylistInfo>() {

                    @Override
                    public int compare(InternetPlaylistInfo s1, InternetPlaylistInfo s2) {
                        // Comparing uppercase titles makes the NAME order ignore case.
                        return s1.title.toUpperCase().compareTo(s2.title.toUpperCase());
                    }
                });
            }
            else if(sortKey.equals("DATE")) {
                Collections.sort(playlistInfoList.playlistInfos, new Comparator<InternetPlaylistInfo>() {

                    @Override
                    public int compare(InternetPlaylistInfo s1, InternetPlaylistInfo s2) {
                        // The arguments are reversed (s2 before s1), so the most recent added_at
                        // comes first.
                        return AppUtil.parseServerDate(s2.added_at).compareTo(AppUtil.parseServerDate(s1.added_at));
                    }
                });
            }
            // Stored after sorting, so the index given to each item and the later lookups through
            // flags refer to the same order.
            this.playlistInfoList = playlistInfoList;
            String strDetail = "";
            // Detail text cases: total 12 with a duration of 0 or more gives "12 tracks" when
            // serversType is "spotify" and "12 tracks(" plus the formatted duration plus ")"
            // otherwise. Total 0 with a non-negative duration gives "0 tracks(...)" off "spotify".
            // A negative duration drops the time part. Null entries are skipped and get no item.
            for (int i = 0 ; i < playlistInfoList.playlistInfos.size() ; i++) {
                if(playlistInfoList.playlistInfos.get(i) != null) {
                    if (playlistInfoList.playlistInfos.get(i).total > 0 && playlistInfoList.playlistInfos.get(i).duration >= 0) {
                        if(Connection.serversType.equals("spotify"))
                            strDetail = playlistInfoList.playlistInfos.get(i).total + " tracks";
                        else
                            strDetail = playlistInfoList.playlistInfos.get(i).total + " tracks(" + AppUtil.formatDuration(playlistInfoList.playlistInfos.get(i).duration) + ")";
                    } else if (playlistInfoList.playlistInfos.get(i).total > 0) {
                        strDetail = playlistInfoList.playlistInfos.get(i).total + " tracks";
                    } else if (playlistInfoList.playlistInfos.get(i).duration >= 0 && !Connection.serversType.equals("spotify")) {
                        strDetail = "0" + " tracks(" + AppUtil.formatDuration(playlistInfoList.playlistInfos.get(i).duration) + ")";
                    } else {
                        strDetail = "0" + " tracks";
                    }
                    // Each item is built with its index i in the sorted playlistInfos; the click
                    // and long-click handlers find the playlist through the item's flags.
                    playlistItems.add(new MenuItem2(null, playlistInfoList.playlistInfos.get(i).title, UrlManager.buildPlayListImgUrl(playlistInfoList.playlistInfos.get(i).image), i, strDetail, playlistInfoList.playlistInfos.get(i).audioQuality));
                }
            }
            // The field changes only when a non-null list was given.
            if(hasMore == true) {
                this.hasMore = true;
            } else{
                this.hasMore = false;
            }
        }
        if(this.appSettings.isShowListGridView()){
            //移除之listview使之不显示
            gridLayout = true;
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tipButton.setBackgroundResource(R.drawable.right_btn_list_state);
            //显示gridview
            if(adapter == null) {
                // A new adapter is made only on the first draw or after a layout flip, and only
                // then is the saved scroll position applied. Otherwise the items are swapped in
                // and onRefreshComplete ends any running pull-up indicator.
                adapter = new ListItemAdapter2(getActivity(), playlistItems);
                adapter.setTextColorRes(R.color.white);
                adapter.setShowSubtitle(true);
                adapter.setGridLayout(true);
                gridView.setAdapter(adapter);
                gridView.setSelection(scrollPosition);
            }else {
                adapter.setItems(playlistItems);
                gridView.onRefreshComplete();
            }
            // Pulling from the end is enabled only while a next page is expected, so the grid
            // cannot ask for pages past the last one.
            if(this.hasMore == true) {
                gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }else {
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }else{
            gridLayout = false;
            //显示listview
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tipButton.setBackgroundResource(R.drawable.right_btn_grid_state);

            // The footer is added before setAdapter, which older ListView versions require, and
            // only when the adapter is created; a list first drawn without more pages never gets
            // one.
            if(adapter == null) {
                adapter = new ListItemAdapter2(getActivity(), playlistItems);
                adapter.setTextColorRes(R.color.white);
                adapter.setShowSubtitle(true);
                if(this.hasMore == true) {
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_layout, null);
                    footerView.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(adapter);
                listView.setSelection(scrollPosition);
            }else {
                adapter.setItems(playlistItems);
            }
        }
        // Any search filter is dropped here: displayedItems again points at the full item list.
        displayedItems = playlistItems;
    }

    public void setHasCustomTitle(boolean hasCustomTitle) {
        this.hasCustomTitle = hasCustomTitle;
    }

    /**
     * A caller that set hasCustomTitle gets the "choose playlist" string resource as title;
     * otherwise the fixed text "Playlists" is used.
     */
    public void updateTitle() {
        if (this.hasCustomTitle) {
            this.setTitle(getString(R.string.str_choose_playlist));
        } else {
            setTitle("Playlists");
        }
        setTextColorRes(R.color.white);
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Requests the first 48 entries for the current type; each loader shows the wait window at
     * offset 0, and the MYMUSIC path passes true so that it does too.
     */
    public void loadPlaylists() {
        if (this.playlistType == PlaylistType.PLAYLIST_TYPE_UNDER_GENRE) {
            loadGenrePlaylists(this.genre, 0, 48);
        } else if (this.playlistType == PlaylistType.PLAYLIST_TYPE_ALL) {
            loadUserPlaylists(0, 48);
        }else if (this.playlistType == PlaylistType.MYMUSIC_PLAYLIST) {
            loadMyMusicPlaylists(0, 48, true);
        }else if (this.playlistType == PlaylistType.MASTER_PLAYLIST) {
            loadMasterPlaylists(0, 48);
        }else if(this.playlistType == PlaylistType.NEW_PLAYLIST){
            loadFeaturedPlaylists(0, 48);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the next onResume on a new instance of the view run the first
        // load again.
        started = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sort button is hidden while the fragment is paused; onResume shows it again unless
        // serversType is "spotify".
        titleBarManager.setSortVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads data and sets the title. Later resumes keep the data already
        // loaded.
        if (!started) {
            started = true;
            loadPlaylists();
            updateTitle();
        }else {
            // The grid/list setting can change elsewhere while this fragment is in the background.
            // Dropping the adapter makes showPlaylists build one for the newly chosen view, using
            // the same next-page rule as the handler.
            if(gridLayout != appSettings.isShowListGridView()){
                adapter = null;
                showPlaylists(playlistInfoList, (playlistInfoList.total > playlistInfoList.playlistInfos.size() && playlistInfoList.playlistInfos.size() % 48 == 0));
            }
        }
        if(Connection.serversType.equals("spotify"))
        {
            titleBarManager.setSortVisible(false);
        }
        else {
            titleBarManager.setSortVisible(true);
            if(centerLabel != null)
                centerLabel.setVisibility(View.VISIBLE);

            // The sort listener is registered again on each resume, this time with the title-bar
            // button itself as the popup anchor.
            titleBarManager.setSortButtonOnClickListen(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortPopup(v, 0);
                }
            });
        }

        // With app tips on, the tip overlay shows until isTipFirstShown returns true, after which
        // the title-bar tip button shows instead; with tips off, both are hidden.
        if (appSettings.isAppTip()) {
            if (isTipFirstShown()) {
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
     * Creates playlistItems and finds listView and gridView, so it must run before showPlaylists.
     * It hides the side index bar and its letter dialog, connects the search box to
     * filterPlaylists, and installs the click, selection, scroll, pull and layout-toggle
     * listeners.
     */
    public void bindViews(View v) {
        playlistItems = new ArrayList<MenuItem2>();
        listView = (ListView) v.findViewById(R.id.app_list_view);
        gridView = (PullToRefreshGridView) v.findViewById(R.id.grid_view);

        AppUtils.init();
        sortComparator = new GenreCache();
        SideBar sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.GONE);
        TextView dialogText = (TextView) v.findViewById(R.id.dia);
        dialogText.setVisibility(View.GONE);
        ClearEditText searchEdit = (ClearEditText) v.findViewById(R.id.filter_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every text change, not only when typing ends.
                filterPlaylists(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position indexes displayedItems, and the item's flags give the
                // playlist index, so a filtered or re-sorted view still opens the right playlist.
                int index = displayedItems.get(position).flags;
                adapter.onSelect(index);
                playPlaylist(index);
            }

        });

        // Unlike the click path, selection marks the raw adapter position, not the index from
        // flags.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    adapter.onSelect(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.e("TidalPlaylistFragment", "onItemLongClick position = " + position);
                // Returning true consumes the long press, so a normal click is not also delivered.
                showAlbumMenu(position);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same mapping as the list: adapter position into displayedItems, then flags into
                // playlistInfos.
                int index = displayedItems.get(position).flags;
                adapter.onSelect(index);
                playPlaylist(index);
            }

        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid long press opens the same action menu and also consumes the event.
                showAlbumMenu(position);
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested when scrolling stops with the last row visible;
                // getCount includes the footer when there is one. The offset is the number of
                // playlists held, so after 48 entries the request covers 48 to 96. hasMore is
                // cleared first and set again by showPlaylists when the reply is drawn.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (hasMore) {
                            hasMore = false;
                            if (playlistType == PlaylistType.PLAYLIST_TYPE_UNDER_GENRE) {
                                loadGenrePlaylists(genre, playlistInfoList.playlistInfos.size(), 48);
                            } else if (playlistType == PlaylistType.MASTER_PLAYLIST) {
                                loadMasterPlaylists(playlistInfoList.playlistInfos.size(), 48);
                            }else if (playlistType == PlaylistType.NEW_PLAYLIST) {
                                loadFeaturedPlaylists(playlistInfoList.playlistInfos.size(), 48);
                            }else if (playlistType == PlaylistType.PLAYLIST_TYPE_ALL || playlistType == PlaylistType.MYMUSIC_PLAYLIST) {
                                if(playlistType == PlaylistType.MYMUSIC_PLAYLIST){
                                    loadMyMusicPlaylists(playlistInfoList.playlistInfos.size(), 48, false);
                                }else {
                                    loadUserPlaylists(playlistInfoList.playlistInfos.size(), 48);
                                }
                            }else {
                                if(listView != null && footerView != null) {
                                    listView.removeFooterView(footerView);
                                    footerView = null;
                                }
                            }
                        }else {
                            // With no page pending, the footer is removed on reaching the end and
                            // forgotten, so it is not removed twice.
                            if(listView != null && footerView != null) {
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
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // Grid counterpart of the list's end-of-scroll paging; the pull indicator keeps
                // running until showPlaylists calls onRefreshComplete after the reply.
                if(hasMore) {
                    hasMore = false;
                    LogUtil.e("pull up !!!");
                    if (playlistType == PlaylistType.PLAYLIST_TYPE_UNDER_GENRE) {
                        loadGenrePlaylists(genre, playlistInfoList.playlistInfos.size(), 48);
                    } else if (playlistType == PlaylistType.MASTER_PLAYLIST) {
                        loadMasterPlaylists(playlistInfoList.playlistInfos.size(), 48);
                    }else if (playlistType == PlaylistType.NEW_PLAYLIST) {
                        loadFeaturedPlaylists(playlistInfoList.playlistInfos.size(), 48);
                    }else if (playlistType == PlaylistType.PLAYLIST_TYPE_ALL || playlistType == PlaylistType.MYMUSIC_PLAYLIST) {
                        if(playlistType == PlaylistType.MYMUSIC_PLAYLIST){
                            loadMyMusicPlaylists(playlistInfoList.playlistInfos.size(), 48, false);
                        }else {
                            loadUserPlaylists(playlistInfoList.playlistInfos.size(), 48);
                        }
                    }
                }
                else{
                    // With no page pending, the indicator is stopped at once.
                    gridView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

            }
        });
        // Flips between grid and list. Each path stores the new setting, drops the adapter so
        // showPlaylists builds one for the other view, and saves the first visible position of the
        // view being left. Before switching to the grid, the footer is removed, so switching back
        // later cannot leave two footers in the list.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    adapter = null;
                    scrollPosition = gridView.getFirstVisiblePosition();
                    showPlaylists(playlistInfoList, morePagesExpected());
                }
                else{
                    if(listView != null && footerView != null) {
                        listView.removeFooterView(footerView);
                        footerView = null;
                    }
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    adapter = null;
                    scrollPosition = listView.getFirstVisiblePosition();
                    showPlaylists(playlistInfoList, morePagesExpected());
                }
            }
        });
    }

    /**
     * Builds the long-press action menu. The adapter position maps through displayedItems and
     * flags to the playlist. The three queue actions are always offered. MYMUSIC and ALL add
     * Delete, plus Clear and Rename only when the playlist's userId equals the user id
     * statusHolder keeps for the active source; the other types add save and add-to actions
     * instead.
     */
    public final void showAlbumMenu(int position) {
        final AlbumMenuDialogFragment albumMenuDialogFragment = new AlbumMenuDialogFragment();
        int index = displayedItems.get(position).flags;
        final InternetPlaylistInfo playlistInfo = playlistInfoList.playlistInfos.get(index);
        List<QueueCommand> menuItems = new ArrayList<QueueCommand>();
        menuItems.add(new QueueCommand(QueueCommand.Action.AddtoQueue, "Add to Queue"));
        menuItems.add(new QueueCommand(QueueCommand.Action.ReplaceQueue, "Replace Queue"));
        menuItems.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext, getString(R.string.queue_play_next)));
        switch (playlistType) {
            case MYMUSIC_PLAYLIST:
            case PLAYLIST_TYPE_ALL: {
                menuItems.add(new QueueCommand(QueueCommand.Action.Delete, "Delete"));
                // Without a userId, the ownership check is skipped, leaving Delete as the only
                // extra entry.
                if(playlistInfo == null || TextUtils.isEmpty(playlistInfo.userId))
                    break;
                if((statusHolder.status.source.source == Source.SOURCE.internet_spotify && playlistInfo.userId.compareTo(statusHolder.spotifyUserId) == 0)
                    || (statusHolder.status.source.source == Source.SOURCE.internet_tidal && playlistInfo.userId.compareTo(statusHolder.tidalUserId) == 0)) {
                    menuItems.add(new QueueCommand(QueueCommand.Action.Clear, getString(R.string.queue_clear)));
                    menuItems.add(new QueueCommand(QueueCommand.Action.Rename, "Rename"));
                }

                break;
            }
            default: {
                menuItems.add(new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Playlist"));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveToPlaylist, getString(R.string.album_menu_appendtoplaylist)));
                menuItems.add(new QueueCommand(QueueCommand.Action.SaveAsPlaylist, getString(R.string.album_menu_saveasplaylist)));
                break;
            }
        }
        albumMenuDialogFragment.setSource(statusHolder.status.source.source);
        albumMenuDialogFragment.setMenuItems(menuItems);
        String albumDetail = "";
        // A "spotify" source gives "N tracks"; a tidal source appends the formatted duration in
        // parentheses only when the duration is above 0; any other source leaves the detail empty.
        switch (statusHolder.status.source.source) {
            case internet_spotify:
                albumDetail = playlistInfo.total + " tracks";
                break;
            case internet_tidal:
                albumDetail = playlistInfo.total + " tracks";
                if(playlistInfo.duration > 0){
                    albumDetail += "(" + AppUtil.formatDuration(playlistInfo.duration) + ")";
                }
                break;
        }

        albumMenuDialogFragment.setAlbumData(new SongDisplayItem(playlistInfo.uuid, playlistInfo.image, playlistInfo.title, albumDetail));
        // The dialog receives the playlist's uuid, image, title and detail, and is shown under the
        // tag "albummenudialog".
        albumMenuDialogFragment.show(getFragmentManager(), "albummenudialog");

    }

    /**
     * Takes an index into playlistInfos (callers pass flags, not an adapter position) and pushes a
     * track page for that playlist. Genre, master and featured lists are set up the same way. ALL
     * and MYMUSIC also turn off the custom title, turn on playlist mode and call
     * onNetworkChanged(true), and they call resetState last instead of before setTrackType.
     */
    public void playPlaylist(int position) {
        if (this.playlistType == PlaylistType.PLAYLIST_TYPE_UNDER_GENRE) {
            MyMusicTrackFragment playlistTrackListFragment = new MyMusicTrackFragment();
            playlistTrackListFragment.setPlaylist(playlistInfoList.playlistInfos.get(position));
            playlistTrackListFragment.resetState();
            playlistTrackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST);
            pushFragment(playlistTrackListFragment);
        }else if (this.playlistType == PlaylistType.MASTER_PLAYLIST) {
            MyMusicTrackFragment playlistTrackListFragment = new MyMusicTrackFragment();
            playlistTrackListFragment.setPlaylist(playlistInfoList.playlistInfos.get(position));
            playlistTrackListFragment.resetState();
            playlistTrackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST);
            pushFragment(playlistTrackListFragment);
        }else if (this.playlistType == PlaylistType.NEW_PLAYLIST) {
            MyMusicTrackFragment playlistTrackListFragment = new MyMusicTrackFragment();
            playlistTrackListFragment.setPlaylist(playlistInfoList.playlistInfos.get(position));
            playlistTrackListFragment.resetState();
            playlistTrackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST);
            pushFragment(playlistTrackListFragment);
        }else if (this.playlistType == PlaylistType.PLAYLIST_TYPE_ALL || this.playlistType == PlaylistType.MYMUSIC_PLAYLIST) {
            MyMusicTrackFragment playlistTrackListFragment = new MyMusicTrackFragment();
            playlistTrackListFragment.setPlaylist(playlistInfoList.playlistInfos.get(position));
            playlistTrackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_SPOTIFY_GENRE_PLAYLIST);
            playlistTrackListFragment.setCustomTitle(false);
            playlistTrackListFragment.setPlaylistMode(true);
            playlistTrackListFragment.onNetworkChanged(true);
            playlistTrackListFragment.resetState();
            pushFragment(playlistTrackListFragment);
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Each reply command is mapped to the intent extra holding its list; commands not listed
        // are ignored. Codes 229 and 230 read the FEATURED_PLAYLIST and GENREPLAYLIST extras.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            String extraKey;
            switch (cmd) {
                case Mpdp.CMD_listUserPlaylists:
                    extraKey = "LISTUSERPLAYLISTS";
                    break;
                case Mpdp.CMD_internetplaylistclear:
                case Mpdp.CMD_internetplaylistupdate:
                case Mpdp.CMD_internetplaylistrm:
                    // my playlists were changed, reload them from the start
                    if (result) {
                        // Only on success, playlistInfos is emptied while the object is kept, so
                        // the handler appends the reloaded first page to an empty list. This path
                        // returns before the wait window is touched and reloads without showing
                        // it.
                        if (playlistInfoList != null) {
                            playlistInfoList.playlistInfos.clear();
                        }
                        loadMyMusicPlaylists(0, 48, false);
                    }
                    return;
                case Mpdp.CMD_myMusicPlaylist:
                case Mpdp.CMD_masterPlaylist:
                    extraKey = "myMusicPlaylist";
                    break;
                case 229:
                    extraKey = "FEATURED_PLAYLIST";
                    break;
                case 230:
                    extraKey = "GENREPLAYLIST";
                    break;
                default:
                    return;
            }
            // The wait window is hidden for every handled list reply, whether it succeeded or
            // failed.
            hideWaitWindow();
            // On success, the page goes through resultHandler; if the extra is absent,
            // getSerializableExtra yields null and the handler opens the no-match page. A failed
            // reply opens the login-expired page instead.
            if (result) {
                Message msg = new Message();
                msg.obj = (InternetPlaylistInfoList) intent.getSerializableExtra(extraKey);
                resultHandler.sendMessage(msg);
            } else {
                fragmentManager.openPage(R.string.tidal_login_expired, R.drawable.err_no_track);
            }
        }
    }

    /**
     * Asks for entries from offset up to offset + limit; for example, (48, 48) asks for 48 to 96.
     * The wait window appears only for the first page, so paging does not cover the view.
     */
    public void loadUserPlaylists(int offset, int limit) {
        if(offset == 0)
            showWaitWindow("", 30);
        if(appSettings.getSortPlaylists().equals("DATE")) {
            mpd.listUserPlaylists(offset, offset + limit);
        }
        else{
            mpd.listUserPlaylists(offset, offset + limit);
        }
    }

    /**
     * The genre request carries sourceKey and the genre, with the same range and wait-window rule
     * as the other loaders.
     */
    public void loadGenrePlaylists(String genre, int offset, int limit) {
        if(offset == 0)
            showWaitWindow("", 30);
        mpd.genrePlayList(sourceKey, genre, offset, offset + limit);
    }

    /**
     * Master request keyed by sourceKey, with the same range and wait-window rule.
     */
    public void loadMasterPlaylists(int offset, int limit) {
        if(offset == 0)
            showWaitWindow("", 30);
        mpd.masterPlaylist(sourceKey, offset, offset + limit);
    }

    public void loadFeaturedPlaylists(int offset, int limit) {
        if(offset == 0)
            showWaitWindow("", 30);
        // Featured request keyed by sourceKey with " new" appended.
        mpd.featured_playlist(sourceKey + " new", offset, offset + limit);
    }

    /**
     * The wait window appears only when offset is 0 and showwait is true; the next-page and reload
     * paths pass false.
     */
    public void loadMyMusicPlaylists(int offset, int limit, boolean showwait) {
        if(offset == 0 && showwait)
            showWaitWindow("", 30);
        String sort = "";
        // Only the tidal source sends a sort string: favorites setting "DATE" gives "order DATE
        // orderDirection DESC", and "NAME" gives "order NAME". Every other source sends an empty
        // string.
        if(statusHolder.status.source.source == Source.SOURCE.internet_tidal) {
            sort = appSettings.getSortPlaylistFavorites();
            if(!TextUtils.isEmpty(sort) && sort.equals("DATE")){
                sort = "order " + sort + " orderDirection DESC";
            }
            else {
                sort = "order " + sort;
            }
        }
        mpd.myMusicPlaylist(statusHolder.status.source.source, sort, offset, offset + limit);
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    /**
     * Empty text restores the full list: filteredPlaylists becomes playlistItems itself, not a
     * copy, so sorting it with sortComparator reorders playlistItems too. Non-empty text builds a
     * new list holding only the matching items.
     */
    public final void filterPlaylists(String searchString) {
        List<MenuItem2> filteredPlaylists = new ArrayList<MenuItem2>();
        if (TextUtils.isEmpty(searchString)) {
            filteredPlaylists = playlistItems;
            Collections.sort(filteredPlaylists, sortComparator);
        } else {
            filteredPlaylists.clear();
            for (MenuItem2 p : playlistItems) {
                // Matching is case-insensitive. A title match wins over a detail match, and
                // rank keeps where the match starts in whichever text matched.
                if (p.getName().toLowerCase().indexOf(searchString.toLowerCase()) != -1) {
                    p.rank = p.getName().toLowerCase().indexOf(searchString.toLowerCase());
                    filteredPlaylists.add(p);
                } else if (p.detail.toLowerCase().indexOf(searchString.toLowerCase()) != -1) {
                    p.rank = p.detail.toLowerCase().indexOf(searchString.toLowerCase());
                    filteredPlaylists.add(p);
                }
            }
            // Matches are ordered by sortQueueItems; the call is skipped when nothing matches.
            if (filteredPlaylists.size() > 0) {
                sortQueueItems(filteredPlaylists);
            }
        }
        // The view jumps to the top only when something matches. When no adapter exists yet,
        // nothing is redrawn, but displayedItems is still updated for the click handlers.
        if (adapter != null) {
            adapter.setItems(filteredPlaylists);
            if (filteredPlaylists.size() > 0) {
                if (gridLayout) {
                    gridView.setSelection(0);
                } else {
                    listView.setSelection(0);
                }
            }
        }
        displayedItems = filteredPlaylists;
    }

    /**
     * Opens the sort choices centered over the given view. Each choice writes a sort setting and
     * redraws through showPlaylists, which reads that setting back. The popularity and hide
     * buttons are hidden and only dismiss the popup.
     */
    public final void showSortPopup(View view, final int position) {
        if (sortPopup == null) {
            View contentView = LayoutInflater.from(context8).inflate(R.layout.sort_layout, null);
            RadioButton defaultBtn = (RadioButton) contentView.findViewById(R.id.default_id);
            RadioButton nameBtn = (RadioButton) contentView.findViewById(R.id.name_id);
            RadioButton newBtn = (RadioButton) contentView.findViewById(R.id.new_id);
            RadioButton popularityBtn = (RadioButton) contentView.findViewById(R.id.popularity_id);
            final RadioButton hideBtn = (RadioButton) contentView.findViewById(R.id.hide_id);
            popularityBtn.setVisibility(View.GONE);
            hideBtn.setVisibility(View.GONE);
            String sortKey = "";
            // For "mymusic", Default is hidden and NAME and DATE are offered; otherwise DATE is
            // hidden and Default and NAME are offered.
            if (sourceKey.equals("mymusic")) {
                defaultBtn.setVisibility(View.GONE);
                sortKey = appSettings.getSortPlaylistFavorites();
            } else {
                newBtn.setVisibility(View.GONE);
                sortKey = appSettings.getSortPlaylist();
            }
            // The checked state mirrors the settings only when the popup is first built, because
            // the same popup is reused afterwards.
            if (sortKey.equals("NAME")) {
                nameBtn.setChecked(true);
            } else if (sortKey.equals("DATE")) {
                newBtn.setChecked(true);
            } else if (sortKey.equals("Default")) {
                defaultBtn.setChecked(true);
            }
            sortPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            hideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });
            popularityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });
            nameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    // The NAME choice writes whichever setting matches sourceKey, the same one
                    // showPlaylists reads.
                    if (sourceKey.equals("mymusic")) {
                        appSettings.setSortPlaylistFavorites("NAME");
                    } else {
                        appSettings.setSortPlaylist("NAME");
                    }
                    showPlaylists(playlistInfoList, morePagesExpected());
                }
            });
            newBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    // This button is visible only when sourceKey is "mymusic", so writing the
                    // favorites setting matches what showPlaylists reads.
                    appSettings.setSortPlaylistFavorites("DATE");

                    showPlaylists(playlistInfoList, morePagesExpected());
                }
            });
            defaultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    // This button is visible only when sourceKey is not "mymusic", so the general
                    // setting is the one showPlaylists reads.
                    appSettings.setSortPlaylist("Default");
                    showPlaylists(playlistInfoList, morePagesExpected());
                }
            });
        }
        // Making the popup focusable and outside-touchable, with a background drawable set, lets a
        // touch outside dismiss it; on older platforms, PopupWindow needs a background for that.
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
