/*
 * Binds PermissionFragment's next button by id from the inflated view and clears it on unbind; the
 * lookup is required, so a missing view, or one that is not a Button, fails at bind time.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;

public class PermissionFragment_ViewBinding implements Unbinder {
  public PermissionFragment target;

  public PermissionFragment_ViewBinding(PermissionFragment target, View source) {
    this.target = target;

    target.btn_2 = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'btn_2'", Button.class);
  }

  @Override
  public void unbind() {
    PermissionFragment target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_2 = null;
  }
}
