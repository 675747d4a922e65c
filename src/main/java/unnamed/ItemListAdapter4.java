/*
 * List adapter that renders PlaylistItem rows with a title and a cover image loaded by Glide,
 * using either a compact layout or a fuller one with a subtitle. Views are recycled through a
 * ViewHolder stored as the row's tag. An optional color resource recolors the row text. setCompact
 * must be called before rows are created, because the layout choice is made only when a row is
 * inflated.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ItemListAdapter4 extends BaseListAdapter {
    /**
     * Stored and returned only; getView does not use it.
     */
    public int selectedIndex;
    /**
     * A color-state-list resource id; 0 means keep the layout's own colors.
     */
    public int textColor;
    public boolean compact = false;
    public Context context;
    public List<PlaylistItem> items;

    public static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
    }

    public ItemListAdapter4(Context context2, List<PlaylistItem> items2) {
        this.context = context2;
        this.items = items2;
    }

    public void setItems(List<PlaylistItem> items2) {
        this.items = items2;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex2) {
        this.selectedIndex = selectedIndex2;
    }

    public void setTextColor(int textColor2) {
        this.textColor = textColor2;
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
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Its holder is filled once
        // and reused through the view's tag afterwards.
        if (view == null) {
            holder = new ViewHolder();
            if (this.compact) {
                rowView = LayoutInflater.from(this.context).inflate(R.layout.list_item_compact, null);
            } else {
                rowView = LayoutInflater.from(this.context).inflate(R.layout.list_item_playlist, null);
                // Only the full layout has a subtitle view, so holder.subtitle stays null in
                // compact mode.
                holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle_text);
            }
            rowView.setTag(holder);
            holder.title = (TextView) rowView.findViewById(R.id.title_text);
            holder.icon = (ImageView) rowView.findViewById(R.id.img_cover);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(this.items.get(position).name);
        // The artist value serves as the Glide model for the cover, with the default cover as the
        // placeholder.
        if (this.items.get(position).artist != null) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.default_playlist_cover);
            Glide.with(this.context).load(this.items.get(position).artist).apply(options).into(holder.icon);
        } else {
            // Clearing first cancels any pending load for a recycled row, so an old cover cannot
            // land on top of the default image.
            Glide.with(this.context).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.default_playlist_cover);
        }
        if (this.textColor != 0) {
            ColorStateList color = this.context.getResources().getColorStateList(this.textColor);
            holder.title.setTextColor(color);
            // The subtitle is recolored only outside compact mode, where it exists.
            if (!this.compact) {
                holder.subtitle.setTextColor(color);
            }
        }
        return rowView;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
