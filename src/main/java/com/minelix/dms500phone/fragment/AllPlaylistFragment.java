/*
 * Shows, in one RecyclerView, the player's stored playlists followed by the user's own Spotify,
 * Tidal and Qobuz playlists, and filters them by a text box. The first onResume asks mpd for the
 * local list. The CMD_listplaylists broadcast rebuilds playlistItems from that list and then
 * starts a chain: Spotify, then Tidal, then Qobuz, each fetched in pages of 50. Each page is
 * appended and passed through setPlaylists. Each item's size field holds a source drawable id, and
 * openPlaylist and showAlbumMenu switch on that id. Clicks index filteredItems, and each item's
 * sortKey maps back to its position in playlistItems.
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
import com.minelix.dms500.mpc.internet.InternetPlaylistInfo;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.local.Playlist;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.playlist.Playlists;
import com.minelix.qobuzapi.playlist.QobuzPlaylist;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.GridDividerDecoration;
import unnamed.PlaylistItem;
import unnamed.PickFragmentBase;
import unnamed.QueueCommand;
import unnamed.RecyclerClickListener;
import unnamed.SongDisplayItem;

/**
 * 显示所有列表页面
 */

public class AllPlaylistFragment extends PickFragmentBase {

    /**
     * Set to null when the layout is toggled, so the next setPlaylists builds a new adapter for
     * the new layout manager.
     */
    public AllPlaylistAdapter adapter;
    /**
     * Master list in load order, created empty in bindViews and cleared on every local listing.
     * Each entry's sortKey is its index here.
     */
    public List<PlaylistItem> playlistItems;
    @BindView(R.id.filter_edit)
    public ClearEditText mClearEditText;

