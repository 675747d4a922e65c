/*
 * Backs a single-choice list of string labels, showing a radio mark on selectedPosition and
 * optionally greying out and disabling every row at once. Each inflated row keeps its original
 * label colours in its tag, so getView can restore them when a recycled row was last drawn
 * disabled. The setters only store values; the list refreshes when notifyDataSetChanged is called
 * or it redraws.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StringListAdapter extends BaseAdapter {
    public boolean disabled = false;
    public Context context;
    public String[] items;
    public int selectedPosition;
    public int layoutResId;

    public StringListAdapter(Context context, String[] items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null, since its length is read directly.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers work from the position and items.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
            // The row layout must contain item_label and item_menu_radio.
            view.setTag(((TextView) view.findViewById(R.id.item_label)).getTextColors());
        }
        TextView tv = (TextView) view.findViewById(R.id.item_label);
        View checkView = view.findViewById(R.id.item_menu_radio);
        tv.setText(items[position]);
        tv.setTextColor((ColorStateList) view.getTag()); // the row's own colour, which a disabled pass replaced
        // When disabled, every label takes the fixed colour and the radio mark is left as it was.
        if(disabled) {
            tv.setTextColor(context.getResources().getColor(R.color.webview_text_color));
        }
        else if(position == selectedPosition) {
            checkView.setVisibility(View.VISIBLE);
        }
        else {
            checkView.setVisibility(View.GONE);
        }
        return view;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are enabled or disabled all together, which stops clicks on every row while
        // disabled.
        return !disabled;
    }
}
