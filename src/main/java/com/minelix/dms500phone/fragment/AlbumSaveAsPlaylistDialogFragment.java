/*
 * Shows a bottom-anchored dialog where the user names a new playlist and saves the chosen item
 * (album, track, folder, genre, artist, composer or a Qobuz playlist) into it. The caller sets
 * source, saveType and albumInfo before the dialog is shown. The done button picks a path from
 * source: Qobuz goes through QobuzApi callbacks, Tidal and Spotify take two Mpdp steps (create,
 * then add), and every other source sends one Mpdp save or find-and-save command. Mpdp replies
 * arrive as broadcasts to the receiver, which is registered only between onStart and onStop. Each
 * finished path shows a result tip through host and dismisses, and the title field carries the tip
 * text from the click handler to the receiver.
 */
package com.minelix.dms500phone.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.playlist.PlaylistCreate;
import com.minelix.qobuzapi.playlist.PlaylistTracks;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettingsHelper;
import unnamed.BroadcastHelper;
import unnamed.NavigationController;
import unnamed.QueueCommand;
import unnamed.SongDisplayItem;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

public class AlbumSaveAsPlaylistDialogFragment extends DialogFragment {

    /**
     * Bound by ButterKnife in setupViews, so these views stay null until onCreateView has run.
     */
    @BindView(R.id.image_cover)
    ImageView image_cover;

    @BindView(R.id.btn_cancle)
    Button btn_cancle;

    @BindView(R.id.btn_done)
    Button btn_done;

    @BindView(R.id.edit)
    ClearEditText mEdit;

    /**
     * The item being saved. Which fields are read depends on saveType: name as a path, URI or id,
     * title for display and find queries, subtitle as the artist or composer, and songInfo for a
     * single track.
     */
    SongDisplayItem albumInfo;

    /**
     * Tip text for the result page. It is built in the done handler and read later by the
     * receiver, and the Qobuz paths leave it unset because their tips do not use it.
     */
    private String title;

    /**
     * Chooses the backend path in the done handler, so it must be set before the button is pressed
     * because the switch reads it.
     */
    private Source.SOURCE source;

    /**
     * Chooses what is saved within the Qobuz path and the default MPD path. The Tidal and Spotify
     * path ignores it.
     */
    private QueueCommand.Action saveType;

    /**
     * The attaching activity, cast in onAttach. Every result is shown through it.
     */
    private NavigationController host;
    private Mpdp mpdp;

    /**
     * Supplies the Qobuz access token for every QobuzApi call here.
     */
    private SettingsHelper session;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so the state is
     * passed through the setters instead.
     */
    public AlbumSaveAsPlaylistDialogFragment() {

    }

