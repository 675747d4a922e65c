/*
 * Binds MenuItem2 entries to rows inflated from a list or a grid layout, reusing views through
 * ItemViewHolder tags. For each row it sets the title, an optional HTML subtitle, a cover, a
 * hi-res badge and the text color. The cover is loaded by Glide from the item's subtitle value, or
 * taken from its drawable. The description view's visibility follows the stored list/grid setting,
 * not gridLayout. setItems replaces the list and redraws.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;

public class ListItemAdapter2 extends BaseListAdapter {

    public Context context;
    /**
     * Read only when a row view is inflated, so changing it affects newly created rows only;
     * recycled views keep their layout.
     */
    public boolean gridLayout = false;
    public List<MenuItem2> items;
    public int textColorRes;
    /**
     * When false, the subtitle view is hidden and the item's detail is never parsed.
     */
    public boolean showSubtitle = false;

    public ListItemAdapter2(Context context2, List<MenuItem2> items) {
        this.context = context2;
        this.items = items;
    }

    public void setGridLayout(boolean gridLayout) {
        this.gridLayout = gridLayout;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public int getCount() {
        return this.items.size();
    }

    public void onSelect(int position) {
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public void setItems(List<MenuItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Views are recycled, so every visual property that varies per item is set again on each call;
     * properties that are skipped keep the values of the item last bound to that view.
     */
    public View getView(int position, View view, ViewGroup parent) {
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
            // Layouts may lack this id, in which case findViewById gives null, hence the null
            // checks below.
            itemViewHolder.extraView = (TextView) view.findViewById(R.id.description);
        } else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        itemViewHolder.titleView.setText(this.items.get(position).name);
        if (this.showSubtitle) {
            itemViewHolder.subtitleView.setVisibility(View.VISIBLE);
            // detail is parsed as HTML on each bind.
            itemViewHolder.subtitleView.setText(Html.fromHtml(this.items.get(position).detail));
        } else {
            itemViewHolder.subtitleView.setVisibility(View.GONE);
        }
        // A non-null subtitle value is loaded by Glide as the cover, showing ic_default_album
        // until the load completes.
        if (this.items.get(position).subtitle != null) {
            BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
            imageOptions.placeholder(R.drawable.ic_default_album);
            Glide.with(this.context).load(this.items.get(position).subtitle).apply(imageOptions).into(itemViewHolder.coverView);
        } else if (this.items.get(position).drawable != null) {
            Glide.with(this.context).clear(itemViewHolder.coverView);
            itemViewHolder.coverView.setImageDrawable(this.items.get(position).drawable);
        }
        // The badge shows only when extra equals "HI_RES" exactly; null, empty or any other value
        // hides it.
        if (TextUtils.isEmpty(this.items.get(position).extra) || !this.items.get(position).extra.equals("HI_RES")) {
            itemViewHolder.hiResBadge.setVisibility(View.GONE);
        } else {
            itemViewHolder.hiResBadge.setVisibility(View.VISIBLE);
        }
        // 0 means no color was set, and the view keeps whatever color it already had.
        if (this.textColorRes != 0) {
            ColorStateList colorStateList = this.context.getResources().getColorStateList(this.textColorRes);
            itemViewHolder.titleView.setTextColor(colorStateList);
            if (itemViewHolder.extraView != null) {
                itemViewHolder.extraView.setTextColor(colorStateList);
            }
        }
        if (this.items.get(position).subtitle == null && this.items.get(position).drawable == null) {
            itemViewHolder.coverView.setVisibility(View.GONE);
        } else {
            itemViewHolder.coverView.setVisibility(View.VISIBLE);
        }
        // The title is left-aligned and vertically centered.
        itemViewHolder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The setting is read on every bind, so the description hides in grid mode even when this
        // adapter was built for the list.
        if (SettingsStore.getInstance(this.context).isShowListGridView()) {
            if (itemViewHolder.extraView != null) {
                itemViewHolder.extraView.setVisibility(View.GONE);
            }
        } else {
            if (itemViewHolder.extraView != null) {
                itemViewHolder.extraView.setVisibility(View.VISIBLE);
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
