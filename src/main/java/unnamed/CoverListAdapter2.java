/*
 * Binds ListItem2 entries to rows that show a cover image and a title. The full layout adds a
 * header, a numeric badge, a duration and a colored info line. getView inflates either the compact
 * or the full cover layout and keeps the child views in a ViewHolder on the row's tag. On the
 * first inflation after a reset, it measures the cover view and passes that size to Cover as the
 * desired bitmap size. Each bind chooses the row's look from the item's name and iconResId: an
 * empty-folder item shows only a centered title, the music-library icon marks a header row, and
 * any other icon shows duration and info.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import java.util.Map;

public class CoverListAdapter2 extends BaseListAdapter
{
    public Context context;
    public List<ListItem2> items;
    public Map<String, ImageView> coverCache;
    public int selectedPosition;
    public boolean compact = false;
    /**
     * Set by the constructor, setItems and setCompact, and cleared by the first row inflated
     * afterwards, so the cover size is measured once per reset.
     */
    public boolean needsCoverSize = true;

    public CoverListAdapter2(Context context, List<ListItem2> items)
    {
        super();
        this.context = context;
        this.items = items;
        this.coverCache = new HashMap<String, ImageView>();
        needsCoverSize = true;
    }

    public void setItems(List<ListItem2> items) {
        this.items = items;
        this.needsCoverSize = true;
        notifyDataSetChanged();
    }

    public void clearCoverCache() {
        if (coverCache != null && coverCache.size() > 0) {
            coverCache.clear();
        }
    }

    public static class ViewHolder
    {
        public ImageView cover;
        public TextView title;
        public TextView info;
        public TextView size;
        public TextView header;
        public TextView badge;
        public int titleGravity;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final View row;
        final ViewHolder viewHolder;
        // A recycled row is reused unless the adapter is in full mode and the row has no header,
        // which is how a compact-inflated row looks; such rows are replaced by a fresh full row. A
        // full row recycled in compact mode is kept as it is.
        if (convertView == null || (!compact && ((ViewHolder)convertView.getTag()).header == null)) {
            viewHolder = new ViewHolder();

            if (compact) {
                row = LayoutInflater.from(context).inflate(R.layout.base_list_item_2, null);
            } else {
                row = LayoutInflater.from(context).inflate(R.layout.base_list_item_cover, null);
                viewHolder.header = (TextView)row.findViewById(R.id.item_text_summary);
                viewHolder.badge = (TextView)row.findViewById(R.id.item_batch);
            }
            viewHolder.title = (TextView)row.findViewById(R.id.item_text);
            // The layout's own gravity is saved so that a row once centered for the empty-folder
            // text can be restored when it shows a normal item.
            viewHolder.titleGravity = viewHolder.title.getGravity();
            viewHolder.cover = (ImageView)row.findViewById(R.id.item_icon);
            viewHolder.info = (TextView)row.findViewById(R.id.item_info);
            viewHolder.size = (TextView)row.findViewById(R.id.item_size);

            // Measure the cover view once so covers can be decoded at the displayed size.
            if (needsCoverSize) {
                needsCoverSize = false;
                viewHolder.cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Removing the listener first makes the measurement run only once; older
                        // platforms have only the deprecated removal method.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewHolder.cover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            viewHolder.cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // The size comes from the laid-out bounds; for example, left 16 and right
                        // 112 give a width of 96 pixels.
                        int width = viewHolder.cover.getRight() - viewHolder.cover.getLeft();
                        int height = viewHolder.cover.getBottom() - viewHolder.cover.getTop();

                        Cover.setDesiredBitmapWidth(width);
                        Cover.setDesiredBitmapHeight(height);

                        LogUtil.d("UpnpFolderListAdapter", String.format("cover image width=%d", viewHolder.cover.getRight() - viewHolder.cover.getLeft()));
                        LogUtil.d("UpnpFolderListAdapter", String.format("cover image height=%d", viewHolder.cover.getBottom() - viewHolder.cover.getTop()));
                    }
                });
            }

            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (ViewHolder)(row.getTag());
        }

        viewHolder.title.setText(items.get(position).name);

        // The item whose name equals the empty-folder string is shown as a centered title with no
        // cover; header exists only in full rows.
        if (items.get(position).name.equals(context.getString(R.string.empty_folder))) {
            viewHolder.cover.setVisibility(View.GONE);
            viewHolder.title.setGravity(Gravity.CENTER);
            if (!compact) {
                viewHolder.header.setVisibility(View.GONE);
            }
        } else {
            viewHolder.title.setGravity(viewHolder.titleGravity);
            int resId = items.get(position).iconResId;
            // An iconResId of zero makes the cover INVISIBLE, which keeps its space, and skips the
            // other per-item views.
            if (resId != 0) {
                if (!compact) {
                    // The music-library icon marks a header row: the header is shown and the
                    // badge, duration and info are hidden.
                    if (resId == R.drawable.ic_library_music_24px) {
                        viewHolder.header.setVisibility(View.VISIBLE);
                        viewHolder.badge.setVisibility(View.GONE);
                    } else {
                        viewHolder.header.setVisibility(View.GONE);

                        // A nonzero flags value is shown as the badge text, so 3 shows "3"; zero
                        // hides the badge but keeps its space.
                        if (0 != items.get(position).flags) {
                            viewHolder.badge.setVisibility(View.VISIBLE);
                            viewHolder.badge.setText(String.valueOf(items.get(position).flags));
                        } else {
                            viewHolder.badge.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (resId == R.drawable.ic_library_music_24px) {
                    viewHolder.size.setVisibility(View.GONE);
                    viewHolder.info.setVisibility(View.GONE);
                } else {
                    viewHolder.size.setVisibility(View.VISIBLE);
                    // tag is passed to AppUtil.formatDuration to produce the size text.
                    viewHolder.size.setText(AppUtil.formatDuration(items.get(position).tag));
                    viewHolder.info.setVisibility(View.VISIBLE);

                    String info = "";
                    // When both parts are present they become two colored spans joined by a dash,
                    // so imageUrl "A" and subtitle "B" show "A-B". One part alone is shown in its
                    // own color, and with neither the line is left empty.
                    if (!TextUtils.isEmpty(items.get(position).imageUrl) && !TextUtils.isEmpty(items.get(position).subtitle)) {
                        info = "<font color='#9cc2e5'>" + items.get(position).imageUrl + "</font>" +
                                "<font color='#ffe599'>-" + items.get(position).subtitle + "</font>";
                    } else if (!TextUtils.isEmpty(items.get(position).imageUrl)) {
                        info = "<font color='#9cc2e5'>" + items.get(position).imageUrl + "</font>";
                    } else if (!TextUtils.isEmpty(items.get(position).subtitle)) {
                        info = "<font color='#ffe599'>" + items.get(position).subtitle + "</font>";
                    }

                    if (!TextUtils.isEmpty(info)) {
                        viewHolder.info.setText(Html.fromHtml(info));
                    } else {
                        viewHolder.info.setText("");
                    }
                }

                viewHolder.cover.setVisibility(View.VISIBLE);
                // An empty quality shows resId directly. Otherwise quality is loaded with Glide,
                // with resId as the placeholder.
                if (!TextUtils.isEmpty(items.get(position).quality)) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(resId);

                    Glide.with(context).load(items.get(position).quality).apply(options).into(viewHolder.cover);
                } else {
                    // Clearing cancels any Glide load still pending for this view from an earlier
                    // item, so that load cannot replace the resource image set next.
                    Glide.with(context).clear(viewHolder.cover);
                    viewHolder.cover.setImageResource(resId);
                }
            } else {
                viewHolder.cover.setVisibility(View.INVISIBLE);
            }
        }

        return row;
    }

    /**
     * Only stored and returned; getView does not read it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Resetting needsCoverSize makes the next inflated row measure the cover again, since the
     * layout changes.
     */
    public void setCompact(boolean flag) {
        compact = flag;
        needsCoverSize = true;
    }

    public void setOnButtonClickListener(Callback listener) {
    }

    public interface Callback {
    }
}
