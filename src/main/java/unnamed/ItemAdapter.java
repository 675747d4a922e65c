/*
 * Feeds the neighbour list from a list of maps owned by the caller. getView reads each map's keys,
 * recycles rows through ViewHolder, and routes delete taps to the listener with the row's
 * position. setItems swaps the whole list and redraws. setSelectedPosition only stores the value
 * without calling notifyDataSetChanged, so the selection shows on the next redraw.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Rows of the network neighbours list. Each row is a map: "Text" (the name), "Image" (icon
 * drawable id), "Url" (the server's icon, loaded over the drawable when set) and "is_added"
 * ("true" for a share already added, which gets a delete button that reports its position).
 */
public class ItemAdapter extends BaseAdapter {

    public interface OnDelClickListener {
        void onDelete(int pos);
    }

    public Context context;
    public List<Map<String, Object>> items;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    public int selectedPosition = -1;
    public OnDelClickListener onDelClickListener;

    public ItemAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnDelClickListener(OnDelClickListener listener) {
        this.onDelClickListener = listener;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so layout params from the XML root are not applied. The
            // holder is stored in the tag so that reuse skips findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.item_neighbor, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.neighbor_icon);
            holder.text = (TextView) view.findViewById(R.id.neighbor_text);
            holder.delButton = (Button) view.findViewById(R.id.neighbor_del_button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> item = items.get(position);
        holder.text.setText((String) item.get("Text"));
        // The Image entry must be present as an Integer, because unboxing a missing entry throws.
        // It also serves as the placeholder while a URL loads.
        int image = (Integer) item.get("Image");
        String url = (String) item.get("Url");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).apply(new RequestOptions().placeholder(image)).into(holder.icon);
        } else {
            // Clearing cancels any load still pending for this recycled view, so a previous row's
            // icon cannot arrive over this row's drawable.
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageResource(image);
        }
        // Only the String "true" shows the button; a Boolean true or a missing key hides it.
        holder.delButton.setVisibility("true".equals(item.get("is_added")) ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled row reports its current position; taps before a listener
        // is set do nothing.
        holder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelClickListener != null) {
                    onDelClickListener.onDelete(position);
                }
            }
        });
        // Set on every bind so a recycled row does not keep an old selection.
        view.setSelected(position == selectedPosition);
        return view;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView text;
        public Button delButton;
    }
}
