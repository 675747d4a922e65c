/*
 * Shows a bottom dialog that saves a list of songs as a named playlist, either on the DMS player
 * through Mpdp or as a Spotify, TIDAL or Qobuz playlist. setupViews binds the views, loads a cover
 * from the first song and picks which buttons show, using song mode, logins and source. The DMS,
 * Spotify and TIDAL buttons send Mpdp commands whose replies arrive as broadcasts in receiver; for
 * Spotify and TIDAL a successful create reply triggers a second add command, and its reply ends
 * the flow. Qobuz bypasses Mpdp and the receiver, using QobuzApi callbacks instead. Each outcome
 * opens a page through the host activity and dismisses the dialog.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.internet.InternetPlaylistInfoList;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.playlist.PlaylistCreate;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavigationController;
import unnamed.NetworkUtils;
import unnamed.SettingsHelper;
import unnamed.BroadcastHelper;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

//把正在播放列表的歌 转到 播放列表
public class SaveAsPlaylistDialogFragment extends DialogFragment {

    private final static String TAG = "SaveToPlaylistDialog";
    @BindView(R.id.image_cover)
    public ImageView image_cover; 
    @BindView(R.id.edit)
    public ClearEditText mEdit;
    @BindView(R.id.btn_dms)
    public Button btn_dms;
    @BindView(R.id.btn_spotify)
    public Button btn_spotify;
    @BindView(R.id.btn_tidal)
    public Button btn_tidal;
    @BindView(R.id.btn_qobuz)
    public Button btn_qobuz;
    /**
     * Set through setSource before the view is created. Outside song mode it decides which single
     * button shows, the Spotify and TIDAL handlers overwrite it, and receiver adds only songs of
     * this source to a newly created playlist.
     */
    public Source.SOURCE source;
    /**
     * The host activity, cast in onAttach; every result and error page is opened through it.
     */
    public NavigationController fragmentManage; // ChFragmentManage
    public Mpdp mpdp;
    public SettingsHelper loginInfo;
    /**
     * This must be set before onCreateView runs, because setupViews reads it for the cover and the
     * buttons. In song mode, the loop over it also needs it to be non-null.
     */
    public List<Song> songs;
    /**
     * This is the text shown on the result page: the name of a DMS playlist, or what goes to which
     * service's playlist.
     */
    public String message;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement NavigationController fails here at attach time, not later
        // when the first result page is opened.
        try {
            fragmentManage = (NavigationController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChFragmentManage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before DialogFragment puts the view into the dialog, which is what
        // requestWindowFeature needs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);    // 设置无标题栏
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  // 设置边框无背景
        setStyle(STYLE_NO_INPUT, 0);
        View v = inflater.inflate(R.layout.commont_dialog, container, false);
        // Both are fetched before setupViews, because the song-mode check and every click handler
        // read them.
        mpdp = Mpdp.getMpdp(getActivity());
        loginInfo = SettingsHelper.getInstance(getActivity());
        setupViews(v);
        return v;
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart");
        super.onStart();
        // Only MPD_CMD_RECEIVE drives the save flow; MPD_IDLE events are just logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        BroadcastHelper.getInstance(getActivity()).registerReceiver(receiver, filter);

        // Re-applied on each start so the dialog sits at the bottom of the screen at full width.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //取决于你的Dialog布局，有些需要重新设置width大小，gravity，以及style。
        params.gravity = Gravity.BOTTOM;
        params.width =  RelativeLayout.LayoutParams.FILL_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "onStop");
        super.onStop();
        // Pairs with the registration in onStart; a command reply that arrives while the dialog is
        // stopped is not handled.
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                // 命令返回
                int cmd = intent.getIntExtra("CMD", 0);
                LogUtil.d(TAG, "cmd = " + cmd);
                switch (cmd) {
                    // 创建网络播放列表的结果
                    case Mpdp.CMD_playlistcreat:
                        InternetPlaylistInfoList playlistcreate = (InternetPlaylistInfoList) intent.getSerializableExtra("playlistcreat");
                        boolean ok = intent.getBooleanExtra("RESULT", false);
                        // Step two of the Spotify and TIDAL flow. The create must report success
                        // and carry playlist info before songs are added; otherwise the flow ends
                        // with the failure page.
                        if (ok && playlistcreate.playlistInfo != null) {
                            // Builds a comma list of uuids from songs whose source equals source,
                            // skipping empty uuids and putting a comma only between entries, so
                            // uuids a, empty and b give "a,b".
                            String uuids = "";
                            if (songs != null) {
                                for (int i = 0; i < songs.size(); i++) {
                                    Song s = songs.get(i);
                                    Source.SOURCE src = NetworkUtils.getSongSource(s);
                                    if (src == source) {
                                        if (!TextUtils.isEmpty(s.uuid))
                                            if (!TextUtils.isEmpty(uuids))
                                                uuids += "," + s.uuid;
                                            else
                                                uuids += s.uuid;
                                    }
                                }
                            }
                            // Both arguments are quoted, the new playlist's uuid first, for
                            // example "p1" "a,b". The reply returns as CMD_internetplaylistadd.
                            mpdp.internetplaylistadd(source, "\"" + playlistcreate.playlistInfo.uuid + "\" " + "\"" + uuids + "\"");
                        } else {
                            fragmentManage.openPageWithTitle(R.string.adding_fail, message, R.drawable.common_error);
                            dismiss();
                        }
                        break;
                    // 保存为播放列表的结果
                    case Mpdp.CMD_saveasplaylist:
                    // Both DMS saves, the single-song playlistsave and the name-only
                    // saveasplaylist, share this handling. Success needs the RESULT flag and a
                    // parsed success result.
                    case Mpdp.CMD_playlistsave:
                        Parser result = (Parser) intent.getSerializableExtra("PARSER");
                        boolean ok1 = intent.getBooleanExtra("RESULT", false);
                        if (ok1 && result != null
                                && result.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
                            fragmentManage.openPageWithTitle(R.string.save_playlist_success, message, R.drawable.common_success);
                        } else {
                            fragmentManage.openPage(R.string.fail_spotify_captcha_required, R.drawable.common_error);
                        }
                        // The dialog closes on both outcomes, so a failed save cannot be retried
                        // without reopening it.
                        dismiss();
                        break;
                    // 添加歌曲到网络播放列表的结果
                    case Mpdp.CMD_internetplaylistadd:
                        // Last step of the Spotify and TIDAL flow; message still holds the text
                        // set by the button that started it.
                        boolean ok2 = intent.getBooleanExtra("RESULT", false);
                        if (ok2) {
                            fragmentManage.openPageWithTitle(R.string.adding_success, message, R.drawable.common_success);
                        } else {
                            fragmentManage.openPageWithTitle(R.string.adding_fail, message, R.drawable.common_error);
                        }
                        dismiss();
                        break;
                }
            } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
                // 事件通知
                LogUtil.d(TAG,
                        "idle event = " + intent.getStringExtra("IDLE_EVENT"));
            }
        }
    };

    public SaveAsPlaylistDialogFragment() {
    }

    /**
     * Call before the dialog's view is created, because setupViews reads source when it chooses
     * the buttons.
     */
    public void setSource(Source.SOURCE source) {
        this.source = source;
    }

   public void setSongs(List<Song> songs) {
        this.songs = songs;
    }


    /**
     * Needs songs, source and loginInfo to be ready. Song mode also needs songs to be non-null,
     * because the loop there does not check it.
     */
    public void setupViews(View view) {
        ButterKnife.bind(this, view);

        //封面
        String albumuri = null;
        // Only the first song is used. A non-empty AlbumUri loads through Glide with a
        // placeholder. Otherwise, USB, SD and SMB songs use a bitmap cached in ACache under the
        // file path. Any other source keeps the layout's default image.
        if (songs != null && songs.size() > 0) {
            Song song = songs.get(0);
            if (!TextUtils.isEmpty(song.AlbumUri)) {
                albumuri = song.AlbumUri;
                RequestBuilder rs = Glide.with(getActivity()).load(albumuri)
                        .placeholder(R.drawable.album_def_big);
                rs.into(image_cover);
            } else {
                switch (NetworkUtils.getSongSource(song)) {
                    case usb_source:
                    case sd:
                    case network_smb:
                        Bitmap pic = ACache.get(getActivity()).getAsBitmap(song.file);
                        if (pic != null)
                            image_cover.setImageBitmap(pic);
                        break;
                }
            }
        }

        btn_dms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到用户输入的数据
                String data = mEdit.getText().toString();
                // An empty name opens the hint page and leaves the dialog open, so the user can
                // type a name.
                if (!TextUtils.isEmpty(data)) {
                    message = data;
                    // Exactly one song saves that song with full details through playlistsave. For
                    // any other count, or a null list, only the name is sent through
                    // saveasplaylist.
                    if (songs != null && songs.size() == 1) {
                        Song song = songs.get(0);
                        String uri;
                        // Spotify and TIDAL songs are identified by uuid; every other source uses
                        // its file path.
                        switch (NetworkUtils.getSongSource(song)) {
                            case internet_spotify:
                            case internet_tidal:
                                uri = song.uuid;
                                break;
                            default:
                                uri = song.file;
                                break;
                        }
                        // The first argument is the playlist name the user typed.
                        Songinfo songinfo = new Songinfo(data, uri,
                                song.artist, song.album, song.getTitle(),
                                song.AlbumUri, song.filePostfix, song.track, song.duration,
                                song.SourceIcon, song.SourceName, song.mSource.uri);
                        songinfo.audioQuality = song.AudioQuality;
                        mpdp.playlistsave(songinfo);
                    } else
                        mpdp.saveasplaylist(data);
                } else {
                    fragmentManage.openPage(R.string.new_playlist_hint, R.drawable.common_error);
                }
            }
        });

        //是否登录
        if (loginInfo.isSongMode()) {
            //判断当前播放列表是否有播放列表中的歌曲		 如果没有就隐藏
            boolean isSpotify = false;
            boolean isTidal = false;
            boolean isQobuz = false;
            // The loop stops as soon as every logged-in service has a match. For example, with
            // only Spotify logged in and a Spotify song first, isSpotify is set, the TIDAL and
            // Qobuz terms hold through their empty credentials, and it breaks after one song.
            for (Song song : songs) {
                if (!isSpotify && !TextUtils.isEmpty(loginInfo.spotifyUserId) && NetworkUtils.getSongSource(song) == Source.SOURCE.internet_spotify) {
                    isSpotify = true;
                }
                if (!isTidal && !TextUtils.isEmpty(loginInfo.tidalUserId) && NetworkUtils.getSongSource(song) == Source.SOURCE.internet_tidal) {
                    isTidal = true;
                }
                if (!isQobuz && !TextUtils.isEmpty(loginInfo.qobuzAccessToken) && NetworkUtils.getSongSource(song) == Source.SOURCE.internet_qobuz) {
                    isQobuz = true;
                }
                if ((TextUtils.isEmpty(loginInfo.spotifyUserId) || isSpotify)
                        && (TextUtils.isEmpty(loginInfo.tidalUserId) || isTidal)
                        && (TextUtils.isEmpty(loginInfo.qobuzAccessToken) || isQobuz)) {
                    break;
                }
            }

            if (!isSpotify) {
                btn_spotify.setVisibility(View.GONE);
            } else {
                btn_spotify.setVisibility(View.VISIBLE);
            }
            if (!isTidal) {
                btn_tidal.setVisibility(View.GONE);
            } else {
                btn_tidal.setVisibility(View.VISIBLE);
            }

            if (!isQobuz) {
                btn_qobuz.setVisibility(View.GONE);
            } else {
                btn_qobuz.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside song mode, the DMS button is relabelled, and only the one button that
            // matches source is shown.
            btn_dms.setText(getString(R.string.pager_mine));
            ///如果源是Spotify的
            if (source == Source.SOURCE.internet_spotify) {
                btn_dms.setVisibility(View.GONE);
                btn_spotify.setVisibility(View.VISIBLE);
                btn_tidal.setVisibility(View.GONE);
                btn_qobuz.setVisibility(View.GONE);
            } else if (source == Source.SOURCE.internet_tidal) {
                btn_dms.setVisibility(View.GONE);
                btn_spotify.setVisibility(View.GONE);
                btn_tidal.setVisibility(View.VISIBLE);
                btn_qobuz.setVisibility(View.GONE);
            } else if (source == Source.SOURCE.internet_qobuz) {
                btn_dms.setVisibility(View.GONE);
                btn_spotify.setVisibility(View.GONE);
                btn_tidal.setVisibility(View.GONE);
                btn_qobuz.setVisibility(View.VISIBLE);
            } else {
                btn_dms.setVisibility(View.VISIBLE);
                btn_spotify.setVisibility(View.GONE);
                btn_tidal.setVisibility(View.GONE);
                btn_qobuz.setVisibility(View.GONE);
            }
        }

        btn_spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到用户输入的数据
                String data = mEdit.getText().toString();
                if (!TextUtils.isEmpty(data)) {
                    boolean isSpotify = false;
                    if (songs != null) {
                        for (int i = 0; i < songs.size(); i++) {
                            // The Spotify check goes by file path through sourceFromPath, while
                            // receiver later picks songs with getSongSource.
                            Source.SOURCE src = NetworkUtils.sourceFromPath(songs.get(i).file);
                            if (src == Source.SOURCE.internet_spotify) {
                                isSpotify = true;
                                break;
                            }
                        }
                    }
                    if (isSpotify) {
                        // source is overwritten so that receiver adds only Spotify songs once the
                        // create reply arrives.
                        source = Source.SOURCE.internet_spotify;
                        // The name goes through Utils.replace and is quoted; message uses the raw
                        // name for the result page.
                        mpdp.playlistcreat(source, "\"" + Utils.replace(data) + "\"");
                        message = "Tracks to Spotify Playlist \"" + data + "\"";
                    } else {
                        // Unlike an empty name, this closes the dialog.
                        fragmentManage.openPageByName("No Spotify songs in Queue", R.drawable.common_error);
                        dismiss();
                    }
                } else {
                    fragmentManage.openPage(R.string.new_playlist_hint, R.drawable.common_error);
                }
            }
        });

        btn_tidal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到用户输入的数据
                String data = mEdit.getText().toString();
                if (!TextUtils.isEmpty(data)) {
                    boolean isTidal = false;
                    if (songs != null) {
                        for (int i = 0; i < songs.size(); i++) {
                            if (NetworkUtils.sourceFromPath(songs.get(i).file) == Source.SOURCE.internet_tidal) {
                                isTidal = true;
                                break;
                            }
                        }
                    }
                    if (isTidal) {
                        // Same flow as Spotify: source is narrowed to TIDAL for the add step in
                        // receiver.
                        source = Source.SOURCE.internet_tidal;
                        mpdp.playlistcreat(source, "\"" + Utils.replace(data) + "\"");
                        message = "Tracks to Tidal Playlist \"" + data + "\"";
                    } else {
                        fragmentManage.openPageByName("No TIDAL songs in Queue", R.drawable.common_error);
                        dismiss();
                    }
                } else {
                    fragmentManage.openPage(R.string.new_playlist_hint, R.drawable.common_error);

                }
            }
        });

        btn_qobuz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到用户输入的数据
                String name = mEdit.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    // Collects Qobuz track ids as the part of each file path after the last slash,
                    // so a path a/b/c gives c.
                    List<String> lists = new ArrayList<>();
                    if (songs != null) {
                        for (int i = 0; i < songs.size(); i++) {
                            String uri = songs.get(i).file;
                            if (NetworkUtils.sourceFromPath(uri) == Source.SOURCE.internet_qobuz) {
                                uri = uri.substring(uri.lastIndexOf("/") + 1);
                                lists.add(uri);
                            }
                        }
                    }
                    if (lists.size() > 0) {
                        message = "Tracks to Qobuz Playlist \"" + name + "\"";
                        // The playlist is created with all collected ids in one call, using the
                        // stored access token and an empty description. message is set first so
                        // the success page can show it.
                        QobuzApi.getInstance().Playlist_create(loginInfo.qobuzAccessToken, name, "", 0, 0, lists, null,
                                new QobuzApi.OnObjectResult<PlaylistCreate>() {
                                    @Override
                                    public void onResult(boolean isSuccess, PlaylistCreate playlistCreate) {
                                        // Success needs both the flag and a non-null result. Both
                                        // callbacks dismiss the dialog.
                                        if (isSuccess && playlistCreate != null) {
                                            fragmentManage.openPageWithTitle(R.string.adding_success, message, R.drawable.common_success);
                                        } else
                                            fragmentManage.openPage(R.string.Add_TO_Qobuz_PlayList_Fail, R.drawable.common_error);
                                        dismiss();
                                    }

                                    @Override
                                    public void onFailedResult(HttpStatuInfo statusInfo) {
                                        fragmentManage.openPage(R.string.Add_TO_Qobuz_PlayList_Fail, R.drawable.common_error);
                                        dismiss();
                                    }
                                });

                    } else {
                        fragmentManage.openPageByName("No Qobuz songs in Queue", R.drawable.common_error);
                        dismiss();
                    }
                } else {
                    fragmentManage.openPage(R.string.new_playlist_hint, R.drawable.common_error);
                }
            }
        });
    }
}
