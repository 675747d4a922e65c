/*
 * Binds the nine views of one playlist row into an AllPlaylistAdapter.ViewHolder and clears them
 * again. The constructor runs from ButterKnife.bind in the holder's constructor, so both row
 * layouts the adapter inflates, grid and list, must contain all nine ids with matching view types
 * or holder creation throws.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AllPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AllPlaylistAdapter.ViewHolder target;

  public AllPlaylistAdapter$ViewHolder_ViewBinding(AllPlaylistAdapter.ViewHolder target,
      View source) {
    // The binding keeps the holder so unbind can reach its fields later.
    this.target = target;

    // These ids resolve through the imported butterknife.R, the same class the adapter uses for
    // its layout and drawable ids.
    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.image_source = Utils.findRequiredViewAsType(source, R.id.image_source, "field 'image_source'", ImageView.class);
    target.iv_masters = Utils.findRequiredViewAsType(source, R.id.iv_masters, "field 'iv_masters'", ImageView.class);
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.text_time = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'text_time'", TextView.class);
    target.text_track = Utils.findRequiredViewAsType(source, R.id.text_track, "field 'text_track'", TextView.class);
    target.ll_item = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'll_item'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AllPlaylistAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With target nulled, a repeated unbind fails on the check above.
    this.target = null;

    target.image_cover = null;
    target.image_source = null;
    target.iv_masters = null;
    target.iv_play = null;
    target.title = null;
    target.info = null;
    target.text_time = null;
    target.text_track = null;
    target.ll_item = null;
  }
}
