/*
 * Shows a bottom-anchored dialog that adds the songs it was given to a playlist: a local MPD
 * playlist, or a Spotify, Tidal or Qobuz playlist of the signed-in user. The caller sets the songs
 * and source type before showing it. onCreateView binds the views and decides which services
 * qualify, and onStart registers the broadcast receiver and asks for the first set of playlists.
 * Each reply is appended to playlistItems, the list is refreshed and the next service is asked, so
 * playlists load as a chain. Tapping a row sends the add request to MPD or the Qobuz API; the
 * result is reported through the host activity and the dialog closes.
 */
package com.minelix.dms500phone.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfo;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.local.Playlist;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.playlist.PlaylistCreate;
import com.minelix.qobuzapi.playlist.QobuzPlaylist;

import java.util.ArrayList;
import java.util.List;

import unnamed.BroadcastHelper;
import unnamed.NavigationController;
import unnamed.NetworkUtils;
import unnamed.ServiceAdapter;
import unnamed.SettingsHelper;
import unnamed.SourceEntry;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

public class SaveToPlaylistDialogFragment extends DialogFragment{
    /**
     * Cast from the host activity in onAttach; used only to show the success or failure page after
     * an add.
     */
    public NavigationController callback;//就像是主activity和fragment的一个桥梁
    public Mpdp mpd;
    /**
     * Rows shown in the list, in fetch order: local playlists first, then Spotify, Tidal and
     * Qobuz. Created in setupViews, cleared in onStart, and filled by the receiver and the Qobuz
     * callback.
     */
    public List<SourceEntry> playlistItems;
    public ServiceAdapter adapter;
    /**
     * Must be set through setSongs before the view is created, because in song mode setupViews
     * iterates it with no null check.
     */
    public List<Song> songs;
    /**
     * Outside song mode this picks the one service whose playlists are fetched. It is also the
     * source given to user-playlist entries that carry no user id or source name.
     */
    public Source.SOURCE sourceType;
    public SettingsHelper account;
    @BindView(R.id.image_cover) public ImageView image_cover;
    @BindView(R.id.playlists) public ListView mList;
    @BindView(R.id.no_playlists) public TextView mNoList;

    /**
     * These flags decide which services' playlists are fetched and in what order; setupViews
     * computes them once per view creation.
     */
    public boolean hasSpotify=false;
    public boolean hasTidal=false;

    public boolean hasQobuz=false;
    /**
     * The framework recreates fragments through a public no-argument constructor, so the songs and
     * source type come in through the setters instead.
     */
    public SaveToPlaylistDialogFragment() {
    }

    //fragment加载到Activity就会调用这个方法，
    //所以在这个方法中获取activity的实例
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement NavigationController fails here, with the message naming
        // the activity.
        try{
            callback = (NavigationController) activity;
        }
        catch(ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implement ChFragmentManage");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog window has no title bar and a transparent background, so only the inflated
        // layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_INPUT, 0);

        View view = inflater.inflate(R.layout.fragment_saveto, container, false);
        // mpd and account must be set before setupViews, which reads the account's mode and
        // service ids.
        mpd = Mpdp.getMpdp(getActivity());
        account = SettingsHelper.getInstance(getActivity());

        setupViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both actions are received, but only MPD_CMD_RECEIVE moves the flow forward; idle events
        // are only logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        BroadcastHelper.getInstance(getActivity()).registerReceiver(receiver, filter);

        // In song mode, the local playlist reply (LISTPLAYLISTS) starts the chain of service
        // fetches. Outside song mode, only the sourceType service is asked, 50 playlists per
        // page.
        playlistItems.clear();
        // Refreshing with the empty list shows the no-playlists text until the first reply
        // arrives.
        refreshAdapter();
        if(account.isSongMode()) {
            mpd.listplaylists();
        }else {
            fetchPlaylists(sourceType, 0, 50);
        }

        // The dialog sits at the bottom, full width, at half the screen height; a 1920-pixel-tall
        // display gives 960 pixels.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        //设置弹出DialogFragment高度
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.height = dm.heightPixels / 2;

        window.setAttributes(params);
    }

