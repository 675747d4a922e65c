/*
 * Binds the cover image, name input field and cancel and done buttons of an album save-as-playlist
 * dialog fragment, and nulls them on unbind. Each lookup throws an exception naming the field if
 * its id is absent from the source view or holds another view type.
 */
package com.minelix.dms500phone.fragment;

import com.minelix.dms500phone.R;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.sortlistview.ClearEditText;

public class AlbumSaveAsPlaylistDialogFragment_ViewBinding implements Unbinder {
  public AlbumSaveAsPlaylistDialogFragment target;

  public AlbumSaveAsPlaylistDialogFragment_ViewBinding(AlbumSaveAsPlaylistDialogFragment target,
      View source) {
    this.target = target;

    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    // The layout id is edit while the field is mEdit; the quoted name only feeds the error
    // message.
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", ClearEditText.class);
    target.btn_cancle = Utils.findRequiredViewAsType(source, R.id.btn_cancle, "field 'btn_cancle'", Button.class);
    target.btn_done = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btn_done'", Button.class);
  }

  @Override
  public void unbind() {
    AlbumSaveAsPlaylistDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_cover = null;
    target.mEdit = null;
    target.btn_cancle = null;
    target.btn_done = null;
  }
}
