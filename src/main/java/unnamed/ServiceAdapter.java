/*
 * Binds a list of SourceEntry objects to rows that show each entry's name and an icon chosen by
 * its source. setItems swaps the whole list and tells attached views to refresh; the list must be
 * non-null, since getCount reads its size.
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

public class ServiceAdapter extends BaseAdapter {

  public Context context;
  public List<SourceEntry> items;

  public ServiceAdapter(Context context, List<SourceEntry> items) {
    this.context = context;
    this.items = items;
  }

  public void setItems(List<SourceEntry> items) {
    this.items = items;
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
    // The id is just the position, so it changes when the list is reordered or replaced.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ServiceViewHolder viewHolder;

    // A row is inflated only when no recycled view is offered; its two views are looked up once
    // and cached in the tag, and recycled rows reuse that holder.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.list_item_source, null);

      viewHolder = new ServiceViewHolder();
      convertView.setTag(viewHolder);

      viewHolder.icon = (ImageView) convertView.findViewById(R.id.list_item_source_icon);
      viewHolder.title = (TextView) convertView.findViewById(R.id.list_item_general_title);

    } else {
      viewHolder = (ServiceViewHolder) convertView.getTag();
    }

    viewHolder.title.setText(items.get(position).name);

    // Three internet sources get their own icons, and every other source falls back to the default
    // icon, so a recycled row never keeps an icon from its previous entry.
    switch (items.get(position).source) {
      case internet_spotify:
        viewHolder.icon.setImageResource(R.drawable.spotify);
        break;
      case internet_tidal:
        viewHolder.icon.setImageResource(R.drawable.tidal);
        break;
      case internet_qobuz:
        viewHolder.icon.setImageResource(R.drawable.qobuz);
        break;
      default:
        viewHolder.icon.setImageResource(R.drawable.profile_concerto);
        break;
    }

    return convertView;


  }


  public static class ServiceViewHolder {
    public TextView title;
    public ImageView icon;
  }

}
