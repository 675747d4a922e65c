package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Unbinder for AlbumMenuDialogFragment; it holds the fragment only until unbind.
 */
public class AlbumMenuDialogFragment_ViewBinding implements Unbinder {
  public AlbumMenuDialogFragment target;

  public AlbumMenuDialogFragment_ViewBinding(AlbumMenuDialogFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a different view type throws here instead of
    // leaving a null field.
    target.image_cover = Utils.findRequiredViewAsType(source, 2131230986, "field 'image_cover'", ImageView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, 2131231363, "field 'txt_title'", TextView.class);
    target.txt_info = Utils.findRequiredViewAsType(source, 2131231348, "field 'txt_info'", TextView.class);
    target.list_menu = Utils.findRequiredViewAsType(source, 2131231070, "field 'list_menu'", ListView.class);
  }

  @Override
  public void unbind() {
    AlbumMenuDialogFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_cover = null;
    target.txt_title = null;
    target.txt_info = null;
    target.list_menu = null;
  }
}