    /**
     * The items now on screen. RecyclerView positions index this list, not playlistItems.
     */
    public List<PlaylistItem> filteredItems;
    @BindView(R.id.tip_playlist_dms700)
    public TextView tip_playlist_dms700;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_gridview)
    public Button btn_gridview;

    /**
     * True until the first onResume starts the load. Later reloads come only from broadcasts.
     */
    public boolean needsLoad=true;
    /**
     * These three flags are set to true only in bindViews, once the matching id or token is
     * non-empty, and nothing shown resets them. They pick which services the load chain requests.
     */
    public boolean hasSpotify = false;
    public boolean hasTidal = false;
    public boolean hasQobuz = false;


    /**
     * 根据输入框中的值来过滤数据并更新RecyclerView
     */
    public final void filterData(String filterStr) {
        // Matching is a case-insensitive prefix test on the name or the section title. For
        // example, "ro" keeps an item named "Rock". An empty filter reuses playlistItems itself
        // rather than a copy.
        List<PlaylistItem> mSortList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            mSortList = playlistItems;
        } else {
            mSortList.clear();
            for (PlaylistItem sortModel : playlistItems) {
                String name = sortModel.getName();
                String title = sortModel.getSectionTitle();
                if (name.toLowerCase().startsWith(filterStr.toLowerCase())
                        || title.toLowerCase().startsWith(filterStr.toLowerCase())) {
                    mSortList.add(sortModel);
                }
            }
        }

        // The adapter can be null before the first setPlaylists or just after a layout toggle.
        // filteredItems is still updated, so click positions stay mapped.
        if (adapter!=null)
            adapter.setItems(mSortList);
        filteredItems=mSortList;
    }

    /**
     * Renumbers the items, shows them in a new or the existing adapter, and drops any filter.
     */
    public final void setPlaylists(List<PlaylistItem> items){
        LogUtil.d("AllPlaylistFragment", "list.size =" + items.size());
        // Each sortKey becomes the item's index in the list passed in. Every shown caller passes
        // playlistItems, so filtered entries can find their source. For example, three items get
        // keys 0, 1 and 2; if a filter leaves only the third, position 0 reads sortKey 2.
        int index = 0;
        for(PlaylistItem item:items){
            item.sortKey = index++;
        }

        if (adapter==null){
            adapter=new AllPlaylistAdapter(items,getActivity());
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
        // Clearing the box resets the filter. filteredItems is then set to the full list
        // explicitly.
        mClearEditText.setText("");
        filteredItems = items;
    }

    /**
     * Spotify and Tidal requests go through mpd and are answered by a CMD_listUserPlaylists
     * broadcast. Qobuz is queried directly through QobuzApi and answered in the callback. Any
     * other source reloads the local list.
     */
    public final void requestPlaylists(Source.SOURCE source,int offset,int limit){
        if (source == Source.SOURCE.internet_spotify||source == Source.SOURCE.internet_tidal){
            mpd.listUserPlaylists(source,offset,limit);
        } else if (source == Source.SOURCE.internet_qobuz){

            QobuzApi.getInstance().Playlist_getUserPlaylists(statusHolder.qobuzAccessToken, offset, limit, new QobuzApi.OnObjectResult<QobuzPlaylist>() {
                @Override
                public void onFailedResult(final HttpStatuInfo statuInfo) {

                }

                @Override
                public void onResult(boolean success, QobuzPlaylist object) {
                    // setPlaylists runs even when the call fails or returns nothing, so the items
                    // gathered so far are still shown.
                    if (success && object != null) {
                        if ((object.playlists != null) && (object.playlists.items != null)) {
                            for (com.minelix.qobuzapi.playlist.Playlist playlist : object.playlists.items) {
                                PlaylistItem albumItem = new PlaylistItem(playlist.name);
                                // Prefers the 150 image, then 300, then any image. artist carries
                                // the image URL, which later becomes the menu's albumUri.
                                if ((playlist.images150 != null) && (playlist.images150.size() > 0)) {
                                    albumItem.artist = playlist.images150.get(0);
                                } else if ((playlist.images300 != null) && (playlist.images300.size() > 0)) {
                                    albumItem.artist = playlist.images300.get(0);
                                } else if ((playlist.images != null) && (playlist.images.size() > 0)) {
                                    albumItem.artist = playlist.images.get(0);
                                }
                                // The Qobuz drawable id marks the item's source for openPlaylist
                                // and showAlbumMenu.
                                albumItem.size = R.drawable.qobuz_on_title;
                                // The numeric playlist id is kept as a string in artwork, which
                                // openPlaylist passes on as the uuid.
                                albumItem.artwork=String.valueOf(playlist.id);
                                albumItem.title = playlist.tracks_count + " tracks (" + AppUtil.formatDuration(playlist.duration) + ")";

                                playlistItems.add(albumItem);
                            }
                        }
                    }

                    setPlaylists(playlistItems);

                    // The next page is requested only while more remain and this page was a full
                    // 50. For example, with a total of 120, offsets 0 and 50 each return 50 items;
                    // offset 100 returns 20, and 120 < 120 fails, so paging stops. Qobuz is last
                    // in the chain, so nothing follows.
                    if (object != null && object.playlists != null && object.playlists.items != null
                            && object.playlists.offset + object.playlists.items.size() < object.playlists.total) {
                        if (object.playlists.items.size() == 50) {
                            requestPlaylists(Source.SOURCE.internet_qobuz,object.playlists.offset + object.playlists.items.size(),50);
                        }
                    }
                }

            });
        }else
            mpd.listplaylists();
    }

    /**
     * Builds the long-press menu. Its commands and source depend on the item's source drawable.
     */
    public void showAlbumMenu(int position) {
        AlbumMenuDialogFragment dialogFragment = new AlbumMenuDialogFragment();
        List<QueueCommand> commands = new ArrayList<>();

        SongDisplayItem songDisplayItem=null;

        // getAdapterPosition can return RecyclerView.NO_POSITION (-1), so out-of-range positions
        // are ignored here.
        if (position < 0 || position >= filteredItems.size())
            return;
        // Translates the on-screen position into the master list index through sortKey.
        int src_position = filteredItems.get(position).sortKey;
        PlaylistItem item = playlistItems.get(src_position);

        // the item's source icon tells which kind of playlist it is
        switch (item.size){
            case R.drawable.usb_list:
                commands.add(new QueueCommand(QueueCommand.Action.PlaylistAddtoQueue,"Add to Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.PlaylistReplaceQueue,"Replace Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.PlaylistPlayNext,getString(R.string.play_next)));
                commands.add(new QueueCommand(QueueCommand.Action.PlaylistDelete,"Remove"));
                commands.add(new QueueCommand(QueueCommand.Action.PlaylistRename,"Rename"));

                songDisplayItem = new SongDisplayItem(R.drawable.defalutaudiocover,item.name,item.title);

                dialogFragment.setSource(Source.SOURCE.usb_source);

                break;
            case R.drawable.spotify_on_title:
                commands.add(new QueueCommand(QueueCommand.Action.AddtoQueue,"Add to Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.ReplaceQueue,"Replace Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext,getString(R.string.play_next)));
                commands.add(new QueueCommand(QueueCommand.Action.Delete,"Delete"));
                // Clear and Rename are offered only when the playlist's owner id, stored in path,
                // equals the signed-in user's id.
                if (!TextUtils.isEmpty(item.path)&&item.path.compareTo(statusHolder.spotifyUserId) == 0) {
                    commands.add(new QueueCommand(QueueCommand.Action.Clear, getString(R.string.queue_clear)));
                    commands.add(new QueueCommand(QueueCommand.Action.Rename, "Rename"));
                }
                songDisplayItem= new SongDisplayItem(item.artwork,item.artist,item.name,item.title);
                songDisplayItem.resId = R.drawable.defalutaudiocover;

                dialogFragment.setSource(Source.SOURCE.internet_spotify);

                break;
            case R.drawable.tidal_on_title:
                commands.add(new QueueCommand(QueueCommand.Action.AddtoQueue,"Add to Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.ReplaceQueue,"Replace Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext,getString(R.string.play_next)));
                commands.add(new QueueCommand(QueueCommand.Action.Delete,"Delete"));
                if (!TextUtils.isEmpty(item.path)&&item.path.compareTo(statusHolder.tidalUserId) == 0) {
                    commands.add(new QueueCommand(QueueCommand.Action.Clear, getString(R.string.queue_clear)));
                    commands.add(new QueueCommand(QueueCommand.Action.Rename, "Rename"));
                }
                songDisplayItem= new SongDisplayItem(item.artwork,item.artist,item.name,item.title);
                songDisplayItem.resId = R.drawable.defalutaudiocover;

                dialogFragment.setSource(Source.SOURCE.internet_tidal);

                break;
            case R.drawable.qobuz_on_title:
                commands.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistAddtoQueue,"Add to Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistReplaceQueue,"Replace Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistPlayNext,"Play Next"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzRemoveFromMyPlaylist,"Remove"));

                songDisplayItem= new SongDisplayItem(item.artwork,item.artist,item.name,item.title);
                songDisplayItem.resId = R.drawable.defalutaudiocover;

                dialogFragment.setSource(Source.SOURCE.internet_qobuz);

                break;
        }

        // An item with no source drawable matched leaves commands empty and songDisplayItem null.
        // The image URL in artist becomes albumUri only when present; shown code never sets artist
        // for local items.
        dialogFragment.setMenuItems(commands);
        if(songDisplayItem!=null&&!TextUtils.isEmpty(item.artist))
            songDisplayItem.albumUri=item.artist;
        dialogFragment.setAlbumData(songDisplayItem);

        dialogFragment.show(getFragmentManager(), "albummenudialog");

    }

    /**
     * Opens the tapped playlist in a new PlaylistTrackFragment. Local playlists are opened by
     * name, online ones by the id held in artwork.
     */
    public final void openPlaylist(int position) {
        LogUtil.d("AllPlaylistFragment", "onClick position = " + position);
        // The range check also rejects NO_POSITION from a click on a row that is being removed.
        if ( position < filteredItems.size() && position >= 0) {
            int src_position = filteredItems.get(position).sortKey;
            PlaylistItem item = playlistItems.get(src_position);
            switch(item.size){
                case R.drawable.usb_list:
                {
                    PlaylistTrackFragment ptf = new PlaylistTrackFragment();
                    ptf.setPlaylistName(item.name);
                    ptf.setSource(Source.SOURCE.usb_source);
                    ptf.setResumeLoaded(false);

                    pushFragment(ptf);
                }
                break;
                case R.drawable.spotify_on_title:{

                    PlaylistTrackFragment ptf = new PlaylistTrackFragment();
                    ptf.setUuid(item.artwork);
                    ptf.setSource(Source.SOURCE.internet_spotify);
                    ptf.setResumeLoaded(false);

                    pushFragment(ptf);
                }
                break;
                case R.drawable.tidal_on_title:{

                    PlaylistTrackFragment ptf = new PlaylistTrackFragment();
                    ptf.setUuid(item.artwork);
                    ptf.setSource(Source.SOURCE.internet_tidal);
                    ptf.setResumeLoaded(false);

                    pushFragment(ptf);
                }
                break;
                case R.drawable.qobuz_on_title:{

                    PlaylistTrackFragment ptf = new PlaylistTrackFragment();
                    ptf.setUuid(item.artwork);
                    ptf.setSource(Source.SOURCE.internet_qobuz);
                    ptf.setResumeLoaded(false);

                    pushFragment(ptf);
                }
                break;
            }
        }
    }

    /**
     * Must run before any broadcast is handled, because it creates playlistItems.
     */
    public final void bindViews(View view) {
        ButterKnife.bind(this, view);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//文本改变之后
                // Each keystroke refilters against the full list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the persisted list/grid setting, then rebuilds the view for the new mode.
                if(appSettings.isShowListGridView()){
                    appSettings.setShowListGridView(false);
                } else
                    appSettings.setShowListGridView(true);

                // Dropping the adapter makes setPlaylists attach a fresh one after the layout
                // manager changes.
                adapter=null;
                // All decorations are removed first; otherwise each toggle would stack another
                // divider on the RecyclerView.
                while (mRecyclerView.getItemDecorationCount() > 0)
                    mRecyclerView.removeItemDecorationAt(0);
                if(appSettings.isShowListGridView()){
                    btn_gridview.setBackgroundResource(R.drawable.grid_icon);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    mRecyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
                }else {
                    btn_gridview.setBackgroundResource(R.drawable.list_icon);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                }

                // Re-sending the same items renumbers them and clears the filter.
                setPlaylists(playlistItems);
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerClickListener(mRecyclerView){

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // The click index is range-checked inside openPlaylist and showAlbumMenu.
                int index = vh.getAdapterPosition();
                openPlaylist(index);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                int index = vh.getAdapterPosition();
                showAlbumMenu(index);
            }
        });

        // The initial layout follows the stored setting, using the same code as the toggle.
        if(appSettings.isShowListGridView()){
            btn_gridview.setBackgroundResource(R.drawable.grid_icon);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            mRecyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        }else {
            btn_gridview.setBackgroundResource(R.drawable.list_icon);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }

        // A new empty list on every bind, filled by the responses handled in onBroadcast.
        playlistItems = new ArrayList<PlaylistItem>();
        if(tip_playlist_dms700!=null){
            tip_playlist_dms700.setVisibility(View.VISIBLE);
        }

        // These flags are only ever set to true here. A service stays in the chain for this
        // fragment even if its id later becomes empty.
        if(!hasSpotify) {
            if (!TextUtils.isEmpty(statusHolder.spotifyUserId))
                hasSpotify = true;
        }
        if(!hasTidal) {
            if (!TextUtils.isEmpty(statusHolder.tidalUserId))
                hasTidal = true;
        }
        if(!hasQobuz) {
            if (!TextUtils.isEmpty(statusHolder.qobuzAccessToken))
                hasQobuz = true;
        }
    }

    @Override
    public boolean isTipFirstShown(){
        LogUtil.d("AllPlaylistFragment", "GetTipFirstShow");
        // The tip's shown state is kept in appSettings, so it survives across fragment instances.
        return appSettings.isTipPlaylist();
    }

    @Override
    public void setTipFirstShown() {
        LogUtil.d("AllPlaylistFragment", "SetTipFirstShow");
        appSettings.setTipPlaylist(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_playlists;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        // bindViews needs the views bound by super.initViews before it wires listeners.
        bindViews(rootView);
        setTipVisible(true);
    }

    @Override
    public String getTitle() {
        return "AllPlaylistFragment";
    }

    public void showTitle(){
        setTitle("All Playlists");
        setTextColorRes(R.color.orange1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsLoad is cleared before loading, so returning to this fragment does not refetch.
        if (needsLoad){
            needsLoad=false;
            showTitle();

            showWaitWindow(null,60);
            mpd.listplaylists();
        }
    }


    @Override
    public void onBroadcast(Context context, Intent intent) {

        // Only mpd command results are handled. CMD chooses the branch, and a missing RESULT
        // counts as failure.
        if("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())){
            int cmd = intent.getIntExtra("CMD", 0);
            boolean r = intent.getBooleanExtra("RESULT", false);

            LogUtil.d("AllPlaylistFragment", "cmd = " + cmd + " result = " + r);

            switch(cmd){
                case Mpdp.CMD_listplaylists:
                    handler.removeMessages(100);
                    hideWaitWindow();

                    // Every local listing clears every item, online ones too; the chain
                    // below then refetches them.
                    List<Playlist> temp = (List<Playlist>)intent.getSerializableExtra("LISTPLAYLISTS");
                    // The list is cleared even when r is false, so a failed listing shows only
                    // online items fetched afterwards.
                    playlistItems.clear();
                    if(r==true){
                        for(Playlist item : temp){
                            PlaylistItem albumItem = new PlaylistItem(item.playlist);
                            albumItem.size=R.drawable.usb_list;
                            // The modified time is trimmed to its first 10 characters. A
                            // 19-character value keeps 10; a value of 10 or fewer leaves the title
                            // unset.
                            if(!TextUtils.isEmpty(item.modeifiedtime)&&item.modeifiedtime.length()>10)
                                albumItem.title=item.modeifiedtime.substring(0,10);
                            playlistItems.add(albumItem);
                        }

                    }
                    setPlaylists(playlistItems);

                    // Only the first available service is requested here. Each later one is
                    // started when the previous service finishes paging.
                    if(hasSpotify)
                        requestPlaylists(Source.SOURCE.internet_spotify,0,50);
                    else if(hasTidal)
                        requestPlaylists(Source.SOURCE.internet_tidal,0,50);
                    else if(hasQobuz)
                        requestPlaylists(Source.SOURCE.internet_qobuz,0,50);
                    break;
                // After any of these changes, everything is reloaded. The local listing clears the
                // list and restarts the online chain.
                case Mpdp.CMD_internetplaylistclear:
                case Mpdp.CMD_rmplaylist:
                case Mpdp.CMD_internetplaylistupdate:
                case Mpdp.CMD_internetplaylistrm:
                    mpd.listplaylists();
                    break;
                case Mpdp.CMD_listUserPlaylists:{
                    boolean re = intent.getBooleanExtra("RESULT",false);
                    if(re==true){
                        InternetPlaylistInfoList lists = (InternetPlaylistInfoList)intent.getSerializableExtra("LISTUSERPLAYLISTS");
                        for(InternetPlaylistInfo item:lists.playlistInfos){
                            LogUtil.d("AllPlaylistFragment","item.userId "+item.userId+" mAppContext.Spotify_userId "+statusHolder.spotifyUserId+" lists.source "+lists.source);
                            // Only playlists owned by the signed-in user of that service are
                            // added; other entries in the response are skipped.
                            if(!TextUtils.isEmpty(item.userId)&&!TextUtils.isEmpty(lists.source)){
                                if(lists.source.compareTo("spotify")==0 && item.userId.compareTo(statusHolder.spotifyUserId)==0){
                                    PlaylistItem albumItem = new PlaylistItem(item.title);
                                    albumItem.artist=item.image;
                                    albumItem.size=R.drawable.spotify_on_title;
                                    albumItem.artwork=item.uuid;
                                    albumItem.title = item.total+" tracks";
                                    // The owner id is stored in path; showAlbumMenu compares it to
                                    // decide on Clear and Rename.
                                    albumItem.path=item.userId;
                                    playlistItems.add(albumItem);
                                } else if(lists.source.compareTo("tidal")==0 && item.userId.compareTo(statusHolder.tidalUserId)==0){
                                    PlaylistItem albumItem = new PlaylistItem(item.title);
                                    albumItem.artist=item.image;
                                    albumItem.size=R.drawable.tidal_on_title;
                                    albumItem.artwork=item.uuid;
                                    albumItem.title = item.total+" tracks("+AppUtil.formatDuration(item.duration)+")";
                                    albumItem.path=item.userId;
                                    playlistItems.add(albumItem);
                                }

                            }
                        }

                        setPlaylists(playlistItems);
                        // The next page is requested while more remain and this page held exactly
                        // 50. Otherwise the chain moves on to the next service.
                        if(lists.offset+lists.playlistInfos.size()<lists.total && lists.playlistInfos.size()==50){
                            if(lists.source.compareTo("spotify")==0)
                                mpd.listUserPlaylists(Source.SOURCE.internet_spotify,lists.offset+lists.playlistInfos.size(),lists.offset+lists.playlistInfos.size()+50);
                            else if(lists.source.compareTo("tidal")==0)
                                mpd.listUserPlaylists(Source.SOURCE.internet_tidal,lists.offset+lists.playlistInfos.size(),lists.offset+lists.playlistInfos.size()+50);
                        } else {
                            // Spotify hands over to Tidal, or else to Qobuz; Tidal hands over to
                            // Qobuz.
                            if (!TextUtils.isEmpty(lists.source)) {
                                if (lists.source.compareTo("spotify") == 0) {
                                    if(hasTidal)
                                        requestPlaylists(Source.SOURCE.internet_tidal,0,50);
                                    else if(hasQobuz)
                                        requestPlaylists(Source.SOURCE.internet_qobuz,0,50);
                                } else if (lists.source.compareTo("tidal") == 0) {
                                    if(hasQobuz)
                                        requestPlaylists(Source.SOURCE.internet_qobuz,0,50);
                                }
                            }
                        }
                    }
                        }
                    break;
                case Mpdp.CMD_renameplaylist:{
                    Parser parser = (Parser)intent.getSerializableExtra("PARSER");
                    // The list is reloaded only when both the broadcast and the parser report
                    // success.
                    if(r==true&&parser.mResult== Parser.ParserResult.MPD_PARSER_SUCCESS){
                        mpd.listplaylists();
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }
}
