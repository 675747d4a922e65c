/*
 * Binds MenuItem2 rows into a compact or full track-row layout, reusing inflated rows through a
 * ViewHolder kept in each view's tag. For each position it sets the hi-res badge, the duration
 * from count, the rank (full layout only), an icon loaded by Glide from the item's subtitle, the
 * title, an optional HTML description and an optional title colour. Each bound field is set or
 * reset on every call, because recycled rows still carry the previous item's state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

public class ItemListAdapter2 extends BaseListAdapter {
	public List<? extends MenuItem2> items;
    public Context context;
    public static class ViewHolder {
        public TextView duration;
        public ImageView icon;
        public TextView title;
        public TextView description;
        public TextView subtitle;
        public ImageView hiResBadge;
    }

    public interface OnButtonClickListener {
    }

    /**
     * 0 keeps whatever badge image the layout defines.
     */
    public int hiResIconRes = 0;
    /**
     * Holds a colour state list resource id, not a colour value, because getView passes it to
     * getColorStateList; 0 leaves the title colour alone.
     */
    public int textColor;
    public boolean showDescription = false;

    /**
     * The flag picks the layout only when a row is first inflated, so set it before any rows
     * exist; recycled rows keep the layout they were built with.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean compact = false;
    
    public ItemListAdapter2(Context context, List<? extends MenuItem2> objects) {
        this.context = context;
        this.items = objects;
    }
    
    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
            }
    
    public void setHiResIcon(int resId) {
        hiResIconRes = resId;
            }
        
    @Override
    public int getCount() {
        return items.size();
            }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they are not stable when setItems swaps the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        // New rows get a new holder; a given convertView already carries one in its tag from an
        // earlier call.
        if(convertView == null) {
            holder = new ViewHolder();
            if(compact) {
                v = LayoutInflater.from(context).inflate(R.layout.listitem_track_plain, null);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.listitem_track, null);
                // Only the full layout has a subtitle view. In compact mode holder.subtitle stays
                // null, which the rank step checks.
                holder.subtitle = (TextView) v.findViewById(R.id.subtitle_text);
            }
            v.setTag(holder);
            holder.duration = (TextView) v.findViewById(R.id.track_duration);
            holder.icon = (ImageView) v.findViewById(R.id.list_icon_drawable);
            holder.title = (TextView) v.findViewById(R.id.title_text);
            holder.description = (TextView) v.findViewById(R.id.description_text);
            holder.hiResBadge = (ImageView) v.findViewById(R.id.list_icon_hires);

        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
            }

        // The badge shows only when extra equals "HI_RES". Otherwise compact rows drop its space
        // with GONE, while full rows keep the space with INVISIBLE so columns stay aligned.
        if(items.get(position).extra != null && items.get(position).extra.equals("HI_RES")) {
          holder.hiResBadge.setVisibility(View.VISIBLE);
            if(hiResIconRes != 0) {
                holder.hiResBadge.setImageResource(hiResIconRes);
            }
        } else {
            if(compact) {
                holder.hiResBadge.setVisibility(View.GONE);
            } else {
                holder.hiResBadge.setVisibility(View.INVISIBLE);
                }
            }

        // A count of 0 or less hides the duration entirely.
        if(items.get(position).count > 0) {
            holder.duration.setVisibility(View.VISIBLE);
        holder.duration.setText(AppUtil.formatDuration(items.get(position).count));
        } else {
          holder.duration.setVisibility(View.GONE);
        }

        if(!compact && holder.subtitle != null) {
            if(items.get(position).rank != 0) {
                holder.subtitle.setVisibility(View.VISIBLE);
                // A non-zero rank shows as plain digits; for example, rank 3 becomes "3".
                holder.subtitle.setText(String.valueOf(items.get(position).rank));
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
        }

        // The item's subtitle field is used as the image source, with the genre icon as
        // placeholder.
        if(items.get(position).subtitle != null) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.icon_genre);
            Glide.with(context)
            .load(items.get(position).subtitle)
            .apply(options)
            .into(holder.icon);
        } else {
            // Clearing cancels any load still pending for the item this recycled row showed
            // before, so a late image cannot land on the wrong item.
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.icon_genre);
        }
        holder.title.setText(items.get(position).name);
        
        if (showDescription) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(Html.fromHtml(items.get(position).detail));
        } else {
            holder.description.setVisibility(View.GONE);
        }

       // The row whose name equals the browser_start string is drawn as a centred label without
       // icon or description, even when showDescription is on. The else branch restores the icon
       // and left alignment for recycled rows.
       if(items.get(position).name.equals(context.getString(R.string.browser_start)))
       {
           holder.icon.setVisibility(View.GONE);
          holder.title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
           holder.description.setVisibility(View.GONE);
       }
       else
       {
           holder.icon.setVisibility(View.VISIBLE);
           holder.title.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
       }

       if(textColor!=0){
           ColorStateList csl = context.getResources().getColorStateList(textColor);
           holder.title.setTextColor(csl);
       }
        return v;
    }

    /**
     * Replaces the list reference, not its contents, and redraws.
     */
    public void setItems(List<? extends MenuItem2> items) {
        this.items = items;    
        notifyDataSetChanged();
    }
    public void setOnButtonClickListener(OnButtonClickListener listener) {
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
