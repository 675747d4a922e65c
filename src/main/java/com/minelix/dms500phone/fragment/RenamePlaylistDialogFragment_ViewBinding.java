/*
 * Links the fragment's four view fields to the views with matching ids in an inflated layout, and
 * clears them again later. The constructor looks up each id with findRequiredViewAsType, which
 * throws if the view is missing or has the wrong type. unbind sets every field back to null. It
 * works only once: a second call throws IllegalStateException.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;

public class RenamePlaylistDialogFragment_ViewBinding implements Unbinder {
  public RenamePlaylistDialogFragment target;

  public RenamePlaylistDialogFragment_ViewBinding(RenamePlaylistDialogFragment target,
      View source) {
    this.target = target;

    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.mEdit, "field 'mEdit'", ClearEditText.class);
    target.btn_cancle = Utils.findRequiredViewAsType(source, R.id.btn_cancle, "field 'btn_cancle'", Button.class);
    target.btn_done = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btn_done'", Button.class);
  }

  @Override
  public void unbind() {
    RenamePlaylistDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind reach the check above.
    this.target = null;

    target.image_cover = null;
    target.mEdit = null;
    target.btn_cancle = null;
    target.btn_done = null;
  }
}
