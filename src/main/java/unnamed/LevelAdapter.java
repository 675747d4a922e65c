/*
 * Backs a ListView with single-choice rows inflated from the platform's
 * simple_list_item_single_choice layout. The owner fills the shared items list and calls
 * setSelectedIndex, which asks the list to redraw so that getView re-marks the checked row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of a pick-one popup list. The row at the selected index is shown checked; -1 checks none.
 */
public class LevelAdapter extends BaseAdapter {

    public Context context;
    public List<String> items;
    /**
     * -1 matches no position, so no row is checked until setSelectedIndex is called.
     */
    public int selectedIndex = -1;

    public LevelAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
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
        // A row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when there is none to
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // This cast holds because the root view of the platform single-choice layout is a
        // CheckedTextView.
        CheckedTextView text = (CheckedTextView) convertView;
        text.setText(items.get(position));
        // The state is set both ways because a recycled row may still be checked from another
        // position.
        text.setChecked(position == selectedIndex);
        return convertView;
    }
}
