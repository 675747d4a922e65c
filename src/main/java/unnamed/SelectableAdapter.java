/*
 * Shows a list of strings as selectable rows, each with a check mark and an optional badge.
 * getView recycles rows through a ViewHolder tag. On each bind it shows the check only on
 * selectedPosition, and the badge only on the first highlightLimit rows while highlighting is on.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SelectableAdapter extends BaseAdapter
{
    public Context context;
    public List<String> items;
    /**
     * -1 matches no position, so no row is checked until a selection is set.
     */
    public int selectedPosition = -1;
    public boolean highlightEnabled;
    public int highlightLimit;

    public SelectableAdapter(Context context, List<String> items)
    {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index; rows change when the list next calls getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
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

    public static class ViewHolder
    {
        public TextView text;
        public ImageView check;
        public TextView badge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.base_list_item_selector, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.text = (TextView)convertView.findViewById(R.id.selector_text);
            viewHolder.check = (ImageView)convertView.findViewById(R.id.item_text_summary);
            viewHolder.badge = (TextView)convertView.findViewById(R.id.selector_badge);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.text.setText(items.get(position));

        // With a limit of 3, rows 0, 1 and 2 get the badge; a limit of zero or less shows none.
        if (highlightEnabled && position < highlightLimit) {
            viewHolder.badge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badge.setVisibility(View.GONE);
        }

        if (position == selectedPosition) {
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            viewHolder.check.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Like setSelectedPosition, this takes effect on the next bind of each row.
     */
    public void setHighlight(boolean flag, int limit) {
        highlightEnabled = flag;
        highlightLimit = limit;
    }
}
