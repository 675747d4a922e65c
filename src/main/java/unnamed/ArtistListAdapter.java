/*
 * Shows a list of menu entries, each with a title and an optional icon, for a list view, reusing
 * recycled row views through a holder stored in the view tag. The icon comes from an image URL
 * loaded with Glide when the entry's subtitle text is non-empty, otherwise from a drawable
 * resource, and it is hidden when neither is set. The subtitle view is made visible only for the
 * album drawable.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.bumptech.glide.Glide;

public class ArtistListAdapter extends BaseListAdapter {
    public Context context;
    public List<MenuItem2> items;

    public ArtistListAdapter(Context c, List<MenuItem2> i) {
        context = c;
        items = i;
    }

    /**
     * Replaces the backing list by reference and asks the attached view to redraw.
     */
    public void setItems(List<MenuItem2> i) {
        items = i;
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.artist_list_item2, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.research_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).name);
        if (!items.get(position).subtitle.isEmpty()) {
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(context).load(items.get(position).subtitle).placeholder(items.get(position).position2).into(holder.icon);
            holder.subtitle.setVisibility(View.GONE);
        } else if (items.get(position).position2 != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            // Cancels any Glide load still pending on this recycled view so a late image cannot
            // overwrite the resource set next.
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageResource(items.get(position).position2);
            if (items.get(position).position2 == R.drawable.ic_album) {
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.GONE);
        }

        holder.title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView subtitle;
    }

}
