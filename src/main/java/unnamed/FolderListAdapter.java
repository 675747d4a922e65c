/*
 * Binds folder and song rows for either a ListView or a PullToRefreshGridView, in a compact or a
 * big layout, and fills in cover images. getView sets the text and icons, records each row's
 * ImageView in imageViews under the item's detail, and calls loadImage. loadImage tries ACache
 * under the file key, then under a folder-plus-album key. Otherwise it shows the item icon and,
 * only while scrolling is idle, asks Mpdp to read the cover. coverReceiver is active between
 * registerReceiver and unregisterReceiver; it takes the read replies, checks that the position is
 * on screen, and puts the cached bitmap into the recorded view. The scroll listeners track
 * scrollState and rebind once scrolling stops, so deferred requests are then sent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

public class FolderListAdapter extends BaseListAdapter {

    /**
     * Selects the compact row layout. Compact rows have no highlight or flags view, and getView
     * treats a null highlightView as the mark of a compact row.
     */
    public boolean compact;
    /**
     * When true, setListView and setGridView do nothing and recycled rows are reused. Highlighted
     * items then load through Glide, and other items get no cover loading.
     */
    public boolean coverMode;
    public List<ListItem2> items;
    public Context context;
    public Mpdp mpdp;
    public ListView listView;
    public PullToRefreshGridView gridView;
    /**
     * Written only by the scroll listeners; loadImage sends cover requests only while this is
     * SCROLL_STATE_IDLE.
     */
    public int scrollState;
    public int folderPosition;
    /**
     * While true, the next inflated row attaches a one-shot layout listener that measures the
     * cover size. setListView, setGridView, setItems and setCompact set it again.
     */
    public boolean needsLayout = true;
    /**
     * Maps an item's detail to the ImageView last bound for it. The receiver looks up cover.file
     * or cover.folder here, so replies reach only views recorded under the same string.
     */
    public Map<String, ImageView> imageViews;
    /**
     * Matches only the MPD_CMD_RECEIVE action; registerReceiver uses it for coverReceiver.
     */
    public IntentFilter filter;

    public FolderListAdapter(Context context, List<ListItem2> items)
    {
        this.compact = false;
        this.coverMode = false;
        this.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        this.context = context;
        this.items = items;
        this.mpdp = Mpdp.getMpdp(context);
        filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");

        imageViews = new HashMap<String, ImageView>();

        needsLayout = true;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem, getView and the receiver index items without a
        // null check.
        return items == null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        // A recycled view is reused only in cover mode, and only when its layout matches the
        // current compact setting. Otherwise every call inflates a fresh row.
        if (view == null || !coverMode
                || (((ViewHolder)view.getTag()).highlightView == null) != compact) {
            // In cover mode, reaching the reuse branch casts the recycled view's tag to
            // ViewHolder, so recycled views must have been built here.
            holder = new ViewHolder();
            if (compact) {
                view = LayoutInflater.from(this.context).inflate(R.layout.item_compact_folder_list, null);
            } else {
                view = LayoutInflater.from(this.context).inflate(R.layout.item_big_folder_list, null);
                holder.highlightView = (TextView)view.findViewById(R.id.songItem_numberView);
                holder.flagsView = (TextView)view.findViewById(R.id.songItem_flagView);
            }
            holder.titleView = (TextView)view.findViewById(R.id.view_title);
            holder.coverView = (ImageView)view.findViewById(R.id.view_cover);
            holder.subtitleView = (TextView) view.findViewById(R.id.view_subtitle); 
            holder.tagView = (TextView) view.findViewById(R.id.view_tag);

            // get layout width/height
            if (needsLayout) {
                // Only the first row inflated after needsLayout is set measures the cover. The
                // listener removes itself on its first layout pass, so Cover receives the size
                // once.
                needsLayout = false;

                holder.coverView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // removeOnGlobalLayoutListener exists from API 16; older releases
                                // only have the removeGlobalOnLayoutListener name.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                                    holder.coverView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    holder.coverView.getViewTreeObserver().removeGlobalOnLayoutListener(this);                                
                            } 
                            // The size is taken from the laid-out bounds in pixels; for example,
                            // left 10 and right 130 give a desired width of 120.
                            Cover.setDesiredBitmapWidth(holder.coverView.getRight() - holder.coverView.getLeft());
                            Cover.setDesiredBitmapHeight(holder.coverView.getBottom() - holder.coverView.getTop());
                            LogUtil.d("FolderListAdapter", String.format("cover image width=%d", holder.coverView.getRight() - holder.coverView.getLeft()));
                            LogUtil.d("FolderListAdapter", String.format("cover image height=%d", holder.coverView.getBottom() - holder.coverView.getTop()));
                        } 
                        });
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.titleView.setText(items.get(position).name);
        // An iconResId of 0 hides the cover and leaves the tag, subtitle and title colour as the
        // recycled view had them; only the title text is set.
        if (items.get(position).iconResId != 0) {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.coverView.setImageResource(items.get(position).iconResId);

            if (!compact) {
                // A play or pause icon marks the current item, which shows the highlight view and
                // hides flags. Other rows hide the highlight and show the flags number only when
                // it is nonzero.
                if (items.get(position).iconResId == R.drawable.button_play_default ||
                        items.get(position).iconResId == R.drawable.button_pause_default) {
                    holder.highlightView.setVisibility(View.VISIBLE);
                    holder.flagsView.setVisibility(View.GONE);
                } else {
                    holder.highlightView.setVisibility(View.INVISIBLE);
                    if(items.get(position).flags != 0) {
                        holder.flagsView.setVisibility(View.VISIBLE); 
                        holder.flagsView.setText(String.valueOf(items.get(position).flags));        
                    } else {
                        holder.flagsView.setVisibility(View.INVISIBLE); 
                    }
                }
            }

            // Ordinary rows get the normal title colour, the duration (tag) and a subtitle. On the
            // playing row the tag is hidden, and so is the subtitle: INVISIBLE in compact mode,
            // GONE otherwise.
            if (items.get(position).iconResId != R.drawable.button_play_default &&
                    items.get(position).iconResId != R.drawable.button_pause_default) {
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.textview_title));

                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(AppUtil.formatDuration(items.get(position).tag));  
                holder.subtitleView.setVisibility(View.VISIBLE);

                // The subtitle joins imageUrl and subtitle in two colours, with a "-" only when
                // both are present; for example, "A" and "B" show as "A" then "-B".
                String htmlTag = "";
                if(!TextUtils.isEmpty(items.get(position).imageUrl) && !TextUtils.isEmpty(items.get(position).subtitle))
                {
                    htmlTag =   "<font color='#9cc2e5'>" + items.get(position).imageUrl + "</font>" +
                        "<font color='#ffe599'>-" + items.get(position).subtitle + "</font>";
                }
                else if(!TextUtils.isEmpty(items.get(position).imageUrl))
                {
                    htmlTag =   "<font color='#9cc2e5'>" + items.get(position).imageUrl + "</font>";
                }
                else if(!TextUtils.isEmpty(items.get(position).subtitle))
                {
                    htmlTag =   "<font color='#ffe599'>" + items.get(position).subtitle + "</font>";
                }
                if(!TextUtils.isEmpty(htmlTag))
                {
                    holder.subtitleView.setText(Html.fromHtml(htmlTag));
                }
                else
                {
                    holder.subtitleView.setText("");
                }
            } else {
                holder.tagView.setVisibility(View.GONE);
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.textview_selected_title));

                if(this.compact)
                {
                    holder.subtitleView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.subtitleView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.coverView.setVisibility(View.INVISIBLE);
        }


        if (items.get(position).highlighted) {

            // In cover mode, the quality string is passed to Glide as the image source, with the
            // default cover as placeholder; an empty string shows the default cover directly.
            if (coverMode) {
                if (TextUtils.isEmpty(items.get(position).quality)) {
                    holder.coverView.setImageResource(R.drawable.icon_default_cover);
                } else {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.icon_default_cover);
                    Glide.with(context).load(items.get(position).quality).apply(options).into(holder.coverView);
                } 
            } else {
                // A bind for position 0 returns early when the list has scrolled past its first
                // row, or the grid past its first four rows. In that case no view is recorded and
                // no cover is requested for it.
                if (position == 0 && listView != null && listView.getFirstVisiblePosition() > 0) {
                    LogUtil.e("FolderListAdapter", "position == 0");
                    return view;
                }
                if (position == 0 && gridView != null && gridView.getFirstVisiblePosition() > 3) {
                    LogUtil.e("FolderListAdapter", "position == 0");
                    return view;
                }

                imageViews.put(items.get(position).detail, holder.coverView);
                // Trims imageViews as rows further down are bound: with more than 12 entries and
                // position above 12, the entry for the item 12 rows back is dropped. For example,
                // binding position 20 removes the key of item 8.
                if (imageViews.size() > 12 && items.size() > 12 && position > 12) {
                    if (imageViews.get(items.get(position - 12).detail) != null) {
                        imageViews.remove(items.get(position - 12).detail);
                        LogUtil.e("FolderListAdapter", "remove " + (position - 12));
                    }
                }

                loadImage(position, holder.coverView);

            }
        } else {
            // Outside cover mode this records the view and requests a cover the same way as for
            // highlighted items; in cover mode, non-highlighted rows load no image.
            if(!coverMode) {
                imageViews.put(items.get(position).detail, holder.coverView);
                if(imageViews.size()>12&&items.size()>12&&position>12) {
                    if(imageViews.get(items.get(position-12).detail)!=null) {
                        imageViews.remove(items.get(position-12).detail);
                        LogUtil.e("FolderListAdapter", "remove " + (position-12));
                    }
                }
                loadImage(position, holder.coverView);
            }
        }
        return view;
    }

    public final void loadImage(int position, ImageView view) {
        // Guards against a list replaced or shortened since the row was bound.
        if (items == null || position >= items.size()) {
            return;
        }

        // The first lookup uses the item's detail itself as the ACache key.
        Bitmap imageData = ACache.get(context).getAsBitmap(items.get(position).detail);

        LogUtil.d("showImage position = " + position + " file " + items.get(position).detail + " imageData " + imageData);
        if (imageData != null) {
            view.setImageBitmap(imageData);
        } else {
            // This lookup needs a non-empty subtitle and a detail containing "/". It uses the
            // shared album key that coverReceiver stores, so tracks of one album can reuse a cover
            // fetched for another track.
            if (!TextUtils.isEmpty(items.get(position).subtitle)
                    && items.get(position).detail.lastIndexOf("/") >= 0) {
                // detail contains "/" here; a detail without one skips the album lookup.
                // For example, "music/a/01.flac" with subtitle "X" gives
                // "music/a:Album:X".
                int last = items.get(position).detail.lastIndexOf("/");
                String cacheKey = items.get(position).detail.substring(0, last);
                cacheKey = cacheKey + ":Album:" + items.get(position).subtitle;

                Bitmap imageDataFolder = ACache.get(context).getAsBitmap(cacheKey);
                if (imageDataFolder != null) {
                    LogUtil.d("FolderListAdapter", "find ACache Folder " + position);
                    view.setImageBitmap(imageDataFolder);
                    return;
                }
            }
            // The item icon stands in until a reply sets the bitmap, and is shown for good if no
            // request is sent.
            view.setImageResource(items.get(position).iconResId);

            // While scrolling, no requests go out. When scrolling turns idle, the listener calls
            // notifyDataSetChanged, which binds the visible rows again and sends their requests.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (items.get(position).highlighted) {
                    // Highlighted items use readCovers, which is answered as CMD_get_readCovers.
                    // Others use readfoldercover, answered as CMD_readfoldercover.
                    mpdp.readCovers(items.get(position).detail, position);
                } else {
                    mpdp.readfoldercover(items.get(position).detail, position);
                }
            }
        }
    }

    /**
     * Forgets only the recorded views; bitmaps already in ACache stay.
     */
    public void clearImageCache() {
        if (imageViews != null && imageViews.size() > 0) imageViews.clear();
    }

    /**
     * Handles the cover replies requested by loadImage and writes the cached bitmap into the view
     * recorded for it, if that row is still on screen.
     */
    public BroadcastReceiver coverReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                int cmd = intent.getIntExtra("CMD", 0);
                intent.getBooleanExtra("RESULT", false);

                switch (cmd) {
                    case Mpdp.CMD_get_readCovers: {
                        Cover cover = (Cover)intent.getSerializableExtra("keyreadcovers");

                        // If neither a list nor a grid has been set, first and last stay 0, so
                        // only a reply for position 0 passes the range check below.
                        int first = 0;
                        int last = 0;
                        if(listView != null) {
                            first = listView.getFirstVisiblePosition();
                            last = listView.getLastVisiblePosition();
                        } else if (gridView != null) {
                            first = gridView.getFirstVisiblePosition();
                            last = gridView.getLastVisiblePosition();
                        }

                        if(cover == null || cover.position == -1) return;

                        LogUtil.d("FolderListAdapter", "first:" + first + " last:" + last + " pos: " + cover.position);
                        // A positive dataLength marks a successful read. The bitmap is taken from
                        // ACache under cover.file, not from the intent, so without a cache entry
                        // nothing is shown.
                        if (cover.dataLength > 0) {
                            if (cover.position >= first && cover.position <= last) {  
                                if(imageViews.get(cover.file) != null) {
                                    Bitmap data = ACache.get(context).getAsBitmap(cover.file);

                                    if(data != null) {
                                        LogUtil.d("FolderListAdapter", "setImageBitmap " + cover.file + " " + data);

                                        imageViews.get(cover.file).setImageBitmap(data);
                                        notifyDataSetChanged();

                                        if (!TextUtils.isEmpty(cover.folder)) {
                                            //同一专辑为同一封面，放入同一位置缓存
                                            if (cover.position >= 0 && cover.position < items.size() && !TextUtils.isEmpty(items.get(cover.position).subtitle)) {
                                                // The key matches the one loadImage builds when
                                                // cover.folder equals the item's detail up to its
                                                // last "/". For example, folder "music/a" and
                                                // subtitle "X" give "music/a:Album:X".
                                                final String cacheKey = cover.folder + ":Album:" + items.get(cover.position).subtitle;
                                                ACache.get(context).put(cacheKey, data);
                                                LogUtil.d("FolderListAdapter", "ACache put " + cover.folder + "=" + items.get(cover.position).subtitle);
                                                mpdp.clearReadCovers();
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            LogUtil.d("readCovers failed " + cover.file);
                        }

                        break;
                    }

                    case Mpdp.CMD_readfoldercover:
                    {
                        // Folder covers are looked up under cover.folder in both imageViews and
                        // ACache. They reach a view only when an item was recorded under that same
                        // string.
                        Cover cover = (Cover)intent.getSerializableExtra("readfoldercover");

                        int first = 0;
                        int last = 0;
                        if(listView != null) {
                            first = listView.getFirstVisiblePosition();
                            last = listView.getLastVisiblePosition();
                        } else if (gridView != null) {
                            first = gridView.getFirstVisiblePosition();
                            last = gridView.getLastVisiblePosition();
                        }

                        if(cover == null || cover.position == -1) return;
                        if (cover.dataLength > 0) {
                            if (cover.position >= first && cover.position <= last) {
                                if(!TextUtils.isEmpty(cover.folder) && imageViews.get(cover.folder) != null) {
                                    Bitmap data = ACache.get(context).getAsBitmap(cover.folder);
                                    if(data != null) {
                                        imageViews.get(cover.folder).setImageBitmap(data);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        break;
                    }

                }
            }
        }
    };

    /**
     * Uses the app's BroadcastHelper rather than the Context; each call should be paired with
     * unregisterReceiver.
     */
    public void registerReceiver() {
        if(coverReceiver != null) BroadcastHelper.getInstance(context).registerReceiver(coverReceiver, filter);
    }

    public void unregisterReceiver() {
        if(coverReceiver != null) 
            try {
                // Any exception from unregistering is swallowed, so calling this when not
                // registered has no visible effect.
                BroadcastHelper.getInstance(context).unregisterReceiver(coverReceiver);
            } catch (Exception e) {

            };   
    }

    public void setListView(ListView listView) {
        // In cover mode, the view is not stored and no scroll listener is attached, so scrollState
        // stays idle and the visible-range checks see no list.
        if (coverMode) return;

        this.listView = listView;
        this.needsLayout = true;

        this.listView.setOnScrollListener(new ListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("FolderListAdapter", "scrollState = " + scrollState);
                FolderListAdapter.this.scrollState = scrollState;
                // Once scrolling stops, visible rows are bound again so that loadImage sends the
                // requests it held back while scrolling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mpdp.clearReadCovers();
                    notifyDataSetChanged();
                }
            }
        }); 
    }

    public void setFolderPosition(int position) {
        this.folderPosition = position;
    }

    public void setCoverMode(boolean coverMode) {
        this.coverMode = coverMode;
    }

    public void setGridView(PullToRefreshGridView gridView) {
        // Same rules as setListView, applied to the grid.
        if (coverMode) return;

        this.gridView = gridView;
        this.needsLayout = true;

        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("FolderListAdapter", "scrollState = " + scrollState);
                FolderListAdapter.this.scrollState = scrollState;
                if (scrollState == SCROLL_STATE_IDLE) {
                    mpdp.clearReadCovers();
                    notifyDataSetChanged();
                }
            }
        }); 
    }

    public void setItems(List<ListItem2> items) {
        // imageViews is not cleared here, so entries keyed by the old items' details remain until
        // clearImageCache.
        this.items = items;
        this.needsLayout = true;
        notifyDataSetChanged();
    }

    public int getFolderPosition() {
        return folderPosition;
    }

    public void setCompact(boolean compact) {
        // Nothing is refreshed here. The new layout appears as rows are bound again; in cover
        // mode, the compact check in getView forces recycled rows of the old layout to be inflated
        // afresh.
        this.compact = compact;
        this.needsLayout = true;
    }

    public void setOnButtonClickListener(ButtonClickListener l) {

    }

    public interface ButtonClickListener {

    }

    /**
     * highlightView and flagsView are set only for the big layout; they stay null in compact rows.
     */
    public static class ViewHolder
    {
        public TextView titleView;
        public TextView subtitleView;

        public TextView tagView;

        public TextView highlightView;
        public TextView flagsView;
        public ImageView coverView;
    }
}
