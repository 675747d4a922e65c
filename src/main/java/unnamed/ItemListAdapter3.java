/*
 * Binds IconEntry items to rows that show an icon and a name, using either a compact layout or a
 * fuller one with a summary view. getView inflates a layout only when there is no view to recycle
 * and keeps the child views in a ViewHolder on the row's tag. It then rebinds the text, the icon
 * and an optional text color for each position.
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

public class ItemListAdapter3 extends BaseListAdapter
{
    public Context context;
    public List<? extends IconEntry> items;
    public boolean compact = false;
    public int textColorResId;

    public ItemListAdapter3(Context context, List<? extends IconEntry> items)
    {
        super();
        this.context = context;
        this.items = items;
    }

    public static class ViewHolder
    {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
    }

    public void setCompact(boolean flag) {
        compact = flag;
    }

    public void setTextColorResId(int resId) {
        textColorResId = resId;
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
        // Ids equal positions.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final View row;
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // compact is read only here, so a recycled row keeps the layout it was created with;
            // subtitle stays null in compact rows.
            if (compact) {
                row = LayoutInflater.from(context).inflate(R.layout.base_list_item_2, null);
            } else {
                row = LayoutInflater.from(context).inflate(R.layout.base_list_item_3, null);
                viewHolder.subtitle = (TextView)row.findViewById(R.id.item_text_summary);
            }
            row.setTag(viewHolder);
            viewHolder.title = (TextView)row.findViewById(R.id.item_text);
            viewHolder.icon = row.findViewById(R.id.item_icon);

        } else {
            row = convertView;
            viewHolder = (ViewHolder)(row.getTag());
        }

        viewHolder.title.setText(items.get(position).name);

        // A bitmap, when present, takes precedence over the drawable; with neither,
        // setImageDrawable(null) clears the icon.
        if (items.get(position).bitmap != null) {
            viewHolder.icon.setImageBitmap(items.get(position).bitmap);
        } else {
            viewHolder.icon.setImageDrawable(items.get(position).drawable);
        }

        // Zero leaves the layout's colors; the color resource is looked up again on every bind.
        if (textColorResId != 0) {
            ColorStateList colorStateList = context.getResources().getColorStateList(textColorResId);
            viewHolder.title.setTextColor(colorStateList);
            if (viewHolder.subtitle != null) {
                viewHolder.subtitle.setTextColor(colorStateList);
            }
        }

        return row;
    }

    public void ignoreIndex(int index) {
    }

    /**
     * Replaces the list and notifies observers so the list view redraws.
     */
    public void setItems(List<? extends  IconEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
