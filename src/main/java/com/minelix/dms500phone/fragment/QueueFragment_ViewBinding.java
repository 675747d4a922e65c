/*
 * Binds the queue screen's buttons, index and tip texts, filter field, save rows and RecyclerView
 * into QueueFragment's fields, and clears them on unbind. Every lookup is required, so a layout
 * missing any id fails in the constructor. unbind throws if called a second time.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.dms500phone.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.sortlistview.ClearEditText;

public class QueueFragment_ViewBinding implements Unbinder {
  public QueueFragment target;

  public QueueFragment_ViewBinding(QueueFragment target, View source) {
    this.target = target;

    target.btn_gridview = Utils.findRequiredViewAsType(source, R.id.btn_gridview, "field 'btn_gridview'", Button.class);
    target.btn_prev = Utils.findRequiredViewAsType(source, R.id.btn_prev, "field 'btn_prev'", Button.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.text_listindex = Utils.findRequiredViewAsType(source, R.id.text_listindex, "field 'text_listindex'", TextView.class);
    target.layout_tip = Utils.findRequiredViewAsType(source, R.id.layout_tip, "field 'layout_tip'", FrameLayout.class);
    target.tv_tip_queue = Utils.findRequiredViewAsType(source, R.id.tv_tip_queue, "field 'tv_tip_queue'", TextView.class);
    target.tip_view = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'tip_view'", TextView.class);
    // The field name differs from its id: the filter_edit view is bound as mClearEditText and must
    // be a ClearEditText.
    target.mClearEditText = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'mClearEditText'", ClearEditText.class);
    // These two use findRequiredView without a type, so any view class with these ids is accepted
    // and the fields hold plain Views.
    target.Savetoplaylist = Utils.findRequiredView(source, R.id.rl_savetoplaylist, "field 'Savetoplaylist'");
    target.Saveasplaylist = Utils.findRequiredView(source, R.id.rl_saveasplaylist, "field 'Saveasplaylist'");
    target.btn_play = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'btn_play'", Button.class);
    target.btn_clear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'btn_clear'", Button.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    QueueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind fail at the check above instead of nulling
    // the fields again.
    this.target = null;

    target.btn_gridview = null;
    target.btn_prev = null;
    target.btn_next = null;
    target.text_listindex = null;
    target.layout_tip = null;
    target.tv_tip_queue = null;
    target.tip_view = null;
    target.mClearEditText = null;
    target.Savetoplaylist = null;
    target.Saveasplaylist = null;
    target.btn_play = null;
    target.btn_clear = null;
    target.mRecyclerView = null;
  }
}
