/*
 * Binds MenuDialogFragment's four view fields by id from the inflated view, and unbind clears them
 * again. Each lookup is required, so a layout that lacks one of these ids, or has a view of the
 * wrong type there, fails when binding with a message naming the field.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;

public class MenuDialogFragment_ViewBinding implements Unbinder {
  public MenuDialogFragment target;

  public MenuDialogFragment_ViewBinding(MenuDialogFragment target, View source) {
    this.target = target;

    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_info = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'txt_info'", TextView.class);
    target.list_menu = Utils.findRequiredViewAsType(source, R.id.list_menu, "field 'list_menu'", ListView.class);
  }

  @Override
  public void unbind() {
    MenuDialogFragment target = this.target;
    // Clearing the target first makes a second unbind throw instead of silently clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_cover = null;
    target.txt_title = null;
    target.txt_info = null;
    target.list_menu = null;
  }
}
