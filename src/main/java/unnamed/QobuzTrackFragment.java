/*
 * Shows the tracks of one streaming-service source (an album, the user's favourite tracks, a
 * playlist or the user's purchases) and lets the user play, queue, sort, filter and act on them. A
 * loader picks the API call from trackType, copies each returned Track into a TrackData in the
 * shared trackList, and calls populateTracks, which sorts that list in place and builds the
 * MenuItem2 rows shown in either a list or a pull-to-refresh grid. Each row's flags holds its
 * track's index in trackList.tracks, so clicks and menus can find the track again after filtering.
 * Playing sends Songinfo objects to the player through mpd.qobuz_addids, and onBroadcast starts
 * the first reported id when playNow is set. initViews must run before onResume loads anything,
 * because bindViews creates trackItems and the views that populateTracks fills.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minelix.dms500.mpc.Connection;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.album.Album;
import com.minelix.qobuzapi.album.AlbumInfo;
import com.minelix.qobuzapi.playlist.Playlist;
import com.minelix.qobuzapi.playlist.PlaylistTracks;
import com.minelix.qobuzapi.purchase.Purchase;
import com.minelix.qobuzapi.track.QobuzTracks;
import com.minelix.qobuzapi.track.Track;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QobuzTrackFragment extends PickFragmentBase {

    public ListView listView;
    public ItemListAdapter2 adapter;
    /**
     * Rows built by populateTracks; it clears and refills this list on every call, and the adapter
     * is handed this same list.
     */
    public List<MenuItem2> trackItems;
    /**
     * The list the adapter currently shows, either trackItems or a filtered subset from
     * applyFilter; click and long-click positions index into it.
     */
    public List<MenuItem2> displayedItems;
    public LoadingDialogFragment loadingDialog;
    public PopupWindow sortPopup;
    /**
     * Chooses which loader loadContent calls, whether the sort button is shown, and whether
     * populateTracks sorts at all (album tracks are never re-sorted).
     */
    public TrackType trackType = TrackType.TRACK_TYPE_ALL;
    /**
     * "mytracks" changes the title and adds a remove-from-favourites action to the item menu;
     * "myPlaylist" adds a remove-from-playlist action.
     */
    public String listType = "";
    /**
     * First visible position to restore when populateTracks builds a new adapter, for example
     * after the list/grid toggle.
     */
    public int scrollPosition = 0;
    public PullToRefreshGridView gridView;

    /**
     * position holds the total track count the server reports, not a position; tracks holds the
     * pages loaded so far.
     */
    public TrackGroup trackList = new TrackGroup();
    /**
     * Static, so every instance shares it. setAlbumSource stores the album id in name, the cover
     * URL in genre, the album title in artist and the artist name in album; setPlaylistSource
     * stores the id in name, an image URL in genre and the playlist name in artist.
     */
    public static TrackInfo sourceInfo;
    /**
     * Static: once one instance has loaded content, onResume loads nothing until resetLoaded
     * clears it.
     */
    public static boolean loaded = false;
    /**
     * True when the server total is larger than the number of tracks loaded. The scroll and
     * pull-up handlers clear it before requesting another page, and populateTracks sets it again
     * from the new counts.
     */
    public boolean hasMore = false;
    /** When set, onBroadcast plays the first id the player reports as added. */
    public boolean playNow = false;
    /**
     * Created only when populateTracks builds a list adapter while more pages remain; set back to
     * null once removed.
     */
    public View footerView = null;

    public QobuzTrackFragment() {
        new ItemListAdapter2.OnButtonClickListener() {};
    }

    @Override
    public void onPlayAll() {
        // The play mode is sent before the tracks are queued.
        mpd.setPlaymode("sequence");
        addAllToQueue();
    }
    @Override
    public void onShuffleAll() {
        mpd.setPlaymode("shuffle");
        addAllToQueue();
    }

    /**
     * Fetches all purchased tracks in a single request and replaces trackList.tracks with them;
     * there is no paging here, so sortIndex is just the response index.
     */
    public final void loadPurchasedTracks() {
        QobuzApi.getInstance().Purchases_getUserPurchases(statusHolder.qobuzAccessToken, new QobuzApi.OnObjectResult<Purchase>() {
            @Override
            public void onResult(boolean bSuccess, Purchase obj) {
                if (bSuccess && obj != null && obj.tracks != null && obj.tracks != null && null != obj.tracks.items && obj.tracks.items.size() > 0) {
                    // Records the server total; populateTracks compares it with the loaded count
                    // to set hasMore.
                    trackList.position = obj.tracks.total;
                    if (trackList.tracks == null) {
                        trackList.tracks = new ArrayList<TrackData>();
                    } else {
                        trackList.tracks.clear();
                    }
                    for (int i=0; i < obj.tracks.items.size(); i++) {
                        TrackData t = new TrackData();
                        Track tempTrack = obj.tracks.items.get(i);
                        t.id = tempTrack.id;
                        t.title = tempTrack.title;
                        t.duration = tempTrack.duration;
                        t.trackNumber = tempTrack.track_number;
                        if (tempTrack.album != null) {
                            t.album = tempTrack.album.title;

                            if (tempTrack.album.artist != null) {
                                t.artist = tempTrack.album.artist.name;
                            }
                            if (tempTrack.album.image != null) {
                                t.coverUrl = tempTrack.album.image.large;
                            }
                        }
                        // Only hi-res tracks get a quality tag; the others keep whatever TrackData
                        // starts with.
                        if (tempTrack.hires) t.quality = "HI_RES";
                        // Keeps the server order so the "DEFAULT" sort can restore it after a
                        // title sort.
                        t.sortIndex = i;
                        // HTML detail text passed on to Songinfo; it starts with a "Performers"
                        // heading, then "number - title", then the performers if any.
                        t.details = "<b>" + "Performers" + "</b><br><br>";
                        t.details += t.trackNumber + " - " + t.title + "<br><br>";
                        if (!TextUtils.isEmpty(tempTrack.performers)) {
                            t.details += tempTrack.performers + "<br>";
                        }
                        trackList.tracks.add(t);
                    }
                    populateTracks(trackList);
                } else {
                    // Reached when the call succeeds but returns no tracks; onFailedResult below
                    // only closes the loading dialog and shows no page.
                    fragmentManager.openPage(R.string.action_not_finished, R.drawable.page_failed);
                }

                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Uses the "My Tracks" string only when listType is exactly "mytracks"; every other type shows
     * "Tracks".
     */
    public void updateTitle() {
        String title = "Tracks";
        if (!TextUtils.isEmpty(listType) && listType.equals("mytracks")) {
            title = getString(R.string.qobuz_my_track);
        }
        setTitle(title);
        setTextColorRes(R.color.txt_blue);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Parses the playlist id from text. An unparsable, zero or negative id leaves n at 0, so
     * nothing is requested and no dialog is shown. Otherwise paging starts at offset 0 with pages
     * of 500.
     */
    public final void loadPlaylist(String playlistnumber) {
        int n = 0;
        try {
            n = Integer.valueOf(playlistnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n > 0) {
            if (loadingDialog != null) {
                loadingDialog.show(getFragmentManager(), "");
            }
            loadPlaylistTracks(n, 0, 500);
        }
    }
    /**
     * Loads one page of a playlist and then requests the next page by itself until the loaded
     * count reaches the server total. Example: with a total of 1200, pages at offsets 0, 500 and
     * 1000 bring 500, 1000 and then 1200 tracks, and the recursion stops. populateTracks runs
     * after every page, so the list grows as pages arrive.
     */
    public final void loadPlaylistTracks(int id, final int offset, final int limit) {
        QobuzApi.getInstance().Playlist_get(statusHolder.qobuzAccessToken, id, "tracks", offset, limit, new QobuzApi.OnObjectResult<PlaylistTracks>() {
            @Override
            public void onResult(boolean bSuccess, PlaylistTracks obj) {
                if (bSuccess && obj != null && obj.tracks != null && obj.tracks.items != null && obj.tracks.items.size() > 0) {
                    trackList.position = obj.tracks.total;
                    if (trackList.tracks == null) {
                        trackList.tracks = new ArrayList<TrackData>();
                    } else
                    if (obj.tracks.offset == 0) {
                        trackList.tracks.clear();
                    }
                    for (int i=0; i < obj.tracks.items.size(); i++) {
                        TrackData t = new TrackData();
                        Track tempTrack = obj.tracks.items.get(i);
                        t.id = tempTrack.id;
                        // Kept so the item menu can pass it on as the entry index when removing
                        // the track from a playlist.
                        t.playlistTrackId = tempTrack.playlist_track_id;
                        t.title = tempTrack.title;

                        t.duration = tempTrack.duration;
                        t.trackNumber = tempTrack.track_number;
                        if (tempTrack.album != null) {
                            t.album = tempTrack.album.title;

                            if (tempTrack.album.artist != null) {
                                t.artist = tempTrack.album.artist.name;
                            }
                            if (tempTrack.album.image != null) {
                                t.coverUrl = tempTrack.album.image.large;
                            }
                        }
                        if (tempTrack.hires) t.quality = "HI_RES";
                        // Adding the page offset keeps sortIndex increasing across pages, so the
                        // default sort keeps playlist order.
                        t.sortIndex = obj.tracks.offset + i;
                        t.details = "<b>" + "Performers" + "</b><br><br>";
                        t.details += t.trackNumber + " - " + t.title + "<br><br>";
                        if (!TextUtils.isEmpty(tempTrack.performers)) {
                            t.details += tempTrack.performers + "<br>";
                        }
                        trackList.tracks.add(t);
                    }
                    populateTracks(trackList);
                    // keep fetching pages until the whole playlist is loaded
                    if (trackList.tracks.size() < trackList.position) {
                        // The next offset comes from the offset and limit echoed in the response,
                        // and the playlist id from obj.id.
                        loadPlaylistTracks(obj.id, obj.tracks.offset + obj.tracks.limit, 500);
                    }
                } else {
                    fragmentManager.openPage(R.string.action_not_finished, R.drawable.page_failed);
                }
                // Dismissed after the first page; later pages load with no dialog showing.
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Content loads only on the first resume while loaded is false. The sort button and center
     * label are refreshed on every resume, and the sort click listener is set again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            loadContent();
            updateTitle();
        }
        if (trackType == TrackType.TRACK_TYPE_UNDER_ALBUM) {
            titleBarManager.setSortVisible(false);
            centerLabel.setVisibility(View.INVISIBLE);
        } else {
            titleBarManager.setSortVisible(true);
            centerLabel.setVisibility(View.VISIBLE);
            titleBarManager.setSortButtonOnClickListen(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortPopup(listView);
                }
            });
        }
    }
    /**
     * Album and playlist loads need sourceInfo and are skipped without it; favourites start at
     * offset 0 with 500 per page. Any other trackType loads nothing.
     */
    public void loadContent() {
        if (trackType == TrackType.TRACK_TYPE_UNDER_ALBUM) {
            if (sourceInfo != null) {
                loadAlbumTracks(sourceInfo.name);
            }
        } else
        if (trackType == TrackType.TRACK_TYPE_UNDER_QOBUZ_MYTRACK) {
            loadFavoriteTracks(0,500);
        } else if (trackType == TrackType.TRACK_TYPE_UNDER_QOBUZ_PLAYLIST) {
            if (sourceInfo != null) {
                loadPlaylist(sourceInfo.name);
            }
        } else if (trackType == TrackType.TRACK_TYPE_UNDER_QOBUZ_PURCHASES) {
            loadPurchasedTracks();
        }
    }
    /**
     * pos is an index into trackList.tracks (taken from a row's flags), not a display position; a
     * pos at or past the end queues nothing.
     */
    public final void addTrackToQueue(int pos) {
        Songinfo tmp = null;
        if (null != trackList && trackList.tracks != null && pos < trackList.tracks.size()) {
            TrackData track = trackList.tracks.get(pos);
            tmp = new Songinfo(track.id, track.artist, track.album, track.title, track.coverUrl, track.quality, track.trackNumber, track.duration, track.details);
        }
        if (null != tmp) {
            mpd.qobuz_addids(tmp);
        }
    }
    public void resetLoaded() {
        loaded = false;
    }
    /**
     * Queues the tracks in the current order of trackList.tracks. populateTracks sorts that list
     * in place, so the queue follows the chosen sort, while an active filter has no effect.
     */
    public final void addAllToQueue() {
        // Setting playNow makes onBroadcast start playback of the first id the player reports as
        // added.
        playNow = true;
        if (null != trackList) {
            if (null != trackList.tracks && trackList.tracks.size() > 0) {
                List<Songinfo> trackList2 = new ArrayList<Songinfo>();
                for (int i = 0; i < trackList.tracks.size(); i++) {
                    TrackData track = trackList.tracks.get(i);
                    Songinfo song = new Songinfo(track.id, track.artist, track.album, track.title, track.coverUrl, track.quality, track.trackNumber, track.duration, track.details);
                    trackList2.add(song);
                }
                mpd.qobuz_addids(trackList2);
            }
        }
    }
    /**
     * Builds the popup once and reuses it afterwards. Only two options are shown, relabelled as
     * default order and title. Picking one stores the choice and calls populateTracks, which
     * re-sorts trackList.tracks in place.
     */
    public final void showSortPopup(View anchor) {
        if (sortPopup == null) {
            View popupV = LayoutInflater.from(context).inflate(
                    R.layout.qobuz_folder_sort_item_view, null);
            RadioButton date = (RadioButton)popupV.findViewById(R.id.qobuz_sort_group_modified);
            RadioButton name = (RadioButton)popupV.findViewById(R.id.qobuz_sort_group_name);
            RadioButton album = (RadioButton)popupV.findViewById(R.id.qobuz_sort_group_album);
            RadioButton artist = (RadioButton)popupV.findViewById(R.id.qobuz_sort_group_artist);
            RadioButton genre = (RadioButton)popupV.findViewById(R.id.qobuz_sort_group_genre);

            date.setText("Default Sort");
            name.setText("Title");

            album.setVisibility(View.GONE);
            artist.setVisibility(View.GONE);
            genre.setVisibility(View.GONE);

            // If the stored value is neither "NAME" nor "DEFAULT", neither button starts checked.
            String trackSort = appSettings.getQobuzTrackSort();
            if (trackSort.equals("NAME")) {
                name.setChecked(true);
            } else
            if (trackSort.equals("DEFAULT")) {
                date.setChecked(true);
            }
            sortPopup = new PopupWindow(popupV, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);

            name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    appSettings.setQobuzTrackSort("NAME");
                    populateTracks(trackList);
                }
            });

            date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                    appSettings.setQobuzTrackSort("DEFAULT");
                    populateTracks(trackList);
                }
            });
        }
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        // The popup is also made focusable and outside-touchable and given a background drawable,
        // so a tap outside it can close it.
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
    public void setListType(String type) {
        listType = type;
    }
    /**
     * Wires the filter box, list and grid clicks, paging on scroll and pull-up, the list/grid
     * toggle and the header title. It creates trackItems, so it has to run before any
     * populateTracks call.
     */
    public void bindViews(View v) {
        AppUtils.init();
        new GenreCache();
        ClearEditText filterView = (ClearEditText)v.findViewById(R.id.filter_edit);
        filterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every text change and works on the rows already built, without
                // new requests.
                filterTracksFor(QobuzTrackFragment.this, s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        trackItems = new ArrayList<MenuItem2>();
        listView = (ListView)v.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A footer row, when present, sits at position displayedItems.size(); this check
                // makes a tap on it do nothing.
                if (position >= displayedItems.size()) return;
                // Maps the display position to the track index, which stays valid even when the
                // rows are filtered or skipped.
                int pos = displayedItems.get(position).flags;
                playTrackAt(pos, true);
            }
        });
        gridView = (PullToRefreshGridView) v.findViewById(R.id.gridview);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.e(
                        "QobuzTrackFragment",
                        "onItemLongClick position = " + position);
                if (position >= displayedItems.size()) return false;
                showItemMenuFor(QobuzTrackFragment.this, position);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the last row visible. If more tracks remain
                // it requests the next favourites page; otherwise it removes the loading footer.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasMore) {
                        hasMore = false;
                        if (trackList != null && trackList.tracks != null) {
                            if (trackType == TrackType.TRACK_TYPE_UNDER_QOBUZ_MYTRACK) {
                                // The next page starts at the loaded count; for example, after 500
                                // tracks the request uses offset 500 and limit 500. Paging applies
                                // only to favourites, since playlists page by themselves and the
                                // other sources arrive in one response.
                                loadFavoriteTracksFor(QobuzTrackFragment.this, trackList.tracks.size(), 500);
                            }
                        }
                    } else {
                        if (listView != null && footerView != null) {
                            listView.removeFooterView(footerView);
                            footerView = null;
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map to tracks through flags in the same way as list positions.
                int pos = displayedItems.get(position).flags;
                playTrackAt(pos, true);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenuFor(QobuzTrackFragment.this, position);
                return true;
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Same paging as the list. When nothing remains, onRefreshComplete ends the pull
                // indicator straight away.
                if (hasMore) {
                    hasMore = false;
                    LogUtil.e("pull up !!!");
                    if (trackList != null && trackList.tracks != null) {
                        if (trackType == TrackType.TRACK_TYPE_UNDER_QOBUZ_MYTRACK) {
                            loadFavoriteTracksFor(QobuzTrackFragment.this, trackList.tracks.size(), 500);
                        }
                    }
                } else {
                    gridView.onRefreshComplete();
                }
            }
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });
        // The stored flag being true means the grid is showing (see populateTracks). The handler
        // flips the flag, clears the adapter so a new one is bound to the other view, keeps the
        // first visible position of the view being left, and lets populateTracks set the final
        // visibility. Leaving the list also drops its footer.
        tipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    SettingsStore.getInstance(getActivity()).setShowListGridView(false);
                    adapter = null;
                    scrollPosition = gridView.getFirstVisiblePosition();
                    populateTracks(trackList);
                } else {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    SettingsStore.getInstance(getActivity()).setShowListGridView(true);
                    if (listView != null && footerView != null) {
                        listView.removeFooterView(footerView);
                        footerView = null;
                    }
                    adapter = null;
                    scrollPosition = listView.getFirstVisiblePosition();
                    populateTracks(trackList);
                }
            }
        });

        TextView titleView = (TextView)v.findViewById(R.id.title_text_id);
        // The header title depends on which service Connection.serversType names.
        if (Connection.serversType.equals("tidal")) {
            titleView.setText(R.string.tidal_menu_title);
        } else {
            titleView.setText(R.string.qobuz_menu_title);
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            final int cmd = intent.getIntExtra("CMD", 0);
            final boolean result = intent.getBooleanExtra("RESULT", false);
            if (cmd == Mpdp.CMD_qobuz_addids) {
                if (true == result) {
                    List<Integer> posList = (List<Integer>) intent.getSerializableExtra("ADD_ID");
                    // play one song
                    if(posList != null && posList.size() > 0 && playNow) {
                        mpd.playid(posList.get(0));
                    }
                }
            }
        }
    }

    /**
     * Loads one page of favourite tracks. The loading dialog appears only for the first page.
     * Pages do not chain by themselves; the next page is requested by the scroll or pull-up
     * handlers while hasMore is true. A response at offset 0 resets the list, and later pages are
     * appended.
     */
    public final void loadFavoriteTracks(final int offset, final int limit) {
        if (loadingDialog != null && offset == 0) {
            loadingDialog.show(getFragmentManager(), "");
        }
        QobuzApi.getInstance().Favorite_getUserFavorites(statusHolder.qobuzAccessToken, offset, limit, "tracks", new QobuzApi.OnObjectResult<QobuzTracks>() {
            @Override
            public void onResult(boolean bSuccess, QobuzTracks obj) {
                // An empty page still reaches populateTracks, which shows the failure page when no
                // tracks are loaded at all.
                if (bSuccess && obj != null && obj.tracks != null && obj.tracks != null) {
                    trackList.position = obj.tracks.total;
                    if (trackList.tracks == null) {
                        trackList.tracks = new ArrayList<TrackData>();
                    } else {
                        if (obj.tracks.offset == 0) {
                            trackList.tracks.clear();
                        }
                    }
                    for (int i=0; i < obj.tracks.items.size(); i++) {
                        TrackData t = new TrackData();
                        Track tempTrack = obj.tracks.items.get(i);
                        t.id = tempTrack.id;
                        t.title = tempTrack.title;
                        t.duration = tempTrack.duration;
                        t.trackNumber = tempTrack.track_number;
                        if (tempTrack.album != null) {
                            t.album = tempTrack.album.title;

                            if (tempTrack.album.artist != null) {
                                t.artist = tempTrack.album.artist.name;
                            }
                            if (tempTrack.album.image != null) {
                                t.coverUrl = tempTrack.album.image.large;
                            }
                        }
                        if (tempTrack.hires) t.quality = "HI_RES";
                        t.sortIndex = obj.tracks.offset + i;
                        t.details = "<b>" + "Performers" + "</b><br><br>";
                        t.details += t.trackNumber + " - " + t.title + "<br><br>";
                        if (!TextUtils.isEmpty(tempTrack.performers)) {
                            t.details += tempTrack.performers + "<br>";
                        }
                        trackList.tracks.add(t);
                    }
                    populateTracks(trackList);
                } else {
                    fragmentManager.openPage(R.string.action_not_finished, R.drawable.page_failed);
                }

                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches one album and replaces the list with its tracks. Album title, artist and cover come
     * from sourceInfo instead of the response, and sortIndex is left unset because album tracks
     * are never re-sorted.
     */
    public final void loadAlbumTracks(String id) {
        if (loadingDialog != null) {
            loadingDialog.show(getFragmentManager(), "");
        }
        QobuzApi.getInstance().Album_get(statusHolder.qobuzAccessToken, id, new QobuzApi.OnObjectResult<AlbumInfo>() {
            @Override
            public void onResult(boolean bSuccess, AlbumInfo obj) {
                if (bSuccess && obj != null && obj.tracks != null && obj.tracks != null && obj.tracks.items.size() > 0) {
                    trackList.position = obj.tracks.total;
                    if (trackList.tracks == null) {
                        trackList.tracks = new ArrayList<TrackData>();
                    } else {
                        trackList.tracks.clear();
                    }
                    for (int i=0; i < obj.tracks.items.size(); i++) {
                        TrackData t = new TrackData();
                        Track tempTrack = obj.tracks.items.get(i);
                        t.id = tempTrack.id;
                        t.title = tempTrack.title;
                        if (null != getSourceInfo()) {
                            // Reads the swapped fields that setAlbumSource stores:
                            // sourceInfo.artist holds the album title, sourceInfo.album the artist
                            // name and sourceInfo.genre the cover URL.
                            t.album = getSourceInfo().artist;
                            t.artist = getSourceInfo().album;
                            t.coverUrl = getSourceInfo().genre;
                        }
                        t.duration = tempTrack.duration;
                        t.trackNumber = tempTrack.track_number;
                        if (tempTrack.hires) t.quality = "HI_RES";

                        t.details = "";
                        // Album tracks get an "About" section built from the album description
                        // before the performers section.
                        if (!TextUtils.isEmpty(obj.description)) {
                            t.details += "<b>" + "About" + "</b><br><br>";
                            t.details += obj.description + "<br><br>";
                        }
                        t.details += "<b>" + "Performers" + "</b><br><br>";
                        t.details += t.trackNumber + " - " + t.title + "<br><br>";
                        if (!TextUtils.isEmpty(tempTrack.performers)) {
                            t.details += tempTrack.performers + "<br>";
                        }
                        trackList.tracks.add(t);
                    }
                    populateTracks(trackList);
                } else {
                    fragmentManager.openPage(R.string.action_not_finished, R.drawable.page_failed);
                }
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                if (loadingDialog != null && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    /**
     * Ignored while the loading dialog is showing. Otherwise it records whether the player should
     * start playback once it reports the new id, then queues the track.
     */
    public void playTrackAt(int pos, boolean playNow) {
        if (loadingDialog != null && loadingDialog.isVisible()) {
            return;
        }
        this.playNow = playNow;
        addTrackToQueue(pos);
    }
    /**
     * Rebuilds the rows from the whole track list, sorting the list itself in place first. It
     * updates hasMore and the play buttons, then shows the grid or list chosen by the stored
     * setting. A new adapter is made only when adapter is null; otherwise the existing one gets
     * the new rows. At the end it resets displayedItems to all rows, so any filter no longer
     * applies until the text changes again.
     */
    public void populateTracks(TrackGroup tracks)
    {
        if (tracks == null || tracks.tracks == null) return;
        trackItems.clear();
        int i;
        // An empty list shows the failure page, but the method still goes on to hide the play
        // buttons and refresh the view.
        if (tracks.tracks.isEmpty()) {
            fragmentManager.openPage(R.string.action_not_finished, R.drawable.page_failed);
        }
        final String splitter = "-";
        if (tracks != null && tracks.tracks.size() > 0) {
            playAllButton.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
        } else {
            playAllButton.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
        }

        if (tracks != null && tracks.tracks.size() > 0) {
            if (trackType != TrackType.TRACK_TYPE_UNDER_ALBUM) {
                String trackSort = appSettings.getQobuzTrackSort();
                // Any stored value other than "DEFAULT" or "NAME" leaves the current order as it
                // is.
                switch (trackSort) {
                    case "DEFAULT":
                        Collections.sort(tracks.tracks, new Comparator<TrackData>() {
                            @Override
                            public int compare(TrackData o1, TrackData o2) {
                                // Restores the order the server returned: sortIndex 0, 1, 2 for a
                                // first page and 500, 501 and so on for the next.
                                return o1.sortIndex == o2.sortIndex ? 0 : ((o1.sortIndex < o2.sortIndex) ? -1:1);
                            }
                        });
                        break;
                    case "NAME":
                        Collections.sort(tracks.tracks, new Comparator<TrackData>() {
                            @Override
                            public int compare(TrackData o1, TrackData o2) {
                                // Title order ignoring case, so "abba" and "ABBA" compare equal
                                // and "Beta" sorts before "alpha" is false: "ALPHA" comes before
                                // "BETA".
                                return o1.title.toUpperCase().compareTo(o2.title.toUpperCase());
                            }
                        });
                        break;
                }
            }
            for (i = 0; i < tracks.tracks.size(); i++) {
                TrackData track = tracks.tracks.get(i);
                String icon = "";
                if (!TextUtils.isEmpty(track.coverUrl)) {
                    icon = track.coverUrl;
                } else {
                    // A track without its own cover falls back to the source's image URL kept in
                    // sourceInfo.genre, or to no icon.
                    icon = sourceInfo != null && !TextUtils.isEmpty(sourceInfo.genre)?sourceInfo.genre:"";
                }
                String firstLine = "";
                if (!TextUtils.isEmpty(track.album)&& !TextUtils.isEmpty(track.artist)) {
                    // The subtitle is HTML showing the artist and then "-" plus the album in a
                    // second colour; it stays empty unless both fields are present.
                    firstLine = "<font color='#9cc2e5'>" + track.artist + "</font>" +
                            "<font color='#ffe599'>" + splitter + track.album + "</font>";
                } else {
                    firstLine = "";
                }
                String title = "";
                // flags hold the track's index in tracks.tracks, which the click and menu
                // handlers use to find the track.
                if (TextUtils.isEmpty(track.title)) {
                    title = getResources().getString(R.string.track_no_title);
                    trackItems.add(new MenuItem2(null, title, track.duration, icon,
                            firstLine, track.quality, track.trackNumber));
                    trackItems.get(trackItems.size() - 1).flags = i;
                } else {
                    // A titled track lacking album or artist gets no row. The rows that are added
                    // still store their real index i, so the mapping back to tracks stays correct.
                    if (track.album != null && track.artist != null && !track.title.isEmpty()) {
                        trackItems.add(new MenuItem2(null, track.title, track.duration, icon,
                                firstLine, track.quality, track.trackNumber));
                        trackItems.get(trackItems.size() - 1).flags = i;
                    }
                }
            }

            if (!tracks.tracks.isEmpty()) {
                // Example: a total of 1200 with 500 loaded sets hasMore, and loading all 1200
                // clears it.
                if (tracks.position > tracks.tracks.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }
        }
        if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tipButton.setBackgroundResource(R.drawable.selector_list);
            // Adapter setup runs only the first time or after the toggle cleared the adapter;
            // later calls just pass in the new rows and end any pull-up refresh.
            if (null == adapter) {
                adapter = new ItemListAdapter2(getActivity(), trackItems);
                adapter.setTextColor(R.color.txt_blue);
                adapter.setShowDescription(true);
                adapter.setCompact(true);
                adapter.setHiResIcon(R.drawable.hr_icon);
                gridView.setAdapter(adapter);
                gridView.setSelection(scrollPosition);
            } else {
                adapter.setItems(trackItems);
                gridView.onRefreshComplete();
            }
            // The grid allows pulling from the end only while more pages remain.
            if (hasMore) {
                gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tipButton.setBackgroundResource(R.drawable.selector_grid);
            if (null == adapter) {
                adapter = new ItemListAdapter2(getActivity(), trackItems);
                adapter.setTextColor(R.color.txt_blue);
                adapter.setShowDescription(true);
                adapter.setHiResIcon(R.drawable.hr_icon);
                listView.setAdapter(adapter);
                listView.setSelection(scrollPosition);
                // The footer is added only when the adapter is created. On later calls the
                // existing footer stays until the scroll handler removes it.
                if (hasMore) {
                    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_item_layout, null);
                    footerView.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView);
                }
            } else {
                adapter.setItems(trackItems);
            }
        }

        displayedItems = trackItems;
    }

    /**
     * These static helpers only forward to the instance methods; the listeners inside bindViews
     * call them with this fragment.
     */
    static public void filterTracksFor(QobuzTrackFragment fragment, String filterText) {
        fragment.applyFilter(filterText);
    }
    static public void showSortPopupFor(QobuzTrackFragment fragment, View anchor) {
        fragment.showSortPopup(anchor);
    }
    static public void loadFavoriteTracksFor(QobuzTrackFragment fragment, int offset, int limit) {
        fragment.loadFavoriteTracks(offset, limit);
    }
    /**
     * Filters the built rows without touching trackList. Example: "lo" matches "Hello" at index 2,
     * so its rank becomes 2. Matching rows keep their flags, so clicks still reach the right
     * track. An empty text reuses trackItems itself, not a copy.
     */
    public final void applyFilter(String text) {
        List<MenuItem2> items = new ArrayList<MenuItem2>();

        // Empty text shows every item. Otherwise an item matches when its name contains the text,
        // or failing that its subtitle does, ignoring case. order records where the match
        // starts.
        if (TextUtils.isEmpty(text)) {
            items = trackItems;
        } else {
            items.clear();
            for (MenuItem2 item : trackItems) {
                if (item.getName().toLowerCase().indexOf(text.toLowerCase()) != -1) {
                    item.rank = item.getName().toLowerCase().indexOf(text.toLowerCase());
                    items.add(item);
                }
                else if (item.subtitle.toLowerCase().indexOf(text.toLowerCase()) != -1) {
                    item.rank = item.subtitle.toLowerCase().indexOf(text.toLowerCase());
                    items.add(item);
                }
            }
            if (items.size() > 0) {
                sortQueueItems(items);
            }
        }
        // Before the first populateTracks there is no adapter, but displayedItems is still
        // updated.
        if (null != adapter) {
            adapter.setItems(items);
            if (items.size() > 0) {
                if (SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                    gridView.setSelection(0);
                } else {
                    listView.setSelection(0);
                }
            }
        }
        displayedItems = items;
    }
    static public void showItemMenuFor(QobuzTrackFragment fragment, int pos) {
        fragment.showItemMenu(pos);
    }
    /**
     * Opens the per-track action menu. pos arrives as a display position and is mapped through
     * flags to the track. The actions offered depend on listType, and the menu receives the track
     * as a SongDisplayItem whose name holds the track id and whose index holds the playlist entry
     * id.
     */
    public final void showItemMenu(int pos) {
        AlbumMenuDialogFragment fragment = new AlbumMenuDialogFragment();
        pos = displayedItems.get(pos).flags;
        TrackData track = trackList.tracks.get(pos);
        List<QueueCommand> commands = new ArrayList<QueueCommand>();
        commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackAddtoQueue, "Add to Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackReplaceQueue, "Replace Queue"));
        commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackPlayNext, "Play Next"));
        switch(listType) {
            case "mytracks":
                commands.add(new QueueCommand(QueueCommand.Action.QobuzRemoveFromMyTrack, "Remove"));
                break;
            case "myPlaylist":
                commands.add(new QueueCommand(QueueCommand.Action.QobuzRemoveTrackFromMyPlaylist, "Remove"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyTrack, "Add to My Tracks"));
                break;
            default:
                commands.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyTrack, "Add to My Tracks"));
                break;
        }
        commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackSaveToPlaylist, getString(R.string.qobuz_save_playlist)));
        commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackSaveAsPlaylist, getString(R.string.qobuz_new_playlist)));
        fragment.setSource(statusHolder.status.source.source);
        fragment.setMenuItems(commands);
        Songinfo tmp = new Songinfo(track.id, track.artist, track.album, track.title, track.coverUrl, track.quality, track.trackNumber, track.duration, track.details);
        String name = "";
        if (sourceInfo != null) name = sourceInfo.name;
        SongDisplayItem _item = new SongDisplayItem(tmp, name);
        _item.name = String.valueOf(track.id);
        // playlistTrackId is set only by the playlist loader; for other sources it keeps whatever
        // TrackData starts with.
        _item.index = (int) track.playlistTrackId;
        fragment.setAlbumData(_item);
        FragmentManager fm = getFragmentManager();
        fragment.show(fm, "albummenudialog");
    }

    /**
     * Static because sourceInfo is static; the album loader reads the source through it.
     */
    static public TrackInfo getSourceInfo() {
        return sourceInfo;
    }
    public void setTrackType(TrackType type) {
        trackType = type;
    }
    public void setSourceInfo(TrackInfo info) {
        sourceInfo = info;
    }
    /**
     * Maps an album into the shared source fields in the swapped layout that loadAlbumTracks reads
     * back. It uses album.image and album.artist without checks, so both must be present.
     */
    public void setAlbumSource(Album album) {
        sourceInfo = new TrackInfo();
        sourceInfo.name = album.id;
        sourceInfo.genre = album.image.small;
        sourceInfo.artist = album.title;
        sourceInfo.album = album.artist.name;
    }
    /**
     * Takes the first 300-size image if any exist, then a 150-size one, then a generic one. With
     * none, genre stays unset and tracks without covers show no icon. Album and artist fields are
     * not set.
     */
    public void setPlaylistSource(Playlist playlist) {
        sourceInfo = new TrackInfo();
        sourceInfo.name = String.valueOf(playlist.id);
        if (playlist.images300 != null && playlist.images300.size() > 0) {
            sourceInfo.genre = playlist.images300.get(0);
        } else if (playlist.images150 != null && playlist.images150.size() > 0) {
            sourceInfo.genre = playlist.images150.get(0);
        } else if (playlist.images != null && playlist.images.size() > 0) {
            sourceInfo.genre = playlist.images.get(0);
        }
        sourceInfo.artist = playlist.name;
    }
    @Override
    public int getLayoutId() {
        return R.layout.qobuz_album_tracks;
    }
    /**
     * Sets context before bindViews, since the sort popup inflates its layout from it. The loading
     * dialog is created once and reused on later calls.
     */
    @Override
    public void initViews(View v) {
        super.initViews(v);
        context = getActivity();
        bindViews(v);
        setTipVisible(true);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance(null, 60);
        }
    }

    /**
     * Returns the fixed class name instead of the screen title that updateTitle sets.
     */
    @Override
    public String getTitle() {
        return "QobuzTrackFragment";
    }
}
