/*
 * Adapts a list of MenuItem2 entries to rows that show each name, with an optional text colour.
 * getView inflates a row once, caches its views in a ViewHolder stored as the view's tag, and
 * reuses them when a row is recycled. setItems swaps the list and tells the list view to redraw.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TextItemAdapter extends BaseListAdapter{

	public List<MenuItem2> items;
	public Context context;
	/**
	 * Holds a colour resource id, not a colour value. 0 means none was set, and the rows keep
	 * their layout colours.
	 */
	public int textColor;

	public TextItemAdapter(Context context, List<MenuItem2> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public void setItems(List<MenuItem2> items){
		this.items = items;
		this.notifyDataSetChanged();
	}

	public void setTextColor(int colorRes){
		textColor = colorRes;
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are inserted or removed before it.
		return position;
	}

	/**
	 * create item view
	 *
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null==convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_menu_2, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.title = (TextView)convertView.findViewById(R.id.listitem_onlinelist_title);
			holder.icon = (ImageView)convertView.findViewById(R.id.listitem_onlinelist_icon);
			holder.subtitle = (TextView)convertView.findViewById(R.id.listitem_onlinelist_subtitle);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.title.setText(items.get(position).name);
		if(0!=textColor){
			ColorStateList csl = context.getResources().getColorStateList(textColor);
			holder.title.setTextColor(csl);
			holder.subtitle.setTextColor(csl);
		}

		// The row whose name matches the new_member_tip string gets a centred title and no
		// subtitle. Each branch sets the icon, the gravity and the subtitle, so a recycled row
		// never keeps the other branch's layout.
		if(items.get(position).name.equals(context.getString(R.string.new_member_tip))){
			holder.icon.setVisibility(View.GONE);
			holder.title.setGravity(Gravity.CENTER);
			holder.subtitle.setVisibility(View.GONE);
		} else{
			holder.icon.setVisibility(View.GONE);
			holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.subtitle.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void onItemChanged(int index) {
	}

	public static class ViewHolder{
		public ImageView icon;
		public TextView title;
		public TextView subtitle;
	}
}
