/*
 * Looks up PlaylistTrackFragment's filter box, list and layout button by id in the given root view
 * and stores them in its fields. unbind clears those fields; a second unbind throws
 * IllegalStateException.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;

public class PlaylistTrackFragment_ViewBinding implements Unbinder {
  public PlaylistTrackFragment target;

  public PlaylistTrackFragment_ViewBinding(PlaylistTrackFragment target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view has another type, and the quoted field
    // name appears in that error.
    target.mClearEditText = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'mClearEditText'", ClearEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.btn_gridview = Utils.findRequiredViewAsType(source, R.id.btn_gridview, "field 'btn_gridview'", Button.class);
  }

  @Override
  public void unbind() {
    PlaylistTrackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.mClearEditText = null;
    target.mRecyclerView = null;
    target.btn_gridview = null;
  }
}