    @Override
    public void onStop() {
        super.onStop();

        // This matches the registration in onStart, so replies that arrive after the dialog stops
        // are not handled.
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(receiver);
    }


    /**
     * Binds the views, shows the first song's cover, computes the service flags, creates the item
     * list and installs the tap handler.
     */
    public final void setupViews(View view) {
        ButterKnife.bind(this, view);

        if(songs!=null && songs.size()>0) {
            Song song = songs.get(0);

            // An album URI is loaded through Glide with a placeholder. Without one, USB, SD and
            // SMB songs use a bitmap cached under their file path. Any other song keeps the
            // layout's default image.
            if(!TextUtils.isEmpty(song.AlbumUri)){
                ((RequestBuilder) Glide.with(getActivity())
                        .load(song.AlbumUri)
                        .placeholder(R.drawable.albumart))
                        .into(image_cover);
            }else {
                Source.SOURCE source = NetworkUtils.getSongSource(song);
                switch (source) {
                    case usb_source:
                    case sd:
                    case network_smb:
                        ACache aCache = ACache.get(getActivity());
                        Bitmap gimmeBitmap = aCache.getAsBitmap(song.file);
                        if (gimmeBitmap != null) {
                            image_cover.setImageBitmap(gimmeBitmap);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // In song mode, a service is offered only if its user id is set and at least one song
        // comes from it. The loop stops once every service with a user id has been found. For
        // example, with only the Tidal id set and the first Tidal song at index 3, it stops at
        // index 3.
        if(account.isSongMode()) {
            // Songs from services with no stored user id or token never set a flag, so their
            // playlists are never offered.
            for(Song song : songs){
                if(!hasSpotify && !TextUtils.isEmpty(account.spotifyUserId) && NetworkUtils.getSongSource(song)==Source.SOURCE.internet_spotify){
                    hasSpotify=true;
                }
                if(!hasTidal && !TextUtils.isEmpty(account.tidalUserId) && NetworkUtils.getSongSource(song)==Source.SOURCE.internet_tidal){
                    hasTidal=true;
                }

                if(!hasQobuz && !TextUtils.isEmpty(account.qobuzAccessToken) && NetworkUtils.getSongSource(song)==Source.SOURCE.internet_qobuz){
                    hasQobuz=true;
                }

                if((!TextUtils.isEmpty(account.spotifyUserId) && !hasSpotify)
                        || (!TextUtils.isEmpty(account.tidalUserId) && !hasTidal)
                        || (!TextUtils.isEmpty(account.qobuzAccessToken) && !hasQobuz)) {
                    continue;
                }

                break;
            }
        } else {
            // Outside song mode at most one flag is set, matching sourceType; any other source,
            // such as a local one, leaves all three false.
            switch(sourceType){
                case internet_spotify:
                    hasSpotify = true;
                    hasTidal = false;
                    hasQobuz = false;
                    break;
                case internet_tidal:
                    hasSpotify = false;
                    hasTidal = true;
                    hasQobuz = false;
                    break;
                case internet_qobuz:
                    hasSpotify = false;
                    hasTidal = false;
                    hasQobuz = true;
                    break;
                default:
                    hasSpotify = false;
                    hasTidal = false;
                    hasQobuz = false;
                    break;
            }
        }

        // The list must exist before onStart clears it and before refreshAdapter hands it to the
        // adapter.
        playlistItems = new ArrayList<>();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of playlistItems are ignored.
                if(position < playlistItems.size()){
                    SourceEntry sourceEntry = playlistItems.get(position);
                    // usb_source marks local MPD playlists, which are the entries built from the
                    // LISTPLAYLISTS reply.
                    if(sourceEntry.source == Source.SOURCE.usb_source){
                        // A single song is added with its tags. With several songs, MPD is asked
                        // to add its current queue to the named playlist, not the songs list
                        // itself.
                        if(songs!=null && songs.size()==1){
                            Song song = songs.get(0);

                            String tagUri="";

                            Source.SOURCE source = NetworkUtils.getSongSource(song);
                            // Spotify and Tidal songs are tagged by uuid; all others, Qobuz
                            // included, by file path.
                            switch (source) {
                                case internet_spotify:
                                case internet_tidal:
                                    tagUri = song.uuid;
                                    break;
                                default:
                                    tagUri = song.file;
                                    break;
                            }

                            Songinfo songinfo = new Songinfo(sourceEntry.name, tagUri, song.artist, song.album, song.getTitle(), song.AlbumUri, song.filePostfix, song.track, song.duration, song.SourceIcon, song.SourceName, song.mSource.uri);
                            songinfo.audioQuality = song.AudioQuality;

                            // MPD's reply comes back as CMD_playlistadd, and the receiver then
                            // reports the result and dismisses.
                            mpd.playlistadd(songinfo);
                        }else{
                            mpd.addqueuetoplaylist(sourceEntry.name);
                        }
                    }else if(sourceEntry.source == Source.SOURCE.internet_qobuz){
                        // A Qobuz track id is the text after the last slash of the song's file;
                        // for example "a/b/42" gives "42". Songs from other sources are skipped.
                        List<String> trackIds = new ArrayList<>();
                        if(songs!=null){
                            for(int i=0; i<songs.size();++i){
                                Song song = songs.get(i);
                                String tagUri = song.file;
                                if(NetworkUtils.sourceFromPath(tagUri) == Source.SOURCE.internet_qobuz){
                                    String uri = tagUri;
                                    int pos = uri.lastIndexOf("/");//找到qobuz://6080960之类信息中的pos
                                    String trackId = uri.substring(pos+1);

                                    trackIds.add(trackId);
                                }
                            }
                        }

                        // With no Qobuz songs nothing is sent, and the dialog stays open.
                        if(trackIds.size()>0){
                            // The entry's count field is passed as the playlist to add to.
                            QobuzApi.getInstance().Playlist_addTracks(account.qobuzAccessToken, sourceEntry.count, trackIds, new QobuzApi.OnObjectResult<PlaylistCreate>(){
                                @Override
                                public void onResult(boolean bOK, PlaylistCreate info) {
                                    if(bOK && info!=null){
                                        callback.openPage(R.string.qobuz_addtrack_success,R.drawable.dbmeter);
                                    }else{
                                        callback.openPage(R.string.qobuz_addtrack_failed,R.drawable.exclamation);
                                    }
                                    // The dialog closes whether the add worked or not;
                                    // onFailedResult closes it without showing a page.
                                    dismiss();
                                }

                                @Override
                                public void onFailedResult(HttpStatuInfo info){
                                    dismiss();
                                }
                            });
                        }
                    }else if(sourceEntry.source == Source.SOURCE.internet_spotify){
                        // Builds a comma-joined list of the Spotify songs' uuids, such as "a,b".
                        // The command argument is then the entry's iconUrl and that list, each in
                        // quotes: "X" "a,b". The reply arrives as CMD_internetplaylistadd.
                        String uuids = "";
                        if(songs!=null){
                            for(int i=0; i<songs.size();++i){
                                Song song = songs.get(i);
                                if(NetworkUtils.getSongSource(song) == Source.SOURCE.internet_spotify){
                                    if(!TextUtils.isEmpty(uuids)){
                                        uuids = uuids + ",";
                                    }
                                    uuids = uuids + song.uuid;
                                }
                            }
                        }
                        mpd.internetplaylistadd(Source.SOURCE.internet_spotify,"\""+sourceEntry.iconUrl+"\" \"" +uuids+"\"");
                    }else if(sourceEntry.source == Source.SOURCE.internet_tidal){
                        // Same request as for Spotify, but with only the Tidal songs' uuids.
                        String uuids = "";
                        if(songs!=null){
                            for(int i=0; i<songs.size();++i){
                                Song song = songs.get(i);
                                if(NetworkUtils.getSongSource(song) == Source.SOURCE.internet_tidal){
                                    if(!TextUtils.isEmpty(uuids)){
                                        uuids = uuids + ",";
                                    }
                                    uuids = uuids + song.uuid;
                                }
                            }
                        }
                        mpd.internetplaylistadd(Source.SOURCE.internet_tidal, "\""+sourceEntry.iconUrl+"\" \"" +uuids+"\"");
                    }
                }
            }
        });
    }

    /**
     * Must be called before the dialog is shown, since setupViews and onStart read it.
     */
    public void setSourceType(Source.SOURCE type){
        sourceType = type;
    }

    /**
     * Must be called before the dialog is shown; the first song also supplies the cover image.
     */
    public void setSongs(List<Song> value){
        songs = value;
    }

    /**
     * The adapter is created on the first call and gets the current list on later calls. An empty
     * list hides the ListView and shows the no-playlists text.
     */
    public final void refreshAdapter(){
        if(adapter==null) {
            adapter = new ServiceAdapter(getActivity(), playlistItems);
            mList.setAdapter(adapter);
        }else {
            adapter.setItems(playlistItems);
        }

        if(playlistItems.size()==0){
            mNoList.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }else{
            mNoList.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spotify and Tidal are asked through MPD, and the reply comes to the receiver as
     * CMD_listUserPlaylists. Qobuz is asked directly through its API with a callback. Any other
     * source lists the local MPD playlists again.
     */
    public final void fetchPlaylists(Source.SOURCE source, int offset, int length){
        if(source == Source.SOURCE.internet_spotify || source == Source.SOURCE.internet_tidal) {
            mpd.listUserPlaylists(source, offset, length);
        }else if (source == Source.SOURCE.internet_qobuz) {
            QobuzApi.getInstance().Playlist_getUserPlaylists(account.qobuzAccessToken, offset, length, new QobuzApi.OnObjectResult<QobuzPlaylist>(){
                @Override
                public void onResult(boolean bOK, QobuzPlaylist info) {
                    // Items are added only on success, but the list is refreshed either way.
                    if(bOK) {
                        if (info != null) {
                            if (info.playlists != null) {
                                if (info.playlists.items != null) {
                                    for(com.minelix.qobuzapi.playlist.Playlist playlist : info.playlists.items) {
                                        playlistItems.add(new SourceEntry(playlist.name, Source.SOURCE.internet_qobuz, playlist.id));
                                    }
                                }
                            }
                        }
                    }
                    refreshAdapter();

                    // Another page is asked for only if this page was full and more remain. With a
                    // total of 120: offset 0 gives 50, offset 50 gives 50, offset 100 gives 20,
                    // and then it stops. Qobuz is last in the chain, so no other service follows.
                    if (info != null && info.playlists != null && info.playlists.items != null
                            && info.playlists.offset + info.playlists.items.size() < info.playlists.total && info.playlists.items.size() == 50) {
                        fetchPlaylists(Source.SOURCE.internet_qobuz, info.playlists.offset+info.playlists.items.size(), 50);
                    }
                }

                @Override
                public void onFailedResult(HttpStatuInfo info){
                }
            });
        } else { //local playlists
            mpd.listplaylists();
        }
    }

    /**
     * Dispatches on the CMD extra of each MPD reply. Every handled command either adds rows or
     * reports an add result and dismisses.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                int iCmd = intent.getIntExtra("CMD", 0);
                boolean result = intent.getBooleanExtra("RESULT", false);
                LogUtil.d("SaveToPlaylistDialog", "cmd = " + iCmd);

                switch (iCmd) {
                    // Replies to local-playlist adds show a success or failure page and close the
                    // dialog.
                    case Mpdp.CMD_playlistadd:
                    case Mpdp.CMD_addqueuetoplaylist:
                        if(result){
                            callback.openPage(R.string.menu_success,R.drawable.dbmeter);
                        }else{
                            callback.openPage(R.string.playlist_addtrack_failed,R.drawable.exclamation);
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_listplaylists:
                        // Local playlists become usb_source entries. Only the first qualifying
                        // service, in the order Spotify, Tidal, Qobuz, is asked next; the others
                        // follow from the end of the CMD_listUserPlaylists handling.
                        List<Playlist> playlists = (List<Playlist>)intent.getSerializableExtra("LISTPLAYLISTS");
                        if(playlists!=null && playlists.size()>0){
                            for(Playlist playlist : playlists) {
                                playlistItems.add(new SourceEntry(playlist.playlist, Source.SOURCE.usb_source));
                            }
                        }
                        refreshAdapter();

                        if(hasSpotify){
                            fetchPlaylists(Source.SOURCE.internet_spotify, 0, 50);
                        }else if(hasTidal){
                            fetchPlaylists(Source.SOURCE.internet_tidal, 0, 50);
                        }else if(hasQobuz){
                            fetchPlaylists(Source.SOURCE.internet_qobuz, 0, 50);
                        }
                        break;
                    // Entries with no user id or no source name are kept under sourceType.
                    // Otherwise only playlists owned by the stored Spotify or Tidal user are
                    // listed.
                    case Mpdp.CMD_listUserPlaylists:
                        if(result) {
                            InternetPlaylistInfoList lists = (InternetPlaylistInfoList) intent.getSerializableExtra("LISTUSERPLAYLISTS");
                            for (InternetPlaylistInfo item : lists.playlistInfos) {
                                LogUtil.d("SaveToPlaylistDialog", "item.userId " + item.userId + " mAppContext.Spotify_userId " + account.spotifyUserId + " lists.source " + lists.source);
                                if(TextUtils.isEmpty(item.userId) || TextUtils.isEmpty(lists.source)) {
                                    playlistItems.add(new SourceEntry(item.title, sourceType, item.uuid));
                                }else{
                                    if (lists.source.compareTo("spotify") == 0) {
                                        if(item.userId.compareTo(account.spotifyUserId)==0) {
                                            playlistItems.add(new SourceEntry(item.title, Source.SOURCE.internet_spotify, item.uuid));
                                        }
                                    }else if(lists.source.compareTo("tidal") == 0){
                                        if(item.userId.compareTo(account.tidalUserId)==0) {
                                            playlistItems.add(new SourceEntry(item.title, Source.SOURCE.internet_tidal, item.uuid));
                                        }
                                    }
                                }
                            }
                            refreshAdapter();

                            // A full page with more remaining asks for the next page from the same
                            // service; for example, offset 0, 50 items and total 80 start the next
                            // request at 50.
                            if(lists.offset + lists.playlistInfos.size() < lists.total && lists.playlistInfos.size() == 50){
                                if (lists.source.compareTo("spotify") == 0) {
                                    mpd.listUserPlaylists(Source.SOURCE.internet_spotify, lists.offset + lists.playlistInfos.size(), lists.offset + lists.playlistInfos.size() + 50);
                                }else if(lists.source.compareTo("tidal") == 0){
                                    mpd.listUserPlaylists(Source.SOURCE.internet_tidal, lists.offset + lists.playlistInfos.size(), lists.offset + lists.playlistInfos.size() + 50);
                                }
                            }else {
                                // Once a service's last page is in, the chain moves on: after
                                // Spotify to Tidal, or to Qobuz if Tidal does not qualify; after
                                // Tidal to Qobuz.
                                if (!TextUtils.isEmpty(lists.source)) {
                                    if (lists.source.compareTo("spotify") == 0) {
                                        if (hasTidal) {
                                            fetchPlaylists(Source.SOURCE.internet_tidal, 0, 50);
                                        } else if (hasQobuz) {
                                            fetchPlaylists(Source.SOURCE.internet_qobuz, 0, 50);
                                        }
                                    } else if (lists.source.compareTo("tidal") == 0) {
                                        if (hasQobuz) {
                                            fetchPlaylists(Source.SOURCE.internet_qobuz, 0, 50);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // The reply to a Spotify or Tidal add shows a titled success or failure page
                    // and closes the dialog.
                    case Mpdp.CMD_internetplaylistadd:
                        if(result) {
                            callback.openPageWithTitle(R.string.add_to_playlist_success, "", R.drawable.dbmeter);
                        } else {
                            callback.openPageWithTitle(R.string.add_to_playlist_failed, "", R.drawable.exclamation);
                        }
                        dismiss();
                        break;
                    default:
                        break;
                }
            }else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
                // Idle events have no effect here beyond the log line.
                LogUtil.d("SaveToPlaylistDialog", "idle event = " + intent.getStringExtra("IDLE_EVENT"));
            }
        }
    };
}
