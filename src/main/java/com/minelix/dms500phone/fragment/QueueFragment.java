/*
 * Shows the player's play queue one page of up to 1000 songs at a time, and lets the user filter,
 * reorder, play, clear and save it while the playing row stays marked. onResume and the prev/next
 * buttons request a page through mpd.playlistInfo. The reply comes back through onBroadcast, which
 * copies SettingsHelper.songs into songs and calls refreshItems to rebuild items and the adapter.
 * items mirrors songs index for index, displayedItems is either items or a filtered subset, and
 * each item's sortKey maps a shown row back to its index in songs. Positions sent to the player
 * are page indexes plus offset, and status and idle broadcasts keep the playing marker and title
 * bar current.
 */
package com.minelix.dms500phone.fragment;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.SettingsHelper;
import unnamed.BackPressListener;
import unnamed.BaseStreamingFragment;
import unnamed.GridDividerDecoration;
import unnamed.NetworkUtils;
import unnamed.PlaylistItem;
import unnamed.QueueCommand;
import unnamed.RecyclerClickListener;

/**
 * The view fields marked with BindView stay null until ButterKnife.bind runs in setupViews, so
 * every method that touches them relies on initViews having run first.
 */
public class QueueFragment extends BaseStreamingFragment {

    @BindView(R.id.recyclerview)
    public RecyclerView mRecyclerView;
    /**
     * Songs of the page now shown, refilled by the playlist-info broadcast; index i here describes
     * the same song as index i in items.
     */
    public List<Song> songs;
    /**
     * One PlaylistItem per song, built by refreshItems in the same order; its sortKey holds its
     * own index, which is how a filtered row finds its song again.
     */
    public List<PlaylistItem> items;
    /**
     * What the adapter shows: items itself when no filter is active, or a new filtered list. It
     * stays null until refreshItems or filterItems first runs, and the click, drag and menu
     * handlers read it.
     */
    public List<PlaylistItem> displayedItems;
    @BindView(R.id.filter_edit)
    public ClearEditText mClearEditText;
    /**
     * Null until the first non-empty page arrives; the grid toggle sets it back to null so that
     * refreshItems builds a new one for the new layout.
     */
    public QueueAdapter adapter;
    /**
     * Total queue length, read in initViews; it decides whether a next page exists, both for
     * btn_next and for the arrow shown in refreshItems.
     */
    public int playlistLength;
    @BindView(R.id.layout_tip)
    public FrameLayout layout_tip;
    @BindView(R.id.btn_clear)
    public Button btn_clear;
    @BindView(R.id.queue_play_all)
    public Button btn_play;
    @BindView(R.id.rl_savetoplaylist)
    public View Savetoplaylist;
    @BindView(R.id.rl_saveasplaylist)
    public View Saveasplaylist;
    @BindView(R.id.tip_view)
    public TextView tip_view;
    @BindView(R.id.btn_gridview)
    public Button btn_gridview;
    @BindView(R.id.btn_prev)
    public Button btn_prev;
    @BindView(R.id.btn_next)
    public Button btn_next;
    @BindView(R.id.text_listindex)
    public TextView text_listindex;
    /**
     * Queue index of the first song on the page. It starts at 0 and moves in steps of 1000 through
     * onResume and the page buttons, so it is a multiple of 1000 whenever the status position is
     * non-negative. It is added to row positions before play and move commands.
     */
    public int offset;
    /**
     * Comma-separated uuids of the page's songs, rebuilt by refreshItems. Songs with an empty uuid
     * are skipped, so no empty entries appear: uuids "a", "" and "b" give "a,b".
     */
    public String uuids;
    /**
     * True after construction and each onResume, so the first page that loads scrolls once to the
     * playing song; the page buttons leave it false, so a page they load starts at the top.
     */
    public boolean needsScroll;
    /**
     * The decoration now on the RecyclerView, kept so refreshItems can remove it before adding the
     * one for the current layout; without the removal, dividers would stack up on every refresh.
     */
    private RecyclerView.ItemDecoration dividerDecoration;

