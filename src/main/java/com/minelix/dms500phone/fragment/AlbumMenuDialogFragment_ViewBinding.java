/*
 * Binds the views of an album menu dialog fragment and releases them. The constructor looks up the
 * cover image, title and info texts and menu list by id in the inflated source view and stores
 * them in the fragment's fields; ButterKnife throws if any id is missing or holds another view
 * type.
 */
package com.minelix.dms500phone.fragment;

import com.minelix.dms500phone.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AlbumMenuDialogFragment_ViewBinding implements Unbinder {
  public AlbumMenuDialogFragment target;

  public AlbumMenuDialogFragment_ViewBinding(AlbumMenuDialogFragment target, View source) {
    this.target = target;

    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_info = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'txt_info'", TextView.class);
    target.list_menu = Utils.findRequiredViewAsType(source, R.id.list_menu, "field 'list_menu'", ListView.class);
  }

  @Override
  public void unbind() {
    AlbumMenuDialogFragment target = this.target;
    // Unbinding twice throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_cover = null;
    target.txt_title = null;
    target.txt_info = null;
    target.list_menu = null;
  }
}
