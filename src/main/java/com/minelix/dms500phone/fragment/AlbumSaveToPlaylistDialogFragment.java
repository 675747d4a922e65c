/*
 * Lets the user pick a playlist and add the selected item to it, with the lookup and add going to
 * an MPD-style service, to Spotify/Tidal through that service, or to Qobuz through its web API.
 * The caller first sets the source, the item and an action with the setters. onStart then
 * registers a broadcast receiver and fetches playlists for that source, and the results fill a
 * shared list shown in the ListView. A click on an entry sends the add request. The reply, either
 * a broadcast or a Qobuz callback, shows a result page through the hosting activity and dismisses
 * the dialog.
 */
package com.minelix.dms500phone.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfo;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.local.Playlist;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.album.AlbumInfo;
import com.minelix.qobuzapi.playlist.PlaylistCreate;
import com.minelix.qobuzapi.playlist.PlaylistTracks;
import com.minelix.qobuzapi.playlist.QobuzPlaylist;

import java.util.ArrayList;
import java.util.List;

import unnamed.BroadcastHelper;
import unnamed.NavigationController;
import unnamed.QueueCommand;
import unnamed.ServiceAdapter;
import unnamed.SettingsHelper;
import unnamed.SongDisplayItem;
import unnamed.SourceEntry;
import com.bumptech.glide.Glide;

/**
 * A bottom-anchored, half-screen dialog. Its hosting activity must implement NavigationController,
 * and setSource, setItemData and setPickListener must be called before it is shown.
 */
public class AlbumSaveToPlaylistDialogFragment extends DialogFragment {

    /**
     * Bound by ButterKnife in setupView, so these views are null until onCreateView has run.
     */
    @BindView(R.id.mList)
    public ListView mList;
    @BindView(R.id.mNoList)
    public TextView mNoList;
    @BindView(R.id.image_cover)
    public ImageView image_cover;

    /**
     * Created on the first updateList call and reused after that; it always wraps the same
     * playlistItems list.
     */
    public ServiceAdapter adapter;
    public Mpdp  mpdp;
    public SettingsHelper session;
    /**
     * The thing being saved. setupView reads it for the cover, and the click handler reads its
     * name, title, subtitle or songInfo depending on pickListener.
     */
    public SongDisplayItem itemData;
    /**
     * Decides which backend loadUserPlaylists asks for playlists. The click handler also passes it
     * to internetplaylistadd for Spotify/Tidal.
     */
    public Source.SOURCE source;
    public NavigationController fragmentManage;
    /**
     * Chooses how a click builds its request. It must be set before a Qobuz or MPD entry is
     * clicked, because the click handler switches on it directly.
     */
    public QueueCommand.Action pickListener;
    /**
     * Allocated in setupView, cleared in onStart and filled by broadcast replies or the Qobuz
     * callback. Entries are only appended, so paged replies accumulate.
     */
    public List<SourceEntry> playlistItems;

    /**
     * Detail text built by the click handler for the default branch; it is shown in the result
     * page when a CMD_playlistadd or CMD_findaddpl reply arrives.
     */
    public String message = "";
    // id of the Qobuz playlist picked as the target
    public int saveType;