    @BindView(R.id.tv_tip_queue)
    public TextView tv_tip_queue;

    /**
     * Lists start empty and offset at 0; displayedItems and adapter stay null until a page is
     * drawn.
     */
    public QueueFragment() {
        super();
        songs = new ArrayList<Song>();
        uuids = "";
        items = new ArrayList<PlaylistItem>();
        playlistLength = 0;
        offset = 0;
        needsScroll = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public String getTitle() {
        return "QueueListFragment";
    }

    @Override
    public void onDestroy() {
        LogUtil.d("QueueListFragment", "onDestroy");
        if (null != adapter) {
            adapter.unregisterCoverReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Closes a wait window a pending page request may have left open, and removes the back
        // handler that onResume adds, so each add has a matching remove.
        super.onPause();
        hideWaitWindow();
        fragmentManager.removeOnBackPressedListener(backPressCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The queue is fetched in pages of 1000 songs, starting at the multiple of 1000 that holds
        // the playing position. For example, pos 2345 gives index 2000 and requests 2000 to 3000.
        // The reply arrives as command 33 in onBroadcast, which refills songs and calls
        // refreshItems.
        int index = (statusHolder.status.pos / 1000) * 1000;
        offset = index;
        mpd.playlistInfo(index, index + 1000);
        // The scroll to the playing song happens once, in the refreshItems run that the reply
        // triggers.
        needsScroll = true;
        // The wait window stays until the reply reaches onBroadcast, or until onPause closes it.
        showWaitWindow((String) null, 20);

        // Three cases: with app tips off, both the overlay and the title-bar tip button are
        // hidden; with tips on and the queue tip already dismissed, only the button shows;
        // otherwise the overlay shows and the button is hidden.
        if (appSettings.isAppTip()) {
            if (appSettings.isTipQueue()) {
                layout_tip.setVisibility(View.GONE);
                titleBarManager.setTipVisible(true);
            } else {
                layout_tip.setVisibility(View.VISIBLE);
                titleBarManager.setTipVisible(false);
            }
        } else {
            layout_tip.setVisibility(View.GONE);
            titleBarManager.setTipVisible(false);
        }
        titleBarManager.setTipButtonOnClickListen(tipClickListener);
        fragmentManager.addOnBackPressedListener(backPressCallback);

        titleBarManager.setSearchVisible(true);
        // The save buttons are hidden for phoneshare and vtuner sources and shown for every other
        // source.
        Source.SOURCE source = statusHolder.status.source.source;
        switch (source) {
            case phoneshare:
            case internet_vtuner:
                Savetoplaylist.setVisibility(View.GONE);
                Saveasplaylist.setVisibility(View.GONE);
                break;
            default:
                Savetoplaylist.setVisibility(View.VISIBLE);
                Saveasplaylist.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setupViews(view);

        // 获取Queue的长度
        playlistLength = statusHolder.status.getPlaylistLength();
    }

    /**
     * Binds the views and wires every listener; it must run before any other method touches the
     * bound view fields.
     */
    public final void setupViews(View view) {
        ButterKnife.bind(this, view);

        // Shown here and hidden again by a successful clear broadcast.
        btn_gridview.setVisibility(View.VISIBLE);
        Source.SOURCE source = statusHolder.status.source.source;
        // The tip text is chosen from the source active at bind time, with one text for spotify,
        // one for tidal and a general one for the rest.
        if (source == Source.SOURCE.internet_spotify) {
            tv_tip_queue.setText(R.string.queue_tip_spotify);
        } else if (source == Source.SOURCE.internet_tidal) {
            tv_tip_queue.setText(R.string.queue_tip_tidal);
        } else {
            tv_tip_queue.setText(R.string.queue_tip);
        }

        // Each change to the filter text reruns filterItems against the full items list, not
        // against the current filtered rows.
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterItems(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // A drag starts only when no filter hides rows (shown count equals full count) and
                // the queue holds more than one song. onMove swaps items and songs by adapter
                // position, and those positions match list indexes only when unfiltered.
                if (displayedItems.size() == items.size()) {
                    if (statusHolder.status.playlistlength > 1) {
                        itemTouchHelper.startDrag(vh);
                        //震动提示
                        Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(70);
                    }
                }
            }
        });

        // The callback turns off ItemTouchHelper's own long-press drag, so the only way a drag
        // starts is the startDrag call in the long-click listener above.
        itemTouchHelper = new ItemTouchHelper(new RecyclerViewTouchCallback() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Adjacent swaps walk the dragged entry one step at a time, so items and songs
                // keep the same order. After each swap, the queue position (kept in duration),
                // sortKey and Song.pos equal the list index again. Dragging 1 to 3 turns
                // [A,B,C,D] into [A,C,D,B]. Only the local lists change here; mpd.move is sent by
                // RecyclerViewTouchCallback from dragFrom and the final holder position.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // A move onto the same position changes nothing and still reports success.
                if (fromPosition == toPosition) {
                    return true;
                }
                if (fromPosition < toPosition) {//向下拖动
                    //改变数据源
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(items, i, i + 1);
                        items.get(i).duration = i;
                        items.get(i + 1).duration = i + 1;
                        items.get(i).sortKey = i;
                        items.get(i + 1).sortKey = i + 1;
                        Collections.swap(songs, i, i + 1);
                        songs.get(i).pos = i;
                        songs.get(i + 1).pos = i + 1;
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(items, i, i - 1);
                        items.get(i).duration = i;
                        items.get(i - 1).duration = i - 1;
                        items.get(i).sortKey = i;
                        items.get(i - 1).sortKey = i - 1;
                        Collections.swap(songs, i, i -1);
                        songs.get(i).pos = i;
                        songs.get(i - 1).pos = i - 1;
                    }
                }
                LogUtil.d("QueueListFragment", "move " + fromPosition + " -> " + toPosition);
                adapter.moveItem(fromPosition, toPosition);

                return true;
            }

        });
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        btn_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored list/grid choice. refreshItems only creates the layout
                // manager's matching adapter when adapter is null, so the old one is dropped after
                // its cover receiver is unregistered, and the page is redrawn from songs.
                if (appSettings.isShowListGridView()) {
                    appSettings.setShowListGridView(false);
                } else {
                    appSettings.setShowListGridView(true);
                }

