/*
 * Shows a bottom-anchored menu dialog for one library, playlist or streaming item, with its cover,
 * title, subtitle and a list of queue, playlist and favourite actions. The caller sets the item,
 * its source, an optional song, the menu commands and a listener before the view is created, and
 * setupViews reads them once. Tapping a row either sends a command through mpdp, whose outcome
 * comes back as a broadcast handled by mpdReceiver, or calls QobuzApi, whose outcome comes back
 * through a callback. Either path shows a result page through NavigationController and then
 * dismisses the dialog. The click handler sets playPending and insertPosition, and the receiver
 * reads them to start playback once an add has finished. The receiver is registered in onStart and
 * unregistered in onStop, so outcomes only arrive while the dialog is started.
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
import android.text.Html;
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
import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.local.ArtistAlbum;
import com.minelix.dms500.mpc.local.ComposerAlbum;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.Status;
import com.minelix.qobuzapi.album.AlbumInfo;
import com.minelix.qobuzapi.playlist.PlaylistTracks;
import com.minelix.qobuzapi.track.Track;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavigationController;
import unnamed.SongDisplayItem;
import unnamed.NetworkUtils;
import unnamed.QueueCommand;
import unnamed.StringListAdapter2;
import unnamed.SettingsHelper;
import unnamed.BroadcastHelper;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

public class AlbumMenuDialogFragment extends DialogFragment {
    /**
     * Obtained in onCreateView, so it is null until the view has been created; every command in
     * the click handler and the receiver goes through it.
     */
    public Mpdp mpdp;
    /**
     * The host activity, cast in onAttach; every result page, whether from a broadcast or a Qobuz
     * callback, is opened through it.
     */
    public NavigationController fragmentManage;
    /**
     * Passed unchanged to the uuid, my-music and internet playlist calls and to the child dialogs;
     * in song mode setupViews also switches on it to relabel the save commands.
     */
    public Source.SOURCE source;
    /**
     * The item the menu acts on. Each action reads different fields: name as an id, path or URI;
     * title for library lookups and result pages; subtitle as the first ArtistAlbum or
     * ComposerAlbum argument; tag and index for playlist entries; songInfo for single tracks. It
     * must be set before onCreateView, because setupViews reads it without a null check.
     */
    public SongDisplayItem albumData;
    /**
     * Read for song mode, the Qobuz access token and the player status snapshot (playlistlength,
     * pos, playmode, play state) that every play-next decision depends on.
     */
    public SettingsHelper statusManager;
    /**
     * Used only as the last cover fallback, when albumData has no URI, bitmap or resource id.
     */
    public Song song;
    /**
     * Prefix text such as "Album: X", set by the click handler and read by the receiver for titled
     * result pages. Actions that do not set it leave the previous value, which starts as the empty
     * string.
     */
    public String title="";

    @BindView(R.id.list_menu)
    public ListView list_menu;

    @BindView(R.id.image_cover)
    public ImageView image_cover;

    @BindView(R.id.txt_title)
    public TextView txt_title;

    @BindView(R.id.txt_info)
    public TextView txt_info;

    /**
     * Stays null until setupViews runs; setMenuItems checks it to tell whether the list is already
     * on screen.
     */
    public StringListAdapter2 menuAdapter;
    /**
     * Optional; it is called only after a Qobuz removal reports "success", so the host can refresh
     * what it shows.
     */
    public MenuListener menuListener;
    /**
     * A list row's position is its index here, because the row labels are built from this list in
     * the same order.
     */
    public List<QueueCommand> menuItems = new ArrayList<QueueCommand>();
    /**
     * True when the next matching completion broadcast should start playback instead of showing a
     * result page. The receiver clears it in most branches once it has been acted on.
     */
    public boolean playPending;
    /**
     * Queue index handed to mpdp.play when a pending add completes: pos+1 for play-next actions on
     * a non-empty queue, otherwise 0.
     */
    public int insertPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationController. The rethrown exception names the activity,
        // so a wrong host fails when it attaches instead of at the first result page.
        try {
            fragmentManage = (NavigationController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChFragmentManage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both window tweaks are made in onCreateView, before the dialog installs its content;
        // requestWindowFeature has to come before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the inflated layout's own background is visible.
        ColorDrawable mColor = new ColorDrawable(0);
        getDialog().getWindow().setBackgroundDrawable(mColor);

        setStyle(DialogFragment.STYLE_NO_INPUT, 0);
        View view = inflater.inflate(R.layout.album_menu_dialog, container, false);
        // Both singletons are fetched before setupViews, which reads statusManager.isSongMode
        // while it builds the labels.
        mpdp = Mpdp.getMpdp(getActivity());
        statusManager = SettingsHelper.getInstance(getActivity());

        setupViews(view);

        return view;
    }

    /**
     * Binds the views, picks a cover, fills in the texts, builds the row labels (rewriting them in
     * song mode) and installs the click handler. It runs once per view creation, so later changes
     * to the fields show only through setMenuItems.
     */
    public final void setupViews(View view) {
        ButterKnife.bind(this, view);

        // Covers are tried in a fixed order: an image URI loaded by Glide with a placeholder, then
        // a ready bitmap, then a drawable resource, then the song's cached art. The first one
        // present wins, and none of the later ones are tried.
        if(!TextUtils.isEmpty(albumData.albumUri)){

            ((RequestBuilder) Glide.with(getActivity())
                    .load(albumData.albumUri)
                    .placeholder(R.drawable.no_cover_art))
                    .into(image_cover);
        }else if(albumData.cover != null){
            image_cover.setImageBitmap(albumData.cover);

        }else if(albumData.resId != 0){
            image_cover.setImageResource(albumData.resId);

        }else if(song != null){
            // Only usb_source, sd and network_smb songs are looked up in ACache; for any other
            // source the image view keeps whatever the layout gives it.
            Source.SOURCE source = NetworkUtils.getSongSource(song);
            switch (source) {
                case usb_source:
                case sd:
                case network_smb:
                    Bitmap cover = null;
                    // The first cache key is the song's full file path.
                    cover = ACache.get(getActivity()).getAsBitmap(song.file);
                    if (cover != null) {
                        image_cover.setImageBitmap(cover);
                    } else {
                        if (!TextUtils.isEmpty(song.album)) {
                            // The fallback key is the parent folder joined to the album name. For
                            // example, file "music/a/b.flac" with album "X" gives
                            // "music/a:Album:X". song.file must contain a "/", because with none
                            // lastIndexOf returns -1 and substring throws.
                            int index = song.file.lastIndexOf("/");
                            String folder = song.file.substring(0, index) + ":Album:" + song.album;
                            cover = ACache.get(getActivity()).getAsBitmap(folder);
                            if (cover != null) {
                                LogUtil.d("AlbumMenuDialog", "find ACache Folder:" + folder);
                                image_cover.setImageBitmap(cover);
                            }
                        }
                    }

                    break;
            }
        }
        // The title is always set. The subtitle is parsed as HTML, so tags such as <b> render, and
        // when it is empty the layout's default text stays.
        txt_title.setText(albumData.title);
        if(!TextUtils.isEmpty(albumData.subtitle)){
            txt_info.setText(Html.fromHtml(albumData.subtitle));
        }

        // Row labels are kept in the same order as menuItems, so a clicked position maps straight
        // back to its command; a null or empty menuItems gives an empty menu.
        List<String> items = new ArrayList<String>();
        if(menuItems != null && menuItems.size()>0){
            for(QueueCommand command:menuItems){
                // In song mode, the two save labels are rewritten according to this.source. The
                // rewrite changes the shared QueueCommand objects. Once rewritten, a label no
                // longer matches the string resource, so it is never rewritten twice. Sources
                // other than these four keep the original label. this.source must be set at this
                // point, because switching on a null enum throws NullPointerException.
                if(statusManager.isSongMode()){
                    if(command.value.compareTo(getString(R.string.save_to_playlist)) == 0){
                        //save
                        switch (this.source) {
                            case usb_source:
                                command.value = "Add to a DMS playlist";
                                break;
                            case internet_spotify:
                                command.value = "Add to a Spotify playlist";
                                break;
                            case internet_qobuz:
                                command.value = "Add to a Qobuz playlist";
                                break;
                            case internet_tidal:
                                command.value = "Add to a TIDAL playlist";
                                break;
                        }
                    }else if(command.value.compareTo(getString(R.string.save_as_playlist)) == 0){
                        //new playlist.
                        switch (this.source) {
                            case usb_source:
                                command.value = "Add to a new DMS playlist";
                                break;
                            case internet_spotify:
                                command.value = "Add to a new Spotify playlist";
                                break;
                            case internet_qobuz:
                                command.value = "Add to a new Qobuz playlist";
                                break;
                            case internet_tidal:
                                command.value = "Add to a new TIDAL playlist";
                                break;
                        }

                    }
                }
                items.add(command.value);
            }
        }

        // The adapter is built from the labels as they stand at this point. Later label changes
        // reach it only through setMenuItems, which calls setItems.
        menuAdapter = new StringListAdapter2(getActivity(),items);
        list_menu.setAdapter(menuAdapter);
        list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A position that is not an index of menuItems is ignored.
                if(position < menuItems.size()){
                    QueueCommand command = menuItems.get(position);
                    // This switch issues the command and decides playPending. The second switch
                    // below then adjusts play mode, playPending and insertPosition for play-next
                    // actions, before any completion broadcast is handled.
                    switch (command.action){
                        case AddtoQueue:
                            // Appends without starting playback; the CMD_adduuidasycn broadcast
                            // then shows a titled result page.
                            playPending = false;
                            mpdp.addUuidAsycn(source,albumData.name);
                            break;
                        case ReplaceQueue:
                            // Every "Replace" action that clears the queue here also sets
                            // "sequence" mode and marks playback pending, so the receiver plays
                            // index 0 of the new queue.
                            mpdp.clear();
                            mpdp.setPlaymode("sequence");
                            playPending = true;
                            mpdp.addUuidAsycn(source,albumData.name);
                            break;

                        case AddtoMyMusic:
                            // The my-music result page shows the plain title, with no prefix.
                            title = albumData.title;
                            addToMyMusic();
                            break;

                        // All save-to-existing-playlist variants open the same picker, and the
                        // action is passed on so the picker knows what kind of item it is saving.
                        // This dialog dismisses itself right after.
                        case SaveToPlaylist:
                        case SaveAlbumToPlaylist:
                        case SaveArtistAlbumToPlaylist:
                        case SaveComposerAlbumToPlaylist:
                        case SaveComposerToPlaylist:
                        case SaveGenreToPlaylist:
                        case SaveTrackToPlaylist:
                        case SaveFolderToPlaylist:
                        case SaveItemToPlaylist:
                        case SaveContainerToPlaylist:
                        case SaveUpnpFolderToPlaylist:
                        case SaveArtistToPlaylist:
                        case QobuzAlbumSaveToPlaylist:
                        case QobuzPlaylistSaveToPlaylist:
                        case QobuzTrackSaveToPlaylist:
                            showSaveToPlaylistDialog(command.action);
                            break;
                        // All save-as-new-playlist variants open the same naming dialog, again
                        // passing the action on.
                        case SaveAsPlaylist:
                        case SaveArtistAsPlaylist:
                        case SaveAlbumAsPlaylist:
                        case SaveArtistAlbumAsPlaylist:
                        case SaveComposerAlbumAsPlaylist:
                        case SaveComposerAsPlaylist:
                        case SaveGenreAsPlaylist:
                        case SaveTrackAsPlaylist:
                        case SaveFolderAsPlaylist:
                        case SaveItemAsPlaylist:
                        case SaveContainerAsPlaylist:
                        case SaveUpnpFolderAsPlaylist:
                        case QobuzAlbumSaveAsPlaylist:
                        case QobuzPlaylistSaveAsPlaylist:
                        case QobuzTrackSaveAsPlaylist:
                            showSaveAsPlaylistDialog(command.action);
                            break;

                        case Clear:
                            // Clear and Delete act on the internet playlist named by
                            // albumData.name within source; their outcomes come back as
                            // CMD_internetplaylistclear and CMD_internetplaylistrm.
                            mpdp.internetplaylistclear(source,albumData.name);
                            break;
                        case Delete:
                            mpdp.internetplaylistrm(source,albumData.name);
                            break;
                        case Rename:
                        case PlaylistRename:
                            showRenamePlaylistDialog(command.action);
                            break;
                        // Removing a favourite artist, album or track reuses the internet playlist
                        // removal with the item name.
                        case RemoveMyArtist:
                        case RemoveMyAlbum:
                        case RemoveMyTrack:
                            mpdp.internetplaylistrm(source,albumData.name);
                            break;
                        case RemoveTrackFromMyPlalist:
                            // Removes the entry at albumData.index from the playlist identified by
                            // albumData.tag; the outcome arrives as CMD_internetplaylistdelete.
                            mpdp.internetplaylistdelete(source,albumData.tag,albumData.index);
                            break;
                        case AddtoFavorite:
                        // Adding and removing a bookmark issue the same call with the item name,
                        // and the CMD_vtunerbookmark outcome always shows the "removed" strings.
                        case RemoveFavorite:
                            mpdp.vtunerBookmark(albumData.name);
                            break;

                        case QobuzTrackAddtoQueue:
                            playPending = false;
                            // A single Qobuz track is sent as its prepared songInfo; the outcome
                            // arrives as CMD_qobuz_addids.
                            mpdp.qobuz_addids(albumData.songInfo);
                            break;
                        case QobuzTrackReplaceQueue:
                            playPending = true;
                            mpdp.clear();
                            mpdp.setPlaymode("sequence");
                            mpdp.qobuz_addids(albumData.songInfo);
                            break;

                        case QobuzAlbumAddtoQueue:
                            playPending = false;
                            // albumData.name holds the Qobuz album id; -1 means no explicit queue
                            // position, so the tracks are appended.
                            loadAlbumTracks(albumData.name, -1);
                            break;
                        case QobuzAlbumReplaceQueue:
                            playPending = true;
                            mpdp.clear();
                            mpdp.setPlaymode("sequence");
                            loadAlbumTracks(albumData.name, -1);
                            break;
                        case QobuzPlaylistAddtoQueue:
                            playPending = false;
                            // albumData.name holds the numeric Qobuz playlist id;
                            // loadPlaylistTracks does nothing when it does not parse.
                            loadPlaylistTracks(albumData.name,-1);
                            break;
                        case QobuzPlaylistReplaceQueue:
                            playPending = true;
                            mpdp.clear();
                            mpdp.setPlaymode("sequence");
                            loadPlaylistTracks(albumData.name,-1);
                            break;
                        case QobuzAddtoMyAlbum:
                        case QobuzAddtoMyArtist:
                        case QobuzAddtoMyTrack:
                            // addFavorite turns the action into the matching Qobuz id type.
                            addFavorite(albumData.name,command.action);
                            break;

                        case QobuzRemoveFromMyPlaylist:
                            // The Qobuz removals report back through their own callbacks, not
                            // through mpdReceiver, and they notify menuListener on success.
                            deletePlaylist(albumData.name);
                            break;
                        case QobuzRemoveFromMyAlbum:
                            removeFavoriteAlbum(albumData.name);
                            break;
                        case QobuzRemoveFromMyTrack:
                            removeFavoriteTrack(albumData.songInfo);
                            break;
                        case QobuzRemoveTrackFromMyPlaylist:
                            removePlaylistTrack(albumData.songInfo);
                            break;
                        case QobuzRemoveFromMyArtist:
                            removeFavoriteArtist(albumData.name);
                            break;


                        case AddArtisttoQueue:
                            playPending = false;
                            // For library lookups the boolean selects replace (true) or append
                            // (false); the queue is not cleared here, so the replacement is left
                            // to mpdp.
                            title = "Artist: "+albumData.title;
                            mpdp.addArtist(albumData.title,false);
                            break;
                        case ReplaceArtistQueue:
                            playPending = true;
                            title = "Artist: "+albumData.title;
                            mpdp.addArtist(albumData.title,true);
                            break;

                        case AddAlbumtoQueue:
                            playPending = false;
                            title = "Album: "+albumData.title;
                            mpdp.addAlbum(albumData.title,false);
                            break;
                        case ReplaceAlbumQueue:
                            playPending = true;
                            title = "Album: "+albumData.title;
                            mpdp.addAlbum(albumData.title,true);
                            break;

                        case AddArtistAlbumtoQueue:
                            playPending = false;
                            title = "Album: "+albumData.title;
                            // ArtistAlbum gets subtitle first and title second; the composer
                            // variant below follows the same order.
                            ArtistAlbum artistAlbum = new ArtistAlbum(albumData.subtitle,albumData.title);
                            mpdp.addArtistAlbum(artistAlbum,false);
                            break;
                        case ReplaceArtistAlbumQueue:
                            playPending = true;
                            title = "Album: "+albumData.title;
                            artistAlbum = new ArtistAlbum(albumData.subtitle,albumData.title);
                            mpdp.addArtistAlbum(artistAlbum,true);
                            break;

                        case AddComposerAlbumtoQueue:
                            playPending = false;
                            title = "Album: "+albumData.title;
                            ComposerAlbum composerAlbum = new ComposerAlbum(albumData.subtitle,albumData.title);
                            mpdp.addComposerAlbum(composerAlbum,false);
                            break;
                        case ReplaceComposerAlbumQueue:
                            playPending = true;
                            title = "Album: "+albumData.title;
                            composerAlbum = new ComposerAlbum(albumData.subtitle,albumData.title);
                            mpdp.addComposerAlbum(composerAlbum,true);
                            break;

                        case AddComposertoQueue:
                            playPending = false;
                            title = "Composer: "+albumData.title;
                            mpdp.addComposer(albumData.title,false);
                            break;
                        case ReplaceComposerQueue:
                            playPending = true;
                            title = "Composer: "+albumData.title;
                            mpdp.addComposer(albumData.title,true);
                            break;

                        case AddGenretoQueue:
                            playPending = false;
                            title = "Genre: "+albumData.title;
                            mpdp.addGenre(albumData.title,false);
                            break;
                        case ReplaceGenreQueue:
                            playPending = true;
                            title = "Genre: "+albumData.title;
                            mpdp.addGenre(albumData.title,true);
                            break;
                        case AddTracktoQueue:
                            playPending = false;
                            title = "Track: "+albumData.title;
                            // Tracks and filesystem folders both go through mpdp.add with
                            // albumData.name; only the title prefix differs.
                            mpdp.add(albumData.name,false);
                            break;
                        case ReplaceTrackQueue:
                            playPending = true;
                            title = "Track: "+albumData.title;
                            mpdp.add(albumData.name,true);
                            break;
                        case AddFoldertoQueue:
                            playPending = false;
                            title = "Folder: "+albumData.title;
                            mpdp.add(albumData.name,false);
                            break;
                        case ReplaceFolderQueue:
                            playPending = true;
                            title = "Folder: "+albumData.title;
                            mpdp.add(albumData.name,true);
                            break;
                        case PlaylistAddtoQueue:
                            title = "Playlist: "+albumData.title;
                            playPending = false;
                            // Stored playlists are identified by albumData.title, not name.
                            // loadnoclear appends, load replaces, and both outcomes arrive as
                            // CMD_load or CMD_loadnoclear.
                            mpdp.loadnoclear(albumData.title);
                            break;
                        case PlaylistReplaceQueue:
                            title = "Playlist: "+albumData.title;
                            playPending = true;
                            mpdp.load(albumData.title);
                            break;
                        case PlaylistDelete:
                            title = "Playlist: "+albumData.title;
                            // The outcome arrives as CMD_rmplaylist, which shows the "removed"
                            // strings.
                            mpdp.rmplaylist(albumData.title);
                            break;

                        case TrackOfPlaylsitDelete:
                            title = "Track: "+albumData.title;
                            // Deletes entry albumData.index of stored playlist albumData.tag; the
                            // outcome arrives as CMD_playlistdelete.
                            mpdp.playlistdelete(albumData.tag,albumData.index);

                            break;

                        case AddPlaylistTracktoQueue:
                            title = "Track: "+albumData.title;
                            playPending = false;
                            // Passing index and index+1 selects exactly one entry; for example,
                            // index 4 loads only entry 4 of playlist tag.
                            mpdp.loadnoclear(albumData.tag,albumData.index,albumData.index+1);
                            break;
                        case ReplacePlaylistTrackQueue:
                            title = "Track: "+albumData.title;
                            playPending = true;
                            mpdp.load(albumData.tag,albumData.index,albumData.index+1);
                            break;

                        case AddItemtoQueue:
                            // albumData.songInfo must be non-null here, because its title is read
                            // before the command is sent.
                            title = "Track: "+albumData.songInfo.title;
                            playPending = false;
                            mpdp.addids(albumData.songInfo);
                            break;
                        case ReplaceItemQueue:
                            title = "Track: "+albumData.songInfo.title;
                            playPending = true;
                            mpdp.clear();
                            mpdp.setPlaymode("sequence");
                            mpdp.addids(albumData.songInfo);
                            break;

                        case AddContainertoQueue:
                            title = "Folder: "+albumData.title;
                            playPending = false;
                            mpdp.add("upnp://container/"+Utils.replacejson(albumData.name),0,0);
                            break;

                        case ReplaceContainerQueue:
                            title = "Folder: "+albumData.title;
                            playPending = true;
                            mpdp.clear();
                            mpdp.setPlaymode("sequence");
                            mpdp.add("upnp://container/"+Utils.replacejson(albumData.name),0,0);
                            break;

                        case AddUpnpFoldertoQueue:
                            playPending = false;
                            mpdp.add(albumData.name,false);
                            title = "Folder: "+albumData.title;
                            break;

                        case ReplaceUpnpFolderQueue:
                            playPending = true;
                            // Only the play mode is set here; replacing the queue is left to the
                            // true flag passed to add.
                            mpdp.setPlaymode("sequence");
                            mpdp.add(albumData.name,true);
                            title = "Folder: "+albumData.title;
                            break;

                        case PlayNext:
                            // Every play-next action follows this pattern: with a non-empty queue
                            // the item is inserted after the current one, for example pos 3
                            // inserts at 4, and playback is not started; with an empty queue the
                            // item is appended and playback is marked pending. The second switch
                            // may still force pending.
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addid(albumData.name,statusManager.status.pos+1);
                            }else {
                                playPending = true;
                                mpdp.addid(albumData.name);
                            }
                            break;

                        case ItemPlayNext:
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addids(albumData.songInfo,statusManager.status.pos+1);
                            }else {
                                playPending = true;
                                mpdp.addids(albumData.songInfo);
                            }
                            break;
                        case ContainerPlayNext:
                            title = "Folder: "+albumData.title;
                            playPending = false;
                            // Unlike the other play-next actions, this always inserts at pos+1,
                            // even on an empty queue.
                            mpdp.add("upnp://container/"+Utils.replacejson(albumData.name),statusManager.status.pos+1);
                            break;

                        case UUIDPlayNext:
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addUuidAsycn(source,albumData.name,statusManager.status.pos+1);
                            }else {
                                playPending = true;
                                mpdp.addUuidAsycn(source,albumData.name);
                            }
                            break;
                        case QobuzTrackPlayNext:
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                // Writing pos changes the shared songInfo object, so the insert
                                // position stays on it after this call.
                                albumData.songInfo.pos = statusManager.status.pos+1;
                                mpdp.qobuz_addids(albumData.songInfo);
                            }else {
                                playPending = true;
                                mpdp.qobuz_addids(albumData.songInfo);
                            }
                            break;
                        case QobuzAlbumPlayNext:
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                // loadAlbumTracks gives the tracks consecutive positions starting
                                // here, for example 4, 5, 6.
                                loadAlbumTracks(albumData.name, statusManager.status.pos+1);
                            }else {
                                playPending = true;
                                loadAlbumTracks(albumData.name, -1);
                            }
                            break;
                        case QobuzPlaylistPlayNext:
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                loadPlaylistTracks(albumData.name,statusManager.status.pos+1);
                            }else {
                                playPending = true;
                                loadPlaylistTracks(albumData.name, -1);
                            }
                            break;

                        case PlaylistPlayNext:
                            title = "Playlist: "+albumData.title;
                            playPending = false;
                            // Always inserts at pos+1, with no separate empty-queue branch.
                            mpdp.loadnoclear(albumData.title,statusManager.status.pos+1);
                            break;

                        case PlaylistTrackPlayNext:
                            title = "Track: "+albumData.title;
                            playPending = false;
                            // The arguments are the playlist tag, the insert position, then the
                            // one-entry range index to index+1.
                            mpdp.loadnoclear(albumData.tag,statusManager.status.pos+1,albumData.index,albumData.index+1);
                            break;
                        case GenrePlayNext:
                            title = "Genre: "+albumData.title;
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addGenre(albumData.title,statusManager.status.pos+1,false);
                            }else {
                                playPending = true;
                                mpdp.addGenre(albumData.title,false);
                            }
                            break;

                        case AlbumPlayNext:
                            title = "Album: "+albumData.title;
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addAlbum(albumData.title,statusManager.status.pos+1,false);
                            }else {
                                playPending = true;
                                mpdp.addAlbum(albumData.title,false);
                            }
                            break;

                        case ArtistPlayNext:
                            title = "Artist: "+albumData.title;
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addArtist(albumData.title,statusManager.status.pos+1,false);
                            }else {
                                playPending = true;
                                mpdp.addArtist(albumData.title,false);
                            }
                            break;
                        case ComposerPlayNext:
                            title = "Composer: "+albumData.title;
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addComposer(albumData.title,statusManager.status.pos+1,false);
                            }else {
                                playPending = true;
                                mpdp.addComposer(albumData.title,false);
                            }
                            break;
                        case ComposerAlbumPlayNext:
                            title = "Album: "+albumData.title;
                            composerAlbum = new ComposerAlbum(albumData.subtitle,albumData.title);
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addComposerAlbum(composerAlbum,statusManager.status.pos+1,false);
                            }else {
                                playPending = true;
                                mpdp.addComposerAlbum(composerAlbum,false);
                            }
                            break;
                        case ArtistAlbumPlayNext:
                            title = "Album: "+albumData.title;
                            artistAlbum = new ArtistAlbum(albumData.subtitle,albumData.title);
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.addArtistAlbum(artistAlbum,statusManager.status.pos+1,false);
                            }else {
                                playPending = true;
                                mpdp.addArtistAlbum(artistAlbum,false);
                            }
                            break;

                        case FolderPlayNext:
                            title = "Folder: "+albumData.title;
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.add(albumData.name,statusManager.status.pos+1);
                            }else {
                                playPending = true;
                                mpdp.add(albumData.name,false);
                            }
                            break;

                        case TrackPlayNext:
                            title = "Track: "+albumData.title;
                            if(statusManager.status.playlistlength > 0){
                                playPending = false;
                                mpdp.add(albumData.name,statusManager.status.pos+1);
                            }else {
                                playPending = true;
                                mpdp.add(albumData.name,false);
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs after the command has been issued. The receiver reads insertPosition
                    // only when the completion broadcast is handled, so setting it here is in time
                    // for that broadcast.
                    switch (command.action){

                        case PlaylistTrackPlayNext:
                        case PlaylistPlayNext:
                        case TrackPlayNext:
                        case FolderPlayNext:
                        case ArtistAlbumPlayNext:
                        case ComposerAlbumPlayNext:
                        case ComposerPlayNext:
                        case ArtistPlayNext:
                        case AlbumPlayNext:
                        case GenrePlayNext:
                        case QobuzPlaylistPlayNext:
                        case QobuzAlbumPlayNext:
                        case QobuzTrackPlayNext:
                        case UUIDPlayNext:
                        case ContainerPlayNext:
                        case ItemPlayNext:
                        case PlayNext:

                            // A queue in single or shuffle mode is switched to "all"; any other
                            // play mode is left as it is.
                            if(statusManager.status.playmode == Mpdp.Playmode.single ||
                                    statusManager.status.playmode == Mpdp.Playmode.shuffle){
                                mpdp.setPlaymode("all");
                            }
                            // A stopped or paused player is marked pending even if the first
                            // switch set false, so the receiver starts playback at the inserted
                            // item.
                            if(statusManager.status.getPlayState() == com.minelix.dms500.mpc.Status.PlayState.MPD_STATE_STOP ||
                                    statusManager.status.getPlayState() == com.minelix.dms500.mpc.Status.PlayState.MPD_STATE_PAUSE){
                                playPending = true;
                            }
                            // For example, status pos 3 gives insertPosition 4; on an empty queue
                            // it is 0, the first added entry.
                            if(statusManager.status.playlistlength>0){
                                insertPosition = statusManager.status.pos+1;
                            }else {
                                insertPosition = 0;
                            }
                            break;

                        default:
                            // Every other action, including the replace actions, plays from index
                            // 0 when pending.
                            insertPosition = 0;
                            break;

                    }

                }
            }
        });
    }

    /**
     * Maps the action to the Qobuz favourite type and sends the single id. Any action other than
     * the three mapped ones leaves the type as the empty string; the click handler only passes
     * those three. Both result branches dismiss the dialog.
     */
    public final void addFavorite(String name,QueueCommand.Action action) {
        List<String> list = new ArrayList<>();
        String typeStr = "";
        switch (action){
            case QobuzAddtoMyArtist:
                typeStr = "artist_ids";
                break;
            case QobuzAddtoMyAlbum:
                typeStr = "album_ids";
                break;
            case QobuzAddtoMyTrack:
                typeStr = "track_ids";
                break;
        }

        list.add(name);
        QobuzApi.getInstance().Favorite_create(statusManager.qobuzAccessToken,typeStr, list, new QobuzApi.OnObjectResult<Status>(){

            @Override
            public void onResult(boolean getResult, Status result) {
                // Success requires that the request completed, a body came back and its status
                // equals "success"; anything else shows the error page.
                if(getResult&&result!=null&&result.status.equals("success")){
                    fragmentManage.openPage(R.string.added_to_myfavoite,R.drawable.operatsuccess);
                    dismiss();
                }else{
                    fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                    dismiss();
                }
            }

            @Override
            public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                // A transport failure closes the dialog with no result page.
                dismiss();
            }
        });

    }

    /**
     * The outcome arrives as CMD_mymusic_add, which shows a page titled with the title set by the
     * click handler.
     */
    public final void addToMyMusic(){
        mpdp.mymusicAdd(source,albumData.name);
    }

    /**
     * Fetches the album, builds one Songinfo per track with album-level artist, title, cover and
     * an HTML info text, and adds them all in one qobuz_addids call. If the request completed but
     * the album, its tracks or its item list is missing or empty, the no_action page is shown
     * instead.
     */
    public final void loadAlbumTracks(String albumId, final int position) {
        QobuzApi.getInstance().Album_get(statusManager.qobuzAccessToken, albumId, new QobuzApi.OnObjectResult<AlbumInfo>(){

            @Override
            public void onResult(boolean getResult, AlbumInfo result) {
                if(getResult){
                    if(result != null){
                        if(result.tracks != null){
                            if(result.tracks.items != null && result.tracks.items.size()>0){
                                List<Songinfo> songs = new ArrayList<Songinfo>();
                                for(int i = 0; i < result.tracks.items.size();i++) {
                                    Track track = result.tracks.items.get(i);
                                    String str = "";
                                    String albumTitle = "";
                                    String artist = "";
                                    String cover = "";
                                    if (result != null) {
                                        albumTitle = result.title;
                                        if(result.artist != null){
                                            artist = result.artist.name;
                                        }
                                        if(result.image != null){
                                            cover = result.image.large;
                                        }
                                    }

                                    // Tracks that are not hi-res get the empty string as their
                                    // quality marker.
                                    if (track.hires) {
                                        str = "HI_RES";
                                    }

                                    String info = "";
                                    // The info starts with an About section only when the album
                                    // has a description, then a Performers heading and a "number -
                                    // title" line. For example, track 2 "Song" adds
                                    // "<b>Performers</b><br><br>2 - Song<br><br>", followed by the
                                    // performers text when present.
                                    if(!TextUtils.isEmpty(result.description)){
                                        info = "<b>About</b><br><br>" + result.description + "<br><br>";
                                    }
                                    info += "<b>Performers</b><br><br>" + track.track_number + " - " + track.title + "<br><br>";
                                    if (!TextUtils.isEmpty(track.performers)) {
                                        info += track.performers + "<br>";
                                    }

                                    Songinfo song = new Songinfo(track.id, artist,
                                            albumTitle, track.title, cover, str,track.track_number,track.duration,info);
                                    // With position -1 pos stays at its default; otherwise track i
                                    // goes to position+i, for example 5, 6, 7 for three tracks.
                                    if (position != -1) {
                                        song.pos = position+i;
                                    }
                                    songs.add(song);

                                }
                                if(songs.size()> 0){
                                    mpdp.qobuz_addids(songs);
                                }

                                // Returning here skips the no_action page. The dialog stays open
                                // until the CMD_qobuz_addids broadcast dismisses it.
                                return;
                            }
                        }
                    }
                }
                fragmentManage.openPage(R.string.no_action,R.drawable.errorwrong);

            }

            @Override
            public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                // Clearing the flag keeps a later add broadcast from starting playback for this
                // failed request.
                playPending = false;
                fragmentManage.openPage(R.string.no_action,R.drawable.errorwrong);
                dismiss();
            }
        });
    }


    /**
     * Parses the playlist id and requests the tracks extra from offset 0 with limit 500. A
     * non-numeric id or "0" leaves id at 0, and then nothing is sent, no page is shown and the
     * dialog stays open.
     */
    public final void loadPlaylistTracks(String playlistId, final int position) {

        int id = 0;
        try{
            id = Integer.valueOf(playlistId);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(id != 0){
            QobuzApi.getInstance().Playlist_get(statusManager.qobuzAccessToken, id, "tracks", 0, 500, new QobuzApi.OnObjectResult<PlaylistTracks>(){

                @Override
                public void onResult(boolean getResult, PlaylistTracks result) {
                    if(getResult){
                        if(result != null){
                            if(result.tracks != null){
                                if(result.tracks.items != null && result.tracks.items.size()>0){
                                    List<Songinfo> songs = new ArrayList<Songinfo>();
                                    for(int i = 0; i < result.tracks.items.size();i++){
                                        Track track = result.tracks.items.get(i);
                                        String str = "";
                                        String albumTitle = "";
                                        String artist = "";
                                        String cover = "";
                                        // Playlist tracks carry their own album, so artist, album
                                        // title and cover are read per track; a missing album
                                        // leaves all three empty.
                                        if(track.album != null){
                                            albumTitle = track.album.title;
                                            if(track.album.artist != null){
                                                artist = track.album.artist.name;
                                            }
                                            if(track.album.image != null){
                                                cover = track.album.image.large;
                                            }
                                        }

                                        if(track.hires)
                                        {
                                            str = "HI_RES";
                                        }
                                        // This constructor takes no track number, duration or info
                                        // text, unlike the one used for albums.
                                        Songinfo song = new Songinfo(track.id,artist,albumTitle,track.title,cover,str);
                                        if(position != -1){
                                            song.pos = position+i;
                                        }
                                        songs.add(song);

                                    }

                                    // The list cannot be empty here, because each item adds
                                    // exactly one song.
                                    mpdp.qobuz_addids(songs);

                                    return;
                                }
                            }
                        }
                    }

                    // Reached when the request completed but the playlist or its tracks were
                    // missing or empty.
                    fragmentManage.openPage(R.string.no_action,R.drawable.errorwrong);
                    dismiss();
                }

                @Override
                public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Deletes a Qobuz playlist by numeric id, using the same parse rule as loadPlaylistTracks: an
     * id of 0 or an unparsable one sends nothing. On success the listener receives
     * QobuzRemoveFromMyPlaylist.
     */
    public final void deletePlaylist(String albumId) {
        int id = 0;
        try{
            id = Integer.valueOf(albumId);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(id != 0){
            QobuzApi.getInstance().Playlist_delete(statusManager.qobuzAccessToken, id, new QobuzApi.OnObjectResult<Status>(){
                @Override
                public void onResult(boolean getResult, Status result) {
                    if(getResult&&result!=null&&result.status.equals("success")){
                        fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                        if(menuListener != null){
                            menuListener.onMenuAction(QueueCommand.Action.QobuzRemoveFromMyPlaylist);
                        }
                    }else{
                        fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                    }
                    dismiss();
                }

                @Override
                public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                    dismiss();
                }
            });
        }

    }

    /**
     * Sends the track's songid as the only track id. Unlike the album and artist removals, a
     * transport failure here also shows the error page.
     */
    public final void removeFavoriteTrack(Songinfo track) {

        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(track.songid));

        QobuzApi.getInstance().Favorite_delete(statusManager.qobuzAccessToken,"track_ids", ids, new QobuzApi.OnObjectResult<Status>(){

            @Override
            public void onResult(boolean getResult, Status result) {
                if(getResult&&result!=null&&result.status.equals("success")){
                    fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                    if(menuListener != null){
                        menuListener.onMenuAction(QueueCommand.Action.QobuzRemoveFromMyTrack);
                    }
                }else{
                    fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                }
                dismiss();
            }

            @Override
            public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                dismiss();
            }
        });
    }

    /**
     * Removes one Qobuz favourite album by id; a transport failure dismisses with no page.
     */
    public final void removeFavoriteAlbum(String id) {

        List<String> ids = new ArrayList<>();
        ids.add(id);
        QobuzApi.getInstance().Favorite_delete(statusManager.qobuzAccessToken,"album_ids", ids, new QobuzApi.OnObjectResult<Status>(){

            @Override
            public void onResult(boolean getResult, Status result) {
                if(getResult&&result!=null&&result.status.equals("success")){
                    fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                    if(menuListener != null){
                        menuListener.onMenuAction(QueueCommand.Action.QobuzRemoveFromMyAlbum);
                    }
                }else{
                    fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                }
                dismiss();
            }

            @Override
            public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                dismiss();
            }
        });
    }

    /**
     * Removes one Qobuz favourite artist by id, reporting the same way as the album removal.
     */
    public final void removeFavoriteArtist(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        QobuzApi.getInstance().Favorite_delete(statusManager.qobuzAccessToken,"artist_ids", ids, new QobuzApi.OnObjectResult<Status>(){

            @Override
            public void onResult(boolean getResult, Status result) {
                if(getResult&&result!=null&&result.status.equals("success")){
                    fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                    if(menuListener != null){
                        menuListener.onMenuAction(QueueCommand.Action.QobuzRemoveFromMyArtist);
                    }
                }else{
                    fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                }
                dismiss();
            }

            @Override
            public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                dismiss();
            }
        });
    }

    /**
     * Removes the entry albumData.index (its id in the playlist, not the track id) from the Qobuz
     * playlist albumData.tag. albumData.tag must hold the numeric playlist id; Integer.valueOf
     * throws NumberFormatException otherwise.
     */
    public final void removePlaylistTrack(Songinfo track) {
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(albumData.index));
        QobuzApi.getInstance().Playlist_deleteTracks(statusManager.qobuzAccessToken, Integer.valueOf(albumData.tag),ids, new QobuzApi.OnObjectResult<Status>(){

            @Override
            public void onResult(boolean getResult, Status result) {
                // On success the listener receives QobuzRemoveTrackFromMyPlaylist; every outcome
                // dismisses the dialog.
                if(getResult&&result!=null&&result.status.equals("success")){
                    fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                    if(menuListener != null){
                        menuListener.onMenuAction(QueueCommand.Action.QobuzRemoveTrackFromMyPlaylist);
                    }
                }else{
                    fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                }
                dismiss();
            }

            @Override
            public void onFailedResult(final HttpStatuInfo httpStatuInfo) {
                dismiss();
            }
        });

    }

    /**
     * The picker is handed the source, the item and the action, and is shown before this dialog
     * dismisses, while getFragmentManager is still available.
     */
    public final void showSaveToPlaylistDialog(QueueCommand.Action action){
        AlbumSaveToPlaylistDialogFragment fragment = new AlbumSaveToPlaylistDialogFragment();
        fragment.setSource(source);
        fragment.setItemData(albumData);
        fragment.setPickListener(action);
        fragment.show( getFragmentManager(), "albumsavetoplaylist" );
        dismiss();
    }

    /**
     * Same hand-off as the picker, but to the naming dialog for a new playlist.
     */
    public final void showSaveAsPlaylistDialog(QueueCommand.Action action) {
        AlbumSaveAsPlaylistDialogFragment fragment = new AlbumSaveAsPlaylistDialogFragment();
        fragment.setSource(source);
        fragment.setAlbumInfo(albumData);
        fragment.setSaveType(action);
        fragment.show( getFragmentManager(), "albumsaveasplaylist" );
        dismiss();
    }

    /**
     * The rename dialog receives the item, the source and the action as its mode.
     */
    public final void showRenamePlaylistDialog(QueueCommand.Action action){
        RenamePlaylistDialogFragment fragment = new RenamePlaylistDialogFragment();
        fragment.setItemInfo(albumData);
        fragment.setSource(source);
        fragment.setMode(action);
        fragment.show( getFragmentManager(), "renameplaylist" );
        dismiss();
    }

    /**
     * Must be called before the view is created, because setupViews reads it once and requires it
     * non-null.
     */
    public void setAlbumData(SongDisplayItem albumData) {
        this.albumData = albumData;
    }

    /**
     * Needed before the view is created in song mode and before any action that passes source on.
     */
    public void setSource(Source.SOURCE source) {
        this.source = source;
    }

    /**
     * Optional; it is used only as the last cover fallback.
     */
    public void setSong(Song song) {
        this.song = song;
    }

    @Override
    public void onStart() {
        LogUtil.d("AlbumMenuDialog","onStart");
        super.onStart();

        // Listens for command outcomes and idle events; only the outcomes affect the dialog.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        BroadcastHelper.getInstance(getActivity()).registerReceiver(mpdReceiver, filter);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The window is anchored at the bottom, at full width and half the screen height; for
        // example, a 1920-pixel-tall display gives 960.
        windowParams.gravity = Gravity.BOTTOM;

        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        DisplayMetrics metrics = new DisplayMetrics();

        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        windowParams.height = metrics.heightPixels/2;

        window.setAttributes(windowParams);
    }

    /**
     * Turns command outcomes into playback or result pages. Each handled command ends by
     * dismissing the dialog, so a single outcome closes it. A missing CMD extra reads as 0, and a
     * missing RESULT extra reads as false.
     */
    public BroadcastReceiver mpdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                int cmd = intent.getIntExtra("CMD", 0);
                boolean bsuccess = intent.getBooleanExtra("RESULT",false);

                LogUtil.d("AlbumMenuDialog", "cmd = " + cmd);
                switch (cmd) {
                    // For any of these add commands, a pending play starts at insertPosition and
                    // no page is shown; otherwise a titled page reports success or failure.
                    case Mpdp.CMD_add:
                    case Mpdp.CMD_search_all_add:
                    case Mpdp.CMD_addartist:
                    case Mpdp.CMD_addartistalbum:
                    case Mpdp.CMD_addgenre:
                    case Mpdp.CMD_addcomposer:
                    case Mpdp.CMD_addcomposeralbum:
                    case Mpdp.CMD_addalbum:
                    case Mpdp.CMD_findadd:
                    case Mpdp.CMD_adduuid:
                        LogUtil.d("AlbumMenuDialog", "flag_play = " + playPending);
                        if (playPending) {
                            mpdp.play(insertPosition);
                            playPending = false;
                        } else {
                            if(bsuccess){
                                fragmentManage.openPageWithTitle(R.string.added_to_my_playlist,title,R.drawable.operatsuccess);
                            }else {
                                fragmentManage.openPageWithTitle(R.string.cant_add_to_my_playlist,title,R.drawable.errorwrong);
                            }
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_rmplaylist:
                    case Mpdp.CMD_vtunerbookmark:
                        if(bsuccess){
                            fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                        }else {
                            fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_playlistdelete:
                        if(bsuccess){
                            fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                        }else {
                            fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                        }
                        dismiss();
                        break;
                    // ADD_ID is the queue id just added, or -1 when it is absent. When not
                    // pending, a page is shown only when bsuccess is true, and the parser result
                    // then decides between the success page and the parser's own message.
                    case Mpdp.CMD_addid_pos: {
                        Parser parser = (Parser) intent.getSerializableExtra("PARSER");
                        int addId = intent.getIntExtra("ADD_ID", -1);
                        if (playPending) {
                            mpdp.playid(addId);
                            playPending = false;
                        } else {
                            if(bsuccess){
                                if(parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS){
                                    fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                                }else {
                                    fragmentManage.openPageByName(parser.mMessage,R.drawable.errorwrong);
                                }
                            }
                        }
                        dismiss();
                        break;
                    }
                    case Mpdp.CMD_load:
                    case Mpdp.CMD_loadnoclear: {
                        // Both the play and the page depend on bsuccess and a successful parse.
                        // With bsuccess false the dialog just closes.
                        Parser parser = (Parser) intent.getSerializableExtra("PARSER");

                        if(bsuccess){
                            if(parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS){
                                if (playPending) {
                                    playPending = false;
                                    mpdp.play(insertPosition);
                                } else {
                                    fragmentManage.openPageWithTitle(R.string.added_to_my_playlist,title, R.drawable.operatsuccess);
                                }
                            }else {
                                fragmentManage.openPageByName(parser.mMessage,R.drawable.errorwrong);
                            }
                        }
                        dismiss();
                        break;
                    }
                    case Mpdp.CMD_internetplaylistclear:
                    case Mpdp.CMD_internetplaylistdelete:
                    case Mpdp.CMD_internetplaylistrm:
                        if(bsuccess){
                            fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                        }else {
                            fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_mymusic_add:
                        if(bsuccess){
                            fragmentManage.openPageWithTitle(R.string.added_to_mymusic,title, R.drawable.operatsuccess);
                        }else {
                            fragmentManage.openPageWithTitle(R.string.cant_add_to_mymusic,title,R.drawable.errorwrong);
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_adduuidasycn:
                        if (playPending) {
                            mpdp.play(insertPosition);
                            playPending = false;
                        } else {
                            if(bsuccess){
                                fragmentManage.openPageWithTitle(R.string.added_to_mymusic,title,R.drawable.operatsuccess);
                            }else {
                                fragmentManage.openPageWithTitle(R.string.cant_add_to_mymusic,title,R.drawable.errorwrong);
                            }
                        }
                        dismiss();
                        break;
                    // When pending, the first added id is played. A null id list shows no page,
                    // and an empty list with nothing pending shows the success page.
                    case Mpdp.CMD_qobuz_addids:
                        if(bsuccess) {
                            List ids = (List) intent.getSerializableExtra("ADD_ID");
                            if (ids != null) {
                                if (ids.size() > 0 && playPending) {
                                    mpdp.playid((Integer) ids.get(0));
                                } else {
                                    fragmentManage.openPage(R.string.removed_from_myfavoite, R.drawable.operatsuccess);
                                }
                            }
                        }else {
                            fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_addids:
                        if(bsuccess) {
                            if (playPending) {
                                // When pending, the first returned id is played and no page is
                                // shown; an empty or null list plays nothing.
                                List ids = (List) intent.getSerializableExtra("ADD_ID");
                                if (ids != null && ids.size() > 0) {
                                    mpdp.playid((Integer) ids.get(0));
                                }
                            }else{
                                fragmentManage.openPageWithTitle(R.string.added_to_my_playlist,title,R.drawable.operatsuccess);
                            }
                        }else {
                            fragmentManage.openPageWithTitle(R.string.cant_add_to_my_playlist,title,R.drawable.errorwrong);
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_addids_pos:
                        // When pending, the first id is played if one was returned, and the flag
                        // is cleared either way.
                        if (playPending) {
                            List ids = (List) intent.getSerializableExtra("ADD_ID");
                            if (ids != null && ids.size() > 0) {
                                mpdp.playid((Integer) ids.get(0));
                            }
                            playPending = false;
                        } else {
                            if(bsuccess){
                                fragmentManage.openPage(R.string.removed_from_myfavoite,R.drawable.operatsuccess);
                            }else {
                                fragmentManage.openPage(R.string.cant_remove_from_myfavoite,R.drawable.errorwrong);
                            }
                        }
                        dismiss();
                        break;

                    default:
                        break;
                }
            }else if("com.minelix.dms500.mpc.MPD_IDLE".equals(action)){
                // Idle events are only logged.
                String event = intent.getStringExtra("IDLE_EVENT");

                LogUtil.d("AlbumMenuDialog","idle event = "+event);
            }
        }
    };

    @Override
    public void onStop() {
        LogUtil.d("AlbumMenuDialog","onStop");
        super.onStop();
        // Pairs with the registration in onStart, so outcomes that arrive while the dialog is
        // stopped are never handled.
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(mpdReceiver);
    }

    /**
     * Implemented by the host to learn which Qobuz removal succeeded.
     */
    public interface MenuListener {
        void onMenuAction(QueueCommand.Action action);
    }

    /**
     * Before the view exists, menuAdapter is null and the list is stored as given, unfiltered.
     * After that, outside song mode every item labelled "Play Next" is dropped, and the adapter is
     * refreshed with the remaining labels.
     */
    public void setMenuItems(List<QueueCommand> items){
        menuItems = items;
        if(menuAdapter != null){
            if(statusManager != null){
                if(!statusManager.isSongMode()){
                    // filter into a new list so the source list is not emptied while iterating it
                    menuItems = new ArrayList<QueueCommand>();
                    for(QueueCommand command:items){
                        // The comparison is exact and case-sensitive, so only a label equal to
                        // "Play Next" is dropped.
                        if(command.value.compareTo("Play Next") == 0){
                            continue;
                        }
                        menuItems.add(command);
                    }
                }
            }

            List<String> strs = new ArrayList<String>();
            for(QueueCommand command:menuItems){
                strs.add(command.value);
            }

            // Replaces the rows on screen; positions still map to menuItems, because both lists
            // are built in the same order.
            menuAdapter.setItems(strs);
        }
    }

    /**
     * May be set at any time before a removal finishes; if it is null, only the result page is
     * shown.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }


}
