/*
 * Binds an album save-to-playlist dialog fragment's cover image, playlist list and no-list text
 * from its inflated layout, then releases them on unbind.
 */
package com.minelix.dms500phone.fragment;

import com.minelix.dms500phone.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AlbumSaveToPlaylistDialogFragment_ViewBinding implements Unbinder {
  public AlbumSaveToPlaylistDialogFragment target;

  public AlbumSaveToPlaylistDialogFragment_ViewBinding(AlbumSaveToPlaylistDialogFragment target,
      View source) {
    this.target = target;

    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.mList, "field 'mList'", ListView.class);
    // mNoList is required too, so a layout lacking it fails here even if the list view is present.
    target.mNoList = Utils.findRequiredViewAsType(source, R.id.mNoList, "field 'mNoList'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumSaveToPlaylistDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of running again.
    this.target = null;

    target.image_cover = null;
    target.mList = null;
    target.mNoList = null;
  }
}