    /**
     * Handles Mpdp command replies. Because it is unregistered in onStop, a reply that arrives
     * while the dialog is stopped is not seen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                int cmd = intent.getIntExtra("CMD", 0);
                LogUtil.d("AlbumSaveToPlaylist", "cmd = " + cmd);
                switch (cmd) {
                    // Both commands share one handling. Success needs RESULT true, a parser and a
                    // parser result of success. Otherwise a duplicate-name message gets its own
                    // tip, any other parser message is shown as is, and a missing parser gives the
                    // generic failure tip with title.
                    case Mpdp.CMD_findsavepl:
                    case Mpdp.CMD_playlistsave: {
                        final Parser parser = (Parser) intent.getSerializableExtra("PARSER");
                        boolean isSuccess = intent.getBooleanExtra("RESULT", false);
                        if (isSuccess
                                && parser != null
                                && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
                            host.openPageWithTitle(R.string.save_playlist_success, title, R.drawable.tip_ok);
                        } else if (parser != null && parser.mMessage.equals("Playlist already exists")) {
                            host.openPage(R.string.playlist_save_dup, R.drawable.tip_error);
                        } else if (parser != null) {
                            host.openPageByName(parser.mMessage, R.drawable.tip_error);
                        } else {
                            host.openPageWithTitle(R.string.save_playlist_failure, title, R.drawable.tip_error);
                        }
                        dismiss();
                    }
                        break;

                    // Second half of the Tidal and Spotify path. The dialog stays open and sends
                    // the new playlist's uuid and albumInfo.name as two quoted arguments, for
                    // example uuid abc and name xyz give "abc" "xyz". The dialog then waits for
                    // CMD_internetplaylistadd.
                    case Mpdp.CMD_playlistcreat: {
                        InternetPlaylistInfoList  mplaylistInfoList = (InternetPlaylistInfoList)intent
                                .getSerializableExtra("playlistcreat");
                        boolean isSuccess = intent.getBooleanExtra("RESULT", false);
                        if (isSuccess && mplaylistInfoList.playlistInfo != null) {
                            mpdp.internetplaylistadd(source,"\"" + mplaylistInfoList.playlistInfo.uuid + "\" \"" + albumInfo.name + "\"");
                        } else {
                            host.openPageWithTitle(R.string.save_playlist_failure, title, R.drawable.tip_error);
                            dismiss();
                        }
                    }
                        break;

                    // Every failure of this command is reported with the duplicate-name tip.
                    case Mpdp.CMD_saveasplaylist: {
                        final Parser parser = (Parser) intent.getSerializableExtra("PARSER");
                        boolean isSuccess = intent.getBooleanExtra("RESULT", false);
                        if (isSuccess
                                && parser != null
                                && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
                            host.openPageWithTitle(R.string.playlist_save_success, title, R.drawable.tip_ok);
                        } else {
                            host.openPage(R.string.playlist_save_dup, R.drawable.tip_error);
                        }
                        dismiss();

                    }

                    break;
                    // Final step of the Tidal and Spotify path, which ends the dialog either way.
                    case Mpdp.CMD_internetplaylistadd: {
                        boolean isSuccess = intent.getBooleanExtra("RESULT", false);
                        if (isSuccess) {
                            host.openPageWithTitle(R.string.save_playlist_success, title, R.drawable.tip_ok);
                        } else {
                            host.openPageWithTitle(R.string.save_playlist_failure, title, R.drawable.tip_error);
                        }
                        dismiss();
                    }
                    break;
                    default:
                        break;
                }
            } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
                LogUtil.d("AlbumSaveToPlaylist", "idle event = "
                        + intent.getStringExtra("IDLE_EVENT"));
            }
        }
    };

    /**
     * The activity must implement NavigationController. Otherwise the ClassCastException is
     * rethrown with the activity named in its message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            host = (NavigationController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChFragmentManage");
        }

    }

    /**
     * Drops the title bar and sets a transparent background. It fetches Mpdp and SettingsHelper
     * before setupViews, so both exist by the time any button can be pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setStyle(DialogFragment.STYLE_NO_INPUT, 0);
        View view = inflater.inflate(R.layout.dialog_album_save_as, container, false);
        mpdp = Mpdp.getMpdp(getActivity());
        session = SettingsHelper.getInstance(getActivity());
        setupViews(view);

        return view;
    }

    /**
     * Registers for the two actions the receiver handles, then pins the window to the bottom at
     * full width. This runs on each start, paired with the unregister in onStop.
     */
    @Override
    public void onStart() {
        LogUtil.d("AlbumSaveToPlaylist", "onStart");
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        intentFilter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        BroadcastHelper.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
    }

