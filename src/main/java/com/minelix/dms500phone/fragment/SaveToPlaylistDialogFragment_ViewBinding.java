/*
 * Connects the fragment's three view fields to views in the inflated layout. It fails at once if a
 * required view is missing or has the wrong type, and sets the fields back to null on unbind.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;

public class SaveToPlaylistDialogFragment_ViewBinding implements Unbinder {
  public SaveToPlaylistDialogFragment target;

  public SaveToPlaylistDialogFragment_ViewBinding(SaveToPlaylistDialogFragment target,
      View source) {
    this.target = target;

    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.playlists, "field 'mList'", ListView.class);
    target.mNoList = Utils.findRequiredViewAsType(source, R.id.no_playlists, "field 'mNoList'", TextView.class);
  }

  @Override
  public void unbind() {
    SaveToPlaylistDialogFragment target = this.target;
    // Unbinding works only once, because the target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_cover = null;
    target.mList = null;
    target.mNoList = null;
  }
}
