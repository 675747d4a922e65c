/*
 * Shows a list of playlist items in a RecyclerView, picking grid or list rows from the display
 * setting and filling title, info, duration, badge and source icon per row. A row's cover comes
 * from Glide when the item's artist field is set; otherwise loadCover tries ACache under the genre
 * key, then under a folder-plus-album key, and on a miss while idle asks mpdp.readCovers. The
 * reply arrives at cmdReceiver, which finds the waiting ImageView through coverViews, sets the
 * cached bitmap and stores it under the folder-album key. attachToRecyclerView feeds scrollState
 * and the visible range, and registerCmdReceiver must run before replies can be handled.
 */
package com.minelix.dms500phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.BroadcastHelper;
import unnamed.PlaylistItem;
import unnamed.SettingsStore;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

public class PlaylistTrackAdapter
		extends RecyclerView.Adapter<PlaylistTrackAdapter.ViewHolder> {

	public Context context;
	public Mpdp mpdp;
	public RecyclerView recyclerView;
	public LayoutInflater inflater;
	public List<PlaylistItem> tracks;
	public SettingsStore displayConfig;
	/**
	 * Maps an item's genre string, used as the cover file key, to the ImageView most recently
	 * bound for it, so an asynchronous cover reply can find its view.
	 */
	public Map<String, ImageView> coverViews;
	/**
	 * loadCover only requests covers while this equals SCROLL_STATE_IDLE (0); starting at 0 lets
	 * requests go out before any scroll.
	 */
	public int scrollState = 0;


	public PlaylistTrackAdapter(List<PlaylistItem> contents,
								Context context) {
		this.tracks = contents;
		this.context = context;
		inflater = LayoutInflater.from(context);
		displayConfig = SettingsStore.getInstance(context);
		mpdp = Mpdp.getMpdp(context);
		coverViews = new HashMap<>();
	}

	public void unregisterCmdReceiver() {
		if (cmdReceiver != null) {
			// Any exception from unregistering is ignored, so repeated calls do not throw here.
			try {
				BroadcastHelper.getInstance(context).unregisterReceiver(cmdReceiver);
			} catch (Exception e) {

			}
		}
	}

	public void attachToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				scrollState = newState;
				// Pending cover reads are cleared once scrolling starts; on returning to idle
				// every row is rebound, so loadCover runs again with scrollState idle and issues
				// the requests that were skipped during the scroll.
				if (newState != RecyclerView.SCROLL_STATE_IDLE) {
					mpdp.clearReadCovers();
				} else {
					PlaylistTrackAdapter.this.notifyDataSetChanged();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}


	public void registerCmdReceiver() {
		if (cmdReceiver != null) {
			IntentFilter intent = new IntentFilter();
			intent.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
			BroadcastHelper.getInstance(context).registerReceiver(cmdReceiver, intent);
		}
	}

	//接收内部发送的广播
	public BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
				// A missing CMD extra reads as 0, and only the cover-read reply is handled.
				int CMD = intent.getIntExtra("CMD", 0);
				switch (CMD) {
					case Mpdp.CMD_get_readCovers: {
						Cover cover = (Cover) intent.getSerializableExtra("keyreadcovers");
						if (cover != null && cover.position != -1) {
							// If attachToRecyclerView was never called, first and last stay 0, so
							// only a reply for position 0 can update a view.
							int first = 0, last = 0;
							if (recyclerView != null) {
								// The else branch assumes the layout manager is a
								// LinearLayoutManager.
								if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
									GridLayoutManager layoutManager = (GridLayoutManager) (recyclerView.getLayoutManager());
									first = layoutManager.findFirstVisibleItemPosition();
									last = layoutManager.findLastVisibleItemPosition();
								} else {
									LinearLayoutManager layoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());
									first = layoutManager.findFirstVisibleItemPosition();
									last = layoutManager.findLastVisibleItemPosition();
								}
							}
							LogUtil.d("PlaylistTrackAdapter", "first:" + first + " last:" + last + " pos: " + cover.position);
							// A reply with no data is only logged and leaves the placeholder in
							// place.
							if (cover.dataLength > 0) {
								// Only rows still on screen are updated; with visible range 3 to
								// 9, a reply for position 5 is applied and one for 12 is dropped.
								if (cover.position >= first && cover.position <= last && coverViews.get(cover.file) != null) {
									// The bitmap is read from ACache under cover.file, so the
									// reply's image must already be cached there.
									Bitmap localImage = ACache.get(context).getAsBitmap(cover.file);
									if (localImage != null) {
										coverViews.get(cover.file).setImageBitmap(localImage);
										if (!TextUtils.isEmpty(cover.folder) && cover.position >= 0 && cover.position < tracks.size() && !TextUtils.isEmpty(tracks.get(cover.position).album)) {
											// For folder "dir" and album "X" the key is
											// "dir:Album:X", the same form loadCover builds, so
											// other tracks of that album find it; the rebind below
											// lets them pick it up.
											ACache.get(context).put(cover.folder + ":Album:" + tracks.get(cover.position).album, localImage);
											LogUtil.d("PlaylistTrackAdapter", "ACache put " + cover.folder + "=" + tracks.get(cover.position).album);
											mpdp.clearReadCovers();
											notifyDataSetChanged();
										}
									}
								}
							} else {
								LogUtil.d("readCovers failed " + cover.file);
							}
						}
					}
					break;
				}
			}
		}
	};

	public void setTracks(List<PlaylistItem> contents) {
		// Keeps the caller's list itself, then redraws all rows.
		this.tracks = contents;
		notifyDataSetChanged();
	}

	@Override
	public PlaylistTrackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// All rows share the default view type, so the setting is read only when a holder is
		// created.
		if (displayConfig.isShowListGridView()) {
			return new ViewHolder(inflater.inflate(R.layout.item_playlist_grid, parent, false));
		} else {
			return new ViewHolder(inflater.inflate(R.layout.item_playlist_list, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(PlaylistTrackAdapter.ViewHolder holder, final int position) {
		final PlaylistItem item = tracks.get(position);
		holder.title.setText(item.name);

		if (!TextUtils.isEmpty(item.artist)) {
			((RequestBuilder) Glide.with(context).load(item.artist).placeholder(R.drawable.no_cover_art)).into(holder.image_cover);
		} else {
			Glide.with(context).clear(holder.image_cover);
			coverViews.put(item.genre, holder.image_cover);
			// Keeps roughly the last twelve positions mapped: binding position 20 removes the
			// entry for position 8's genre, once the map and list both exceed 12.
			if (coverViews.size() > 12 && tracks.size() > 12 && position > 12 && coverViews.get(tracks.get(position - 12).genre) != null) {
				coverViews.remove(tracks.get(position - 12).genre);
				LogUtil.e("PlaylistTrackAdapter", "remove " + (position - 12));
			}
			loadCover(position, holder.image_cover);
		}
		if (TextUtils.isEmpty(item.title)) {
			// INVISIBLE keeps the row height stable, while the time view below uses GONE.
			holder.info.setVisibility(View.INVISIBLE);
		} else {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(Html.fromHtml(item.title));
		}

		holder.text_track.setVisibility(View.INVISIBLE);
		if (item.track > 0) {
			holder.text_time.setVisibility(View.VISIBLE);
			// The track value is formatted as a duration; zero or less hides the time.
			holder.text_time.setText(AppUtil.formatDuration(item.track));
		} else {
			holder.text_time.setVisibility(View.GONE);
		}
		if (item.uri != null && item.uri.equals("HI_RES")) {
			holder.iv_masters.setVisibility(View.VISIBLE);
			// The hi-res badge is chosen when size equals one particular drawable id; any other
			// size gets the masters badge.
			if (item.size == R.drawable.qobuz_on_title) {
				holder.iv_masters.setImageResource(R.drawable.badge_hires);
			} else {
				holder.iv_masters.setImageResource(R.drawable.badge_masters);
			}
		} else {
			holder.iv_masters.setVisibility(View.GONE);
		}
		if (holder.image_source != null) {
			// Source icon priority: a mime URL loaded with size as placeholder, then size as a
			// drawable id, else hidden.
			if (!TextUtils.isEmpty(item.mime)) {
				holder.image_source.setVisibility(View.VISIBLE);
				((RequestBuilder) Glide.with(context).load(item.mime).placeholder(item.size)).into(holder.image_source);
			} else if (item.size != 0) {
				holder.image_source.setVisibility(View.VISIBLE);
				Glide.with(context).clear(holder.image_source);
				holder.image_source.setImageResource(item.size);
			} else {
				holder.image_source.setVisibility(View.GONE);
			}
		}
		// The play icon and text_track are always hidden in this adapter.
		holder.iv_play.setVisibility(View.GONE);
	}

	public final void loadCover(int position, ImageView imageView) {
		// The genre string serves as both the ACache key and the file passed to readCovers.
		Bitmap imageData = ACache.get(context).getAsBitmap(tracks.get(position).genre);
		LogUtil.d("showImage position = " + position + " file " + tracks.get(position).genre + " imageData " + imageData);
		if (imageData != null) {
			imageView.setImageBitmap(imageData);
		} else {
			// The folder fallback needs a non-empty album and a "/" in genre; "dir/song" with
			// album "X" looks up "dir:Album:X".
			if (!TextUtils.isEmpty(tracks.get(position).album) && tracks.get(position).genre.contains("/")) {
				int index = tracks.get(position).genre.lastIndexOf("/");
				String key = tracks.get(position).genre.substring(0, index) + ":" + "Album:" + tracks.get(position).album;
				Bitmap bitmap = ACache.get(context).getAsBitmap(key);
				if (bitmap != null) {
					LogUtil.d("PlaylistTrackAdapter", "find ACache Folder " + position);
					imageView.setImageBitmap(bitmap);
					return;
				}
			}
			// The placeholder is set first so a recycled view never shows another row's cover
			// while the read is pending.
			imageView.setImageResource(R.drawable.no_cover_art);
			if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
				// The position travels with the request so the reply can be checked against the
				// visible range.
				mpdp.readCovers(tracks.get(position).genre, position);
			}
		}
	}

	@Override
	public int getItemCount() {
		// A null list is shown as empty rather than failing.
		return tracks == null ? 0 : tracks.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.image_cover)
		public ImageView image_cover;
		@BindView(R.id.image_source)
		public ImageView image_source;
		@BindView(R.id.iv_masters)
		public ImageView iv_masters;
		@BindView(R.id.iv_play)
		public ImageView iv_play;
		@BindView(R.id.title)
		public TextView title;
		@BindView(R.id.info)
		public TextView info;
		@BindView(R.id.text_time)
		public TextView text_time;
		@BindView(R.id.text_track)
		public TextView text_track;
		@BindView(R.id.ll_item)
		public LinearLayout ll_item;

		public ViewHolder(View itemView) {
			super(itemView);
			// Fills the annotated fields through the binding class for this holder.
			ButterKnife.bind(this, itemView);
		}
	}

}