    /**
     * Handles replies from the service, which tags each one with a CMD code and a RESULT flag.
     * List replies add entries and refresh the list. Add replies show a success or error page and
     * close the dialog.
     */
    public BroadcastReceiver mpdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
            {
                // Unknown or missing codes fall to the default case and are ignored.
                int cmd = intent.getIntExtra("CMD", 0);
                boolean reuslt = intent.getBooleanExtra("RESULT", false);
                LogUtil.d("AlbumSaveToPlaylist", "cmd = " + cmd);

                switch (cmd) {
                    case Mpdp.CMD_listplaylists:
                        List<Playlist> lists = (List<Playlist>)intent.getSerializableExtra("LISTPLAYLISTS");
                        // Local playlists are tagged usb_source, so clicking one falls into the
                        // default branch of the click handler.
                        if((lists != null) && (lists.size() > 0)) {
                            for (Playlist list : lists) {
                                playlistItems.add(new SourceEntry(list.playlist, Source.SOURCE.usb_source));
                            }
                        }
                        updateList();

                        break;
                    case Mpdp.CMD_listUserPlaylists:
                        reuslt = intent.getBooleanExtra("RESULT", false);
                        // A failed reply adds nothing and requests no further page, so the list
                        // keeps whatever earlier pages supplied.
                        if(reuslt){
                            InternetPlaylistInfoList userLists = (InternetPlaylistInfoList)intent.getSerializableExtra("LISTUSERPLAYLISTS");
                            for(InternetPlaylistInfo item : userLists.playlistInfos){
                                LogUtil.d("AlbumSaveToPlaylist", "item.userId " + item.userId  + " mAppContext.Spotify_userId " + session.spotifyUserId
                                        + " lists.source " + userLists.source);
                                // An entry that has both an owner id and a source name is kept
                                // only when it belongs to the logged-in Spotify or Tidal user.
                                // Entries missing either value are always kept.
                                if(!TextUtils.isEmpty(item.userId)
                                    && !TextUtils.isEmpty(userLists.source)
                                    ) {
                                    // A Spotify list entry whose userId differs from
                                    // session.spotifyUserId is dropped. The same check is made
                                    // against session.tidalUserId for Tidal.
                                    if ((userLists.source.compareTo("spotify")==0 ) && (item.userId.compareTo(session.spotifyUserId)==0)) {
                                        playlistItems.add(new SourceEntry(item.title, source, item.uuid));
                                    } else if ((userLists.source.compareTo("tidal")==0 ) && (item.userId.compareTo(session.tidalUserId)==0)) {
                                        playlistItems.add(new SourceEntry(item.title, source, item.uuid));
                                    }
                                }else{
                                    playlistItems.add(new SourceEntry(item.title, source, item.uuid));
                                }
                            }
                            updateList();
                            // Fetches the next page of 50 only when the last page was full and
                            // more remain. Example: total 120 runs 0–50, then 50–100, then
                            // 100–150, which returns 20 items; 100 + 20 is not below 120, so
                            // paging stops.
                            if(userLists.offset + userLists.playlistInfos.size() < userLists.total){
                                if(userLists.playlistInfos.size() == 50)
                                    mpdp.listUserPlaylists(source, userLists.offset + userLists.playlistInfos.size(), userLists.offset + userLists.playlistInfos.size() + 50);
                            }
                        }
                        break;
                    // Spotify/Tidal adds report with an empty detail, unlike the MPD adds below.
                    case Mpdp.CMD_internetplaylistadd:
                        if(reuslt )
                            fragmentManage.openPageWithTitle(R.string.added_to_mymusic, "", R.drawable.messagebox_ok);
                        else
                            fragmentManage.openPageWithTitle(R.string.cant_add_to_mymusic, "", R.drawable.messagebox_error);
                        // Every add reply closes the dialog, whether it succeeded or failed.
                        AlbumSaveToPlaylistDialogFragment.this.dismiss();
                        break;
                    // Both command kinds come from the default click branch, which filled message
                    // before the request went out.
                    case Mpdp.CMD_playlistadd:
                    case Mpdp.CMD_findaddpl:
                        if(reuslt )
                            fragmentManage.openPageWithTitle(R.string.added_to_mymusic, message, R.drawable.messagebox_ok);
                        else
                            fragmentManage.openPageWithTitle(R.string.cant_add_to_mymusic, message, R.drawable.messagebox_error);
                        AlbumSaveToPlaylistDialogFragment.this.dismiss();
                        break;
                    // No control in this class issues addqueuetoplaylist; the reply is handled
                    // here anyway and closes the dialog.
                    case Mpdp.CMD_addqueuetoplaylist:
                        if(reuslt )
                            fragmentManage.openPage(R.string.success, R.drawable.messagebox_ok);
                        else
                            fragmentManage.openPage(R.string.error, R.drawable.messagebox_error);
                        AlbumSaveToPlaylistDialogFragment.this.dismiss();
                        break;
                    default:
                        break;
                }

            }else  if("com.minelix.dms500.mpc.MPD_IDLE".equals(action)){
                // Idle events are only logged, and the list is not refreshed.
                String event = intent.getStringExtra("IDLE_EVENT");

                LogUtil.d("AlbumSaveToPlaylist", "idle event = " + event);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Stored for the result pages opened by the receiver and the Qobuz callbacks. A host
            // that does not implement it fails here with a ClassCastException.
            fragmentManage = (NavigationController)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChFragmentManage");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which is why it
        // runs here, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int style = DialogFragment.STYLE_NO_INPUT;

        setStyle(style, 0);
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_playlistselect, container, false);

        // mpdp and session are fetched before setupView and onStart, because the click handler and
        // loadUserPlaylists use both.
        mpdp = Mpdp.getMpdp(getActivity());
        session = SettingsHelper.getInstance(getActivity());
        // setupView allocates playlistItems; onStart clears it, so onCreateView must run first.
        setupView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        // Registered here and unregistered in onStop, so replies that arrive while the dialog is
        // stopped are not seen.
        BroadcastHelper.getInstance(this.getActivity()).registerReceiver(mpdReceiver, filter);

