/*
 * Binds FileEntry items to list or grid rows that show a title, an optional description, two
 * numeric fields and a cover. When an entry's artist field is set, Glide loads the cover.
 * Otherwise showImage tries ACache by path, then a per-folder album key, then asks
 * Mpdp.readCovers, whose reply arrives as a broadcast to coverReceiver. The imageViews map links
 * each requested path to the ImageView bound to it, so the receiver can paint the result. One of
 * setListView or setGridView supplies the visible range, and registerReceiver and
 * unregisterReceiver start and stop delivery of the replies.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class TrackListAdapter extends BaseListAdapter {
	
	public interface OnButtonClickListener {
	
	}

	/**
	 * Replaced through setItems, which also clears pending cover reads.
	 */
	public List<? extends FileEntry> items;

	public Context context;

	public int textColorRes;

	public Mpdp mpdp;
	public IntentFilter intentFilter;
	/**
	 * At most one of listView and gridView is set; the receiver and getView read visible positions
	 * from whichever is non-null.
	 */
	public ListView listView;
	public PullToRefreshGridView gridView;
	public boolean showDescription = false;
	public boolean compact = false;
	/**
	 * Written by the scroll listeners; showImage only requests remote covers while this is idle.
	 */
	public int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Maps an entry path to the ImageView last bound for it; getView trims it to about a
	 * 12-position window.
	 */
	public Map<String, ImageView> imageViews;
	/**
	 * When true, the next freshly inflated row measures its cover once and passes the size to
	 * Cover.
	 */
	public boolean sizeCoversOnLayout;
	
	/**
	 * Acts only on CMD_get_readCovers replies that carry a Cover whose position is not -1.
	 */
	public BroadcastReceiver coverReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
				int cmd = intent.getIntExtra("CMD", 0);
				intent.getBooleanExtra("RESULT", false);
				if (cmd == Mpdp.CMD_get_readCovers) {
					Cover coverList = (Cover) intent
							.getSerializableExtra("keyreadcovers");
					if (coverList == null || coverList.position == -1) {
						return;
					}
					int firstVisible = 0;
					int lastVisible = 0;
					if (listView != null) {
						firstVisible = listView.getFirstVisiblePosition();
						lastVisible = listView.getLastVisiblePosition();
					}
					else if (gridView != null){
						firstVisible = gridView.getFirstVisiblePosition();
						lastVisible = gridView.getLastVisiblePosition();
					}
					
					LogUtil.d("TrackListAdapter", "first:"+firstVisible+" last:"+lastVisible+" pos: "+coverList.position );
					
					// A positive dataLength means the read succeeded, and the bitmap is then read
					// from ACache under the file path. Results for rows outside the visible range
					// are ignored here.
					if (coverList.dataLength > 0) {
						// 如果目前正在显示的区域，直接刷新图片
						if (coverList.position >= firstVisible
								&& coverList.position <= lastVisible) {
							if (imageViews.get(coverList.file) != null) {
								Bitmap imageData = ACache.get(context).getAsBitmap(coverList.file);
								if (imageData != null) {
									imageViews.get(coverList.file).setImageBitmap(imageData);
									if ( !TextUtils.isEmpty(coverList.folder)) {										
										if ( coverList.position >= 0 && coverList.position < items.size() ) {
											if (!TextUtils.isEmpty(items.get(coverList.position).subtitle)) {
												// 如果首张取到图，则尝试缓存
												ACache.get(context).put(coverList.folder+":Album:"+items.get(coverList.position).subtitle, imageData);
												LogUtil.d("TrackListAdapter", "ACache put "+ coverList.folder+"="+items.get(coverList.position).subtitle);
												// Pending reads are cleared before the refresh, so
												// rebound rows that now find the album key in ACache
												// issue no new requests.
												mpdp.clearReadCovers();
												// 同文件夹的封面也更新
												TrackListAdapter.this.notifyDataSetChanged();
											}
										}
									}									
								}
								LogUtil.d("TrackListAdapter", "show file " + coverList.position);
							}
							else {
								LogUtil.e("TrackListAdapter", "imageViewList.get(coverList.file) == null");
							}
						}
					} else {
						// 取图失败设定为默认图片
						if (coverList.position >= 0 && coverList.position < items.size()) {
							// On failure the row shows the default cover, but only when the
							// position still lies inside the current list.
							ImageView image = imageViews.get(coverList.file);
							if ( image != null ) {
								image.setImageResource(R.drawable.defaultcover);
							}
						}
						LogUtil.d("readCovers failed " + coverList.file);
					}
				}
			}
		}
	};

	/**
	 * The filter listens only for the Mpdp receive action, and nothing is registered here, so
	 * registerReceiver must be called for covers to arrive.
	 */
	public TrackListAdapter(Context context, List<? extends FileEntry> items) {
		this.context = context;
		this.items = items;
		mpdp = Mpdp.getMpdp(context);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
		imageViews = new HashMap<String, ImageView>();
		sizeCoversOnLayout = true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever setItems swaps the list.
		return position;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder  holder;

		View view;
		// Rows are recycled through the ViewHolder tag. trackNumber is only looked up in the full
		// layout, so it stays null for compact rows.
		if (convertView == null) {
			holder = new ViewHolder();
			if (compact) {
				view = LayoutInflater.from(context).inflate(
						R.layout.track_item_compact, null);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.track_item,
						null);
				holder.trackNumber = (TextView) view
						.findViewById(R.id.trackTextView);
			}
			view.setTag(holder);
			holder.cover = (ImageView) view.findViewById(R.id.imageView);
			holder.title = (TextView) view.findViewById(R.id.titleTextView);
			holder.duration = (TextView) view
					.findViewById(R.id.durationTextView);
			holder.description = (TextView) view
					.findViewById(R.id.subTitleTextView);
			// Only the first row inflated after construction or setCompact adds this listener.
			// After one layout pass it removes itself and reports the cover's pixel size; for
			// example, left 10 and right 110 give a desired width of 100.
			if (sizeCoversOnLayout) {
				sizeCoversOnLayout = false;
				holder.cover.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// removeOnGlobalLayoutListener exists from Jelly Bean on; older
								// releases use removeGlobalOnLayoutListener.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									holder.cover.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								} else {
									holder.cover.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}
								Cover.setDesiredBitmapWidth(holder.cover
										.getRight()
										- holder.cover.getLeft());
								Cover.setDesiredBitmapHeight(holder.cover
										.getBottom()
										- holder.cover.getTop());
								LogUtil.d("TrackListAdapter",
										String.format("cover image width=%d",
												holder.cover.getRight()
														- holder.cover.getLeft()));
								LogUtil.d("TrackListAdapter",
										String.format("cover image height=%d",
												holder.cover.getBottom()
														- holder.cover.getTop()));
							}
						});
			}
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Reset first, so a recycled row does not keep the previous entry's cover while the new
		// one loads.
		holder.cover.setImageResource(R.drawable.defaultcover);
		// 动态加载歌曲封面
		if (!TextUtils.isEmpty(items.get(position).artist)) {
			if (holder.cover != null) {
				RequestOptions requestOptions = new RequestOptions();
				requestOptions.placeholder(R.drawable.defaultcover);
				Glide.with(context).load(items.get(position).artist).apply(requestOptions).into(holder.cover);
			}
		}
		else {
			boolean allowedToRequest = true;
			// 列表已滚动离开顶部时，不为第一项请求封面
			if (position == 0 && ((listView != null && listView.getFirstVisiblePosition()>0) || (gridView != null&& gridView.getFirstVisiblePosition()>3 ))) {
				allowedToRequest = false;
			}
			if ( allowedToRequest ) {			
				imageViews.put(items.get(position).path, holder.cover);
				// When the map and the list both hold more than 12 entries, binding position 20
				// drops the view stored for position 8. This keeps the map near a window around
				// the current row.
				if ( imageViews.size()>12 && items.size()> 12 && position >12 ) {
					if (imageViews.get(items.get(position-12).path) != null ) {
						imageViews.remove(items.get(position-12).path);
					}
				}
				showImage(position, holder.cover);
			}
		}

		holder.title.setText(items.get(position).name);

		if (showDescription) {
			holder.description.setVisibility(View.VISIBLE);
			holder.description
					.setText(Html.fromHtml(items.get(position).title));
		} else {
			holder.description.setVisibility(View.GONE);
		}

		if (!compact) {
			// trackNumber shows the entry's duration field and turns invisible, keeping its space,
			// when that value is 0. The duration view shows AppUtil.formatDuration of the type
			// field.
			if (items.get(position).duration != 0) {
				holder.trackNumber.setVisibility(View.VISIBLE);
				holder.trackNumber.setText(String
						.valueOf(items.get(position).duration));
			} else {
				holder.trackNumber.setVisibility(View.INVISIBLE);
			}
		}

		holder.duration.setVisibility(View.VISIBLE);
		holder.duration.setText(AppUtil.formatDuration(items.get(position).type));

		// A zero resource id means no override, leaving the layout's own title colour.
		if (textColorRes != 0) {
			ColorStateList color = context.getResources().getColorStateList(
					textColorRes);
			holder.title.setTextColor(color);
		}

		return view;
	}

	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	public void setTextColorRes(int textColorRes) {
		this.textColorRes = textColorRes;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		gridView = null;
		// Clears gridView so visible-position lookups use this list. When scrolling stops, rows
		// are rebound, so covers are requested for what is now on screen rather than for rows
		// passed during the fling.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scroll) {
				LogUtil.d("TrackListAdapter",
						"scrollState = " + scroll);
				scrollState = scroll;
				if (scroll == SCROLL_STATE_IDLE) {
					// 当滚动后，要从头开始读取封面
					mpdp.clearReadCovers();
					TrackListAdapter.this.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Any exception from unregistering is caught and ignored.
	 */
	public void unregisterReceiver() {
		if (coverReceiver != null) {
			try {
				BroadcastHelper.getInstance(context).unregisterReceiver(coverReceiver);
			} catch (Exception e) {
			}
		}
	}

	public void setGridView(PullToRefreshGridView gridView) {
		listView = null;
		this.gridView = gridView;
		// Same idle handling as setListView, applied to the pull-to-refresh grid.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scroll) {
				LogUtil.d("TrackListAdapter",
						"scrollState = " + scroll);
				scrollState = scroll;
				if (scroll == SCROLL_STATE_IDLE) {
					// 当滚动后，要从头开始读取封面
					mpdp.clearReadCovers();
					TrackListAdapter.this.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void onItemRecycled(int position) {
	}

	/**
	 * Re-arms cover measurement, so the next inflated row reports its cover size again.
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
		sizeCoversOnLayout = true;
	}

	/**
	 * Pending cover reads are cleared first, since their positions refer to the previous list.
	 */
	public void setItems(List<? extends FileEntry> items) {
		this.items = items;
		mpdp.clearReadCovers();
		notifyDataSetChanged();
	}

	public void registerReceiver() {
		if (coverReceiver != null) {
			BroadcastHelper.getInstance(context).registerReceiver(coverReceiver, intentFilter);
		}
	}

	 /**
	  * Holds a row's child views on the row tag, so getView looks them up only once per inflated
	  * view.
	  */
	 public static class ViewHolder {
	        public ImageView cover;

	        public TextView title;

	        public TextView duration;

	        public TextView trackNumber;

	        public TextView description;

	    }
	
	// 动态加载图片
	public final void showImage(int position, ImageView imageView) {
		// The album lookup builds its key from the folder part of the path plus the subtitle. For
		// example, path /music/a/01.flac with subtitle X gives /music/a:Album:X, the same key
		// coverReceiver stores after a successful read.
		Bitmap imageData = null;
		// 先从磁盘中读取
		imageData = ACache.get(context).getAsBitmap(
				items.get(position).path);

		LogUtil.d("showImage position = " + position + " file "
				+ items.get(position).path + " imageData " + imageData);

		if (imageData != null) {
			imageView.setImageBitmap(imageData);
		} else {
			
			if ( !TextUtils.isEmpty(items.get(position).subtitle)) {
				// 查看缓存中同文件夹内同专辑是否已经搜索过
				int index = items.get(position).path.lastIndexOf("/");
				String folder = index >= 0 ? items.get(position).path.substring(0, index) : "";
				String albumKey =folder+":Album:"+items.get(position).subtitle;   
				Bitmap folderbitmap = ACache.get(context).getAsBitmap(
						albumKey);
				if ( folderbitmap != null ) {
					LogUtil.d("TrackListAdapter", "find ACache Folder "+position );
					imageView.setImageBitmap(folderbitmap);
					return;
				}
				
			}
			
			
			
			// 默认为缺省图片
			imageView.setImageResource(R.drawable.defaultcover);

			// Remote reads are issued only while scrolling is idle and the current source is not
			// phoneshare. Otherwise the default cover stays until a later rebind.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& SettingsHelper.getInstance(context).status.source.source != Source.SOURCE.phoneshare) {
				mpdp.readCovers(items.get(position).path, position);
			}
		}
	}
}
