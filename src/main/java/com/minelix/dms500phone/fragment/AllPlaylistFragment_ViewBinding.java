/*
 * Finds AllPlaylistFragment's four views by id and stores them in its fields. unbind sets them
 * back to null, and only one unbind is allowed.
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

public class AllPlaylistFragment_ViewBinding implements Unbinder {
  public AllPlaylistFragment target;

  public AllPlaylistFragment_ViewBinding(AllPlaylistFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not of the given
    // class.
    target.mClearEditText = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'mClearEditText'", ClearEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.btn_gridview = Utils.findRequiredViewAsType(source, R.id.btn_gridview, "field 'btn_gridview'", Button.class);
    target.tip_playlist_dms700 = Utils.findRequiredViewAsType(source, R.id.tip_playlist_dms700, "field 'tip_playlist_dms700'", TextView.class);
  }

  @Override
  public void unbind() {
    AllPlaylistFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClearEditText = null;
    target.mRecyclerView = null;
    target.btn_gridview = null;
    target.tip_playlist_dms700 = null;
  }
}
