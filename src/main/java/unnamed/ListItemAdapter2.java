package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Binds MenuItem2 rows, inflating a grid or a list layout.
 */
public class ListItemAdapter2 extends BaseListAdapter {

    public Context context;
    public boolean gridLayout = false;
    public List<MenuItem2> items;
    public int textColorRes;
    public boolean showSubtitle = false;

    public ListItemAdapter2(Context context2, List<MenuItem2> list) {
        this.context = context2;
        this.items = list;
    }

    /**
     * Read only when a new view is inflated. Recycled views keep the layout they were built with,
     * so set this before rows are shown.
     */
    public void setGridLayout(boolean z) {
        this.gridLayout = z;
    }

    public void setShowSubtitle(boolean z) {
        this.showSubtitle = z;
    }

    public void setTextColorRes(int i) {
        this.textColorRes = i;
    }

    public int getCount() {
        return this.items.size();
    }

    public void onSelect(int i) {
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Keeps the given list, not a copy, and redraws.
     */
    public void setItems(List<MenuItem2> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder;
        if (view == null) {
            itemViewHolder = new ItemViewHolder();
            if (this.gridLayout) {
                view = LayoutInflater.from(this.context).inflate(R.layout.item_menu_grid, (ViewGroup) null);
            } else {
                view = LayoutInflater.from(this.context).inflate(R.layout.item_menu, (ViewGroup) null);
            }
            view.setTag(itemViewHolder);
            itemViewHolder.hiResBadge = (ImageView) view.findViewById(R.id.hires_icon);
            itemViewHolder.titleView = (TextView) view.findViewById(R.id.title);
            itemViewHolder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
            itemViewHolder.coverView = (ImageView) view.findViewById(R.id.icon);
            // The description view may be absent from a layout, hence the null checks on extraView
            // below.
            itemViewHolder.extraView = (TextView) view.findViewById(R.id.description);
        } else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        itemViewHolder.titleView.setText(this.items.get(i).name);
        if (this.showSubtitle) {
            itemViewHolder.subtitleView.setVisibility(View.VISIBLE);
            // detail is parsed as HTML.
            itemViewHolder.subtitleView.setText(Html.fromHtml(this.items.get(i).detail));
        } else {
            itemViewHolder.subtitleView.setVisibility(View.GONE);
        }
        // A non-null subtitle is loaded as the cover, with the default album drawable as
        // placeholder, and takes precedence over icon.
        if (this.items.get(i).subtitle != null) {
            BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
            imageOptions.placeholder(R.drawable.ic_default_album);
            Glide.with(this.context).load(this.items.get(i).subtitle).apply(imageOptions).into(itemViewHolder.coverView);
        } else if (this.items.get(i).drawable != null) {
            Glide.with(this.context).clear(itemViewHolder.coverView);
            itemViewHolder.coverView.setImageDrawable(this.items.get(i).drawable);
        }
        // The badge shows only when extra is exactly "HI_RES".
        if (TextUtils.isEmpty(this.items.get(i).extra) || !this.items.get(i).extra.equals("HI_RES")) {
            itemViewHolder.hiResBadge.setVisibility(View.GONE);
        } else {
            itemViewHolder.hiResBadge.setVisibility(View.VISIBLE);
        }
        int i2 = this.textColorRes;
        // 0 keeps the layout's own colors. A recycled view keeps any color set earlier.
        if (i2 != 0) {
            ColorStateList colorStateList = this.context.getResources().getColorStateList(i2);
            itemViewHolder.titleView.setTextColor(colorStateList);
            TextView textView = itemViewHolder.extraView;
            if (textView != null) {
                textView.setTextColor(colorStateList);
            }
        }
        // With neither image source, the cover is hidden.
        if (this.items.get(i).subtitle == null && this.items.get(i).drawable == null) {
            itemViewHolder.coverView.setVisibility(View.GONE);
        } else {
            itemViewHolder.coverView.setVisibility(View.VISIBLE);
        }
        // 19 is Gravity.LEFT | Gravity.CENTER_VERTICAL.
        itemViewHolder.titleView.setGravity(19);
        // The description follows the global list/grid setting, not gridLayout.
        if (SettingsStore.getInstance(this.context).isShowListGridView()) {
            TextView textView2 = itemViewHolder.extraView;
            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
        } else {
            TextView textView3 = itemViewHolder.extraView;
            if (textView3 != null) {
                textView3.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public static class ItemViewHolder {
        public ImageView coverView;
        public ImageView hiResBadge;
        public TextView subtitleView;
        public TextView extraView;
        public TextView titleView;
    }
}
