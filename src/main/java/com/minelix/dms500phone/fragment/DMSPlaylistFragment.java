/*
 * Shows the playlists stored on the player as a searchable list or three-column grid, and opens a
 * playlist or offers actions on it when the user taps it. The first time the fragment resumes,
 * onResume sends one listplaylists request. The reply arrives through onBroadcast, which rebuilds
 * playlists and hands it to populatePlaylists. Typing in the search box narrows filteredPlaylists.
 * A tap maps a position in that filtered list back to playlists through each item's sortKey, so
 * populatePlaylists must have numbered the items before any tap. Rename and remove replies send
 * another listplaylists request.
 */
package com.minelix.dms500phone.fragment;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.local.Playlist;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.GridDividerDecoration;
import unnamed.PickFragmentBase;
import unnamed.PlaylistItem;
import unnamed.QueueCommand;
import unnamed.RecyclerClickListener;
import unnamed.SongDisplayItem;

/**
 * Lists the device's stored playlists. The list is requested once, on the first resume, and the
 * reply arrives as a broadcast handled in onBroadcast.
 */
public class DMSPlaylistFragment extends PickFragmentBase {

    @BindView(R.id.search_edittext)
    public ClearEditText mClearEditText;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_gridview)
    public Button btn_gridview;
    /**
     * 当前tab列表
     */
    public List<PlaylistItem> playlists;
    /**
     * Items currently handed to the adapter, so an adapter position indexes this list; it is
     * either playlists itself or a subset built by filterPlaylists.
     */
    public List<PlaylistItem> filteredPlaylists;
    /**
     * Guards onResume so the list request and the wait window happen once per fragment instance,
     * not on every return to the screen.
     */
    public boolean firstLoad = true;
    /**
     * Null until the first populatePlaylists call; the layout toggle resets it to null so the next
     * populatePlaylists builds a fresh adapter for the new layout manager.
     */
    public AllPlaylistAdapter adapter;
    @BindView(R.id.tip_playlist_dms700)
    public TextView tip_playlist_dms700;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_playlist;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        bindViews(view);
        setTipVisible(true);
    }

    public final void bindViews(View view) {
        ButterKnife.bind(this, view);

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Filtering runs on each text change, so the shown items follow the search box as
                // the user types.
                filterPlaylists(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        btn_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored preference is flipped first, so the branch below and any later
                // bindViews read the new mode.
                if (appSettings.isShowListGridView()) {
                    appSettings.setShowListGridView(false);
                } else {
                    appSettings.setShowListGridView(true);
                }
                adapter = null;
                // All existing decorations are removed before one is added; otherwise each toggle
                // would stack another divider on the list.
                while (mRecyclerView.getItemDecorationCount() > 0) {
                    mRecyclerView.removeItemDecorationAt(0);
                }
                if (appSettings.isShowListGridView()) {
                    btn_gridview.setBackgroundResource(R.drawable.grid_icon);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    mRecyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
                } else {
                    btn_gridview.setBackgroundResource(R.drawable.list_icon);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                }
                // Rebuilds the adapter from the full list; populatePlaylists also empties the
                // search box, so any active filter is dropped.
                populatePlaylists(playlists);
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // This position is in filteredPlaylists, not in playlists.
                int position = vh.getAdapterPosition();
                openPlaylist(position);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                int position = vh.getAdapterPosition();
                showPlaylistMenu(position);
            }
        });

        // The initial layout follows the saved preference, matching what the toggle button sets.
        if (appSettings.isShowListGridView()) {
            btn_gridview.setBackgroundResource(R.drawable.grid_icon);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            mRecyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        } else {
            btn_gridview.setBackgroundResource(R.drawable.list_icon);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
        // Starts empty so that filtering and the toggle's populatePlaylists call have a list to
        // work on before the first reply arrives.
        playlists = new ArrayList<>();
        if(tip_playlist_dms700!=null){
            tip_playlist_dms700.setVisibility(View.VISIBLE);
        }
    }

    public final void filterPlaylists(String query) {
        List<PlaylistItem> filterList = new ArrayList<>();
        // An empty query shows the full list itself rather than a copy, so filteredPlaylists then
        // refers to playlists.
        if (TextUtils.isEmpty(query)) {
            filterList = playlists;
        } else {
            filterList.clear();
            for (PlaylistItem playlist : playlists) {
                // The match is a case-insensitive prefix test on either the name or the section
                // title; for example, the query "ro" keeps a playlist named "Rock" but not one
                // named "Pop Rock", unless its section title starts with "ro".
                if (playlist.getName().toLowerCase().startsWith(query.toLowerCase()) || playlist.getSectionTitle().toLowerCase().startsWith(query.toLowerCase())) {
                    filterList.add(playlist);
                }
            }
        }
        // Before the first reply there is no adapter, yet filteredPlaylists is still updated.
        if (adapter != null) {
            adapter.setItems(filterList);
        }
        filteredPlaylists = filterList;
    }

    public void showPlaylistMenu(int position) {
        AlbumMenuDialogFragment dialog = new AlbumMenuDialogFragment();
        // sortKey holds the item's index in playlists, set by populatePlaylists, so this maps the
        // filtered position back to the full list.
        int index = filteredPlaylists.get(position).sortKey;
        PlaylistItem item = playlists.get(index);

        List<QueueCommand> items = new ArrayList<>();
        SongDisplayItem dataItem = new SongDisplayItem(R.drawable.defalutaudiocover, item.name, item.title);

        items.add(new QueueCommand(QueueCommand.Action.PlaylistAddtoQueue, "Add to Queue"));
        items.add(new QueueCommand(QueueCommand.Action.PlaylistReplaceQueue, "Replace Queue"));
        items.add(new QueueCommand(QueueCommand.Action.PlaylistPlayNext, getString(R.string.play_next)));
        items.add(new QueueCommand(QueueCommand.Action.PlaylistDelete, "Remove"));
        items.add(new QueueCommand(QueueCommand.Action.PlaylistRename, "Rename"));

        dialog.setSource(Source.SOURCE.usb_source);
        dialog.setMenuItems(items);
        dialog.setAlbumData(dataItem);
        dialog.show(getFragmentManager(), "albummenudialog");
    }

    public final void openPlaylist(int position) {
        // Same mapping from filtered position to full-list index as in showPlaylistMenu.
        int index = filteredPlaylists.get(position).sortKey;
        PlaylistItem item = playlists.get(index);

        PlaylistTrackFragment fragment = new PlaylistTrackFragment();
        fragment.setPlaylistName(item.name);
        fragment.setSource(Source.SOURCE.usb_source);
        fragment.setResumeLoaded(false);
        pushFragment(fragment);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
            initTitle();
            // Shows a wait window with 60 as its second argument; it is hidden when the
            // listplaylists reply arrives.
            showWaitWindow(null, 60);
            mpd.listplaylists();
        }
    }

    @Override
    public String getTitle() {
        return "PlaylistsListFragment";
    }

    public void initTitle() {
        setTitle("DMS Playlists");
        setTextColorRes(R.color.orange1);
    }

    public final void populatePlaylists(List<PlaylistItem> list) {
        LogUtil.d("DMSPlaylistFrament", "list.size =" + list.size());
        // each item remembers its index in the full list, so filtered positions map back to it
        int count = 0;
        for (PlaylistItem item : list) {
            item.sortKey = count;
            count++;
        }
        // The first call creates and attaches the adapter; later calls reuse it and only swap its
        // items.
        if (adapter == null) {
            adapter = new AllPlaylistAdapter(list, getActivity());
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
        }
        // Clears any search text, and the list passed in becomes what filteredPlaylists and the
        // adapter hold.
        mClearEditText.setText("");
        filteredPlaylists = list;
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Only MPD command replies are handled; CMD says which request the reply answers and
        // RESULT whether it succeeded.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);

            LogUtil.d("DMSPlaylistFrament", "cmd = " + cmd + " result = " + result);
            switch (cmd) {
                case Mpdp.CMD_renameplaylist: {
                    Parser parser = (Parser) intent.getSerializableExtra("PARSER");
                    // A successful rename re-requests the list so that the new name is shown.
                    if (result && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
                        mpd.listplaylists();
                    }
                }
                break;
                case Mpdp.CMD_listplaylists:
                    // Cancels pending handler messages with what-code 100 before closing the wait
                    // window.
                    handler.removeMessages(100);
                    hideWaitWindow();
                    List<Playlist> NewplaylistsList = (List<Playlist>) intent.getSerializableExtra("LISTPLAYLISTS");
                    // On failure the wait window is still closed, but the current list is kept
                    // unchanged.
                    if (result) {
                        // playlists is cleared and refilled in place rather than replaced, because
                        // filteredPlaylists and the adapter may hold this same list object.
                        playlists.clear();
                        for (Playlist playlist : NewplaylistsList) {
                            PlaylistItem item = new PlaylistItem(playlist.playlist);
                            if (!TextUtils.isEmpty(playlist.modeifiedtime)) {
                                // title keeps only the first 10 characters of modeifiedtime, and
                                // only when it is longer than 10: a 19-character value becomes its
                                // first 10 characters, while an empty or shorter value leaves
                                // title as the PlaylistItem constructor set it.
                                if (playlist.modeifiedtime.length() > 10)
                                    item.title = playlist.modeifiedtime.substring(0, 10);
                            }
                            playlists.add(item);
                        }
                        populatePlaylists(playlists);
                    }
                    break;
                case Mpdp.CMD_rmplaylist:
                    // The list is re-requested after a remove, whatever RESULT says.
                    mpd.listplaylists();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public boolean isTipFirstShown() {
        LogUtil.d("DMSPlaylistFrament", "GetTipFirstShow");
        // Reads the stored flag that setTipFirstShown sets to true.
        return appSettings.isTipPlaylist();
    }

    @Override
    public void setTipFirstShown() {
        LogUtil.d("DMSPlaylistFrament", "SetTipFirstShow");
        appSettings.setTipPlaylist(true);
    }

}
