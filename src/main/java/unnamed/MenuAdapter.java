/*
 * Binds each ListItem to an item_menu_2 row that has two image views and a label. With an image
 * URL, Glide loads it into photoView with the item's icon resource as placeholder. Without one,
 * the launcher and default radio icons go to iconView and any other resource goes to photoView.
 * Clicks on a row's container go to the registered ItemClickListener with the holder's position at
 * click time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

/**
 * RecyclerView adapter for ListItem rows with an icon or a photo and a label.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    public Context context;
    public ItemClickListener itemClickListener;
    public List<ListItem> items;

    /**
     * Receives the row container and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int i);
    }

    public MenuAdapter(Context context2, List<ListItem> list) {
        this.context = context2;
        this.items = list;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int i) {
        ListItem item = this.items.get(i);
        if (TextUtils.isEmpty(item.getImageUrl())) {
            // Only these two resources use the small iconView; every other resource is shown in
            // photoView.
            if (item.getIconRes() == R.drawable.ic_launcher || item.getIconRes() == R.drawable.radio_default_icon) {
                holder.iconView.setImageResource(item.getIconRes());
                holder.iconView.setVisibility(View.VISIBLE);
                holder.photoView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.photoView.setVisibility(View.VISIBLE);
                // Clears any pending Glide load on the recycled view so that an earlier URL cannot
                // replace this resource after binding.
                Glide.with(this.context).clear(holder.photoView);
                holder.photoView.setImageResource(item.getIconRes());
            }
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            // The icon resource is shown while the URL loads.
            RequestBuilder builder = (RequestBuilder) Glide.with(this.context).load(item.getImageUrl()).placeholder(item.getIconRes());
            builder.into(holder.photoView);
        }
        holder.label.setText(item.getTitle());
        // The position is read when the click happens, not at bind time, so it follows items that
        // have moved since; RecyclerView gives -1 when the item is gone.
        holder.container.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (MenuAdapter.this.itemClickListener != null) {
                    MenuAdapter.this.itemClickListener.onItemClick(holder.container, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MenuViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_2, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        List<ListItem> list = this.items;
        // A null list counts as zero rows.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView iconView;
        public TextView label;
        public ImageView photoView;

        public MenuViewHolder(View view) {
            super(view);
            this.container = (LinearLayout) view.findViewById(R.id.container);
            this.photoView = (ImageView) view.findViewById(R.id.photo_icon);
            this.iconView = (ImageView) view.findViewById(R.id.menu_icon);
            this.label = (TextView) view.findViewById(R.id.menu_label);
        }
    }
}
