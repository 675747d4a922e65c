/*
 * Renders MenuItem2 entries as list rows in a compact or full layout, with a title, an optional
 * HTML detail line, a cover image, a hi-res badge and an optional text color. Each getView call
 * inflates or reuses a row through a holder kept in its tag, then resets view state per item,
 * because recycled rows carry the previous item's visibility, gravity and image. The three setters
 * only change fields that getView reads later, so they affect rows drawn afterwards. setItems
 * replaces the list and triggers a redraw.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ListItemAdapter
        extends BaseListAdapter {
    public static class RowViewHolder {
        public ImageView badge;
        public ImageView icon;
        public TextView title;
        public TextView subtitle;

        public TextView detailText;
    }

    public Context context;
    public boolean showSubtitle = false;
    /**
     * Read only when a row is inflated, so a change affects newly created rows; recycled rows keep
     * the layout they were built with.
     */
    public boolean compact = false;
    public List<MenuItem2> items;
    /**
     * A color state list resource id applied to the title and detail text; zero skips the call and
     * leaves the layout's colors.
     */
    public int textColorRes;

    public ListItemAdapter(Context context, List<MenuItem2> items2) {
        this.context = context;
        this.items = items2;
    }

    public void setCompact(boolean compact2) {
        this.compact = compact2;
    }

    public void setShowSubtitle(boolean showSubtitle2) {
        this.showSubtitle = showSubtitle2;
    }

    public void setTextColorRes(int textColorRes2) {
        this.textColorRes = textColorRes2;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        if (convertView == null) {
            holder = new RowViewHolder();
            if (compact) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_compact, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_full, null);

            }
            convertView.setTag(holder);
            holder.badge = ((ImageView) convertView.findViewById(R.id.iv_masters));
            holder.title = ((TextView) convertView.findViewById(R.id.title_text));
            holder.subtitle = ((TextView) convertView.findViewById(R.id.item_subtitle));
            holder.icon = ((ImageView) convertView.findViewById(R.id.img_cover));
            holder.detailText = ((TextView) convertView.findViewById(R.id.subtitle_text));
        } else {
            holder = (RowViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).name);
        if (showSubtitle) {
            holder.subtitle.setVisibility(View.VISIBLE);
            // The detail string is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            holder.subtitle.setText(Html.fromHtml(items.get(position).detail));
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // The subtitle field is the image source handed to Glide, with a placeholder while it
        // loads. Otherwise a drawable is shown, after clearing any Glide load still tied to this
        // recycled view so a late result does not overwrite it.
        if ((items.get(position).subtitle != null)) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.no_cover_art);
            Glide.with(this.context).load(items.get(position).subtitle).apply(options).into(holder.icon);
        }
        else if (items.get(position).drawable != null) {
            Glide.with(this.context).clear(holder.icon);
            holder.icon.setImageDrawable(items.get(position).drawable);
        }
        // Only an extra of exactly HI_RES shows the badge. Otherwise compact rows drop its space
        // (GONE), while full rows keep it (INVISIBLE) so titles line up.
        if ((!TextUtils.isEmpty(items.get(position).extra)) && (items.get(position).extra.equals("HI_RES"))) {
            holder.badge.setImageResource(R.drawable.badge_hires);
            holder.badge.setVisibility(View.VISIBLE);
        } else if (compact) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }

        if (textColorRes != 0) {
            ColorStateList colorStateList = this.context.getResources().getColorStateList(textColorRes);
            holder.title.setTextColor(colorStateList);
            // detailText is checked for null at each use, so a layout lacking that id still binds.
            if (holder.detailText != null) {
                holder.detailText.setTextColor(colorStateList);
            }
        }

        // A row whose name equals the menu_separator string is drawn as a separator: icon, title
        // and detail are all hidden.
        if (items.get(position).name.equals(this.context.getString(R.string.menu_separator))) {
            if (compact) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setGravity(Gravity.CENTER);
            holder.title.setVisibility(View.GONE);
            if (holder.detailText != null) {
                holder.detailText.setVisibility(View.GONE);
            }

        } else {
            // Icon visibility follows the same two sources as the image binding above. With
            // neither, the icon is hidden, so any image it still holds is not shown.
            if ((items.get(position).subtitle != null) || (items.get(position).drawable != null)) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);

            }
            holder.title.setGravity(Gravity.LEFT | Gravity.CENTER);
            holder.title.setVisibility(View.VISIBLE);
            // The detail text is hidden when the stored settings ask for the grid view.
            if (!SettingsStore.getInstance(context).isShowListGridView()) {
                if (holder.detailText != null) {
                    holder.detailText.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.detailText != null) {
                    holder.detailText.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    public void onPositionSelected(int position) {
    }

    public void setItems(List<MenuItem2> items2) {
        this.items = items2;
        notifyDataSetChanged();
    }
}
