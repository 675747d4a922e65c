/*
 * Shows a full-width dialog anchored to the bottom of the screen that takes a new name for a
 * playlist, sends a rename command through Mpdp and reports the outcome through the hosting
 * activity. Callers set the mode, item and source before the view is created, because setupViews
 * reads itemInfo and the done button reads all three. The result arrives later as a broadcast. The
 * receiver, registered in onStart and removed in onStop, turns the command id and result flag into
 * a tip page on the activity and then closes the dialog.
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
import com.minelix.dms500.mpc.local.RenamePlaylist;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;

import unnamed.BroadcastHelper;
import unnamed.NavigationController;
import unnamed.QueueCommand;
import unnamed.SettingsHelper;
import unnamed.SongDisplayItem;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

public class RenamePlaylistDialogFragment extends DialogFragment {
	@BindView(R.id.image_cover)
	public ImageView image_cover;
	@BindView(R.id.mEdit)
	public ClearEditText mEdit;
	@BindView(R.id.btn_cancle)
	public Button btn_cancle;
	@BindView(R.id.btn_done)
	public Button btn_done;
	
	public NavigationController callback;
	/**
	 * Selects which command the done button sends; only Rename and PlaylistRename send anything.
	 */
	public QueueCommand.Action mode;
	public SongDisplayItem itemInfo;
	public Source.SOURCE source;
	public Mpdp mpdp;
	/**
	 * Set to the playlist's title just before a PlaylistRename is sent, and used in the success
	 * tip; it stays empty in Rename mode.
	 */
	public String playlistName = "";

	public void setMode(QueueCommand.Action mode) {
		this.mode = mode;
	}

	public void setItemInfo(SongDisplayItem item) {
		this.itemInfo = item;
	}


	public void setSource(Source.SOURCE source) {
		this.source = source;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here makes a host that lacks NavigationController fail at attach time rather
			// than when a result arrives.
			callback = (NavigationController) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ChFragmentManage");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 无标题栏
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// 样式、主题
		setStyle(STYLE_NO_INPUT, 0);

		View v = inflater.inflate(R.layout.rename_playlist_fragment, container,
				false);
		
		// Must be set before setupViews runs, because both command branches of the done handler
		// call mpdp.
		mpdp = Mpdp.getMpdp(getActivity());

		SettingsHelper.init(getActivity());
		setupViews(v);

		return v;
	}

	@Override
	public void onStart() {
		LogUtil.d("AlbumSaveToPlaylist", "onStart");
		super.onStart();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
		filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
		// Paired with the unregister in onStop, so results that arrive while the dialog is stopped
		// are not handled and the dialog is not closed.
		BroadcastHelper.getInstance(getActivity()).registerReceiver(receiver, filter);

		// 使dialog位于底部
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		// 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	@Override
	public void onStop() {
		LogUtil.d("AlbumSaveToPlaylist", "onStop");
		super.onStop();

		BroadcastHelper.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	/**
	 * 处理广播信息
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
				int cmd = intent.getIntExtra("CMD", 0);
				boolean bResult = intent
						.getBooleanExtra("RESULT", false);
				LogUtil.d("AlbumSaveToPlaylist", "cmd = " + cmd);
				// Command ids other than the two handled below are only logged.
				switch (cmd) {
				// 更新网络歌单结果
				case Mpdp.CMD_internetplaylistupdate:
					if(bResult){
						// Either outcome of the update shows a tip, and the dialog then closes.
						callback.openPage(R.string.create_suc_tip,R.drawable.tips_ok);
					}else{
						callback.openPage(R.string.file_read_error,R.drawable.tips_error);
					}
					dismiss();
					break;
				// 重命名歌单结果
				case Mpdp.CMD_renameplaylist:
					// The parser is read only when RESULT is true; if it is false the dialog
					// closes with no tip.
					Parser parser = (Parser) intent.getSerializableExtra("PARSER");
					if(bResult){
						if(parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS){
							// The success tip is titled with playlistName, the previous title
							// captured when the command was sent.
							callback.openPageWithTitle(R.string.rename_suc_tip, playlistName, R.drawable.tips_ok);
						}else{
							callback.openPageByName(parser.mMessage, R.drawable.tips_error);
						}
					}
					dismiss();
					break;
				}

			} else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
				String idleEvent = intent
						.getStringExtra("IDLE_EVENT");
				LogUtil.d("AlbumSaveToPlaylist", "idle event = " + idleEvent);

			}
		}
	};

	public void setupViews(View v) {
		ButterKnife.bind(this, v);
		
		// The cover is chosen in order: albumUri loaded by Glide with a placeholder, then the
		// bitmap, then resId. A resId of 0 means none, so the layout's default image stays.
		if(itemInfo != null){
			if(!TextUtils.isEmpty(itemInfo.albumUri)){
				((RequestBuilder) Glide.with(getActivity()).load(itemInfo.albumUri)
						.placeholder(R.drawable.default_artwork)).into(image_cover);
			}else{
				if(itemInfo.cover != null){
					image_cover.setImageBitmap(itemInfo.cover);
				}else if(itemInfo.resId != 0){
					image_cover.setImageResource(itemInfo.resId);
				}
			}
		}

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String rename = mEdit.getText().toString();
				// An empty name shows a tip and keeps the dialog open. A name of only spaces is
				// not empty here, so it is sent as is.
				if(TextUtils.isEmpty(rename)){
					callback.openPage(R.string.rename_tip, R.drawable.tips_error);
					return;
				}
				switch(mode){
				case Rename:
					// Rename identifies the playlist by itemInfo.name, while PlaylistRename below
					// uses itemInfo.title.
					mpdp.internetplaylistupdate(source, itemInfo.name, rename);
					break;
				case PlaylistRename:
					RenamePlaylist rp = new RenamePlaylist(itemInfo.title, rename);
					playlistName = itemInfo.title;
					mpdp.renameplaylist(rp);
					break;
				// Other modes send nothing, and the dialog stays open.
				default:
					break;
				}
				
			}
		});

	}
}
