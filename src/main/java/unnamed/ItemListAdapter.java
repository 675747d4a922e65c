/*
 * Adapts a caller-owned list of ListItem into single-TextView rows for a list view. Each row shows
 * the item's title in the colour from its colorRes, and selectedIndex picks the one row drawn
 * bold. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {
    public static class ViewHolder {
        public TextView titleView;
    }

    public Context context;
    /**
     * Kept by reference, so changes the caller makes to this list appear once notifyDataSetChanged
     * is called.
     */
    public List<ListItem> items;

    public ItemListAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items = items;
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
        // The id is the position itself, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * -1 means no selection; while it stays -1, getView leaves each row's typeface as it was.
     */
    public int selectedIndex = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The ViewHolder is attached as the tag so a recycled convertView can reach its
            // TextView without another findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_searchlist, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.titleView = convertView.findViewById(R.id.title);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(items.get(position).title);

        ColorStateList textColor = context.getResources().getColorStateList(items.get(position).colorRes);
        viewHolder.titleView.setTextColor(textColor);
        // Both branches are needed because rows are reused: a row that was once bold must be set
        // back to normal when it no longer holds the selected position.
        if (position == selectedIndex)
            viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        else if (selectedIndex != -1)
            viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        return convertView;
    }
}
