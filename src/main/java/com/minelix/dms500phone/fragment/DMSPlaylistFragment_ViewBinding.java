/*
 * Binds four views of the playlist layout to DMSPlaylistFragment's fields by id, and unbind sets
 * those fields back to null.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;
import com.minelix.dms500phone.sortlistview.ClearEditText;

public class DMSPlaylistFragment_ViewBinding implements Unbinder {
  public DMSPlaylistFragment target;

  public DMSPlaylistFragment_ViewBinding(DMSPlaylistFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not of the given class,
    // and the quoted string names the field in that error.
    target.mClearEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'mClearEditText'", ClearEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.btn_gridview = Utils.findRequiredViewAsType(source, R.id.btn_gridview, "field 'btn_gridview'", Button.class);
    target.tip_playlist_dms700 = Utils.findRequiredViewAsType(source, R.id.tip_playlist_dms700, "field 'tip_playlist_dms700'", TextView.class);
  }

  @Override
  public void unbind() {
    DMSPlaylistFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClearEditText = null;
    target.mRecyclerView = null;
    target.btn_gridview = null;
    target.tip_playlist_dms700 = null;
  }
}
