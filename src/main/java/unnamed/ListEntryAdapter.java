/*
 * Binds a list of ListItem2 entries to rows that show a title and an optional icon, for use by an
 * AdapterView. getView reuses recycled rows through a holder kept in the row's tag, and setEntries
 * swaps the backing list and asks the view to redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;

import java.util.List;

public class ListEntryAdapter
        extends BaseAdapter {
    /**
     * Caches the row's child views so findViewById runs once per inflated row; the holder is
     * stored as the row's tag.
     */
    public static class ListEntryViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public Context context;
    public List<ListItem2> entries;

    public ListEntryAdapter(Context context, List<ListItem2> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever entries are reordered or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListEntryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.string_list_item, null);
            holder = new ListEntryViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
        } else {
            holder = (ListEntryViewHolder) convertView.getTag();
        }
        holder.title.setText(this.entries.get(position).name);
        int iconResId = this.entries.get(position).iconResId;
        // An iconResId of zero means no icon. INVISIBLE rather than GONE keeps the icon's space so
        // titles stay aligned, and setting visibility in both branches resets recycled rows.
        if (iconResId != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(iconResId);
            return convertView;
        }
        holder.icon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    public void onPositionSelected(int position) {
    }

    public void setEntries(List<ListItem2> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }
}
