/*
 * Binds FileEntry objects to settings rows. The row layout is chosen when a view is first
 * inflated: either the compact layout, or the full one with a button and an info text. The image
 * comes from the entry's artist field through Glide when that is set, and from iconRes otherwise.
 * The entry's album, title, name and type fields shape the row further, together with flags that
 * the setters should set before the list is drawn.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SettingsListAdapter extends BaseAdapter {

  public Context context;
  public boolean showSubtitles = false;
  public List<FileEntry> items;
  public int iconRes = 0;
  public boolean showInfo;
  /**
   * Set this before any row is created: holders built in compact mode have no button or info view,
   * and the flag is checked again on every bind.
   */
  public boolean compact = false;
  public int highlightIconRes = 0;
  public int textColorRes;
  public OnButtonClickListener buttonListener;

  static public interface OnButtonClickListener {
    void onButtonClick(int position);
  }

  public SettingsListAdapter(Context context, List<FileEntry> items) {
    this.context = context;
    this.items = items;
  }

  public void setShowInfo(boolean showInfo) {
    this.showInfo = showInfo;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  public void setShowSubtitles(boolean showSubtitles) {
    this.showSubtitles = showSubtitles;
  }

  public void setHighlightIconRes(int highlightIconRes) {
    this.highlightIconRes = highlightIconRes;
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
  public View getView(final int position, View convertView, ViewGroup parent) {

    ItemViewHolder viewHolder;

    if (convertView == null) {

      viewHolder = new ItemViewHolder();

      if (this.compact) {
        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_general_compact, null);
      } else {
        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_general, null);

        viewHolder.button = (Button) convertView.findViewById(R.id.list_item_general_button);
        viewHolder.info = (TextView) convertView.findViewById(R.id.list_item_general_info);

        // There is one listener per inflated row. It reads the row's current position from the
        // button tag, which every bind rewrites, and it reads buttonListener at click time, so a
        // listener set later still gets clicks.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int position = (Integer) view.getTag();
            OnButtonClickListener buttonListener = SettingsListAdapter.this.buttonListener;
            if (buttonListener != null) {
              buttonListener.onButtonClick(position);
            }
          }
        });
      }

      convertView.setTag(viewHolder);

      viewHolder.hiResBadge = (ImageView) convertView.findViewById(R.id.imageViewHiRes);
      viewHolder.icon = (ImageView) convertView.findViewById(R.id.list_item_general_icon);
      viewHolder.title = (TextView) convertView.findViewById(R.id.list_item_general_title);
      viewHolder.subtitle = (TextView) convertView.findViewById(R.id.list_item_general_subtitle);

    } else {
      viewHolder = (ItemViewHolder) convertView.getTag();
    }

    // A non-null artist value is loaded as the row image, with a placeholder shown while it loads.
    if (items.get(position).artist != null) {

      RequestOptions options2 = new RequestOptions();
      options2.placeholder(R.drawable.concerto_logo_vert_gray);
      //Load our image using it!
      Glide.with(context).load(items.get(position).artist).apply(options2).into(viewHolder.icon);

    } else {
      if (iconRes != 0) {
        // Clearing first cancels any Glide load still pending for this recycled view, so it cannot
        // overwrite the fixed icon.
        Glide.with(context).clear(viewHolder.icon);
        viewHolder.icon.setImageResource(iconRes);
      }
    }

    viewHolder.title.setText(items.get(position).name);

    if (!compact) {
      viewHolder.button.setTag(new Integer(position));
    }

    boolean isHiRes = false;
    // Only an album value of exactly HI_RES shows the badge; null or any other value hides it.
    if (items.get(position).album != null) {
      isHiRes = items.get(position).album.equals("HI_RES");
    }

    if (isHiRes) {
      viewHolder.hiResBadge.setVisibility(View.VISIBLE);

      // With highlightIconRes at 0, the badge keeps whatever image the layout or an earlier bind
      // gave it.
      if (highlightIconRes != 0) {
        viewHolder.hiResBadge.setImageResource(highlightIconRes);
      }
    } else {
      viewHolder.hiResBadge.setVisibility(View.GONE);
    }

    if (showSubtitles) {
      viewHolder.subtitle.setVisibility(View.VISIBLE);
      // The subtitle text is the entry's title parsed as HTML, so markup such as bold tags is
      // rendered.
      viewHolder.subtitle.setText(Html.fromHtml(items.get(position).title));
    } else {
      viewHolder.subtitle.setVisibility(View.GONE);
    }

    // A value of 0 leaves the title color as it is.
    if (this.textColorRes != 0) {
      ColorStateList color = context.getResources().getColorStateList(this.textColorRes);
      viewHolder.title.setTextColor(color);
    }

    // A row whose name equals the empty-list string is drawn as a centered placeholder with no
    // icon, button or subtitle.
    if (items.get(position).name.equals(context.getString(R.string.empty))) {
      viewHolder.icon.setVisibility(View.GONE);
      viewHolder.title.setGravity(Gravity.CENTER);
      if (!this.compact) {
        viewHolder.button.setVisibility(View.GONE);
      }
      viewHolder.subtitle.setVisibility(View.GONE);
    } else {
      viewHolder.icon.setVisibility(View.VISIBLE);
      viewHolder.title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
      if (!this.compact) {
        // In the full layout the button stays hidden either way; with showInfo on, the info text
        // shows the entry's type formatted by AppUtil.formatDuration.
        if (showInfo) {
          viewHolder.button.setVisibility(View.GONE);
          viewHolder.info.setVisibility(View.VISIBLE);
          viewHolder.info.setText(AppUtil.formatDuration(items.get(position).type));

        } else {
          viewHolder.button.setVisibility(View.GONE);
        }
      }
    }

    return convertView;
  }

  public void setOnButtonClickListener(OnButtonClickListener buttonListener) {
    this.buttonListener = buttonListener;
  }

  public void setItems(List<FileEntry> items) {
    this.items = items;
    this.notifyDataSetChanged();
  }

  public void setTextColorRes(int textColorRes) {
    this.textColorRes = textColorRes;
  }

  public void setIconRes(int iconRes) {
    this.iconRes = iconRes;
  }

  public static class ItemViewHolder {
    public TextView title;
    public TextView subtitle;
    public TextView info;
    public ImageView icon;
    public Button button;
    public ImageView hiResBadge;
  }

  public void onPositionChanged(int newPosition) {
  }

}
