/*
 * ButterKnife binding for SaveAsPlaylistDialogFragment: the constructor looks up the six views in
 * the inflated layout and stores them in the fragment's public fields, and unbind clears them
 * again.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;

public class SaveAsPlaylistDialogFragment_ViewBinding implements Unbinder {
  public SaveAsPlaylistDialogFragment target;

  public SaveAsPlaylistDialogFragment_ViewBinding(SaveAsPlaylistDialogFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into that error.
    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", ClearEditText.class);
    target.btn_dms = Utils.findRequiredViewAsType(source, R.id.btn_dms, "field 'btn_dms'", Button.class);
    target.btn_spotify = Utils.findRequiredViewAsType(source, R.id.btn_spotify, "field 'btn_spotify'", Button.class);
    target.btn_tidal = Utils.findRequiredViewAsType(source, R.id.btn_tidal, "field 'btn_tidal'", Button.class);
    target.btn_qobuz = Utils.findRequiredViewAsType(source, R.id.btn_qobuz, "field 'btn_qobuz'", Button.class);
  }

  @Override
  public void unbind() {
    SaveAsPlaylistDialogFragment target = this.target;
    // unbind works only once; target is cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_cover = null;
    target.mEdit = null;
    target.btn_dms = null;
    target.btn_spotify = null;
    target.btn_tidal = null;
    target.btn_qobuz = null;
  }
}
