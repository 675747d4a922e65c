/*
 * Shows a bottom-anchored, half-screen dialog for one song with its cover art, a coloured
 * artist/album line and a list of QueueCommand actions labelled by each command's value. The host
 * must set song, and optionally menuItems, before the view is created, because setupViews reads
 * song with no null check. Tapping an item either opens a follow-up playlist dialog and dismisses
 * this one, or sends a command through mpdp. Results of those commands come back as broadcasts to
 * receiver, which is registered only between onStart and onStop; it reports the outcome through
 * the activity's NavigationController and then dismisses the dialog.
 */
package com.minelix.dms500phone.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettingsHelper;
import unnamed.BroadcastHelper;
import unnamed.NavigationController;
import unnamed.NetworkUtils;
import unnamed.QueueCommand;
import unnamed.StringListAdapter2;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

public class MenuDialogFragment extends android.app.DialogFragment {
    public Mpdp mpdp;
    public Song song;
    /**
     * Labels in the list and actions in the click handler are both taken from this list by
     * position, so they stay aligned only while it is not changed behind the adapter.
     */
    public List<QueueCommand> menuItems = new ArrayList<>();
    /**
     * Filled with the song title just before Remove or AddtoMyMusic so that the broadcast handlers
     * can show it in the result page.
     */
    public String title = "";
    public SettingsHelper playerStatus;
    public StringListAdapter2 adapter;

