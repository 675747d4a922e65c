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

/**
 * Shows ListItem2 entries as rows, each with a title and an optional icon.
 */
public class ListEntryAdapter
        extends BaseAdapter {
    public static class ListEntryViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public Context context;
    public List<ListItem2> entries;

    public ListEntryAdapter(Context context, List<ListItem2> paramList) {
        this.context = context;
        this.entries = paramList;
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return this.entries.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The id is the position, so ids do not stay with an item after setEntries.
        return paramInt;
    }

    @Override
    public View getView(final int paramInt, View paramView, ViewGroup paramViewGroup) {
        ListEntryViewHolder localListEntryViewHolder;
        // Rows are recycled, and the holder kept in the view's tag saves repeated findViewById
        // calls.
        if (paramView == null) {
            paramView = LayoutInflater.from(this.context).inflate(R.layout.string_list_item, null);
            localListEntryViewHolder = new ListEntryViewHolder();
            paramView.setTag(localListEntryViewHolder);
            localListEntryViewHolder.title = (TextView) paramView.findViewById(R.id.title);
            localListEntryViewHolder.icon = (ImageView) paramView.findViewById(R.id.icon);
        } else {
            localListEntryViewHolder = (ListEntryViewHolder) paramView.getTag();
        }
        localListEntryViewHolder.title.setText(this.entries.get(paramInt).name);
        int iconResId = this.entries.get(paramInt).iconResId;
        // An iconResId of 0 means no icon. Visibility is set in both branches because a recycled
        // row may carry the other state; INVISIBLE keeps the icon's space.
        if (iconResId != 0) {
            localListEntryViewHolder.icon.setVisibility(View.VISIBLE);
            localListEntryViewHolder.icon.setImageResource(iconResId);
            return paramView;
        }
        localListEntryViewHolder.icon.setVisibility(View.INVISIBLE);
        return paramView;
    }

    public void onPositionSelected(int paramInt) {
    }

    /**
     * Keeps the given list itself rather than a copy, then refreshes the rows.
     */
    public void setEntries(List<ListItem2> paramList) {
        this.entries = paramList;
        notifyDataSetChanged();
    }
}
