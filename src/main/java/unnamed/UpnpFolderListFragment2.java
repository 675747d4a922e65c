/*
 * Browses a media library on the connected player through the mpd object, in folder, album or
 * artist mode, 48 entries per request. Clicks, scrolling, back presses and onResume send lsinfo2
 * or search2 requests, and each one also posts delayed message 100 to handler. onBroadcast removes
 * that message when the reply arrives and either appends the reply to containerList and rebuilds
 * the rows through populateList, or, when pendingListRefresh is false, uses it for a long-press
 * menu or to queue a whole folder. Rows are ListItem2 objects in allItems: containers first, then
 * items, and each row's sortKey is its index there. visibleItems is the filtered subset, and it
 * maps a clicked row back to that index. navDepth indexes the per-level history arrays that back
 * navigation uses to reload a parent folder and return to where the user left it.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.local.Container;
import com.minelix.dms500.mpc.local.ContainerList;
import com.minelix.dms500.mpc.local.Item;
import com.minelix.dms500.mpc.local.Ress;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class UpnpFolderListFragment2 extends PickFragmentBase {
    /**
     * Only one of listView and gridView is visible at a time, chosen by SettingsStore's
     * isShowListGridView. Both are bound to the same adapter field.
     */
    public ListView listView;
    public PullToRefreshGridView gridView;

    /**
     * allItems is rebuilt from containerList by populateList. visibleItems is either that same
     * list or a filtered, reordered copy, so a row index is only valid in visibleItems.
     */
    public List<ListItem2> allItems;
    public List<ListItem2> visibleItems;
    public CoverListAdapter2 adapter;
    public ClearEditText searchEditText;

    /**
     * Holds every page loaded so far for the level on screen. It is cleared before a new level or
     * a reload is requested, so the next reply starts it afresh; later replies are appended as
     * further pages.
     */
    public ContainerList containerList;
    /**
     * Object id of the open folder below the root. Paging and back navigation pass it to lsinfo2,
     * while the root uses "0" or a search instead.
     */
    public String currentObjectId;
    /**
     * 0 is the root of the current BrowseMode. Entering a container raises it by one and back
     * lowers it by one.
     */
    public int navDepth;
    /**
     * Makes onResume issue the root request only the first time the fragment resumes.
     */
    public boolean firstLoad = true;
    // navigation history, one entry per folder depth
    public int[] savedScrollPositions = new int[100];
    /**
     * Entering level d writes slot d-1 of savedScrollPositions, savedTitles and savedIds. The
     * writes and most reads check navDepth < 100, so deeper levels are not recorded.
     */
    public String[] savedTitles = new String[100];
    public String[] savedIds = new String[100];
    /**
     * Set by back navigation and cleared at the end of each populateList, so only the first
     * rebuild after going back scrolls to the saved position.
     */
    public boolean restoreScroll = false;
    /**
     * True while containerList holds fewer entries than total_matches. The scroll and pull-up
     * handlers clear it before asking for the next page, which keeps a second page request from
     * going out until populateList recomputes it.
     */
    public boolean hasMoreData = false;
    /**
     * Loading row shown under listView while more pages exist. It is null whenever no footer is
     * attached.
     */
    public View footerView = null;
    public BrowseMode viewMode = BrowseMode.Folder;
    /**
     * True means the next list reply belongs to the list on screen and is appended to it. False
     * means the reply was asked for by a long press on a container.
     */
    public boolean pendingListRefresh;
    /**
     * Chooses, for a reply that is not a list refresh, between showing the action menu and queuing
     * the folder through openFolder.
     */
    public boolean menuRequested;
    /**
     * Passed to openFolder as replaceQueue when a container reply is used to queue a folder.
     */
    public boolean pendingReplaceQueue;
    /**
     * First visible position to restore when a new adapter is created, taken from the old view
     * when the list/grid toggle is pressed.
     */
    public int savedFirstVisible = 0;

    /**
     * Registered in onResume and removed in onPause. Returning false hands the back press to the
     * host, and returning true consumes it.
     */
    public BackPressListener backPressedHandler = new BackPressListener(){

        @Override
        public boolean onBackPressed() {
            // At the root there is nothing to go back to, so the host handles the press.
            if (getNavDepth(UpnpFolderListFragment2.this)==0) {
                return false;
            } else if (getNavDepth(UpnpFolderListFragment2.this)==1) {
                setRestoreScroll(UpnpFolderListFragment2.this, true);
                // Message 100 is removed in onBroadcast when any MPD reply arrives, so it fires
                // only if no reply comes within 2 seconds.
                handler.sendEmptyMessageDelayed(100, 2000);
                // Cleared before the reply arrives so onBroadcast sees Count() == 0 and builds a
                // new adapter instead of appending to the old rows.
                getContainerList(UpnpFolderListFragment2.this).clear();
                decrementNavDepth(UpnpFolderListFragment2.this);
                switch (getViewMode(UpnpFolderListFragment2.this)) {
                    case Folder:
                        // The request is sized to reach the saved position so that populateList
                        // can scroll to it. For example, a saved position of 130 gives
                        // (130/48+1)*48 = 144 entries, 0 to 144, which covers index 130. Positions
                        // of 48 or less fit in the normal first page.
                        if(getNavDepth(UpnpFolderListFragment2.this)<100&&savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]>48)
                        {
                            mpd.lsinfo2("0",0, (savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]/48+1)*48);
                        }
                        else {
                            mpd.lsinfo2("0", 0, 48);
                        }
                        break;
                    case Album:
                        if (getNavDepth(UpnpFolderListFragment2.this)<100&&savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]>48)
                        {
                            mpd.search2_album(0, (savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]/48+1)*48);
                        } else {
                            mpd.search2_album(0, 48);
                        }
                        break;
                    case Artist:
                        if (getNavDepth(UpnpFolderListFragment2.this)<100&&savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]>48)
                        {
                            mpd.search2_artist(0, (savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]/48+1)*48);
                        } else {
                            mpd.search2_artist(0, 48);
                        }
                        break;
                }

                setPendingListRefresh(UpnpFolderListFragment2.this, true);
                return true;
            } else if (getNavDepth(UpnpFolderListFragment2.this)>1) {

                // After the decrement, slot navDepth-1 holds the id stored when this parent level
                // was entered. For example, going back from depth 3 to depth 2 reloads
                // savedIds[1], which was written when depth 2 was entered.
                decrementNavDepth(UpnpFolderListFragment2.this);
                setCurrentObjectId(UpnpFolderListFragment2.this, savedIds[getNavDepth(UpnpFolderListFragment2.this)-1]);
                setRestoreScroll(UpnpFolderListFragment2.this, true);
                handler.sendEmptyMessageDelayed(100, 2000);
                getContainerList(UpnpFolderListFragment2.this).clear();
                setPendingListRefresh(UpnpFolderListFragment2.this, true);
                // Same page sizing as the root branch: enough multiples of 48 to include the saved
                // position at the new depth.
                if(getNavDepth(UpnpFolderListFragment2.this)<100&&savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]>48)
                {
                    mpd.lsinfo2(getCurrentObjectId(UpnpFolderListFragment2.this), 0, (savedScrollPositions[getNavDepth(UpnpFolderListFragment2.this)]/48+1)*48);
                }
                else {
                    mpd.lsinfo2(getCurrentObjectId(UpnpFolderListFragment2.this), 0, 48);
                }
                return  true;
            }
            return true;
        }

        @Override
        public boolean onTitleClicked() {
            return false;
        }
    };

    /**
     * The mode only changes what the root level loads. Levels below the root are always fetched
     * with lsinfo2 by object id.
     */
    public enum BrowseMode{
        Folder,
        Artist,
        Album
    }

    /**
     * Creates containerList and wires every list, grid, search and toggle listener. Click handlers
     * translate a row position into an index in the full list through visibleItems' sortKey.
     * Indices below containerlist.size() are containers, and the rest are items offset by that
     * size.
     */
    public final void bindViews(View view) {
        containerList = new ContainerList();
        searchEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        // Every change to the search text re-filters allItems at once.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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
        allItems = new ArrayList<ListItem2>();

        listView = (ListView) view.findViewById(R.id.lv_cover_list);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gv_all_songs);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past visibleItems is the loading footer, which has no entry.
                if (position >= visibleItems.size()) {
                    return;
                }
                // sortKey is the row's index in the unfiltered allItems, which matches the order
                // of containerList: containers, then items.
                int totalPosition = visibleItems.get(position).sortKey;

                if (totalPosition < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) { // is container
                    // Entering a container: the depth is raised first so that slot navDepth-1
                    // records the position, title and id of the folder being entered. For example,
                    // from the root, navDepth goes 0 to 1 and slot 0 is written.
                    incrementNavDepth(UpnpFolderListFragment2.this);
                    setCurrentObjectId(UpnpFolderListFragment2.this, getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id);

                    if ((getNavDepth(UpnpFolderListFragment2.this)<100)&&(getNavDepth(UpnpFolderListFragment2.this)>0)) {
                        getSavedScrollPositions(UpnpFolderListFragment2.this)[getNavDepth(UpnpFolderListFragment2.this)-1] = totalPosition;
                        getSavedTitles(UpnpFolderListFragment2.this)[getNavDepth(UpnpFolderListFragment2.this)-1] = getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).title;
                        getSavedIds(UpnpFolderListFragment2.this)[getNavDepth(UpnpFolderListFragment2.this)-1] = getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id;
                    }

                    handler.sendEmptyMessageDelayed(100, 2000);
                    // Only the first 48 entries of the new folder are asked for. Further pages
                    // come from scrolling.
                    mpd.lsinfo2(getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id, 0, 48);
                    getContainerList(UpnpFolderListFragment2.this).clear();
                    setPendingListRefresh(UpnpFolderListFragment2.this, true);
                    // Clearing the search text means the new folder is shown unfiltered.
                    getSearchEditText(UpnpFolderListFragment2.this).setText(null);
                } else if (totalPosition - getContainerList(UpnpFolderListFragment2.this).containerlist.size() < getContainerList(UpnpFolderListFragment2.this).itemlist.size()) { // is item
                    // Appends the item to the queue without clearing it and asks for it to be
                    // played once the add reply arrives.
                    playItem(getContainerList(UpnpFolderListFragment2.this).itemlist.get(totalPosition-getContainerList(UpnpFolderListFragment2.this).containerlist.size()), false, true);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                // the loading footer has no list entry
                if (position >= visibleItems.size()) {
                    return false;
                }

                int totalPosition = visibleItems.get(position).sortKey;

                // The container's first page is fetched without clearing containerList.
                // pendingListRefresh is set to false below so that onBroadcast uses the reply for
                // the menu instead of appending it to the list.
                if (totalPosition < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) { // is container
                    handler.sendEmptyMessageDelayed(100, 2000);
                    mpd.lsinfo2(getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id, 0, 48);
                } else {
                    // An item needs no fetch, so its menu opens at once.
                    showItemMenu(totalPosition);
                }
                // onBroadcast reads this when the reply arrives, so it must be the full-list
                // position, not the row index.
                getAdapter(UpnpFolderListFragment2.this).setSelectedPosition(totalPosition);
                if (totalPosition < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) {
                    setPendingListRefresh(UpnpFolderListFragment2.this, false);
                }
                // Marks the container reply, when it comes, as a menu request instead of a folder
                // to queue.
                setMenuRequested(UpnpFolderListFragment2.this, true);
                return true;
            }
        });

        // Same handling as the list click, for the grid layout.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= visibleItems.size()) {
                    return;
                }
                int totalPosition = visibleItems.get(position).sortKey;

                if (totalPosition < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) { // is container
                    incrementNavDepth(UpnpFolderListFragment2.this);
                    setCurrentObjectId(UpnpFolderListFragment2.this, getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id);

                    if ((getNavDepth(UpnpFolderListFragment2.this)<100)&&(getNavDepth(UpnpFolderListFragment2.this)>0)) {
                        getSavedScrollPositions(UpnpFolderListFragment2.this)[getNavDepth(UpnpFolderListFragment2.this)-1] = totalPosition;
                        getSavedTitles(UpnpFolderListFragment2.this)[getNavDepth(UpnpFolderListFragment2.this)-1] = getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).title;
                        getSavedIds(UpnpFolderListFragment2.this)[getNavDepth(UpnpFolderListFragment2.this)-1] = getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id;
                    }

                    handler.sendEmptyMessageDelayed(100, 2000);
                    mpd.lsinfo2(getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id, 0, 48);
                    getContainerList(UpnpFolderListFragment2.this).clear();
                    setPendingListRefresh(UpnpFolderListFragment2.this, true);
                    getSearchEditText(UpnpFolderListFragment2.this).setText(null);
                } else if (totalPosition - getContainerList(UpnpFolderListFragment2.this).containerlist.size() < getContainerList(UpnpFolderListFragment2.this).itemlist.size()) { // is item
                    playItem(getContainerList(UpnpFolderListFragment2.this).itemlist.get(totalPosition-getContainerList(UpnpFolderListFragment2.this).containerlist.size()), false, true);
                }
            }
        });

        // Same handling as the list long press, for the grid layout.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {

                int totalPosition = visibleItems.get(position).sortKey;

                if (totalPosition < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) { // is container
                    handler.sendEmptyMessageDelayed(100, 2000);
                    mpd.lsinfo2(getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition).id, 0, 48);
                } else {
                    showItemMenu(totalPosition);
                }
                getAdapter(UpnpFolderListFragment2.this).setSelectedPosition(totalPosition);
                if (totalPosition < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) {
                    setPendingListRefresh(UpnpFolderListFragment2.this, false);
                }
                setMenuRequested(UpnpFolderListFragment2.this, true);
                return true;
            }
        });

        // Loads the next page when the list stops scrolling with its last row, the footer when one
        // is attached, in view.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    LogUtil.d("UpnpNewFolderList", "onScrollStateChanged" + view.getLastVisiblePosition() + " " + view.getCount());
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        LogUtil.d("UpnpNewFolderList", "mHasMoreData = " + getHasMoreData(UpnpFolderListFragment2.this) + " "+getContainerList(UpnpFolderListFragment2.this).Count()+ " "+getContainerList(UpnpFolderListFragment2.this).total_matches);
                        // Count() is also used as the start offset of the next page.
                        if ((getHasMoreData(UpnpFolderListFragment2.this))&&(getContainerList(UpnpFolderListFragment2.this).Count() < getContainerList(UpnpFolderListFragment2.this).total_matches)) {
                            setHasMoreData(UpnpFolderListFragment2.this, false);

                            setPendingListRefresh(UpnpFolderListFragment2.this, true);
                            if(getNavDepth(UpnpFolderListFragment2.this)== 0)
                            {
                                // At the root the next page comes from loadPage, so it follows the
                                // current BrowseMode.
                                loadPageFrom(UpnpFolderListFragment2.this, getContainerList(UpnpFolderListFragment2.this).Count());
                            }
                            else {
                                // Below the root the folder itself is paged. For example, with 48
                                // entries loaded, it asks for 48 to 96 of currentObjectId.
                                mpd.lsinfo2(getCurrentObjectId(UpnpFolderListFragment2.this), getContainerList(UpnpFolderListFragment2.this).Count(),
                                        getContainerList(UpnpFolderListFragment2.this).Count() + 48);
                            }
                        } else if (getListView(UpnpFolderListFragment2.this) != null && footerView != null) {
                            getListView(UpnpFolderListFragment2.this).removeFooterView(footerView);
                            footerView = null;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {



            }
        });

        // Grid counterpart of the list's bottom-of-list paging, driven by the pull-to-refresh
        // gesture at the end of the grid.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                if ((getHasMoreData(UpnpFolderListFragment2.this))&&(getContainerList(UpnpFolderListFragment2.this).Count() < getContainerList(UpnpFolderListFragment2.this).total_matches)) {
                    setHasMoreData(UpnpFolderListFragment2.this, false);

                    setPendingListRefresh(UpnpFolderListFragment2.this, true);
                    if(getNavDepth(UpnpFolderListFragment2.this)== 0)
                    {
                        loadPageFrom(UpnpFolderListFragment2.this, getContainerList(UpnpFolderListFragment2.this).Count());
                    }
                    else {
                        mpd.lsinfo2(getCurrentObjectId(UpnpFolderListFragment2.this), getContainerList(UpnpFolderListFragment2.this).Count(),
                                getContainerList(UpnpFolderListFragment2.this).Count() + 48);
                    }
                } else {
                    // With nothing to load, the pull indicator is stopped at once.
                    gridView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        // Switches between grid and list. Clearing the adapter makes populateList build a new one
        // for the other view, and the first visible position is carried over through
        // savedFirstVisible.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    setAdapter(UpnpFolderListFragment2.this, null);
                    setSavedFirstVisible(UpnpFolderListFragment2.this, gridView.getFirstVisiblePosition());
                    populateListFrom(UpnpFolderListFragment2.this, getContainerList(UpnpFolderListFragment2.this));
                } else {
                    // The list footer belongs only to listView, so it is removed before switching
                    // to the grid.
                    if (getListView(UpnpFolderListFragment2.this) != null && footerView != null) {
                        getListView(UpnpFolderListFragment2.this).removeFooterView(footerView);
                        footerView = null;
                    }
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    setAdapter(UpnpFolderListFragment2.this, null);
                    setSavedFirstVisible(UpnpFolderListFragment2.this, getListView(UpnpFolderListFragment2.this).getFirstVisiblePosition());
                    populateListFrom(UpnpFolderListFragment2.this, getContainerList(UpnpFolderListFragment2.this));
                }
            }
        });
    }

    /**
     * Builds the five queue actions for the container or item at a full-list position. An item
     * with no resource shows no menu.
     */
    public void showItemMenu(int totalPosition) {


        AlbumMenuDialogFragment dialog = new AlbumMenuDialogFragment();

        List<QueueCommand> commands = new ArrayList<QueueCommand>();

        SongDisplayItem currentSong;

        // A container's menu is built from its own id, art, title and artist. The queue actions
        // then work on the container as a whole.
        if (totalPosition < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) { // is container
            Container container = getContainerList(UpnpFolderListFragment2.this).containerlist.get(totalPosition);

            currentSong =new SongDisplayItem(container.id, container.albumArtURI, container.title, container.artist);

            commands.add(new QueueCommand(QueueCommand.Action.AddContainertoQueue, "Add to Queue"));
            commands.add(new QueueCommand(QueueCommand.Action.ReplaceContainerQueue, "Replace Queue"));
            commands.add(new QueueCommand(QueueCommand.Action.ContainerPlayNext,"Play Next"));
            commands.add(new QueueCommand(QueueCommand.Action.SaveContainerToPlaylist,getString(R.string.save_to_playlist)));
            commands.add(new QueueCommand(QueueCommand.Action.SaveContainerAsPlaylist,getString(R.string.save_playlist_as)));

        } else { // is item
            Item item = getContainerList(UpnpFolderListFragment2.this).itemlist.get(totalPosition-getContainerList(UpnpFolderListFragment2.this).containerlist.size());
            if (item.ress == null || item.ress.size() == 0) {
                return;
            }

            // The item's menu entry uses its first resource for url, format and duration, together
            // with the source details held in statusHolder.
            Songinfo currentSongInfo = new Songinfo(item.ress.get(0).url, item.artist, item.album, item.title,
                    item.albumArtURI,
                    item.ress.get(0).suffix, item.originalTrackNumber, item.ress.get(0).duration,
                    statusHolder.status.icon_url, statusHolder.status.source_name, statusHolder.status.source.uri);

            currentSong = new SongDisplayItem(currentSongInfo, item.id);

            commands.add(new QueueCommand(QueueCommand.Action.AddItemtoQueue, "Add to Queue"));
            commands.add(new QueueCommand(QueueCommand.Action.ReplaceItemQueue, "Replace Queue"));
            commands.add(new QueueCommand(QueueCommand.Action.ItemPlayNext,"Play Next"));
            commands.add(new QueueCommand(QueueCommand.Action.SaveItemToPlaylist,getString(R.string.save_to_playlist)));
            commands.add(new QueueCommand(QueueCommand.Action.SaveItemAsPlaylist,getString(R.string.save_playlist_as)));

        }

        // The dialog is told the entries come from the usb source, whatever mode is being browsed.
        dialog.setSource(Source.SOURCE.usb_source);
        dialog.setMenuItems(commands);
        dialog.setAlbumData(currentSong);

        dialog.show(getFragmentManager(), "albummenudialog");
    }

    /**
     * Requests root entries from offset i to i+48 for the current BrowseMode. The folder root uses
     * object id "0". onResume calls it with 0, and root paging calls it with the loaded count.
     */
    public final void loadPage(int i) {
        switch (viewMode) {
            case Folder:
                mpd.lsinfo2("0",i, i+48);
                break;
            case Album:
                mpd.search2_album(i,i+48);
                break;
            case Artist:
                mpd.search2_artist(i,i+48);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps rows whose name or subtitle contains the text, ignoring case, and orders them by where
     * the match starts. The adapter is only updated when no list request is outstanding, but
     * visibleItems is updated every time, so click handlers always see the current filter.
     */
    public final void filterItems(String filterStr) {
        List<ListItem2> filterDateList = new ArrayList<>();

        // An empty filter shows allItems itself, not a copy, so later rebuilds of allItems show
        // through.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = allItems;
        } else {
            filterDateList.clear();
            for (ListItem2 song : allItems) {
                String name= song.name;
                // The name is tried first. Only when it lacks the text is the subtitle tried, and
                // the row's type field is overwritten with the offset of whichever matched.
                if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                    song.type = name.toLowerCase().indexOf(filterStr.toLowerCase());
                    filterDateList.add(song);
                }
                else
                {
                    name = song.subtitle;
                    if (name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                        song.type = name.toLowerCase().indexOf(filterStr.toLowerCase());
                        filterDateList.add(song);
                    }
                }
            }
            // Sorts by match offset with pairwise swaps, so earlier matches come first. For
            // example, with filter "ab", "Abba" (offset 0) goes before "Grab" (offset 2). Rows
            // with equal offsets may change their relative order.
            if (filterDateList.size() > 0) {
                int tmpID;

                for (int i = 0; i < filterDateList.size() - 1; i++) {
                    tmpID = i + 1;
                    for (int j = tmpID; j < filterDateList.size(); j++) {
                        if (filterDateList.get(i).type > filterDateList.get(j).type) {
                            ListItem2 temp;

                            temp = filterDateList.get(i);
                            filterDateList.set(i, filterDateList.get(j));
                            filterDateList.set(j, temp);
                        }
                    }
                }
            }
        }

        // The view is scrolled back to the top so the best matches are shown.
        if(adapter!=null&&!pendingListRefresh)
        {
            adapter.setItems(filterDateList);

            if (filterDateList.size() > 0) {
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    gridView.setSelection(0);
                } else {
                    listView.setSelection(0);
                }
            }
        }
        visibleItems = filterDateList;
    }

    /**
     * Re-applies the current search text after new rows arrive. pendingListRefresh is forced true
     * for the call so filterItems only recomputes visibleItems without touching the adapter or
     * scrolling to the top. The old flag is then restored and the adapter gets the result, keeping
     * the scroll position.
     */
    private void applySearchFilter() {
        boolean pending = pendingListRefresh;
        pendingListRefresh = true;
        filterItems(searchEditText.getText().toString());
        pendingListRefresh = pending;
        adapter.setItems(visibleItems);
    }

    /**
     * Queues the first resource of item and records where it will land. replaceQueue clears the
     * queue first and resets the play mode to sequence. flag_PlayAll makes onBroadcast act on the
     * add reply. An item with no resources adds nothing but still updates firstAdd and
     * playIndex.
     */
    public final void playItem(Item item, boolean replaceQueue, boolean playit) {

        if (replaceQueue) {
            mpd.clear();
            mpd.setPlaymode("sequence");
        }

        if (item.ress!=null&&item.ress.size()>0) {
            flag_play = playit;
            Songinfo songinfo;

            // Source details are added only while the device is connected.
            if (mpd.isConnected()) {
                songinfo = new Songinfo(item.ress.get(0).url, item.artist, item.album, item.title, item.albumArtURI,
                        item.ress.get(0).suffix, item.originalTrackNumber, item.ress.get(0).duration,
                        statusHolder.status.icon_url, statusHolder.status.source_name, statusHolder.status.source.uri);
            } else {
                songinfo = new Songinfo(item.ress.get(0).url, item.artist, item.album, item.title, item.albumArtURI,
                        item.ress.get(0).suffix, item.originalTrackNumber, item.ress.get(0).duration);
            }

            // Lets onBroadcast act on the reply to this add.
            flag_PlayAll = true;
            mpd.addids(songinfo);
        }

        flag_play = playit;
        // Named in the toast that onBroadcast shows after the add reply.
        firstAdd = "Track: " + item.title;

        // The new entry's queue position: 0 after a cleared queue, otherwise the queue length
        // before this add.
        if (replaceQueue) {
            playIndex = 0;
        } else {
            playIndex = statusHolder.status.playlistlength;
        }
    }

    /**
     * The Ress objects are shared with src, but the list holding them is new. A null or empty
     * src.ress leaves dest with an empty list, never null.
     */
    public final void copyItem(Item dest, Item src) {
        if (dest != null && src != null) {
            dest.id = src.id;
            dest.title = src.title;
            dest.ress = new ArrayList<Ress>();
            if (src.ress != null && src.ress.size() > 0) {
                for (int i = 0; i < src.ress.size(); i++) {
                    Ress res = src.ress.get(i);
                    dest.ress.add(res);
                }
            }
            dest.albumArtURI = src.albumArtURI;
            dest.album = src.album;
            dest.artist = src.artist;
            dest.originalTrackNumber = src.originalTrackNumber;
            dest.date = src.date;
        }
    }

    /**
     * Only type, id, title, artist and albumArtURI carry over. Other fields keep what new Container() gave
     * them.
     */
    public final void copyContainer(Container dest, Container src) {
        if (dest != null && src != null) {
            dest.type = src.type;
            dest.id = src.id;
            dest.title = src.title;
            dest.artist = src.artist;
            dest.albumArtURI = src.albumArtURI;
        }
    }

    /**
     * Rebuilds allItems from the containerList field and shows it in the grid or the list. The
     * argument only decides whether the play-all and shuffle-all buttons appear. When an adapter
     * already exists, the rows are refreshed through applySearchFilter so the active search stays
     * applied. A new adapter is created only after onBroadcast or the view toggle has set the
     * field to null.
     */
    public final void populateList(ContainerList list) {

        allItems.clear();

        // Play and shuffle all act on items, so they are hidden when the argument holds no items.
        if (list.itemlist.size() > 0) {
            playAllButton.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
        } else {
            playAllButton.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
        }

        if (containerList != null) {
            if (containerList.containerlist.size() > 0) {
                for (int i = 0; i < containerList.containerlist.size(); i++) {
                    Container cont = containerList.containerlist.get(i);
                    allItems.add(new ListItem2(R.drawable.default_folder_icon, cont.title, cont.artist, "", cont.albumArtURI, false));
                }
            }

            if (containerList.itemlist.size() > 0) {
                for (int i = 0; i < containerList.itemlist.size(); i++) {
                    Item item = containerList.itemlist.get(i);
                    // Containers and items get different icons. A missing artist or album becomes
                    // "", and an item without resources gets duration 0.
                    allItems.add(new ListItem2(R.drawable.default_track_icon, item.originalTrackNumber, item.title,
                            !TextUtils.isEmpty(item.artist) ? item.artist : "", !TextUtils.isEmpty(item.album) ? item.album : "",
                            item.id,
                            item.ress.size() > 0 ? item.ress.get(0).duration : 0,
                            item.albumArtURI,
                            true));
                }
            }

            // Pull-up paging and the list footer both depend on this flag.
            if (containerList.Count()< containerList.total_matches) {
                hasMoreData = true;
            } else {
                hasMoreData = false;
            }
        }

        // With nothing to show, a no-media message is opened instead of an empty list.
        if (allItems.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            fragmentManager.openPage(R.string.no_media_message, R.drawable.ic_warning_circle);
        } else {
            listView.setVisibility(View.VISIBLE);
            // Indices are renumbered on every rebuild, since pages are appended to containerList
            // and rows are recreated.
            int position = 0;
            for ( ListItem2 listItem : allItems) {
                listItem.sortKey = position;
                position++;
            }

            if(SettingsStore.getInstance(getActivity()).isShowListGridView())
            {
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                tipButton.setBackgroundResource(R.drawable.btn_tip_list_selector);
                // A new adapter starts unfiltered at savedFirstVisible, and visibleItems is reset
                // to match it.
                if(adapter == null) {
                    adapter = new CoverListAdapter2(getActivity(), allItems);
                    adapter.setCompact(true);

                    gridView.setAdapter(adapter);
                    adapter.setItems(allItems);
                    visibleItems = allItems;
                    gridView.setSelection(savedFirstVisible);
                } else {
                    // Existing adapter: a further page or reload of the same view. The pull
                    // indicator is stopped because the requested page has arrived.
                    adapter.clearCoverCache();
                    applySearchFilter();
                    gridView.onRefreshComplete();
                }

                // Pulling from the end is only offered while more pages exist.
                if(hasMoreData)
                {
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                else
                {
                    gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
            else {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                tipButton.setBackgroundResource(R.drawable.btn_tip_grid_selector);
                if(adapter == null) {
                    adapter = new CoverListAdapter2(getActivity(), allItems);

                    // The footer is added before setAdapter and only with a new adapter, so each
                    // fresh list gets at most one footer.
                    if (hasMoreData) {
                        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_layout, null);
                        footerView.setVisibility(View.VISIBLE);
                        listView.addFooterView(footerView);
                    }
                    listView.setAdapter(adapter);
                    visibleItems = allItems;
                    listView.setSelection(savedFirstVisible);
                } else {
                    adapter.clearCoverCache();
                    applySearchFilter();
                }
            }
        }

        // Scrolls back to the folder entered from this level, but only when its saved position is
        // at least 1 and no more than the number of containers. For example, opening the container
        // at position 30 from the root stores 30 in slot 0; after going back, 0 to 48 is loaded
        // and the root list is scrolled to row 30.
        if (restoreScroll && navDepth < 100 && savedScrollPositions[navDepth] > 0 && (savedScrollPositions[navDepth] < containerList.containerlist.size() + 1)) {
            if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                // Posted 50 ms later so the selection runs after the new rows are in the view.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setSelection(savedScrollPositions[navDepth]);
                    }
                }, 50);
            } else {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getListView(UpnpFolderListFragment2.this).setSelection(savedScrollPositions[navDepth]);
                    }
                }, 50);
            }
        }
        // Cleared whether or not a scroll was restored.
        restoreScroll = false;
    }

    /**
     * Handles only MPD_CMD_RECEIVE broadcasts. Every reply hides the wait window and removes the
     * pending message 100 before it is handled.
     */
    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        boolean result = intent.getBooleanExtra("RESULT", false);

        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);

            // Replies to command 237 carry ADD_ID. They are acted on only when flag_PlayAll was
            // set by playItem or enqueueList.
            switch (cmd) {
                case Mpdp.CMD_addids:

                    hideWaitWindow();
                    handler.removeMessages(100);

                    LogUtil.d("UpnpNewFolderList", "flag_PlayAll = "+flag_PlayAll);
                    if (flag_PlayAll) {
                        flag_PlayAll = false;
                        if (result) {
                            // When flag_play was set, the first added id is played half a second
                            // later. Otherwise a toast names the added entry.
                            if (flag_play) {
                                // ADD_ID holds the ids the player assigned to the added entries.
                                // Only the first is played.
                                final List<Integer> ids = (List<Integer>)intent.getSerializableExtra("ADD_ID");
                                if (ids != null && ids.size() > 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mpd.playid(ids.get(0));
                                        }
                                    }, 500);
                                }
                            } else {
                                fragmentManager.openPageWithTitle(R.string.qna_general_toast_obj, firstAdd, R.drawable.shape_black_check);
                            }
                        } else {
                            // A failed add names the entry in a failure message.
                            fragmentManager.openPageWithTitle(R.string.skin_list_status_failed, firstAdd, R.drawable.ic_warning_circle);
                        }
                    }
                    break;
                case Mpdp.CMD_lsinfo2:
                case Mpdp.CMD_search2_artist:
                case Mpdp.CMD_search2_album:
                    hideWaitWindow();
                    handler.removeMessages(100);

                    // lsinfo2 and both searches share one reply format, a ContainerList under
                    // CONTAINERLIST.
                    ContainerList list = (ContainerList)intent.getSerializableExtra("CONTAINERLIST");
                    if (list != null && result) {

                        LogUtil.d("UpnpNewFolderList", "flag_updatalist  = "+pendingListRefresh);
                        if(pendingListRefresh) {
                            // An empty containerList means a new level or a reload, not a further
                            // page. The footer and adapter are dropped so populateList builds them
                            // afresh.
                            if (containerList.Count() == 0) {
                                if (listView != null && footerView != null) {
                                    listView.removeFooterView(footerView);
                                    footerView = null;
                                }

                                adapter = null;


                            }
                            pendingListRefresh = false;

                            // Counts and update id are taken from the latest page, while the
                            // entries are appended after those already held.
                            containerList.total_matches = list.total_matches;
                            containerList.number_returned = list.number_returned;
                            containerList.update_id = list.update_id;

                            // Each entry is copied into a new object before it is stored, so
                            // containerList does not share those objects with the broadcast.
                            for (int i=0; i<list.containerlist.size(); i++) {
                                Container cont = new Container();
                                copyContainer(cont, list.containerlist.get(i));
                                containerList.containerlist.add(cont);
                            }

                            for (int i=0; i<list.itemlist.size(); i++) {
                                Item item = new Item();
                                copyItem(item, list.itemlist.get(i));
                                containerList.itemlist.add(item);
                            }

                            populateList(containerList);
                        } else {

                            // Reply to a long press on a container: the container's first page.
                            LogUtil.d("UpnpNewFolderList", "list.itemlist.size()  = "+list.itemlist.size());
                            if(list.itemlist.size()>0) {
                                if(menuRequested)
                                {
                                    // Stores the folder's total so the menu's actions can use it.
                                    statusHolder.total = list.total_matches;
                                    // getSelectedPosition is the full-list index set in the
                                    // long-press handler, so this shows the container's menu.
                                    showItemMenu(adapter.getSelectedPosition());
                                } else {

                                    // Queues the long-pressed container's first page, plus the
                                    // rest when it is larger, through openFolder.
                                    if (adapter.getSelectedPosition() < getContainerList(UpnpFolderListFragment2.this).containerlist.size()) { // is container

                                        openFolder(getContainerList(UpnpFolderListFragment2.this).containerlist.get(adapter.getSelectedPosition()).id, getContainerList(UpnpFolderListFragment2.this).containerlist.get(adapter.getSelectedPosition()).title, list, pendingReplaceQueue, flag_play);
                                    }
                                }
                            } else {
                                // An empty container gets a message instead of a menu.
                                fragmentManager.openPage(R.string.qna_general_empty_message,R.drawable.ic_warning_circle);
                            }
                        }
                    } else if (pendingListRefresh) {
                        hasMoreData = containerList.Count() < containerList.total_matches;
                        gridView.onRefreshComplete();
                    }
                    break;
                default:
                    hideWaitWindow();
                    handler.removeMessages(100);

                    // Other commands go to handleMpdCommand.
                    handleMpdCommand(context, intent);
            }
        }
    }

    /**
     * Folder counterpart of playItem. It queues the given page of the folder, plus the rest when
     * needed, through enqueueList and sets firstAdd and playIndex the same way.
     */
    public void openFolder(String id, String title, ContainerList list, boolean replaceQueue, boolean playit) {
        if (replaceQueue) {
            mpd.clear();
            mpd.setPlaymode("sequence");
        }

        enqueueList(id, list, playit);

        firstAdd = "Folder: " + title;

        if (replaceQueue) {
            playIndex = 0;
        } else {
            playIndex = statusHolder.status.playlistlength;
        }
    }

    /**
     * Adds every item with at least one resource, using its first resource. flag_PlayAll follows
     * playIt, so with playIt false the add reply is not acted on. An empty itemlist adds nothing.
     */
    public void enqueueList(String id, ContainerList list, boolean playIt) {
        if (list.itemlist.size() > 0) {
            List<Songinfo> songinfoList = new ArrayList<Songinfo>();
            for (int i = 0; i < list.itemlist.size(); i++) {
                Item item = list.itemlist.get(i);
                if (item.ress.size() > 0) {
                    Songinfo songinfo;

                    if (mpd.isConnected()) {
                        songinfo = new Songinfo(item.ress.get(0).url, item.artist, item.album, item.title, item.albumArtURI,
                                item.ress.get(0).suffix, item.originalTrackNumber, item.ress.get(0).duration,
                                statusHolder.status.icon_url, statusHolder.status.source_name, statusHolder.status.source.uri);
                    } else {
                        songinfo = new Songinfo(item.ress.get(0).url, item.artist, item.album, item.title, item.albumArtURI,
                                item.ress.get(0).suffix, item.originalTrackNumber, item.ress.get(0).duration);
                    }

                    songinfoList.add(songinfo);
                }
            }

            if (songinfoList.size() > 0) {
                flag_play = playIt;
                flag_PlayAll = playIt;
                mpd.addids(songinfoList);
            }

            // The rest of a folder larger than one page is added by uri from the loaded count to
            // the total. For example, with 48 loaded of 200, it calls add(uri, 48, 200).
            if (list.Count() < list.total_matches && list.total_matches>48) {
                // The id is passed through Utils.replacejson before being put into the upnp
                // container uri.
                String encodedId = Utils.replacejson(id);
                mpd.add("upnp://container/" + encodedId, list.Count(), list.total_matches);
            }
        }
    }
    /**
     * Only sets the title; the root entries come from loadPage.
     */
    public void showRootFolder() {
        setTitle("Folders");
    }

    /**
     * bindViews creates containerList, which onResume's first load clears. navDepth starts at the
     * root.
     */
    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        context = getActivity();

        bindViews(rootView);
        setTipVisible(true);

        navDepth = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("UpnpNewFolderList", "onResume " + firstLoad);
        // Only the first resume loads the root. Later resumes keep the list already shown.
        if(firstLoad) {
            firstLoad = false;
            handler.sendEmptyMessageDelayed(100, 2000);
            containerList.clear();
            // Fetches the first page of the root for the current BrowseMode.
            loadPage(0);

            pendingListRefresh = true;
            showRootFolder();
        }
        // Back presses reach backPressedHandler only between onResume and onPause.
        fragmentManager.addOnBackPressedListener(backPressedHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentManager.removeOnBackPressedListener(backPressedHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns a fixed string.
     */
    @Override
    public String getTitle() {
        return "UpnpNewFolderListFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upnp_folder;
    }

    /**
     * Queues every loaded item of the current level in sequence mode and plays the first added
     * entry. Items beyond the loaded pages are added through the folder uri when the level is
     * larger than 48.
     */
    @Override
    public void onPlayAll() {
        mpd.setPlaymode("sequence");
        enqueueList(currentObjectId, containerList, true);
    }

    /**
     * Same as onPlayAll but in shuffle mode.
     */
    @Override
    public void onShuffleAll() {
        mpd.setPlaymode("shuffle");
        enqueueList(currentObjectId, containerList, true);
    }

    /**
     * Takes effect on the next root request, from onResume or back navigation. It does not reload
     * by itself.
     */
    public void setViewMode(BrowseMode i) {
        viewMode = i;
    }

    /**
     * Static accessors used by the listeners. Each setter returns the value it assigned.
     */
    public static boolean setRestoreScroll(UpnpFolderListFragment2 receiver, boolean value){
        return receiver.restoreScroll = value;
    }

    public static int getNavDepth(UpnpFolderListFragment2 receiver){
        return receiver.navDepth;
    }

    public static String getCurrentObjectId(UpnpFolderListFragment2 receiver){
        return receiver.currentObjectId;
    }

    public static int[] getSavedScrollPositions(UpnpFolderListFragment2 receiver){
        return receiver.savedScrollPositions;
    }

    public static ListView getListView(UpnpFolderListFragment2 receiver){
        return receiver.listView;
    }

    public static boolean getHasMoreData(UpnpFolderListFragment2 receiver) {
        return receiver.hasMoreData;
    }

    public static boolean setHasMoreData(UpnpFolderListFragment2 receiver, boolean value) {
        return receiver.hasMoreData = value;
    }

    /**
     * Returns the depth before the decrement; the callers ignore it.
     */
    public static int decrementNavDepth( UpnpFolderListFragment2 receiver){
        return receiver.navDepth--;
    }

    public static boolean setPendingListRefresh(UpnpFolderListFragment2 receiver, boolean value){
        return receiver.pendingListRefresh = value;
    }

    public static void loadPageFrom( UpnpFolderListFragment2 receiver, int value)
    {
        receiver.loadPage(value);
    }

    public static void populateListFrom( UpnpFolderListFragment2 receiver, ContainerList value)
    {
        receiver.populateList(value);
    }

    public static ContainerList getContainerList(UpnpFolderListFragment2 receiver) {
        return receiver.containerList;
    }

    public static String[] getSavedTitles(UpnpFolderListFragment2 receiver){
        return receiver.savedTitles;
    }

    public static String[] getSavedIds(UpnpFolderListFragment2 receiver){
        return receiver.savedIds;
    }

    public static ClearEditText getSearchEditText(UpnpFolderListFragment2 receiver) {
        return receiver.searchEditText;
    }

    public static CoverListAdapter2 getAdapter(UpnpFolderListFragment2 receiver) {
        return receiver.adapter;
    }

    public static CoverListAdapter2 setAdapter(UpnpFolderListFragment2 receiver, CoverListAdapter2 value){
        return receiver.adapter = value;
    }

    public static String setCurrentObjectId(UpnpFolderListFragment2 receiver, String value) {
        return receiver.currentObjectId = value;
    }

    /**
     * Calls playItem on the fragment passed as the first argument.
     */
    public static void playItemFrom(UpnpFolderListFragment2 copyItemFrom, Item item, boolean replaceQueue, boolean playit)
    {
        copyItemFrom.playItem(item, replaceQueue, playit);
    }

    public static void filterItemsFrom(UpnpFolderListFragment2 receiver, String filterStr){
        receiver.filterItems(filterStr);
    }

    public static boolean setMenuRequested (UpnpFolderListFragment2 receiver, boolean value){
        return receiver.menuRequested = value;
    }

    public static BrowseMode getViewMode ( UpnpFolderListFragment2 receiver){
        return receiver.viewMode;
    }

    public static int setSavedFirstVisible (UpnpFolderListFragment2 receiver, int value){
        return receiver.savedFirstVisible = value;
    }

    /**
     * Returns the depth before the increment. The click handlers read the new depth through
     * getNavDepth.
     */
    public static int incrementNavDepth(UpnpFolderListFragment2 receiver){
        return receiver.navDepth++;
    }

}
