/*
 * Shows one playlist's tracks from USB, Qobuz, Tidal or Spotify, and lets the user filter them,
 * play or shuffle all of them, play one, or open a per-track menu. onResume clears trackList and
 * calls loadTracks. loadTracks either asks the player through mpd or calls the Qobuz web API
 * directly. Replies arrive in onBroadcast or in the Qobuz callback, are turned into TrackData in
 * trackList, and showTracks builds displayItems from them for the adapter. filterTracks narrows
 * displayItems into filteredTracks, and a tapped row is mapped back to trackList through sortKey.
 * Play requests set flag_play, and the matching add reply then starts playback.
 */
package com.minelix.dms500phone.fragment;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.internet.InternetArtistInfo;
import com.minelix.dms500.mpc.internet.InternetTrackInfo;
import com.minelix.dms500.mpc.internet.InternetTrackInfoList;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.playlist.PlaylistTracks;
import com.minelix.qobuzapi.track.Track;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettingsHelper;
import unnamed.GridDividerDecoration;
import unnamed.PickFragmentBase;
import unnamed.PlaylistItem;
import unnamed.QueueCommand;
import unnamed.RecyclerClickListener;
import unnamed.SongDisplayItem;
import unnamed.TrackData;
import unnamed.TrackGroup;

/**
 * The source, uuid and resume flag are static, so setSource and setUuid must run before onResume,
 * because loadTracks switches on currentSource.
 */
public class PlaylistTrackFragment extends PickFragmentBase {

    /**
     * Every text change here calls filterTracks.
     */
    @BindView(R.id.filter_edit)
    public ClearEditText mClearEditText;
    @BindView(R.id.recyclerview)
    public RecyclerView mRecyclerView;

    @BindView(R.id.btn_gridview)
    public Button btn_gridview;

    /**
     * Built lazily by showTracks and dropped when the layout mode is toggled. Its command receiver
     * is registered when it is created and unregistered before it is discarded or in onDestroy.
     */
    public PlaylistTrackAdapter adapter;

    /**
     * USB playlist name, used by listplaylistinfo and by both loadnoclear calls.
     */
    public String playlistName;

    /**
     * Single result set for every source: tracks holds the loaded TrackData in load order, and
     * position holds the total reported by the source (the song count for USB).
     */
    public TrackGroup trackList = new TrackGroup();

    /**
     * Holds one PlaylistItem per entry of trackList.tracks, in the same order, with sortKey equal
     * to its own index. This makes sortKey valid for both lists.
     */
    public List<PlaylistItem> displayItems = new ArrayList<PlaylistItem>();
    /**
     * The list the adapter currently shows, so row positions index into it. It is null until
     * showTracks or filterTracks first runs.
     */
    public List<PlaylistItem> filteredTracks;

    /**
     * Shared by every instance. A switch on it while it is null throws NullPointerException, so it
     * must be set before loading or playing.
     */
    public static Source.SOURCE currentSource;

    /**
     * Tidal or Spotify playlist uuid; for Qobuz it holds the numeric playlist id as text.
     */
    public static String currentUuid;

    /**
     * When true, onResume skips reloading, so returning to the page keeps the list;
     * setResumeLoaded(false) forces a fresh load.
     */
    public static boolean resumeLoaded;