        // Called on every start; the list is emptied first so results are not appended twice.
        playlistItems.clear();
        updateList();
        // Its results land asynchronously. Until then, the empty list made by the updateList call
        // above shows mNoList.
        loadUserPlaylists();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the dialog to the bottom of the screen.
        params.gravity = Gravity.BOTTOM;

        // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses half the display height. A 1920-pixel-tall screen gives a 960-pixel dialog.
        params.height = dm.heightPixels / 2;

        window.setAttributes(params);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart, using the same receiver instance.
        BroadcastHelper.getInstance(this.getActivity()).unregisterReceiver(mpdReceiver);
    }

    public void setSource(Source.SOURCE s){
        source = s;
    }
    public void setItemData(SongDisplayItem item){
        itemData = item;
    }

    public void setPickListener(QueueCommand.Action listener){
        pickListener = listener;
    }

    /**
     * Treats id as a Qobuz album id. It looks the album up, gathers its track ids as strings and
     * adds them to the playlist in saveType. Any lookup failure shows a no-result page and closes
     * the dialog.
     */
    public final void addAlbumTracks(String id){
        QobuzApi.getInstance().Album_get(session.qobuzAccessToken, id, new QobuzApi.OnObjectResult<AlbumInfo>() {
            @Override
            public void onResult(boolean b, AlbumInfo albumInfo) {
                if(b && albumInfo != null && albumInfo.tracks != null) {
                    List<String> trackids = new ArrayList<String>();
                    for(int i = 0; i < albumInfo.tracks.items.size(); i++)
                        trackids.add(String.valueOf(albumInfo.tracks.items.get(i).id));

                    // When saveType is 0 the tracks are not sent, and this branch neither shows a
                    // page nor dismisses.
                    if(saveType != 0) {
                        QobuzApi.getInstance().Playlist_addTracks(session.qobuzAccessToken, saveType, trackids, new QobuzApi.OnObjectResult<PlaylistCreate>() {
                            @Override
                            public void onResult(boolean b, PlaylistCreate playlist) {
                                if (b && playlist != null) {
                                    // A success page is shown only when the call reports success
                                    // and returns a playlist object.
                                    fragmentManage.openPage(R.string.removed_from_myfavoite, R.drawable.messagebox_ok);
                                } else {
                                    fragmentManage.openPage(R.string.cant_remove_from_myfavoite, R.drawable.messagebox_error);
                                }

                                AlbumSaveToPlaylistDialogFragment.this.dismiss();
                            }
                            @Override
                            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                                // A failed add request closes the dialog without showing a page.
                                AlbumSaveToPlaylistDialogFragment.this.dismiss();
                            }
                        });
                    }
                }else{
                    fragmentManage.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                    AlbumSaveToPlaylistDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                fragmentManage.openPage(R.string.search_no_result, R.drawable.messagebox_error);
                AlbumSaveToPlaylistDialogFragment.this.dismiss();
            }
        });
    }

    /**
     * Copies the tracks of the Qobuz playlist whose numeric id is in id into the playlist in
     * saveType.
     */
    public final void addPlaylistTracks(String id){
        int playlistId = 0;
        try{
            // A non-numeric id leaves playlistId at 0, and nothing is requested or dismissed.
            playlistId = Integer.valueOf(id);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(playlistId != 0) {
            // Only the tracks returned by this single request, made with 0 and 500, are copied;
            // there is no further paging.
            QobuzApi.getInstance().Playlist_get(session.qobuzAccessToken, playlistId, "tracks", 0, 500, new QobuzApi.OnObjectResult<PlaylistTracks>() {
                @Override
                public void onResult(boolean b, PlaylistTracks playlistTracks) {
                    if(b && playlistTracks != null){
                        // An empty or missing track list ends the flow without a page or a
                        // dismiss.
                        if(playlistTracks.tracks != null && playlistTracks.tracks.items != null && playlistTracks.tracks.items.size() >0){
                            List<String> trackids = new ArrayList<String>();
                            for(int i = 0; i < playlistTracks.tracks.items.size(); i++)
                                trackids.add(String.valueOf(playlistTracks.tracks.items.get(i).id));
                            if(trackids.size() > 0) {
                                QobuzApi.getInstance().Playlist_addTracks(session.qobuzAccessToken, saveType, trackids, new QobuzApi.OnObjectResult<PlaylistCreate>() {
                                    @Override
                                    public void onResult(boolean b, PlaylistCreate playlist) {
                                        if (b && playlist != null) {
                                            fragmentManage.openPage(R.string.removed_from_myfavoite, R.drawable.messagebox_ok);
                                        } else {
                                            fragmentManage.openPage(R.string.cant_remove_from_myfavoite, R.drawable.messagebox_error);
                                        }

                                        AlbumSaveToPlaylistDialogFragment.this.dismiss();
                                    }

                                    @Override
                                    public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                                        AlbumSaveToPlaylistDialogFragment.this.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                    AlbumSaveToPlaylistDialogFragment.this.dismiss();
                }
            });
        }
    }

    /**
     * Adds a single Qobuz track, using songInfo.songid as the track id, to the playlist in
     * saveType.
     */
    public final void addSongTrack(Songinfo songInfo){
        List<String> trackids = new ArrayList<String>();
        trackids.add(String.valueOf(songInfo.songid));
        QobuzApi.getInstance().Playlist_addTracks(session.qobuzAccessToken, saveType, trackids, new QobuzApi.OnObjectResult<PlaylistCreate>() {
            @Override
            public void onResult(boolean b, PlaylistCreate playlist) {
                if (b && playlist != null) {
                    fragmentManage.openPage(R.string.removed_from_myfavoite, R.drawable.messagebox_ok);
                } else {
                    fragmentManage.openPage(R.string.cant_remove_from_myfavoite, R.drawable.messagebox_error);
                }

                AlbumSaveToPlaylistDialogFragment.this.dismiss();
            }
            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                AlbumSaveToPlaylistDialogFragment.this.dismiss();
            }
        });
    }

    /**
     * Shows mNoList instead of the list whenever playlistItems is empty, so it runs after each
     * change to that list.
     */
    public final void updateList(){
        if(adapter == null) {
            // getActivity() must be non-null here, so this runs only while the fragment is
            // attached.
            adapter = new ServiceAdapter(getActivity(), this.playlistItems);
            mList.setAdapter(adapter);
        }else
            adapter.setItems(this.playlistItems);

        if(playlistItems.size() == 0){
            mNoList.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }else{
            mNoList.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the playlist backend from source. Spotify and Tidal are asked through the service for
     * the first 50, and later pages come from the receiver. Qobuz is queried directly for its
     * first 50 only. Any other source asks the service for local playlists.
     */
    public final void loadUserPlaylists(){
        if((source == Source.SOURCE.internet_spotify) || (source == Source.SOURCE.internet_tidal)){
            mpdp.listUserPlaylists(source, 0, 50);
        }else if(source == Source.SOURCE.internet_qobuz){
            // This callback both fills the list and refreshes it, because Qobuz results do not
            // arrive as broadcasts.
            QobuzApi.getInstance().Playlist_getUserPlaylists(session.qobuzAccessToken, 0, 50, new QobuzApi.OnObjectResult<QobuzPlaylist>() {
                @Override
                public void onResult(boolean b, QobuzPlaylist qobuzPlaylist) {

                    if(b && qobuzPlaylist != null && qobuzPlaylist.playlists != null && qobuzPlaylist.playlists.items != null) {
                        for (com.minelix.qobuzapi.playlist.Playlist item :  qobuzPlaylist.playlists.items) {
                            // The entry gets the playlist's first image, or "" when it has none.
                            playlistItems.add(new SourceEntry(item.name, Source.SOURCE.internet_qobuz, item.id, (item.images.size() > 0) ? item.images.get(0) : ""));
                        }
                    }
                    updateList();
                }

                // A failed request leaves the list as onStart emptied it, so mNoList stays
                // visible.
                @Override
                public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                }
            });
        }else{
            mpdp.listplaylists();
        }
    }

    /**
     * Binds the views, shows the item's cover and wires the click handler.
     */
    public final void setupView(View view){
        ButterKnife.bind(this,view);
        // Cover priority: a non-empty albumUri is loaded with Glide, then a bitmap, then a
        // resource id. With none of these, the layout's own image stays.
        if(itemData != null){
            if (!TextUtils.isEmpty(itemData.albumUri)) {
                Glide
                        .with(getActivity())
                        .load(itemData.albumUri)
                        .placeholder(R.drawable.no_cover_art_dark)
                        .into(image_cover);
            } else if (itemData.cover != null) {
                image_cover.setImageBitmap(itemData.cover);
            } else {
                if (itemData.resId != 0) {
                    image_cover.setImageResource(itemData.resId);
                }
            }
        }

        // A new list is made each time the view is created; updateList later hands it to the
        // adapter.
        playlistItems = new ArrayList<SourceEntry>();
        // The click handler reads playlistItems, itemData, pickListener and the outer source at
        // click time, not when it is set up.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Ignores positions past the end of the list.
                if(position < playlistItems.size()) {
                    // This local name hides the source field; the outer value is reached through
                    // AlbumSaveToPlaylistDialogFragment.this.source.
                    SourceEntry source = playlistItems.get(position);
                    switch (source.source) {
                        case internet_spotify:
                        case internet_tidal:
                            // The argument is two quoted values: the entry's iconUrl and the
                            // item's name. The reply comes back as CMD_internetplaylistadd.
                            mpdp.internetplaylistadd(AlbumSaveToPlaylistDialogFragment.this.source, "\"" + source.iconUrl + "\"" + " \"" + itemData.name + "\"");
                            break;
                        case internet_qobuz:
                            // Must be assigned before the helpers below run, because every Qobuz
                            // add reads saveType.
                            saveType = source.count;
                            // For QobuzPlaylistSaveToPlaylist and QobuzAlbumSaveToPlaylist,
                            // itemData.name holds the id of the playlist or album to copy.
                            switch (pickListener) {
                                case QobuzPlaylistSaveToPlaylist:
                                    addPlaylistTracks(itemData.name);
                                    break;
                                case QobuzAlbumSaveToPlaylist:
                                    addAlbumTracks(itemData.name);
                                    break;
                                case QobuzTrackSaveToPlaylist:
                                    addSongTrack(itemData.songInfo);
                                    break;
                            }
                            break;
                        default:
                            // Each case sends a quoted-argument command to the service and sets
                            // message for the reply page. Names pass through Utils.replace first.
                            switch (pickListener) {
                            case SaveFolderToPlaylist:
                                mpdp.playlistadd("\"" + Utils.replace(source.name) + "\"" + " \"" + Utils.replace(itemData.name) + "\"");
                                message = "\"Folder: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveUpnpFolderToPlaylist:
                                mpdp.playlistadd("\"" + Utils.replace(source.name) + "\"" + " \"" + Utils.replace(itemData.name) + "\"");
                                message = "\"Folder: " + itemData.title + "\" to Playlist \""  + source.name + "\"";
                                break;
                            case SaveContainerToPlaylist:
                                mpdp.playlistadd("\"" + Utils.replace(source.name) + "\" \"upnp://container/" + Utils.replacejson(itemData.name)+ "\" 0:");
                                message = "\"Folder: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveTrackToPlaylist:
                                mpdp.playlistadd("\"" + Utils.replace(source.name) + "\"" + " \"" + Utils.replace(itemData.name) + "\"");
                                message = "\"Track: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveAlbumToPlaylist:
                                // findaddpl matches by tag. For playlist Mix and album Blue, if
                                // Utils.replace leaves them unchanged, the argument reads "Mix"
                                // album "Blue".
                                mpdp.findaddpl("\"" + Utils.replace(source.name) + "\"" +  " album "  + "\"" + Utils.replace(itemData.title) + "\"");
                                message = "\"Album: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveArtistAlbumToPlaylist:
                                // Narrows the album match by artist, which is taken from
                                // itemData.subtitle.
                                mpdp.findaddpl("\"" + Utils.replace(source.name) + "\"" +  " artist "  + "\"" + Utils.replace(itemData.subtitle) + "\"" + " album " + "\"" + Utils.replace(itemData.title) + "\"");
                                message = "\"Album: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveComposerAlbumToPlaylist:
                                mpdp.findaddpl("\"" + Utils.replace(source.name) + "\"" +  " composer "  + "\"" + Utils.replace(itemData.subtitle) + "\"" + " album " + "\"" + Utils.replace(itemData.title) + "\"");
                                message = "\"Album: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveGenreToPlaylist:
                                mpdp.findaddpl("\"" + Utils.replace(source.name) + "\"" +  " genre "  + "\"" + Utils.replace(itemData.title) + "\"");
                                message = "\"Genre: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveArtistToPlaylist:
                                mpdp.findaddpl("\"" + Utils.replace(source.name) + "\"" +  " artist "  + "\"" + Utils.replace(itemData.title) + "\"");
                                message = "\"Artist: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveComposerToPlaylist:
                                mpdp.findaddpl("\"" + Utils.replace(source.name) + "\"" +  " composer "  + "\"" + Utils.replace(itemData.title) + "\"");
                                message = "\"Composer: " + itemData.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                            case SaveItemToPlaylist:
                                // This writes the target name into the shared Songinfo object,
                                // because playlistadd(Songinfo) reads it from there.
                                itemData.songInfo.playlistname = source.name;
                                mpdp.playlistadd(itemData.songInfo);
                                message = "\"Track: " + itemData.songInfo.title + "\" to  Playlist \""  + source.name + "\"";
                                break;
                        }
                    }
                }
            }
        });

    }

}
