/*
 * Shows a list of strings in an Android adapter view, one text row per string. Each row is
 * inflated from a layout once and then recycled. A ViewHolder stored in the row's tag keeps its
 * TextView, so findViewById runs only for newly inflated rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StringListAdapter2 extends BaseAdapter {
	public Context context;
	public List<String> items;

	public static class ViewHolder {
		public TextView title;
	}

	public StringListAdapter2(Context context, List<String> trackItems) {
		this.context = context;
		this.items = trackItems;
	}

	/**
	 * Keeps the given list reference instead of copying it, then asks attached views to redraw.
	 */
	public void setItems(List<String> filteredAlbumItems) {
		this.items = filteredAlbumItems;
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.string_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.title);

		} else {
			// A recycled row already carries its holder in its tag, so no lookup is needed.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(items.get(position) );
		return convertView;
	}
}
