/*
 * Shows playlist items in a RecyclerView, one row per item, as a grid or a list depending on a
 * stored display setting. The setting is read when each holder is created, while onBindViewHolder
 * fills the holder's title, optional info line, Glide-loaded cover and optional source icon from
 * the item at that position. setItems swaps the whole list and redraws.
 */
package com.minelix.dms500phone.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import java.util.List;

import unnamed.PlaylistItem;
import unnamed.SettingsStore;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

public class AllPlaylistAdapter extends RecyclerView.Adapter<AllPlaylistAdapter.ViewHolder> {
    public LayoutInflater inflater;

    public Context context;
    public List<PlaylistItem> items;

    public SettingsStore settings;

    public AllPlaylistAdapter(List<PlaylistItem> items,Context contxt) {
        this.items = items;
        context = contxt;
        inflater = LayoutInflater.from(context);
        // Only the grid-or-list flag is read from these settings.
        settings = SettingsStore.getInstance(context);
    }

    public void setItems(List<PlaylistItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaylistItem item = items.get(position);
        holder.title.setText(item.name);

        // A non-empty artist string is handed to Glide as the cover source, with the default cover
        // shown until it loads.
        if (!TextUtils.isEmpty(item.artist)) {
            ((RequestBuilder) Glide.with(context)
                    .load(item.artist)
                    .placeholder(R.drawable.default_playlist_cover))
                    .into(holder.image_cover);
        }else{
            // Clearing first cancels any load still pending for a recycled holder, which could
            // otherwise replace the default cover with an earlier item's image.
            Glide.with(context).clear(holder.image_cover);
            holder.image_cover.setImageResource(R.drawable.default_playlist_cover);
        }

        if (TextUtils.isEmpty(item.title)){
            // INVISIBLE rather than GONE keeps the info line's space reserved.
            holder.info.setVisibility(View.INVISIBLE);
        }else {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(item.title);
        }
        // Track number, time and masters badge are hidden for every playlist row, as is the play
        // icon below.
        holder.text_track.setVisibility(View.INVISIBLE);
        holder.text_time.setVisibility(View.GONE);
        holder.iv_masters.setVisibility(View.GONE);

        if (holder.image_source != null) {
            // size holds a drawable resource id for the source icon; 0 means no icon, so it is
            // hidden.
            if (item.size != 0) {
                holder.image_source.setVisibility(View.VISIBLE);
                holder.image_source.setImageResource(item.size);
            } else {
                holder.image_source.setVisibility(View.GONE);
            }
        }
        holder.iv_play.setVisibility(View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // grid or list layout, depending on the display setting
        if (settings.isShowListGridView()) {
            // A holder keeps the layout it was inflated with; changing the setting affects only
            // holders created afterwards.
            return new ViewHolder(inflater.inflate(R.layout.item_playlist_grid, parent, false));
        } else {
            return new ViewHolder(inflater.inflate(R.layout.item_playlist_list, parent, false));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before items arrive.
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_cover)
        public ImageView image_cover;
        @BindView(R.id.image_source)
        public ImageView image_source;
        @BindView(R.id.iv_masters)
        public ImageView iv_masters;
        @BindView(R.id.iv_play)
        public ImageView iv_play;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.info)
        public TextView info;
        @BindView(R.id.text_time)
        public TextView text_time;
        @BindView(R.id.text_track)
        public TextView text_track;
        @BindView(R.id.ll_item)
        public LinearLayout ll_item;
        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the fields through the generated AllPlaylistAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