                if (adapter != null) {
                    adapter.unregisterCoverReceiver();
                }
                adapter = null;
                refreshItems(songs);
            }
        });

        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // The tip bubble is a third of the screen width and is placed under the grid button once
        // layout has run.
        int width = wm.getDefaultDisplay().getWidth();
        tip_view = (TextView) view.findViewById(R.id.tip_view);
        tip_view.setWidth(width / 3);

        ViewTreeObserver vto = btn_gridview.getViewTreeObserver();
        // getBottom is only meaningful after layout, so the listener places the tip on the first
        // layout pass and then removes itself; removeGlobalOnLayoutListener is the older API's
        // name for the same call, used below version 16.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    btn_gridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btn_gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                tip_view.setY(btn_gridview.getBottom());
            }
        });
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays queue index 0, the head of the whole queue and not of this page, and only
                // when the page has items.
                if (items.size() > 0) {
                    mpd.play(0);
                }
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the command is sent here; the local lists are emptied when the clear
                // broadcast reports success.
                mpd.clear();
            }
        });
        Savetoplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this page's songs and the current source, and nothing opens when
                // the page is empty.
                if (songs != null && songs.size() > 0) {
                    SaveToPlaylistDialogFragment saveToPlaylistDialogFragment =
                            new SaveToPlaylistDialogFragment();
                    saveToPlaylistDialogFragment
                            .setSourceType(statusHolder.status.source.source);
                    saveToPlaylistDialogFragment.setSongs(songs);
                    saveToPlaylistDialogFragment.show(getFragmentManager(), "savetoplaylist");
                }
            }
        });

        Saveasplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songs != null && songs.size() > 0) {
                    SaveAsPlaylistDialogFragment saveAsDialogFragment = new SaveAsPlaylistDialogFragment();
                    saveAsDialogFragment.setSource(statusHolder.status.source.source);
                    saveAsDialogFragment.setSongs(songs);
                    saveAsDialogFragment.show(getFragmentManager(), "saveasplaylist");
                }
            }
        });

        layout_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the overlay stores the tip as seen, so later onResume calls show the
                // title-bar tip button instead.
                layout_tip.setVisibility(View.GONE);
                titleBarManager.setTipVisible(true);
                appSettings.setTipQueue(true);
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when a previous page exists: offset 2000 becomes 1000 and requests
                // 1000 to 2000. items is emptied now, but songs keeps the old page until the reply
                // refills it and calls refreshItems.
                if (offset >= 1000) {
                    offset -= 1000;
                    items.clear();
                    mpd.playlistInfo(offset, offset + 1000);
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when a later page exists: with offset 1000 and length 2500, 2000 <
                // 2500, so offset becomes 2000 and 2000 to 3000 is requested; with length 2000 the
                // click does nothing.
                if (offset + 1000 < playlistLength) {
                    offset += 1000;
                    items.clear();
                    mpd.playlistInfo(offset, offset + 1000);
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Rebuilds items from the given songs, then sets the page label and arrows, the layout
     * manager, the divider and the adapter. It is called with the songs field, so items and songs
     * keep the same length and order.
     */
    public final void refreshItems(List<Song> songs) {
        items.clear();
        String albumuri = null;
        if (null != songs) {
            uuids = "";
            for (int i = 0; i < songs.size(); i++) {
                String releaseSubtitle = "";
                String AlbumName = "";
                Song song = songs.get(i);
                String ArtistName = song.artist;
                // Artist and album are trimmed, and null or empty values become "", so the checks
                // below only see real text.
                if (TextUtils.isEmpty(song.artist)) {
                    ArtistName = "";
                } else {
                    ArtistName = song.artist.trim();
                }
                if (TextUtils.isEmpty(song.album)) {
                    AlbumName = "";
                } else {
                    AlbumName = song.album.trim();
                }
                // Subtitle markup: with both present it is an artist span followed by a "-album"
                // span; with one present it is that span alone; with neither it stays empty.
                // Artist "X" and album "" give only the artist span.
                if (TextUtils.isEmpty(ArtistName) || TextUtils.isEmpty(AlbumName)) {
                    if (!TextUtils.isEmpty(AlbumName)) {
                        releaseSubtitle = "<font color='#ffe599'>" + Utils.replaceHttp(AlbumName) + "</font>";
                    } else if (!TextUtils.isEmpty(ArtistName)) {
                        releaseSubtitle = "<font color='#9cc2e5'>" + Utils.replaceHttp(ArtistName) + "</font>";
                    }
                } else {
                    releaseSubtitle = "<font color='#9cc2e5'>" + Utils.replaceHttp(ArtistName) + "</font>" + "<font color='#ffe599'>" + "-" + Utils.replaceHttp(AlbumName) + "</font>";
                }

                albumuri = song.AlbumUri;

                // In song mode the item also carries the source icon resource and the song's
                // SourceIcon value.
                if (statusHolder.isSongMode()) {
                    items.add(new PlaylistItem(song.getTitle(), releaseSubtitle, albumuri, song.album,
                            song.file, song.pos, song.AudioQuality, song.track, song.duration, NetworkUtils.getSourceIconRes(song), song.SourceIcon));
                } else {
                    items.add(new PlaylistItem(song.getTitle(), releaseSubtitle, albumuri, song.album,
                            song.file, song.pos, song.AudioQuality, song.track, song.duration));
                }

                if (!TextUtils.isEmpty(song.uuid)) {
                    if (!TextUtils.isEmpty(uuids)) {
                        uuids += ",";
                    }
                    uuids += song.uuid;
                }
            }
        }

        // For an empty page the adapter, when present, gets the empty list and both page arrows
        // are hidden; no adapter or layout manager is created in this case.
        if (items.isEmpty()) {
            if (adapter != null) {
                adapter.setItems(items);
            }
            displayedItems = items;
            btn_prev.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        } else {
            text_listindex.setVisibility(View.VISIBLE);
            // Shows a 1-based range: offset 2000 with 345 songs gives "(2001~2345)".
            text_listindex.setText("(" + (offset + 1) + "~" + (offset + songs.size()) + ")");

            if (offset > 0) {
                btn_prev.setVisibility(View.VISIBLE);
            } else {
                btn_prev.setVisibility(View.GONE);
            }

            if (offset + 1000 < playlistLength) {
                btn_next.setVisibility(View.VISIBLE);
            } else {
                btn_next.setVisibility(View.GONE);
            }

            // sortKey is reset to each item's index; item clicks and showMenuDialog use it to map
            // a filtered row back to its song.
            int i = 0;
            for (PlaylistItem v : items) {
                v.sortKey = i++;
            }

            if (dividerDecoration != null) {
                mRecyclerView.removeItemDecoration(dividerDecoration);
            }
            // The grid layout uses three columns, and each layout gets its own divider decoration.
            if (appSettings.isShowListGridView()) {
                btn_gridview.setBackgroundResource(R.drawable.grid_icon);
                mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                dividerDecoration = new GridDividerDecoration(getActivity());
            } else {
                btn_gridview.setBackgroundResource(R.drawable.list_icon);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            }
            mRecyclerView.addItemDecoration(dividerDecoration);

            // Built once and then only given new lists. Its row click maps the shown row through
            // displayedItems and sortKey, and plays offset plus that page index.
            if (null == adapter) {
                adapter = new QueueAdapter(items, getActivity());
                adapter.setOnItemClickListener(new QueueAdapter.OnItemClickListener() {
                    @Override
                    public void onMenuClick(int position) {
                        LogUtil.d("QueueListFragment", "onButtonClick " + position);
                        showMenuDialog(position);
                    }

                    @Override
                    public void onItemClick(int position) {
                        LogUtil.d("QueueListFragment", "onLinearLayoutClick " + position);
                        int pos = displayedItems.get(position).sortKey;
                        mpd.play(offset + pos);
                    }
                });
                adapter.registerCoverReceiver();
                // The adapter is attached to the RecyclerView only on API 23 and above.
                if (Build.VERSION.SDK_INT >= 23) {
                    adapter.attachRecyclerView(mRecyclerView);
                }
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
            adapter.setPlayingPosition(statusHolder.status.pos);
            // Every refresh drops any filter, and displayedItems points back at the full list.
            mClearEditText.setText("");

            displayedItems = items;

            if (needsScroll) {
                needsScroll = false;
                // pos % 1000 turns the absolute queue position into a row on the page: 2345
                // becomes row 345. This matches the page onResume requests, which is the one
                // holding the playing song.
                mRecyclerView.scrollToPosition(statusHolder.status.pos % 1000);
            }
        }
    }

    /**
     * Case-insensitive substring search, tried first on the name and then on the section title;
     * the matches are then ordered by where the match starts, earliest first.
     */
    public final void filterItems(String filterStr) {
        List<PlaylistItem> filterDateList = new ArrayList<PlaylistItem>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter returns items itself, not a copy, so later changes to items show up
            // directly.
            filterDateList = items;
        } else {
            filterDateList.clear();
            for (PlaylistItem sortModel : items) {
                if (sortModel.getName().toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                    // index records where the match starts; a name match wins, and the section
                    // title is checked only when the name has none.
                    sortModel.index = sortModel.getName().toLowerCase().indexOf(filterStr.toLowerCase());
                    filterDateList.add(sortModel);
                } else if (sortModel.getSectionTitle().toLowerCase().indexOf(filterStr.toLowerCase()) != -1) {
                    sortModel.index = sortModel.getSectionTitle().toLowerCase().indexOf(filterStr.toLowerCase());
                    filterDateList.add(sortModel);
                }
            }
            if (filterDateList.size() > 0) {
                // Exchange sort on index: "lo" matches "Love" at 0 and "Hello" at 3, so "Love" is
                // listed first.
                for (int i = 0; i < filterDateList.size() - 1; i++) {
                    for (int j = i + 1; j < filterDateList.size(); j++) {
                        if (filterDateList.get(i).index > filterDateList.get(j).index) {
                            PlaylistItem temp = filterDateList.get(i);
                            filterDateList.set(i, filterDateList.get(j));
                            filterDateList.set(j, temp);
                        }
                    }
                }
            }
        }
        if (null != adapter) {
            adapter.setItems(filterDateList);
        }
        // Updated even with no adapter, so later clicks and menus see the same rows the filter
        // chose.
        displayedItems = filterDateList;
    }

    /**
     * Handles player command replies and idle events; other actions and commands are ignored.
     */
    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("QueueListFragment", "cmd = " + cmd);
            switch (cmd) {
                case Mpdp.CMD_playlist_info: // playlist info
                    if (result) {
                        // songs is refilled element by element, so it stays this fragment's own
                        // list even if SettingsHelper.songs is replaced. When the result
                        // fails, the previous songs are redrawn and the wait window still closes.
                        List<Song> tmp = SettingsHelper.songs;
                        songs.clear();
                        for (Song song : tmp) {
                            songs.add(song);
                        }
                    }
                    // This runs even when the request failed, so the old page is drawn again and
                    // the wait window always closes.
                    refreshItems(songs);
                    hideWaitWindow();
                    break;
                case Mpdp.CMD_clear: // clear
                    // On a successful clear both lists are emptied and the grid button is hidden.
                    // The adapter, filter text and playing marker are only reset when an adapter
                    // exists.
                    boolean flag = intent.getBooleanExtra("RESULT", false);
                    if (flag) {
                        items.clear();
                        songs.clear();
                        btn_gridview.setVisibility(View.GONE);
                        if (null != adapter) {
                            adapter.setItems(items);
                            displayedItems = items;
                            if (null != mClearEditText) {
                                mClearEditText.setText(null);
                            }
                            adapter.resetPlayingPosition();
                        }
                    }
                    break;
                case Mpdp.CMD_status: // status
                    // Only the playing marker moves; the list is not reloaded.
                    Status status = (Status) intent.getSerializableExtra("STATUS");
                    if (null != adapter && null != status) {
                        adapter.setPlayingPosition(status.pos);
                    }
                    break;
                case Mpdp.CMD_current_song: // source changed
                    // In song mode the title bar shows the current song's source, preferring its
                    // image uri and falling back to a drawable resource id.
                    if (statusHolder.isSongMode()) {
                        if (null != titleBarManager) {
                            titleBarManager.setTitle(getSourceTitle());

                            if (!TextUtils.isEmpty(getSourceImageUri())) {
                                LogUtil.d("QueueListFragment", "setSourceImage uri=" + getSourceImageUri());
                                titleBarManager.setHint(getSourceImageUri());
                            } else {
                                LogUtil.d("QueueListFragment", "setSourceImage id=" + getSourceImageResId());
                                titleBarManager.setTitleResId(getSourceImageResId());
                            }
                        }
                    }
                    break;
            }
        } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
            String event = intent.getStringExtra("IDLE_EVENT");
            LogUtil.d("QueueListFragment", "idle event = " + event);
            // A player or playlist idle event asks for status, and the reply arrives as the status
            // command handled above.
            if ("player".equals(event) || "playlist".equals(event)) {
                LogUtil.d("QueueListFragment", "player");
                mpd.status();
            }
        }
    }

    /**
     * Reopens the tip overlay from the title-bar button. The stored setting is left as it is, so
     * the next onResume hides the overlay again.
     */
    public View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            layout_tip.setVisibility(View.VISIBLE);
            titleBarManager.setTipVisible(false);
        }
    };

    public BackPressListener backPressCallback = new BackPressListener() {
        @Override
        public boolean onTitleClicked() {
            // In song mode, when the current song belongs to a source other than the active one
            // and has a source uri, a title click switches to that source and reports the click as
            // handled.
            if (statusHolder.isSongMode() && statusHolder.currentSong != null) {
                if (statusHolder.currentSong.mSource.source != statusHolder.status.source.source &&
                !TextUtils.isEmpty(statusHolder.currentSong.mSource.uri)) {
                    mpd.SetSource(statusHolder.currentSong.mSource.uri);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onBackPressed() {
            LogUtil.d("QueueListFragment", "onBackPressed");
            // Back is always reported as handled; it refreshes the fragment manager instead of
            // leaving the screen.
            if (null != fragmentManager) {
                fragmentManager.refresh();
            }
            return true;
        }
    };

    @Override
    public int getSourceImageResId() {
        // In song mode the drawable follows the source resolved from the current song and the
        // active source; sources without a case give 0. Outside song mode, or with no current
        // song, the base class decides.
        if (statusHolder.isSongMode() && statusHolder.currentSong != null) {
            Source.SOURCE source = NetworkUtils.resolveSource(statusHolder.currentSong, statusHolder.status.source.source);
            switch (source) {
                case internet_tidal:
                    return R.drawable.tidal_on_title;
                case internet_qobuz:
                    return R.drawable.qobuz_on_title;
                case internet_spotify:
                    return R.drawable.spotify_on_title;
                case phoneshare:
                    return R.drawable.phoneshare_on_title;
                case renderer_airplay:
                case renderer_dlna:
                    return R.drawable.url_on_title;
                case renderer_spotifyconnect:
                    return R.drawable.spotify_on_title;
                case renderer_tidalconnect:
                    return R.drawable.tidalconnect_on_title;
                case renderer_roonready:
                    return R.drawable.roon_on_title;
                case internet_vtuner:
                    return R.drawable.radio_on_title;
                case network_smb:
                    return R.drawable.smb_on_title;
                case network_upnp:
                    return R.drawable.upnp_on_title;
                case sd:
                    return R.drawable.sdcard_on_title;
                case usb_source:
                case usb1:
                case usb2:
                case usb3:
                    return R.drawable.usb_on_title;
                case bluetooth:
                    return R.drawable.bluetooth_on_title;
                default:
                    return 0;
            }
        }
        return super.getSourceImageResId();
    }

    @Override
    public String getSourceImageUri() {
        if (statusHolder.isSongMode()) {
            if (null != statusHolder.currentSong) {
                if (!TextUtils.isEmpty(statusHolder.currentSong.SourceIcon)) {
                    return statusHolder.currentSong.SourceIcon;
                }
            }
        } else {
            if (!TextUtils.isEmpty(statusHolder.status.icon_url)) {
                return statusHolder.status.icon_url;
            }
        }
        return null;
    }

    @Override
    public String getSourceTitle() {
        // Streaming, storage and radio sources get fixed strings, usb_source, upnp and smb use the
        // song's SourceName, renderers, phoneshare and bluetooth use the enum's name, and anything
        // else gives "Home Screen".
        if (statusHolder.isSongMode() && statusHolder.currentSong != null) {
            Source.SOURCE source = NetworkUtils.resolveSource(statusHolder.currentSong, statusHolder.status.source.source);
            switch (source) {
                case internet_spotify:
                    return getString(R.string.spotify);
                case internet_qobuz:
                    return getString(R.string.qobuz);
                case internet_tidal:
                    return getString(R.string.tidal);
                case usb_source:
                case network_upnp:
                case network_smb:
                    return statusHolder.currentSong.SourceName;
                case sd:
                    return getString(R.string.sd_card);
                case usb1:
                    return getString(R.string.usb_carddisk);
                case usb2:
                    return getString(R.string.usb_storage1);
                case usb3:
                    return getString(R.string.usb_storage2);
                case internet_vtuner:
                    return getString(R.string.vtuner);
                case phoneshare:
                case renderer_dlna:
                case renderer_airplay:
                case renderer_spotifyconnect:
                case renderer_tidalconnect:
                case renderer_roonready:
                case bluetooth:
                    return Source.SOURCE.toName(source);
                default:
                    return "Home Screen";
            }
        }
        return super.getSourceTitle();
    }

    /**
     * Adapter position where the current drag began, set in onSelectedChanged and compared in
     * clearView with the drop position.
     */
    public int dragFrom;
    public ItemTouchHelper itemTouchHelper;

    /**
     * position is a shown row, mapped through sortKey to the song in this page. Remove is always
     * the first entry; tidal, qobuz and spotify songs add add-to-my-track and both save entries,
     * vtuner adds favorite, and every other source adds only the two save entries.
     */
    public final void showMenuDialog(int position) {
        LogUtil.d("QueueListFragment", "createMenuDialog = " + position);
        // The row is checked against songs' size; displayedItems is items or a subset of it, so a
        // valid row never exceeds it.
        if (null != songs && position < songs.size()) {
            MenuDialogFragment setDialogFragment = new MenuDialogFragment();

            int pos = displayedItems.get(position).sortKey;
            final Song s = songs.get(pos);

            List<QueueCommand> menuItems = new ArrayList<QueueCommand>();
            QueueCommand cmd = new QueueCommand(QueueCommand.Action.Remove, "Remove");
            menuItems.add(cmd);

            Source.SOURCE source = NetworkUtils.getSongSource(s);
            switch (source) {
                case internet_tidal:
                case internet_qobuz:
                case internet_spotify:
                    cmd = new QueueCommand(QueueCommand.Action.AddtoMyMusic, "Add to My Track");
                    menuItems.add(cmd);
                    cmd = new QueueCommand(QueueCommand.Action.SaveToPlaylist, getString(R.string.save_to_playlist));
                    menuItems.add(cmd);
                    cmd = new QueueCommand(QueueCommand.Action.SaveAsPlaylist, getString(R.string.save_as_playlist));
                    menuItems.add(cmd);
                    break;
                case internet_vtuner:
                    cmd = new QueueCommand(QueueCommand.Action.AddtoFavorite, "Add to Favorite");
                    menuItems.add(cmd);
                    break;
                default:
                    cmd = new QueueCommand(QueueCommand.Action.SaveToPlaylist, getString(R.string.save_to_playlist));
                    menuItems.add(cmd);
                    cmd = new QueueCommand(QueueCommand.Action.SaveAsPlaylist, getString(R.string.save_as_playlist));
                    menuItems.add(cmd);
                    break;
            }

            setDialogFragment.setMenuItems(menuItems);
            setDialogFragment.setSong(s);
            setDialogFragment.show(getFragmentManager(), "menudialog");
        }
    }

    /**
     * onSwiped and onMove are left to the instance made in setupViews; this class supplies the
     * drag directions, highlighting and the final move command.
     */
    abstract class RecyclerViewTouchCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false turns off ItemTouchHelper's built-in long-press drag, leaving drags
            // to the explicit startDrag call.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // up, down, left and right
                return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
            } else {
                // up and down
                return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // any state other than idle
            if (actionState != 0) {
                // The dragged row is greyed and its start position saved; clearView restores the
                // background.
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                dragFrom = viewHolder.getAdapterPosition();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Color 0 is fully transparent, which clears the grey set during the drag.
            viewHolder.itemView.setBackgroundColor(0);
            int pos = viewHolder.getAdapterPosition();
            // mpd.move is sent only when the final position differs, so dropping a row back where
            // it started sends nothing. Rows count from the page start, the queue from offset.
            if (dragFrom != pos) {
                mpd.move(offset + dragFrom, offset + pos);
            }
        }
    }


}