    @Override
    public String getTitle() {
        return "PlaylistTrackFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_view_content_view;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * Writes the static field, so the value outlives this instance.
     */
    public void setUuid(String currentUuid) {
        LogUtil.d("PlaylistTrackFragment","UUID = "+currentUuid);
        this.currentUuid = currentUuid;
    }

    public void setResumeLoaded(boolean resumeLoaded){
        this.resumeLoaded = resumeLoaded;
    }

    @Override
    public void onPlayAll() {
        // The play mode is set before playAll so it is already in effect when the add reply starts
        // playback.
        mpd.setPlaymode("sequence");
        playAll();
    }

    @Override
    public void onShuffleAll() {
        mpd.setPlaymode("shuffle");
        playAll();
    }

    public final void applyTitle() {
        setTitle("Tracks");
        setTextColorRes(R.color.top_text);
    }

    /**
     * Sets flag_play so that the reply to cmd 133, 213 or 236 starts playback once the add succeeds.
     * USB appends the named playlist without clearing the queue. Qobuz queues only the tracks
     * fetched so far, in one call. Tidal and Spotify add the whole playlist by uuid.
     */
    public final void playAll() {
        flag_play = true;
        switch (currentSource){
            case usb_source:
                mpd.loadnoclear(playlistName);
                break;

            case internet_qobuz:
                // With no Qobuz tracks loaded nothing is sent, and flag_play stays true.
                if(trackList != null && trackList.tracks != null && trackList.tracks.size() > 0){
                    List<Songinfo> songinfoList = new ArrayList<>();
                    for(int i = 0 ; i < trackList.tracks.size() ;i ++){
                        TrackData oneTrack = trackList.tracks.get(i);
                        Songinfo songinfo = new Songinfo(oneTrack.id,oneTrack.artist,oneTrack.album,oneTrack.title,oneTrack.coverUrl,oneTrack.quality,oneTrack.trackNumber,oneTrack.duration,oneTrack.details);
                        songinfoList.add(songinfo);
                    }
                    mpd.qobuz_addids(songinfoList);
                }
                break;

            case internet_tidal:
            case internet_spotify:
                mpd.addUuidAsycn(currentSource, currentUuid);
                break;
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d("PlaylistTrackFragment","onDestroy");
        if(adapter != null){
            adapter.unregisterCmdReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //do not refresh current page
        if(resumeLoaded == false){
            resumeLoaded = true;
            applyTitle();
            // The reply handlers and the Qobuz callback hide this wait window.
            showWaitWindow(null,30);
            // position is reset and tracks is cleared so the first page replaces the old list
            // rather than adding to it.
            if(trackList != null) {
                trackList.position = 0;
                if (trackList.tracks != null) {
                    trackList.tracks.clear();
                }
            }
            loadTracks(0,48);
        }
    }

    /**
     * Must run before showTracks, which uses btn_gridview, mRecyclerView and mClearEditText.
     */
    public final void bindViews(View view) {
        ButterKnife.bind(this, view);
        btn_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(appSettings.isShowListGridView()){
                    appSettings.setShowListGridView(false);
                }else{
                    appSettings.setShowListGridView(true);
                }
                // The old adapter is released so showTracks builds a new one on the new layout
                // manager. For example, switching from list to grid gives a 3-column
                // GridLayoutManager with a fresh adapter.
                if(adapter != null){
                    adapter.unregisterCmdReceiver();
                }
                adapter = null;
                showTracks(trackList);
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterTracks(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // The position indexes filteredTracks, not trackList; playTrack and showAlbumMenu
                // map it through sortKey.
                int position = viewHolder.getAdapterPosition();
                playTrack(position);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                showAlbumMenu(position);
            }
        });
    }

    /**
     * start: 起始位置
     * count：请求个数
     */
    public final void loadTracks(int start, int count) {
        // Tidal and Spotify receive start and start + count, for example 0 and 48 for the first
        // page. Qobuz always starts at offset 0 with 48, whatever is passed.
        switch (currentSource) {
            case usb_source:
                // start 和count 直接忽略了
                if (!TextUtils.isEmpty(playlistName)) {
                    mpd.listplaylistinfo(playlistName);
                }
                break;

            case internet_qobuz:
                if (!TextUtils.isEmpty(currentUuid)) {
                    loadQobuzPlaylist(currentUuid);
                }
                break;

            case internet_spotify:
            case internet_tidal:
                if (!TextUtils.isEmpty(currentUuid)) {
                    mpd.listUuid(currentSource, currentUuid, start, start + count);
                }
                break;
        }
    }

    /**
     * The id must parse as a positive integer. A non-numeric id is logged and left at 0, so no
     * fetch is made.
     */
    public final void loadQobuzPlaylist(String playlistId){
        int id = 0;
        try {
            id = Integer.valueOf(playlistId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(id > 0) {
            fetchQobuzTracks(id,0,48);
        }
    }

    /**
     * An empty filter shows displayItems itself, the same list object. Otherwise an item matches
     * when the filter occurs in getName(), or failing that in title, ignoring case, and index
     * records where the match starts. For example, filter "lo" against the name "Hello" gives
     * index 3.
     */
    public final void filterTracks(String filter) {
        List<unnamed.PlaylistItem> filteredTrackList = new ArrayList<>();

        if(TextUtils.isEmpty(filter)){
            filteredTrackList = displayItems;
        }else{
            filteredTrackList.clear();
            for(unnamed.PlaylistItem playlistItem : displayItems){
                if(playlistItem.getName().toLowerCase().indexOf(filter.toLowerCase()) != -1){
                    playlistItem.index = playlistItem.getName().toLowerCase().indexOf(filter.toLowerCase());
                    filteredTrackList.add(playlistItem);
                }else if(playlistItem.title.toLowerCase().indexOf(filter.toLowerCase()) != -1){
                    playlistItem.index = playlistItem.title.toLowerCase().indexOf(filter.toLowerCase());
                    filteredTrackList.add(playlistItem);
                }
            }
        }

        // Before the first showTracks there is no adapter, but filteredTracks is still updated.
        if(adapter != null) {
            adapter.setTracks(filteredTrackList);
            if(filteredTrackList.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
        }

        filteredTracks = filteredTrackList;
    }

    /**
     * Maps the row through sortKey to the trackList index and sets flag_play, so the add reply in
     * onBroadcast starts playback.
     */
    public final void playTrack(int index) {
        TrackData track = null;
        int realIndex = filteredTracks.get(index).sortKey;
        track = trackList.tracks.get(realIndex);
        switch (currentSource) {
            case usb_source:
                flag_play = true;
                // For USB and Tidal/Spotify, the current queue length is the position the added
                // track will take. For example, with 10 queued, tapping the row whose sortKey is 3
                // loads playlist entries 3 to 4 without clearing. The CMD_loadnoclear reply then
                // plays queue position 10.
                playIndex = statusHolder.status.playlistlength;
                mpd.loadnoclear(playlistName, realIndex, realIndex + 1);
                break;

            case internet_qobuz: {
                flag_play = true;
                Songinfo songIf = new Songinfo(track.id,track.artist,track.album,
                        track.title,track.coverUrl,track.quality,
                        track.trackNumber,track.duration,track.details);
                // The CMD_qobuz_addids reply plays the first id the player returns.
                mpd.qobuz_addids(songIf);
                break;
            }

            case internet_spotify:
            case internet_tidal:
                flag_play = true;
                playIndex = statusHolder.status.playlistlength;
                // The CMD_adduuidasycn reply plays the id returned in ADD_ID_ASYCN, not playIndex.
                mpd.addUuidAsycn(currentSource, track.uuid);
                break;
        }
    }

    /**
     * Builds the menu choices for the current source. USB, Tidal and Spotify read displayItems and
     * Qobuz reads trackList.tracks, both at realIndex; Tidal and Spotify take the track uuid from
     * trackList.tracks too. Only QobuzRemoveTrackFromMyPlaylist reloads the list here.
     */
    public void showAlbumMenu(int index) {
        AlbumMenuDialogFragment dialogFragment = new AlbumMenuDialogFragment();
        int realIndex = filteredTracks.get(index).sortKey;
        List<QueueCommand> commands = new ArrayList<QueueCommand>();
        SongDisplayItem currentSong = null;
        switch (currentSource){
            case usb_source:{
                unnamed.PlaylistItem playlistItem = displayItems.get(realIndex);
                Bitmap bitmap = null;
                if(!TextUtils.isEmpty(playlistItem.artist)) {
                    // The cover is looked up in ACache by artist name and stays null when there is
                    // no artist or nothing is cached.
                    bitmap = ACache.get(getActivity()).getAsBitmap(playlistItem.artist);
                }
                commands.add(new QueueCommand(QueueCommand.Action.AddPlaylistTracktoQueue, "Add to Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.ReplacePlaylistTrackQueue, "Replace Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.PlaylistTrackPlayNext, getString(R.string.track_play_next)));
                commands.add(new QueueCommand(QueueCommand.Action.TrackOfPlaylsitDelete, "Remove"));
                currentSong = new SongDisplayItem(bitmap,playlistName,realIndex, playlistItem.name,playlistItem.album);
            }
                break;

            case internet_qobuz:{
                TrackData track = trackList.tracks.get(realIndex);
                commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackAddtoQueue, "Add to Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackReplaceQueue, "Replace Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackPlayNext, "Play Next"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzRemoveTrackFromMyPlaylist, "Remove"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyTrack, "Add to My Tracks"));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackSaveToPlaylist, getString(R.string.qobuz_save_to_playlist)));
                commands.add(new QueueCommand(QueueCommand.Action.QobuzTrackSaveAsPlaylist, getString(R.string.qobuz_save_as_playlist)));
                Songinfo songinfo = new Songinfo(track.id,track.artist,track.album,
                        track.title,track.coverUrl,track.quality,
                        track.trackNumber,track.duration,track.details);
                currentSong = new SongDisplayItem(songinfo, currentUuid);
                // The dialog item carries the playlist-specific track id as index and the catalog
                // track id as text in name.
                currentSong.index = (int) track.playlistTrackId;
                currentSong.name = String.valueOf(track.id);
            }
            break;

            case internet_tidal:
            case internet_spotify:{
            	unnamed.PlaylistItem playlistItem = displayItems.get(realIndex);
                commands.add(new QueueCommand(QueueCommand.Action.AddtoQueue, "Add to Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.ReplaceQueue, "Replace Queue"));
                commands.add(new QueueCommand(QueueCommand.Action.UUIDPlayNext, "Play Next"));
                commands.add(new QueueCommand(QueueCommand.Action.RemoveTrackFromMyPlalist, "Remove"));
                // Passes the track uuid, the item's genre, name and album, the playlist uuid and
                // realIndex.
                currentSong = new SongDisplayItem(trackList.tracks.get(realIndex).uuid, playlistItem.genre, playlistItem.name, playlistItem.album,  currentUuid,realIndex);
            }
                break;
        }

        dialogFragment.setSource(currentSource);
        dialogFragment.setMenuItems(commands);
        dialogFragment.setAlbumData(currentSong);
        dialogFragment.setMenuListener(new AlbumMenuDialogFragment.MenuListener() {
            @Override
            public void onMenuAction(QueueCommand.Action action) {
                switch (action){
                    case QobuzRemoveTrackFromMyPlaylist:
                        loadTracks(0,48);
                        break;
                }
            }
        });
        dialogFragment.show(getFragmentManager(),"albummenudialog");
    }

    @Override
    public void initViews(View rootView) {
        // Base setup runs first, then the views are bound and the tip is shown.
        super.initViews(rootView);

        bindViews(rootView);

        setTipVisible(true);
    }

    /**
     * Rebuilds displayItems from trackGroup, then shows them through the adapter and resets the
     * filter. A null group leaves everything unchanged.
     */
    public void showTracks(TrackGroup trackGroup){
        if(trackGroup == null){
            return;
        }

        displayItems.clear();
        int index = 0;

        // A non-null but empty track list opens the search page, and the play and shuffle buttons
        // are hidden.
        if(trackGroup.tracks != null && trackGroup.tracks.size() == 0) {
            fragmentManager.openPage(R.string.search, R.drawable.search);
        }

        if (trackGroup != null && trackGroup.tracks.size() > 0) {
            playAllButton.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
        } else {
            playAllButton.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
        }

        if (trackGroup != null && trackGroup.tracks.size() > 0) {

            for (int i = 0; i < trackGroup.tracks.size(); ++i) {
                TrackData track = trackGroup.tracks.get(i);
                String albumArt = "";

                if(!TextUtils.isEmpty(track.coverUrl)){
                    albumArt = track.coverUrl;
                }

                String artistText = "";
                // Artist and album become coloured HTML spans, with a hyphen only when both are
                // present. Artist "A" with album "B" gives A followed by "-B"; album "B" alone
                // gives just "B".
                if (!TextUtils.isEmpty(track.artist))
                    artistText += "<font color='#9cc2e5'>" + track.artist + "</font>";

                if (!TextUtils.isEmpty(track.album))
                    artistText += "<font color='#ffe599'>" + (TextUtils.isEmpty(track.artist) ? "" : "-") + track.album + "</font>";


                String title = track.title;

                if(TextUtils.isEmpty(title)){
                	// An empty title shows the localized unknown string instead.
                	title = getResources().getString(R.string.unknow); 
                }

                PlaylistItem item = new PlaylistItem(title, artistText, albumArt,
                        track.album,track.fileUri,track.sortIndex,track.quality,track.trackNumber,track.duration);

                // item.size holds the drawable resource of the source's list icon. UPnP tracks
                // also copy sourceIcon into mime, and the check below does this for any source
                // that has one.
                Source s = track.source;
                if(s!=null) {
                    switch (s.source) {
                        case internet_qobuz:
                            item.size = R.drawable.qobuz_list;
                            break;
                        case internet_spotify:
                            item.size = R.drawable.spotify_list;
                            break;
                        case internet_tidal:
                            item.size = R.drawable.tidal_list;
                            break;
                        case usb1:
                        case usb2:
                        case usb3:
                            item.size = R.drawable.usb_list;
                            break;
                        case network_smb:
                            item.size = R.drawable.network_smb_list;
                            break;
                        case network_upnp:
                            item.mime = track.sourceIcon;
                            item.size = R.drawable.network_upnp_list;
                            break;
                        case sd:
                            item.size = R.drawable.sd_list;
                            break;
                        default:
                            break;
                    }
                }

                if(!TextUtils.isEmpty(track.sourceIcon)){
                    item.mime = track.sourceIcon;
                }

                displayItems.add(item);
            }
        }


        // sortKey becomes the position in displayItems, which equals the index in
        // trackGroup.tracks because exactly one item is added per track.
        for (PlaylistItem playlistItem : displayItems) {
            playlistItem.sortKey = index++;
        }
        
        // The button shows the icon of the other mode, the one a tap switches to.
        if(appSettings.isShowListGridView()){
        	btn_gridview.setBackgroundResource(R.drawable.listview);
        }else{
        	btn_gridview.setBackgroundResource(R.drawable.gridview);
        }

        // The layout manager is replaced on each call; grid mode uses 3 columns.
        if(appSettings.isShowListGridView()){
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
            mRecyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        }else{
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
        
        // A new adapter is made on the first call or after a layout toggle. Otherwise the existing
        // one just gets the new items. attachToRecyclerView is called only on API 23 and later.
        if(adapter == null){
        	adapter = new PlaylistTrackAdapter(displayItems, getActivity());
        	adapter.registerCmdReceiver();
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                adapter.attachToRecyclerView(mRecyclerView);
            }
            mRecyclerView.setAdapter(adapter);
        }else{
        	adapter.setTracks(displayItems);
        }
        
        // Clears any filter text so the full list is shown, and filteredTracks again points to
        // displayItems.
        mClearEditText.setText("");
        filteredTracks = displayItems;
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Only MPD_CMD_RECEIVE intents are handled, and each is dispatched by its CMD code; codes
        // not listed are ignored.
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("PlaylistTrackFragment","cmd = "+cmd);
            switch (cmd) {
                // USB playlist contents from SettingsHelper.songs replace the whole list, and
                // position becomes the song count.
                case Mpdp.CMD_listplaylistinfo:
                    hideWaitWindow();
                    if (result) {
                        List<Song> songs = SettingsHelper.songs;
                        trackList.position = songs.size();
                        trackList.tracks = new ArrayList<>();
                        for (Song song : songs) {
                            TrackData track = new TrackData();
                            track.title = song.getTitle();
                            track.fileUri = song.file;
                            track.album = song.album;
                            track.artist = song.artist;
                            track.coverUrl = song.AlbumUri;
                            track.duration = song.duration;
                            track.source = song.mSource;
                            track.sourceIcon = song.SourceIcon;
                            trackList.tracks.add(track);
                        }
                        showTracks(trackList);
                    }
                    break;

                case Mpdp.CMD_playlistdelete:
                case Mpdp.CMD_internetplaylistdelete:
                    if(result){
                        // After a successful delete, the list reloads from its first page.
                        loadTracks(0, 48);
                    }
                    break;

                case Mpdp.CMD_loadnoclear: {
                    Parser parser = (Parser) intent.getSerializableExtra("PARSER");
                    // PARSER must be present. flag_play is cleared so later replies do not start
                    // playback again.
                    if (result && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS && flag_play) {
                        flag_play = false;
                        mpd.play(playIndex);
                    }
                    break;
                }

                case Mpdp.CMD_listuuid:
                    hideWaitWindow();
                    if (result) {
                        InternetTrackInfoList playlist = (InternetTrackInfoList) intent.getSerializableExtra("LISTUUID");
                        trackList.position = playlist.total;
                        // An offset of 0 clears the loaded tracks, so a reload replaces them;
                        // later pages are added to the end.
                        if(trackList.tracks == null) {
                            trackList.tracks = new ArrayList<>();
                        }else if(playlist.offset == 0){
                            trackList.tracks.clear();
                        }
                        for (int i = 0; i < playlist.trackInfos.size(); ++i) {
                            TrackData info = new TrackData();
                            InternetTrackInfo item = playlist.trackInfos.get(i);
                            info.uuid = item.uuid;
                            info.title = item.title;
                            // Milliseconds become whole seconds by integer division, for example
                            // 215500 gives 215.
                            info.duration = item.duration_ms / 1000;
                            info.trackNumber = item.index;
                            InternetAlbumInfo album = item.album;
                            if (album != null) {
                                info.album = album.title;
                                info.coverUrl = album.cover;
                            }
                            InternetArtistInfo artist = item.artist;
                            if (artist != null) {
                                info.artist = artist.name;
                            }
                            info.quality = item.audioQuality;
                            Source source = new Source();
                            source.source = currentSource;
                            info.source = source;
                            trackList.tracks.add(info);
                        }
                        showTracks(trackList);
                        // Paging continues only while fewer than total are loaded and the count is
                        // a multiple of 48, one page of 48 after the loaded ones. For example, with a
                        // total of 120: after 48 and then 96 it fetches again, and reaching 120 stops
                        // it. Any page that leaves the count off a multiple of 48 ends paging.
                        if ((trackList.tracks.size() < trackList.position) && (trackList.tracks.size() % 48 == 0)) {
                            mpd.listUuid(currentSource, currentUuid, trackList.tracks.size(), trackList.tracks.size() + 48);
                        }
                    }
                    break;

                case Mpdp.CMD_adduuidasycn:
                    if (result && flag_play) {
                        // Plays the id the player assigned to the added uuid (or -1 if the extra
                        // is missing), then clears flag_play.
                        int id = intent.getIntExtra("ADD_ID_ASYCN", -1);
                        mpd.playid(id);
                        flag_play = false;
                    }
                    break;

                case Mpdp.CMD_qobuz_addids:
                	if(result){
                		// For playAll, the first id belongs to the first queued Qobuz track, so
                		// playback starts there.
                		List<Integer> idGroup =(List<Integer>) intent.getSerializableExtra("ADD_ID");
                		if(idGroup != null && idGroup.size() > 0 && flag_play){
                			int id = idGroup.get(0);
                			mpd.playid(id);
                		}
                	}
                break;
            }
        }
    }

    /**
     * playlistId：qobuz playlist id
     * offset：postion of the page
     * limit：how many each page is going to fetch
     */
    public final void fetchQobuzTracks(final int playlistId, int offset, int limit) {

        // The request uses the Qobuz access token held in statusHolder and asks for the "tracks"
        // extra. On success, an offset of 0 replaces the list and later pages append to it.
        // position takes the reported total, and the next page starts at offset + limit with 100
        // tracks per page. For example, with a total of 250: 0 to 48, then 48 to 148, 148 to 248
        // and 248 to 250, where paging stops.
        QobuzApi.getInstance().Playlist_get(statusHolder.qobuzAccessToken, playlistId,"tracks", offset, limit, new QobuzApi.OnObjectResult<PlaylistTracks>() {
            @Override
            public void onResult(boolean success, PlaylistTracks result) {
            	hideWaitWindow();
                if(success && result != null){
                    if(result.tracks!=null && result.tracks.items!=null && result.tracks.items.size() > 0) {
                        // position takes the total reported by Qobuz, which drives the paging
                        // check below.
                        trackList.position = result.tracks.total;
                        if(trackList.tracks == null) {
                            trackList.tracks = new ArrayList<>();
                        }else if(result.tracks.offset == 0){
                            trackList.tracks.clear();
                        }
                        for(int i = 0;i < result.tracks.items.size();i++){
                            TrackData trackData = new TrackData();
                            Track track = result.tracks.items.get(i);
                            trackData.id = track.id;
                            trackData.playlistTrackId = track.playlist_track_id; //播放列表内部自己的track id
                            trackData.title = track.title;
                            trackData.duration = track.duration;
                            trackData.trackNumber = track.track_number;
                            if(track.album!=null) {
                                trackData.album = track.album.title;
                                if (track.album.artist != null) {
                                    trackData.artist = track.album.artist.name;
                                }
                                if (track.album.image != null) {
                                    trackData.coverUrl = track.album.image.large;
                                }
                            }
                            if(track.hires){
                                // Only hi-res tracks get a quality value; other tracks leave it
                                // unset.
                                trackData.quality = "HI_RES";
                            }
                            // sortIndex is the track's place in the whole playlist; for example,
                            // offset 48 and i = 2 give 50.
                            trackData.sortIndex = result.tracks.offset+i;
                            // details is HTML listing the track number and title, then the
                            // performers when present.
                            trackData.details = "<b>Performers</b><br><br>"+trackData.trackNumber+" - "+trackData.title+"<br><br>";
                            if(!TextUtils.isEmpty(track.performers)) {
                                trackData.details += track.performers+"<br>";
                            }
                            Source source = new Source();
                            // The static getter is used inside this callback to read the current
                            // source.
                            source.source = getCurrentSource();
                            trackData.source = source;
                            //使用全局的单一结果集
                            trackList.tracks.add(trackData);
                        }

                        showTracks(trackList);
                        if (trackList.tracks.size() < trackList.position) {
                            int offset = result.tracks.offset+result.tracks.limit;
                            int size = 100;
                            // The next page uses the playlist id returned in the result, not the
                            // playlistId argument.
                            fetchQobuzTracks( result.id, offset, size);
                        }
                    }else{
                        // A successful reply with no track items, or a failed one, opens the
                        // search page.
                        fragmentManager.openPage(R.string.search, R.drawable.search);
                    }
                }else{
                    fragmentManager.openPage(R.string.search, R.drawable.search);
                }
                
            }

            @Override
            public void onFailedResult(HttpStatuInfo result) {
            	// An HTTP failure only hides the wait window, leaving the list as it was.
            	hideWaitWindow();
            }
        });
    }

    public static Source.SOURCE getCurrentSource() {
        return currentSource;
    }

    public void setSource(Source.SOURCE source){
        currentSource = source;
    }
}