    public NavigationController callback;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            callback = (NavigationController) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement ChFragmentManage");
        }
    }

    @BindView(R.id.image_cover)
    public ImageView image_cover;

    @BindView(R.id.txt_title)
    public TextView txt_title;
    @BindView(R.id.txt_info)
    public TextView txt_info;
    @BindView(R.id.list_menu)
    public ListView list_menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉Dialog默认的Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置dialog区域为透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_INPUT, 0);
        View view = inflater.inflate(R.layout.album_menu_dialog, container, false);

        // Both must be set before setupViews, because the click handler and addToMyMusic use them.
        mpdp = Mpdp.getMpdp(getActivity());
        playerStatus = SettingsHelper.getInstance(getActivity());
        setupViews(view);

        return view;
    }

    @Override
    public void onStart() {
        LogUtil.d("SaveToPlaylistDialog", "onStart");
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        intentFilter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
        // Registration here is paired with unregistration in onStop, so command results that
        // arrive while the dialog is stopped are not handled.
        BroadcastHelper.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM; //底部居中
        params.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度为屏幕全宽
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Half the display height, e.g. a 1920-pixel-high display gives a 960-pixel dialog.
        params.height = dm.heightPixels/2;  //高度为屏幕1/2
        window.setAttributes(params);
    }

    @Override
    public void onStop() {
        LogUtil.d("SaveToPlaylistDialog", "onStop");
        super.onStop();
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public final void setupViews(View rootView) {
        ButterKnife.bind(this, rootView);
        // A non-empty AlbumUri is loaded by Glide, with no_cover_art shown until it arrives.
        // Otherwise only the usb, sd and smb sources look in ACache, and any other source leaves
        // image_cover as inflated.
        if (!TextUtils.isEmpty(song.AlbumUri))
        {
            RequestBuilder request = Glide.with(getActivity())
                    .load(song.AlbumUri)
                    .placeholder(R.drawable.no_cover_art);
            request.into(image_cover);
        }
        else {
            Source.SOURCE source = NetworkUtils.getSongSource(song);
            switch (source) {
                case usb_source:
                case sd:
                case network_smb:
                    Bitmap bitmap = ACache.get(getActivity()).getAsBitmap(song.file);
                    if (bitmap != null) {
                        image_cover.setImageBitmap(bitmap);
                    } else if (!TextUtils.isEmpty(song.album)) {
                        // Builds the folder key from the file's parent path plus the album, e.g.
                        // file "music/A/01.flac" with album "X" gives "music/A:Album:X".
                        int index = song.file.lastIndexOf("/");
                        String folderPath = song.file.substring(0, index);
                        folderPath += (":Album:" + song.album);
                        Bitmap folderBitmap = ACache.get(getActivity()).getAsBitmap(folderPath);
                        if (folderBitmap != null) {
                            LogUtil.d("SaveToPlaylistDialog", "find ACache Folder:"+folderPath);
                            image_cover.setImageBitmap(folderBitmap);
                        }
                    }
                    break;
            }
        }
        txt_title.setText(song.getTitle());
        String artist = TextUtils.isEmpty(song.artist) ? "" : song.artist.trim();
        String album = TextUtils.isEmpty(song.album) ? "" : song.album.trim();
        String info = "";
        // Artist and album are joined as "artist" followed by "-album" in two colours; a single
        // value is shown alone with no dash, and if both are empty the text is empty.
        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
            info = "<font color='#9cc2e5'>"+Utils.replaceHttp(artist)+"</font><font color='#ffe599'>-"+Utils.replaceHttp(album)+"</font>";
        } else if (!TextUtils.isEmpty(album)) {
            info =  "<font color='#ffe599'>"+Utils.replaceHttp(album)+"</font>";
        } else if (!TextUtils.isEmpty(artist)) {
            info = "<font color='#9cc2e5'>"+Utils.replaceHttp(artist)+"</font>";
        }
        txt_info.setText(Html.fromHtml(info));

        List<String> items = new ArrayList<>();
        // A null or empty menuItems gives an empty list rather than failing.
        if (menuItems != null && menuItems.size() > 0) {
            for (QueueCommand command : menuItems) {
                items.add(command.value);
            }
        }
        adapter = new StringListAdapter2(getActivity(), items);
        list_menu.setAdapter(adapter);
        list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap on a label that has no matching command.
                if (position < menuItems.size()) {
                    QueueCommand command = menuItems.get(position);
                    switch (command.action) {
                        case SaveToPlaylist:
                            showSaveToPlaylistDialog();
                            break;
                        case SaveAsPlaylist:
                            showSaveAsPlaylistDialog();
                            break;
                        case Remove:
                            // The dialog stays open here; it is dismissed when the CMD_delete
                            // result broadcast arrives.
                            title = song.getTitle();
                            mpdp.delete(song.pos);
                            break;
                        case AddtoMyMusic:
                            title = song.getTitle();
                            addToMyMusic();
                            break;
                        case AddtoFavorite:
                            addVtunerBookmark();
                            break;
                    }
                }
            }
        });
    }

    /**
     * With a non-empty BookmarkUrl the outcome arrives later as a CMD_vtunerbookmark broadcast;
     * otherwise an error page is opened and the dialog closes at once.
     */
    public void addVtunerBookmark() {
        if (song.BookmarkUrl != null && !song.BookmarkUrl.isEmpty()) {
            mpdp.vtunerBookmark(song.BookmarkUrl);
        } else {
            callback.openPage(R.string.error_current_source_is_t23, R.drawable.messagebox_error);;
            dismiss();
        }
    }

    /**
     * Only the seven listed sources open SaveToPlaylistDialogFragment, which gets the source type
     * and a one-song list; any other source is logged and this dialog just closes.
     */
    public final void showSaveToPlaylistDialog() {
        Source.SOURCE source = NetworkUtils.getSongSource(song);
        switch (source) {
            case usb_source:
            case sd:
            case network_smb:
            case internet_spotify:
            case internet_qobuz:
            case internet_tidal:
            case network_upnp:
                SaveToPlaylistDialogFragment saveToPlaylistDialogFragment = new SaveToPlaylistDialogFragment();
                saveToPlaylistDialogFragment.setSourceType(source);
                List<Song> songList = new ArrayList<>();
                songList.add(song);
                saveToPlaylistDialogFragment.setSongs(songList);
                saveToPlaylistDialogFragment.show(getFragmentManager(), "savetoplaylist");
                // This dialog closes after the new one is shown, so only the playlist dialog stays
                // on screen.
                dismiss();
                break;
            default:
                LogUtil.e("SaveToPlaylistDialog", "unknown source");
                dismiss();
                break;
        }
    }

    /**
     * Unlike showSaveToPlaylistDialog, there is no source filter here: every source opens the
     * save-as dialog.
     */
    public final void showSaveAsPlaylistDialog() {
        SaveAsPlaylistDialogFragment saveAsPlaylistDialogFragment = new SaveAsPlaylistDialogFragment();
        saveAsPlaylistDialogFragment.setSource(NetworkUtils.getSongSource(song));
        List<Song> songList = new ArrayList<>();
        songList.add(song);
        saveAsPlaylistDialogFragment.setSongs(songList);
        saveAsPlaylistDialogFragment.show(getFragmentManager(), "saveasplaylist");
        dismiss();
    }

    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * Before the view exists this only stores the list, and setupViews builds the labels later;
     * once the adapter exists the new labels are pushed into it as well.
     */
    public void setMenuItems(List<QueueCommand> menuItems) {
        this.menuItems = menuItems;
        if (adapter != null) {
            List<String> items = new ArrayList<>();
            for (QueueCommand command : menuItems) {
                items.add(command.value);
            }
            adapter.setItems(items);
        }
    }

    /**
     * Spotify and Tidal entries go through mpdp by uuid, with the result arriving as a
     * CMD_mymusic_add broadcast. Qobuz entries call QobuzApi directly and handle the result in its
     * callbacks. Any other source shows an error page and closes the dialog.
     */
    public final void addToMyMusic() {
        Source.SOURCE source = NetworkUtils.getSongSource(song);
        switch (source) {
            case internet_spotify:
            case internet_tidal:
                mpdp.mymusicAdd(source, song.uuid);
                break;
            case internet_qobuz:
                // the track id is the last path segment of the file
                String str = song.file;
                int index = str.lastIndexOf("/");
                // For example, a file ending in "/track/12345" gives "12345"; with no slash, index
                // is -1 and the whole string is used.
                String id = str.substring(index + 1, str.length());
                List<String> ids = new ArrayList<>();
                ids.add(id);
                QobuzApi.getInstance().Favorite_create(playerStatus.qobuzAccessToken, "track_ids", ids, new QobuzApi.OnObjectResult<com.minelix.qobuzapi.Status>() {
                    @Override
                    public void onResult(boolean success, com.minelix.qobuzapi.Status status) {
                        // Success needs all three: the success flag, a non-null status and a
                        // status text equal to "success". Any other outcome goes to the error
                        // page.
                        if (success && status != null && status.status.equals("success")) {
                            callback.openPage(R.string.added_to_myfavoite, R.drawable.messagebox_ok);;

                            dismiss();
                        } else {
                            callback.openPage(R.string.cant_remove_from_myfavoite, R.drawable.messagebox_error);;
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailedResult(HttpStatuInfo statuInfo) {
                        callback.openPage(R.string.cant_remove_from_myfavoite, R.drawable.messagebox_error);;
                        dismiss();
                    }
                });
                break;
            default:
                callback.openPage(R.string.error_current_source_is_t23, R.drawable.messagebox_error);;
                dismiss();
                break;
        }
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
            {
                // CMD defaults to 0 when the extra is missing.
                int cmd = intent.getIntExtra("CMD", 0);
                LogUtil.d("SaveToPlaylistDialog", "cmd = " + cmd);
                switch (cmd)
                {
                    case Mpdp.CMD_delete:
                        boolean addResult = intent.getBooleanExtra("RESULT", false);

                        if (addResult) {
                            // After a successful delete the playlist info is requested again, and
                            // playback is restarted if the queue is still non-empty but not
                            // playing.
                            mpdp.playlistInfo();
                            if (playerStatus.status.playlistlength > 0 && playerStatus.status.getPlayState() != Status.PlayState.MPD_STATE_PLAY) {
                                mpdp.play();
                            }

                            callback.openPageWithTitle(R.string.added_to_my_playlist, title, R.drawable.messagebox_ok);;
                        } else {
                            callback.openPageWithTitle(R.string.cant_add_to_my_playlist, title, R.drawable.messagebox_error);;
                        }
                        dismiss();
                        break;
                    case Mpdp.CMD_vtunerbookmark: {
                        boolean result = intent.getBooleanExtra("RESULT", false);
                        if (result) {
                            callback.openPage(R.string.removed_from_myfavoite, R.drawable.messagebox_ok);;
                        } else {
                            callback.openPage(R.string.cant_remove_from_myfavoite, R.drawable.messagebox_error);;
                        }
                        dismiss();
                        break;
                    }
                    case Mpdp.CMD_mymusic_add:
                        boolean result = intent.getBooleanExtra("RESULT", false);
                        if (result) {
                            callback.openPageWithTitle(R.string.added_to_mymusic, title, R.drawable.messagebox_ok);;
                        } else {
                            callback.openPageWithTitle(R.string.cant_add_to_mymusic, title, R.drawable.messagebox_error);;
                        }
                        dismiss();
                        break;
                }
            }
            else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action))
            {
                // Idle events are only logged; they do not change the dialog.
                final String event = intent.getStringExtra("IDLE_EVENT");
                LogUtil.d("SaveToPlaylistDialog", "idle event = " + event);
            }
        }
    };
}
