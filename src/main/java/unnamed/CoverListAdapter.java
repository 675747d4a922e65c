/*
 * Binds a list of PlaylistItem rows into list or grid cells and loads each cell's cover in one of
 * two ways. A non-null `artist` value is loaded through Glide. Otherwise a bitmap is read from
 * ACache under the item's `genre` key, and on a miss Mpdp is asked to read it. Reads are only
 * requested while the attached view is idle. setListView/setGridView install scroll listeners that
 * record the scroll state and, on reaching idle, clear pending reads and rebind the rows.
 * coverReceiver, active between registerReceiver and unregisterReceiver, paints each finished read
 * into the ImageView remembered in imageViews for that key.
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
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;

public class CoverListAdapter extends BaseListAdapter {
    public Context context;
    public List<PlaylistItem> items;
    public boolean gridMode = false;
    public Mpdp mpdp;
    /**
     * Mirrors the last state reported by the attached view's scroll listener; showImage only
     * requests a cover read while this equals idle.
     */
    public int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Zero leaves the title colour as inflated; any other value is a colour-state-list resource
     * applied to every bound title.
     */
    public int textColorRes;

    public IntentFilter filter;

    public ListView listView;
    public PullToRefreshGridView gridView;
    /**
     * Maps a cover key (an item's genre) to the ImageView last bound for it, so coverReceiver can
     * find where to draw a finished read; getView prunes entries about 12 positions behind.
     */
    public Map<String,ImageView> imageViews;
    /**
     * True until the first cell is inflated after construction or setGridMode; it gates the
     * one-time cover measurement below.
     */
    public boolean firstLayout;

    public CoverListAdapter(Context context, List<PlaylistItem> items) {
        this.context = context;
        this.items = items;
        mpdp = Mpdp.getMpdp(context);
        filter = new IntentFilter();
        // Must match the action checked in coverReceiver.onReceive, or replies are filtered out
        // before they arrive.
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        imageViews = new HashMap<>();
        firstLayout = true;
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
        return position;
    }




    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // The layout is chosen only at inflation, so a recycled view keeps the layout gridMode had
        // when it was created.
        if(view == null)
        {
            holder = new ViewHolder();
            if (gridMode) {
                view = LayoutInflater.from(context).inflate(R.layout.medialistcover_item, null);
            }
            else {
                view = LayoutInflater.from(context).inflate(R.layout.medialist_item, null);
                // Only the list layout has a badge; grid cells leave it null, which is why the
                // badge code below runs only when gridMode is false.
                holder.badge = (TextView) view.findViewById(R.id.badge);
            }
            view.setTag(holder);

            holder.title = (TextView) view.findViewById(R.id.title_text);
            holder.cover = (ImageView) view.findViewById(R.id.cover_image);
            holder.duration = (TextView) view.findViewById(R.id.duration_text);
            holder.subtitle = (TextView) view.findViewById(R.id.artist_text);
            // init
            if (firstLayout) {
                firstLayout = false;
                final ViewHolder holderRef = holder;
                holder.cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holderRef.cover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else {
                            holderRef.cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // The size comes from the laid-out bounds, e.g. left 0 and right 180 give
                        // a desired width of 180 px.
                        Cover.setDesiredBitmapWidth(holderRef.cover.getRight() - holderRef.cover.getLeft());
                        Cover.setDesiredBitmapHeight(holderRef.cover.getBottom() - holderRef.cover.getTop());
                    }
                });
            }
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // fill data
        // label
        if (position < items.size()) {
            holder.title.setText(items.get(position).name);
        }
        // A non-null artist value goes to Glide with the default cover as placeholder; otherwise
        // the cover is taken from the cache or requested by genre key.
        if (items.get(position).artist != null) {
            if(holder.cover != null) {
                RequestOptions options2 = new RequestOptions();
                options2.placeholder(R.drawable.ic_default_cover);
                Glide.with(context).load(items.get(position).artist).apply(options2).into(holder.cover);
            }
        }
        else {
            // When position 0 is bound while the list's first visible row is past 0, or the grid's
            // past 3, the cover is left untouched: no key is mapped and no read is requested.
            if (position == 0 && ((listView != null && listView.getFirstVisiblePosition() > 0) || (gridView != null && gridView.getFirstVisiblePosition() > 3))) {
                LogUtil.e("RemoveableListAdapter","position == 0");
            }
            else {
                // Cancels any Glide load still aimed at this recycled view so it cannot later
                // overwrite the cached bitmap set by showImage.
                Glide.with(context).clear(holder.cover);
                imageViews.put(items.get(position).genre, holder.cover);
                    // Once more than 12 views are tracked and the list has more than 12 items, the
                    // entry 12 positions back is dropped; e.g. binding position 20 removes item
                    // 8's key. Positions 12 and below never prune.
                    if ((imageViews.size() > 12) && (items.size() > 12)) {
                        if (position > 12) {
                            if (imageViews.get(items.get(position - 12).genre) != null) {
                                imageViews.remove(items.get(position - 12).genre);
                                LogUtil.e("RemoveableListAdapter","remove " + (position - 12));
                            }
                        }
                    }
                showImage(position, holder.cover);
            }
        }

        // The year shows as a badge when nonzero; INVISIBLE rather than GONE keeps the row layout
        // aligned when there is no year.
        if (!gridMode) {
            if (items.get(position).year != 0) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(String.valueOf(items.get(position).year));
            }
            else {
                holder.badge.setVisibility(View.INVISIBLE);
            }

        }

        // The subtitle text is the item's `title` field parsed as HTML; an empty or null value
        // hides the view entirely.
        if (!TextUtils.isEmpty(items.get(position).title)) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(Html.fromHtml(items.get(position).title));
        }
        else {
            holder.subtitle.setVisibility(View.GONE);
        }
        holder.duration.setVisibility(View.VISIBLE);
        holder.duration.setText(AppUtil.formatDuration(items.get(position).track));

        if (textColorRes != 0) {
            ColorStateList colors;
            // The colour list is resolved again on every bind.
            colors = context.getResources().getColorStateList(textColorRes);
            holder.title.setTextColor(colors);
        }

        return view;
    }

    /**
     * A cache hit sets the bitmap at once. A miss shows the default cover and, only when idle,
     * asks mpdp to read the cover for this key; the result comes back through coverReceiver.
     */
    public final void showImage(int position, ImageView imageView) {
        Bitmap bitmap = ACache.get(context).getAsBitmap(items.get(position).genre);

        LogUtil.d("showImage position = " + position + " file " + items.get(position).genre + " imageData " + bitmap);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        else {
            imageView.setImageResource(R.drawable.ic_default_cover);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The position travels with the request so the reply's cover.position can be
                // checked against the visible range.
                mpdp.readCovers(items.get(position).genre, position);
            }
        }
    }



    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    /**
     * Stores the given list reference and redraws; later changes to that list show up on the next
     * bind.
     */
    public void setItems(List<PlaylistItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Any exception from unregistering is ignored.
     */
    public void unregisterReceiver() {
        if (coverReceiver != null) {
            try {
                BroadcastHelper.getInstance(context).unregisterReceiver(coverReceiver);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Attaching a list view clears the grid reference, so getView and coverReceiver consult only
     * one view for visible positions.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        this.gridView = null;

        // 设置OnScrollListener,在滑动时停止装载图片,停止时再继续装载
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("RemoveableListAdapter","scrollState = " + scrollState);
                CoverListAdapter.this.scrollState = scrollState;
                // Back at idle, pending reads are cleared and the rows rebound so showImage
                // requests the covers it skipped during the scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mpdp.clearReadCovers();
                    notifyDataSetChanged();
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    /**
     * Grid counterpart of setListView; it clears the list reference and installs the same idle
     * handling.
     */
    public void setGridView(final PullToRefreshGridView gridView) {
        this.listView = null;
        this.gridView = gridView;
        // 设置OnScrollListener,在滑动时停止装载图片,停止时再继续装载
        gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("RemoveableListAdapter","scrollState = " + scrollState);
                CoverListAdapter.this.scrollState = scrollState;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mpdp.clearReadCovers();
                    notifyDataSetChanged();
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    /**
     * Resetting firstLayout makes the next inflated cell measure its cover again, since the grid
     * and list layouts size covers differently.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        firstLayout = true;
    }

    /**
     * Pair with unregisterReceiver; covers are only painted asynchronously while the receiver is
     * registered.
     */
    public void registerReceiver() {
        if (coverReceiver != null) {
            BroadcastHelper.getInstance(context).registerReceiver(coverReceiver, filter);
        }
    }

    public BroadcastReceiver coverReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
            {
                int cmd = intent.getIntExtra("CMD", 0);
                boolean result = intent.getBooleanExtra("RESULT", false);
                switch (cmd) {
                    // a cover has been read
                    case Mpdp.CMD_get_readCovers:
                        Cover cover = (Cover)intent.getSerializableExtra("keyreadcovers");
                        // A null cover or position -1 carries nothing that can be placed on
                        // screen.
                        if (cover == null || cover.position == -1) {
                            break;
                        }
                        // With no view attached both stay 0, so only a reply for position 0 can
                        // pass the visibility check.
                        int first = 0;
                        int last = 0;
                        if (listView != null) {
                            first = listView.getFirstVisiblePosition();
                            last = listView.getLastVisiblePosition();
                        }
                        else if (gridView != null) {
                            first = gridView.getFirstVisiblePosition();
                            last = gridView.getLastVisiblePosition();
                        }
                        LogUtil.d("RemoveableListAdapter", "first:" + first + " last:" + last + " pos: " + cover.position);
                        // A positive data length counts as a successful read; the bitmap is then
                        // read back from ACache under cover.file.
                        if (cover.dataLength > 0) {
                            // Only on-screen rows are painted, e.g. first 5 and last 14 accept
                            // position 9 but skip 20; a skipped row gets its cover from the cache
                            // on its next bind.
                            if (cover.position >= first && cover.position <= last) {
                                if (imageViews.get(cover.file) != null) {
                                    Bitmap bitmap = ACache.get(context).getAsBitmap(cover.file);
                                    if (bitmap != null) {
                                        imageViews.get(cover.file).setImageBitmap(bitmap);
                                    }
                                    LogUtil.d("RemoveableListAdapter", "show file " + cover.position);
                                }
                            }
                            LogUtil.d("readCovers sucess " + cover.file);
                        } else {
                            LogUtil.d("readCovers failed " + cover.file);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    };

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById; badge stays
     * null in grid cells.
     */
    public static class ViewHolder
    {
        public TextView title;
        public TextView subtitle;
        public ImageView cover;
        public TextView duration;
        public TextView badge;
    }
}
