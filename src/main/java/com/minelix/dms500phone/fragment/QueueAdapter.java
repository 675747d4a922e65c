/*
 * Shows the play queue in a RecyclerView, picking a grid or list row layout from settings and
 * filling each row from a PlaylistItem. A cover without a URL is first looked up in ACache; if it
 * is absent, Mpdp is asked for it. The row's ImageView is remembered in coverViews under
 * item.genre so that coverReceiver can paint the bitmap when the reply broadcast arrives. Scroll
 * state gates these requests: they are sent only while the list is idle, pending ones are cleared
 * when scrolling starts, and a full rebind when it stops requests covers for the rows then on
 * screen.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.NetworkUtils;
import unnamed.AppUtil;
import unnamed.PlaylistItem;
import unnamed.SettingsStore;
import unnamed.BroadcastHelper;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Adapter for the play queue. Covers come from item.artist (the cover URL) through Glide.
 * Otherwise they come from ACache under the file path, then under "folder:Album:album". Failing both, they are
 * requested with mpdp.readCovers, and the result arrives on coverReceiver.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {
    public List<PlaylistItem> items;
    public OnItemClickListener listener;
    public LayoutInflater inflater;
    public Context context;
    public SettingsStore settings;
    /**
     * -1 marks no row. onBindViewHolder compares this with each item's duration field, not with
     * the row index.
     */
    public int playingPosition = -1;
    public RecyclerView recyclerView;
    /**
     * Updated by the scroll listener from attachRecyclerView. It starts idle, so without that
     * listener loadCover sends every cover request it reaches.
     */
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Maps item.genre to the cover ImageView last bound for it, so that a cover reply can find its
     * view. Two rows with the same genre share one entry, and the later bind wins.
     */
    public Map<String, ImageView> coverViews;
    public Mpdp mpdp;
    /**
     * Shared by all holders of this adapter. The first cover view to be laid out sets Cover's
     * desired bitmap size, and every later layout skips it.
     */
    public boolean coverSizePending = true;
    /**
     * Handles cover replies from Mpdp. A cover is painted only if its position lies in the visible
     * range and a view is still registered for its file. The bitmap is then read from ACache under
     * that file key and also stored under the folder/album key, so loadCover finds it for other
     * tracks of that album in the same folder.
     */
    public BroadcastReceiver coverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
                int mpdCmd = intent.getIntExtra("CMD", 0);
                if (mpdCmd == Mpdp.CMD_get_readCovers) {
                    Cover cover = (Cover) intent.getSerializableExtra("keyreadcovers");
                    // A reply with position -1 names no row and is ignored.
                    if (cover != null && cover.position != -1) {
                        int first = 0;
                        int end = 0;
                        // Without an attached RecyclerView, first and end stay 0, so only a reply
                        // for position 0 passes the visibility check.
                        if (recyclerView != null) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof GridLayoutManager) {
                                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                                first = gridLayoutManager.findFirstVisibleItemPosition();
                                end = gridLayoutManager.findLastVisibleItemPosition();
                            } else {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                first = linearLayoutManager.findFirstVisibleItemPosition();
                                end = linearLayoutManager.findLastVisibleItemPosition();
                            }
                        }
                        LogUtil.d("MyAdapter", "first:" + first + " last:" + end + " pos: " + cover.position);
                        // A dataLength of zero or less means no cover data came back; this is only
                        // logged and the placeholder stays.
                        if (cover.dataLength > 0) {
                            if (cover.position >= first && cover.position <= end && coverViews.get(cover.file) != null) {
                                Bitmap bitmap = ACache.get(context).getAsBitmap(cover.file);
                                if (bitmap != null) {
                                    coverViews.get(cover.file).setImageBitmap(bitmap);
                                    // The folder key is written only when the reply names a
                                    // folder, its position is still inside the current list, and
                                    // that item has an album. A reply for a list that has since
                                    // shrunk therefore cannot index out of range.
                                    if (!TextUtils.isEmpty(cover.folder)
                                            && cover.position >= 0 && cover.position < items.size()
                                            && !TextUtils.isEmpty(items.get(cover.position).album)) {
                                        ACache.get(context).put(cover.folder + ":Album:" + items.get(cover.position).album, bitmap);
                                        LogUtil.d("MyAdapter", "ACache put " + cover.folder + "=" + items.get(cover.position).album);
                                        // Pending requests are dropped and every row rebinds, so
                                        // rows of the same album pick up the new folder key in
                                        // loadCover instead of each requesting its own cover.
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
            }
        }
    };
    public QueueAdapter(List<PlaylistItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.settings = SettingsStore.getInstance(context);
        mpdp = Mpdp.getMpdp(context);
        coverViews = new HashMap<>();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A full rebind is needed because the marked row is found only by comparing each item during
     * binding.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
        notifyDataSetChanged();
    }

    /**
     * No row is marked as playing until the next setPlayingPosition.
     */
    public void resetPlayingPosition() {
        setPlayingPosition(-1);
    }

    /**
     * The caller has already moved the item in the list this adapter shows; this only moves the
     * row on screen.
     */
    public void moveItem(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Listens for MPD command replies through BroadcastHelper. Until this is called, coverReceiver
     * never runs and requested covers are not painted by it.
     */
    public void registerCoverReceiver() {
        if (coverReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
            BroadcastHelper.getInstance(context).registerReceiver(coverReceiver, filter);
        }
    }

    public void unregisterCoverReceiver() {
        if (coverReceiver != null) {
            try {
                // Any exception thrown while unregistering is swallowed, so the caller never sees
                // a failed unregister.
                BroadcastHelper.getInstance(context).unregisterReceiver(coverReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the given list reference as is and rebinds every row.
     */
    public void setItems(List<PlaylistItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The setting is read only when a holder is created, so existing holders keep their layout
     * until the RecyclerView creates new ones.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // grid item layout when the grid view is enabled, list item layout otherwise
        if (settings.isShowListGridView()) {
            return new ViewHolder(inflater.inflate(R.layout.item_queue_grid, parent, false), listener);
        }
        return new ViewHolder(inflater.inflate(R.layout.item_queue_list, parent, false), listener);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Dropping pending requests while the list moves and rebinding once it stops means
                // covers are requested only for rows where the list comes to rest.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    mpdp.clearReadCovers();
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PlaylistItem item = items.get(position);
        holder.title.setText(item.name);
        // A non-empty item.artist is loaded through Glide as the cover. The cache and Mpdp path
        // below runs only when it is empty.
        if (!TextUtils.isEmpty(item.artist)) {
            // R.drawable.no_cover_art: default cover placeholder
            ((RequestBuilder) Glide.with(context).load(item.artist).placeholder(R.drawable.no_cover_art)).into(holder.image_cover);
        } else {
            // Clears any Glide load left from an earlier bind of this recycled view, so a late URL
            // load cannot overwrite the cover set by loadCover.
            Glide.with(context).clear(holder.image_cover);
            coverViews.put(item.genre, holder.image_cover);
            // Trims coverViews as rows bind. Once it holds over 12 entries, binding position p
            // removes the entry for position p-12; for example, binding row 20 drops row 8's view.
            // Rows bound while scrolling upward remove nothing this way.
            if (coverViews.size() > 12 && items.size() > 12 && position > 12 && coverViews.get(items.get(position - 12).genre) != null) {
                coverViews.remove(items.get(position - 12).genre);
                LogUtil.e("MyAdapter", "remove " + (position - 12));
            }
            loadCover(position, holder.image_cover);
        }
        if (!TextUtils.isEmpty(item.title)) {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(Html.fromHtml(item.title));
        }else {
            holder.info.setVisibility(View.GONE);
        }
        // text_track shows the item's year field. INVISIBLE rather than GONE keeps its space in
        // the row.
        if (item.year != 0) {
            holder.text_track.setVisibility(View.VISIBLE);
            holder.text_track.setText(String.valueOf(item.year));
        }else {
            holder.text_track.setVisibility(View.INVISIBLE);
        }
        // item.track is formatted as a duration into text_time; zero or less hides it.
        if (item.track > 0) {
            holder.text_time.setVisibility(View.VISIBLE);
            holder.text_time.setText(AppUtil.formatDuration(item.track));
        } else {
            holder.text_time.setVisibility(View.GONE);
        }
        // A uri of exactly "HI_RES" shows a badge whose image depends on the source NetworkUtils
        // derives from item.genre.
        if (item.uri != null && item.uri.equals("HI_RES")) {
            holder.iv_masters.setVisibility(View.VISIBLE);
            if (NetworkUtils.sourceFromPath(item.genre) == Source.SOURCE.internet_qobuz) {
                holder.iv_masters.setImageResource(R.drawable.badge_hires);
            } else {
                holder.iv_masters.setImageResource(R.drawable.badge_masters);
            }
        }else{
            holder.iv_masters.setVisibility(View.GONE);
        }
        if (holder.image_source != null) {
            // item.mime is loaded as the source icon with item.size as Glide's placeholder. With
            // no mime, a non-zero item.size is set directly as a drawable resource after clearing
            // any Glide load on the view.
            if (!TextUtils.isEmpty(item.mime)) {
                holder.image_source.setVisibility(View.VISIBLE);
                ((RequestBuilder) Glide.with(context).load(item.mime).placeholder(item.size)).into(holder.image_source);
            } else if (item.size != 0) {
                holder.image_source.setVisibility(View.VISIBLE);
                Glide.with(context).clear(holder.image_source);
                holder.image_source.setImageResource(item.size);
            }else {
                holder.image_source.setVisibility(View.GONE);
            }
        }
        // Matches on item.duration rather than on the adapter position, so setPlayingPosition must
        // be given that value.
        if (playingPosition == item.duration) {
            holder.iv_play.setVisibility(View.VISIBLE);
        }else {
            holder.iv_play.setVisibility(View.GONE);
        }
    }

    /**
     * Reads items.get(position) several times rather than once, so it relies on the list not
     * changing during the call. readCovers is given both the path and the row position;
     * coverReceiver later compares the reply's position with the visible range.
     */
    public final void loadCover(int position, final ImageView img_cover) {
        final Bitmap imageData = ACache.get(context).getAsBitmap(items.get(position).genre);
        LogUtil.d("showImage position = " + position + " file " + items.get(position).genre + " imageData " + imageData);
        if (imageData != null) {
            img_cover.setImageBitmap(imageData);
        }
        else {
            if(!TextUtils.isEmpty(items.get(position).album) && items.get(position).genre.lastIndexOf("/") >= 0) {
                String path = items.get(position).genre;
                // For "/music/a/01.flac" with album "X" the key is "/music/a:Album:X". A path
                // without "/" skips this lookup.
                int index = path.lastIndexOf("/");
                String file =  path.substring(0,index) + ":Album:" + items.get(position).album;
                Bitmap imagefDta = ACache.get(context).getAsBitmap(file);
                if (imagefDta != null) {
                    LogUtil.d("MyAdapter", "find ACache Folder " + position);
                    img_cover.setImageBitmap(imagefDta);
                    return;
                }
            }
            // default cover placeholder
            img_cover.setImageResource(R.drawable.no_cover_art);
            // While the list scrolls, only the placeholder is shown. The idle rebind from the
            // scroll listener returns here and sends the request.
            if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                mpdp.readCovers(items.get(position).genre, position);
            }
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener{
        void onMenuClick(int position);
        void onItemClick(int position);
    }

    /**
     * Non-static so that its layout listener can read and clear the adapter's coverSizePending.
     */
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
        @BindView(R.id.btn_menu)
        public Button btn_menu;
        @BindView(R.id.layout_menu)
        public LinearLayout layout_menu;

        public ViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            // Must run before the listeners below are attached, because it fills layout_menu,
            // ll_item and image_cover.
            ButterKnife.bind(this, itemView);
            layout_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row being
                        // removed or not yet laid out, and that value is passed on to the listener
                        // unchecked.
                        int pos = getAdapterPosition();
                        listener.onMenuClick(pos);
                    }
                }
            });
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        int pos = getAdapterPosition();
                        listener.onItemClick(pos);
                    }
                }
            });
            // This listener stays attached and fires on every layout pass, but only the first
            // callback across all holders does any work.
            image_cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (coverSizePending) {
                        coverSizePending = false;
                        // Width and height are taken from the laid-out edges of the cover view, in
                        // pixels.
                        Cover.setDesiredBitmapWidth(image_cover.getRight() - image_cover.getLeft());
                        Cover.setDesiredBitmapHeight(image_cover.getBottom() - image_cover.getTop());
                        LogUtil.d("MyAdapter", String.format("cover image width=%d", image_cover.getRight() - image_cover.getLeft()));
                        LogUtil.d("MyAdapter", String.format("cover image height=%d", image_cover.getBottom() - image_cover.getTop()));
                    }
                }
            });
        }
    }
}
