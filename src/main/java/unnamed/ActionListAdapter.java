/*
 * Binds a list of IconEntry items to list rows that each show an icon and a name. In the full
 * layout, a row also has a button whose clicks are reported by position to a ButtonClickListener.
 * getView inflates one of two layouts depending on compact, keeps the row's child views in a
 * ViewHolder stored as the row's tag, and rebinds that holder for every position. Full-layout rows
 * also register a layout listener that can pass the width left beside the button to widthSetter,
 * at most once per adapter.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ActionListAdapter extends BaseListAdapter
{
    public Context context;
    public List<? extends IconEntry> items;
    /**
     * May be null; button clicks are then ignored.
     */
    public ButtonClickListener buttonClickListener;
    public boolean compact = false;
    public int textColorResId;
    /**
     * Applied to each button when its row is inflated, so changing it later affects only rows
     * created afterwards.
     */
    public boolean focusable = true;
    // The view that takes the text width measured in getView; nothing sets it yet, so the
    // measurement is not reported.
    public TextView widthSetter;
    /**
     * Shared by the layout listeners of all full-layout rows: the first one to run while
     * widthSetter is set clears it, so the width is applied at most once per adapter.
     */
    public boolean widthPending = true;

    public ActionListAdapter(Context context, List <? extends IconEntry> items)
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
        public Button button;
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
        // Ids are just positions, so they do not follow an item when setItems changes the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final View row;
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // compact is read only when a row is inflated. Recycled rows keep their earlier
            // layout, and compact rows never fill subtitle or button, so later steps test that
            // they are set before touching them.
            if (compact) {
                row = LayoutInflater.from(context).inflate(R.layout.base_list_item_2, null);
            } else {
                row = LayoutInflater.from(context).inflate(R.layout.base_list_item_action, null);
                viewHolder.subtitle = row.findViewById(R.id.item_text_summary);
                viewHolder.button = row.findViewById(R.id.item_button);
                viewHolder.button.setFocusable(focusable);
                viewHolder.button.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the position bound last in getView, so a recycled button
                        // reports the item it shows now, not the one it was created for.
                        int position = (Integer)view.getTag();
                        if (buttonClickListener != null) {
                            buttonClickListener.onButtonClick(position);
                        }
                    }
                });
                // Reports the width left for the text once the row has been laid out.
                row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (widthPending && widthSetter != null) {
                            widthPending = false;
                            // For example, a 1080-pixel row with a 200-pixel button leaves 880
                            // pixels for the text.
                            int width = row.getWidth() - viewHolder.button.getWidth();
                            widthSetter.setWidth(width);
                        }
                    }
                });
            }
            row.setTag(viewHolder);
            viewHolder.icon = row.findViewById(R.id.item_icon);
            viewHolder.title = row.findViewById(R.id.item_text);

        } else {
            row = convertView;
            viewHolder = (ViewHolder)(row.getTag());
        }

        viewHolder.title.setText(items.get(position).name);
        // Items without a drawable get a fixed default icon.
        if (items.get(position).drawable == null) {
            viewHolder.icon.setImageResource(R.drawable.ic_reorder_24px);
        } else {
            viewHolder.icon.setImageDrawable(items.get(position).drawable);
        }
        // Null in compact rows, which have no button.
        if (viewHolder.button != null) {
            viewHolder.button.setTag(new Integer(position));
        }

        // Zero means no color was set, so the layout's text colors stay; subtitle is null in
        // compact rows.
        if (textColorResId != 0) {
            ColorStateList colorStateList = context.getResources().getColorStateList(textColorResId);
            viewHolder.title.setTextColor(colorStateList);
            if (viewHolder.subtitle != null) {
                viewHolder.subtitle.setTextColor(colorStateList);
            }
        }

        return row;
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Replaces the backing list and notifies observers so the list view redraws.
     */
    public void setItems(List<? extends  IconEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface ButtonClickListener {
        void onButtonClick(int pos);
    }
}
