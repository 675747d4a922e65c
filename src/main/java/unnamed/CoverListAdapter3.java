package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.local.AlbumInfoList;
import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.utils.ACache;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Binds the device library's album, artist, composer or genre entries (an AlbumInfoList) as list
 * rows or grid tiles with covers. An entry with a cover URL loads it with Glide. Otherwise the
 * cover comes from the device: the folder cover when the entry's songs sit in a folder of its own
 * name (isArtistCover, key folder), else the first song's embedded cover (key first_song). It is
 * looked up in ACache under that key and read from the device on a miss; the reply broadcast puts
 * it into the view still registered for the key, like CoverListAdapter.
 */
public class CoverListAdapter3 extends BaseListAdapter {
    public Context context;
    public AlbumInfoList albumInfoList;
    public boolean gridMode = false;
    public Mpdp mpdp;
    public int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    public int textColorRes;
    public IntentFilter filter;
    public ListView listView;
    public PullToRefreshGridView gridView;
    /**
     * Cover key to the ImageView last bound for it.
     */
    public Map<String, ImageView> imageViews = new HashMap<>();

    public boolean registered = false;

    /**
     * The cover receiver is registered here, because the screens build the adapter when their
     * list arrives, after their onResume; they unregister it when they drop the adapter.
     */
    public CoverListAdapter3(Context context, AlbumInfoList albumInfoList) {
        this.context = context;
        this.albumInfoList = albumInfoList;
        mpdp = Mpdp.getMpdp(context);
        filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        registerReceiver();
    }

    @Override
    public int getCount() {
        return albumInfoList.albumInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return albumInfoList.albumInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            if (gridMode) {
                view = LayoutInflater.from(context).inflate(R.layout.medialistcover_item, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.medialist_item, null);
            }
            view.setTag(holder);
            holder.title = (TextView) view.findViewById(R.id.title_text);
            holder.cover = (ImageView) view.findViewById(R.id.cover_image);
            holder.subtitle = (TextView) view.findViewById(R.id.artist_text);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        InternetAlbumInfo info = albumInfoList.albumInfos.get(position);
        holder.title.setText(info.title);
        if (info.artist != null && !TextUtils.isEmpty(info.artist.name)) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(info.artist.name);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        // The tag says which key the (possibly recycled) cover view shows now.
        holder.cover.setTag(coverKey(info));
        if (!TextUtils.isEmpty(info.cover)) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_default_cover);
            Glide.with(context).load(info.cover).apply(options).into(holder.cover);
        } else {
            Glide.with(context).clear(holder.cover);
            imageViews.put(coverKey(info), holder.cover);
            showImage(position, holder.cover);
        }
        // 0 means no override, so the layout's own title color is kept.
        if (textColorRes != 0) {
            ColorStateList colors = context.getResources().getColorStateList(textColorRes);
            holder.title.setTextColor(colors);
        }
        return view;
    }

    public static String coverKey(InternetAlbumInfo info) {
        return info.isArtistCover ? info.folder : info.first_song;
    }

    /**
     * A cache hit shows at once. On a miss the placeholder is shown, and a read is requested only
     * while scrolling is idle.
     */
    public final void showImage(int position, ImageView imageView) {
        InternetAlbumInfo info = albumInfoList.albumInfos.get(position);
        Bitmap bitmap = ACache.get(context).getAsBitmap(coverKey(info));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_default_cover);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (info.isArtistCover) {
                    mpdp.readfoldercover(info.folder, position);
                } else {
                    mpdp.readCovers(info.first_song, position);
                }
            }
        }
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    /**
     * Keeps the caller's list itself and rebinds all rows.
     */
    public void setAlbumInfos(AlbumInfoList albumInfoList) {
        this.albumInfoList = albumInfoList;
        notifyDataSetChanged();
    }

    /**
     * Grid tiles instead of list rows; set before the first row is inflated.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        this.gridView = null;
        listView.setOnScrollListener(scrollListener);
    }

    public void setGridView(PullToRefreshGridView gridView) {
        this.listView = null;
        this.gridView = gridView;
        gridView.setOnScrollListener(scrollListener);
    }

    /**
     * Stops cover reads while scrolling; on idle the visible rows are bound again, which requests
     * the covers skipped meanwhile.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            CoverListAdapter3.this.scrollState = scrollState;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mpdp.clearReadCovers();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        }
    };

    /**
     * Registering twice, or unregistering while not registered, does nothing.
     */
    public void registerReceiver() {
        if (!registered) {
            BroadcastHelper.getInstance(context).registerReceiver(coverReceiver, filter);
            registered = true;
        }
    }

    public void unregisterReceiver() {
        if (registered) {
            BroadcastHelper.getInstance(context).unregisterReceiver(coverReceiver);
            registered = false;
        }
    }

    public BroadcastReceiver coverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra("CMD", 0);
            Cover cover;
            String key;
            if (cmd == Mpdp.CMD_get_readCovers) {
                cover = (Cover) intent.getSerializableExtra("keyreadcovers");
                key = cover == null ? null : cover.file;
            } else if (cmd == Mpdp.CMD_readfoldercover) {
                cover = (Cover) intent.getSerializableExtra("readfoldercover");
                key = cover == null ? null : cover.folder;
            } else {
                return;
            }
            if (cover == null || cover.position == -1 || cover.dataLength <= 0 || key == null) {
                return;
            }
            ImageView view = imageViews.get(key);
            Bitmap bitmap = ACache.get(context).getAsBitmap(key);
            if (view != null && key.equals(view.getTag()) && bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    };

    public static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView cover;
    }
}