    @Override
    public void onStop() {
        LogUtil.d("AlbumSaveToPlaylist", "onStop");
        super.onStop();
        // Mirrors the registration in onStart, so each start and stop pair adds and removes the
        // receiver once.
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Creates a Qobuz playlist and fills it from the album with the given id.
     *
     * @param name    Playlist name
     */
    private void  createPlaylistWithIds(String name, String ids) {
        // Sends the given id in the argument slot after the track-id list and leaves that list
        // null, whereas the two other create calls fill the list and leave this slot null. Every
        // outcome shows a tip and dismisses.
        QobuzApi.getInstance().Playlist_create(session.qobuzAccessToken, name, "", 0, 0, null, ids, new QobuzApi.OnObjectResult<PlaylistCreate>() {
            @Override
            public void onResult(boolean bSuccess, PlaylistCreate playlistCreate) {
                if (bSuccess && playlistCreate != null) {
                    host.openPage(R.string.playlist_saved_success,
                            R.drawable.tip_ok);
                } else {
                    host.openPage(R.string.playlist_save_failure,
                            R.drawable.tip_error);
                }
                dismiss();
            }

            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                host.openPage(R.string.playlist_save_failure,
                        R.drawable.tip_error);
                dismiss();
            }
        });
    }
    /**
     * Copies a Qobuz playlist's tracks into a new playlist named name. The id is parsed to an int,
     * so "12345" gives 12345, while a non-numeric id is caught and stays 0. A zero id dismisses
     * the dialog without any tip.
     */
    private void copyPlaylistTracks(final String name, String id){
        int playlist_id = 0;
        try {
            playlist_id = Integer.valueOf(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(playlist_id != 0){
            // Fetches the source playlist with the "tracks" extra. The nested create runs only
            // inside this callback, so the new playlist is made after the track list is known.
            QobuzApi.getInstance().Playlist_get(session.qobuzAccessToken, playlist_id, "tracks",
                    0, 500,new QobuzApi.OnObjectResult<PlaylistTracks>(){

                        @Override
                        public void onResult(boolean bSuccess, PlaylistTracks result) {
                            // A failed reply, or a playlist with no track items, falls to the
                            // failure tip below.
                            if(bSuccess && result !=null && result.tracks != null && result.tracks.items !=null && result.tracks.items.size()> 0){
                                // Converts each numeric track id to a string, because the create
                                // call takes a list of strings.
                                List<String> ids = new ArrayList<>();
                                for (int i = 0; i < result.tracks.items.size(); i ++) {
                                    ids.add(String.valueOf(result.tracks.items.get(i).id));
                                }
                                if (ids.size() > 0) {
                                    QobuzApi.getInstance().Playlist_create(session.qobuzAccessToken, name, "", 0, 0, ids, null, new QobuzApi.OnObjectResult<PlaylistCreate>() {
                                        @Override
                                        public void onResult(boolean bSuccess, PlaylistCreate playlistCreate) {
                                            if (bSuccess && playlistCreate != null) {
                                                host.openPage(R.string.playlist_saved_success,
                                                        R.drawable.tip_ok);
                                            } else {
                                                host.openPage(R.string.playlist_save_failure,
                                                        R.drawable.tip_error);
                                            }
                                            dismiss();
                                        }

                                        @Override
                                        public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                                            host.openPage(R.string.playlist_save_failure,
                                                    R.drawable.tip_error);
                                            dismiss();
                                        }
                                    });
                                }
                            } else {
                                host.openPage(R.string.playlist_save_failure,
                                        R.drawable.tip_error);
                                dismiss();
                            }
                        }
                        @Override
                        public void onFailedResult(HttpStatuInfo httpStatuInfo){
                            host.openPage(R.string.playlist_save_failure,
                                    R.drawable.tip_error);
                            dismiss();
                        }});
        }else{
            dismiss();
        }
    }
    /**
     * Wraps the single track id in a one-item list and creates the playlist from it. Every outcome
     * shows a tip and dismisses.
     */
    private void createPlaylistWithTrack(final String name, String track_id){
        List<String> ids = new ArrayList<>();
        ids.add(track_id);
        QobuzApi.getInstance().Playlist_create(session.qobuzAccessToken, name, "", 0, 0, ids, null, new QobuzApi.OnObjectResult<PlaylistCreate>() {
            @Override
            public void onResult(boolean bSuccess, PlaylistCreate playlistCreate) {
                if (bSuccess && playlistCreate != null) {
                    host.openPage(R.string.playlist_saved_success,
                            R.drawable.tip_ok);
                } else {
                    host.openPage(R.string.playlist_save_failure,
                            R.drawable.tip_error);
                }
                dismiss();
            }

            @Override
            public void onFailedResult(HttpStatuInfo httpStatuInfo) {
                host.openPage(R.string.playlist_save_failure,
                        R.drawable.tip_error);
                dismiss();
            }
        });
    }
    /**
     * The three setters must be called before the dialog is shown. albumInfo in particular is read
     * by setupViews during onCreateView.
     */
    public void setSource(Source.SOURCE source) {
        this.source = source;
    }

    public void setAlbumInfo(SongDisplayItem albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void setSaveType(QueueCommand.Action saveType) {
        this.saveType = saveType;
    }

    /**
     * Binds the views, then fills the cover in order of preference: the albumUri through Glide
     * with a default placeholder, then a bitmap, then a resource id. With none of these, the
     * layout's own image stays. The name box is pre-filled with the item's title when it has one.
     */
    public void setupViews(View parentView) {
        ButterKnife.bind(this, parentView);

        if (albumInfo != null) {
            if (!TextUtils.isEmpty(albumInfo.albumUri)) {
                ((RequestBuilder) Glide.with(getActivity()).load(albumInfo.albumUri).placeholder(R.drawable.album_cover_default_m)).into(image_cover);
            } else if (albumInfo.cover != null) {
                image_cover.setImageBitmap(albumInfo.cover);
            } else if (albumInfo.resId != 0) {
                image_cover.setImageResource(albumInfo.resId);
            }

            if(!TextUtils.isEmpty(albumInfo.title)){
                mEdit.setText(albumInfo.title);
            }
        }


        // Closes the dialog without sending any command.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a tip and returns while the dialog stays open, so the user
                // can type one.
                String str = mEdit.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    host.openPage(R.string.playlist_save_no_name,
                            R.drawable.tip_error);
                    return;
                }
                switch (source) {
                    case internet_tidal:
                    case internet_spotify:
                        // Only the new playlist name is sent here, and the album is added after
                        // the create reply in the receiver. For example, title Blue and name Mix
                        // give the tip Album "Blue" to Playlist "Mix". A null albumInfo sends
                        // nothing and leaves the dialog open.
                        if (albumInfo != null) {
                            mpdp.playlistcreat(source, "\""  + Utils.replace(str) + "\"");
                            title = "Album \"" + albumInfo.title + "\" to Playlist" + " \"" +str +"\"";
                        }

                        break;
                   case internet_qobuz:
                       // For Qobuz the action comes from saveType. albumInfo.name is read as the
                       // playlist or album id, and a track's id comes from its songInfo. Any other
                       // saveType does nothing here.
                       if(saveType == QueueCommand.Action.QobuzPlaylistSaveAsPlaylist){
                           copyPlaylistTracks(str, albumInfo.name);
                       }else if(saveType == QueueCommand.Action.QobuzTrackSaveAsPlaylist){
                           createPlaylistWithTrack(str, String.valueOf(albumInfo.songInfo.songid));
                       }else if(saveType == QueueCommand.Action.QobuzAlbumSaveAsPlaylist){
                           createPlaylistWithIds(str, albumInfo.name);
                       }
                       break;
                    // Any other source goes to Mpdp, where saveType picks a save or find-and-save
                    // command. Each case also builds the tip title shown when the reply arrives.
                    default:
                        switch (saveType) {
                            case SaveItemAsPlaylist:
                                // This case alone passes the song object, carrying the new
                                // playlist name, rather than an argument string.
                                albumInfo.songInfo.playlistname = str;
                                mpdp.playlistsave(albumInfo.songInfo);
                                title = "\"Track: " + albumInfo.songInfo.title + "\"" + " to " + " Playlist \"" + str + "\"";
                                break;
                            case SaveFolderAsPlaylist:
                                // The folder, UPnP folder and track cases send the same pair: the
                                // quoted new name, then the quoted albumInfo.name, each passed
                                // through Utils.replace. They differ only in the tip wording.
                                mpdp.playlistsave("\"" + Utils.replace(str) + "\" \"" + Utils.replace(albumInfo.name) + "\"");
                                title = "\"Folder: " + albumInfo.title + "\" to " + " Playlist \"" + str + "\"";
                                break;
                            case SaveUpnpFolderAsPlaylist:
                                mpdp.playlistsave("\"" + Utils.replace(str) + "\" \"" + Utils.replace(albumInfo.name) + "\"");
                                title = "\"Folder: " + albumInfo.title + "\"" + " to" + " Playlist \"" + str + "\"";
                                break;
                            case SaveTrackAsPlaylist:
                                mpdp.playlistsave("\"" + Utils.replace(str) + "\" \"" + Utils.replace(albumInfo.name) + "\"");
                                title = "\"Track: " + albumInfo.title + "\" to " + " Playlist \"" + str + "\"";
                                break;
                            case SaveContainerAsPlaylist:
                                mpdp.playlistsave("\"" + Utils.replace(str) + "\" \"upnp://container/" + Utils.replacejson(albumInfo.name) + "\" 0:");
                                title = "\"Folder: " + albumInfo.title + "\"" + " to" + "  Playlist \"" + str + "\"";
                                break;
                            case SaveGenreAsPlaylist:
                                // The find-and-save cases send the quoted new name followed by tag
                                // and quoted value pairs. Genre, album, composer and artist use
                                // the title as the value, and the two album-by-person cases add
                                // the subtitle as the person before the album pair. For example,
                                // name Mix, subtitle X and title Y give "Mix" artist "X" album
                                // "Y".
                                mpdp.findsavepl("\"" + Utils.replace(str) + "\" genre \"" + Utils.replace(albumInfo.title) + "\"");
                                title = "\"Genre: " + albumInfo.title + "\"" + " to" + "  Playlist \"" + str + "\"";
                                break;
                            case SaveComposerAlbumAsPlaylist:
                                mpdp.findsavepl("\"" + Utils.replace(str) + "\" composer \"" + Utils.replace(albumInfo.subtitle) + "\" album \"" + Utils.replace(albumInfo.title) + "\"");
                                title = "\"Album: " + albumInfo.title + "\"" + " to" + "  Playlist \"" + str + "\"";
                                break;
                            case SaveArtistAlbumAsPlaylist:
                                mpdp.findsavepl("\"" + Utils.replace(str) + "\" artist \"" + Utils.replace(albumInfo.subtitle) + "\" album \"" + Utils.replace(albumInfo.title) + "\"");
                                title = "\"Album: " + albumInfo.title + "\"" + " to" + "  Playlist \"" + str + "\"";
                                break;
                            case SaveAlbumAsPlaylist:
                                mpdp.findsavepl("\"" + Utils.replace(str) + "\" album \"" + Utils.replace(albumInfo.title) + "\"");
                                title = "\"Album: " + albumInfo.title + "\"" + " to" + "  Playlist \"" + str + "\"";
                                break;
                            case SaveComposerAsPlaylist:
                                mpdp.findsavepl("\"" + Utils.replace(str) + "\" composer \"" + Utils.replace(albumInfo.title) + "\"");
                                title = "\"Composer: " + albumInfo.title + "\"" + " to" + "  Playlist \"" + str + "\"";
                                break;
                            case SaveArtistAsPlaylist:
                                mpdp.findsavepl("\"" + Utils.replace(str) + "\" artist \"" + Utils.replace(albumInfo.title) + "\"");
                                title = "\"Artist: " + albumInfo.title + "\"" + " to" + "  Playlist \"" + str + "\"";
                                break;
                            // Any other saveType sends nothing, and the dialog stays open.
                            default:
                                break;
                        }
                }


            }
        });
    }
}
