/*
 * Binds the eleven view fields of a queue row holder to views found inside its row, and clears
 * them again on unbind. The constructor looks up each view by id and casts it to the field's type,
 * failing at once if one is missing or of the wrong type. unbind nulls the same fields and may run
 * only once per binding.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QueueAdapter$ViewHolder_ViewBinding implements Unbinder {
  public QueueAdapter.ViewHolder target;

  /**
   * Called with the holder and its inflated row. Every lookup is required, so a row layout lacking
   * one of these ids throws here instead of leaving a null field for onBindViewHolder to hit
   * later.
   */
  public QueueAdapter$ViewHolder_ViewBinding(QueueAdapter.ViewHolder target, View source) {
    this.target = target;

    target.image_cover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'image_cover'", ImageView.class);
    target.image_source = Utils.findRequiredViewAsType(source, R.id.image_source, "field 'image_source'", ImageView.class);
    target.iv_masters = Utils.findRequiredViewAsType(source, R.id.iv_masters, "field 'iv_masters'", ImageView.class);
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.text_time = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'text_time'", TextView.class);
    target.text_track = Utils.findRequiredViewAsType(source, R.id.text_track, "field 'text_track'", TextView.class);
    target.ll_item = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'll_item'", LinearLayout.class);
    target.btn_menu = Utils.findRequiredViewAsType(source, R.id.btn_menu, "field 'btn_menu'", Button.class);
    target.layout_menu = Utils.findRequiredViewAsType(source, R.id.layout_menu, "field 'layout_menu'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    QueueAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so this binding no longer
    // keeps the holder reachable and a repeat call fails at the check above.
    this.target = null;

    target.image_cover = null;
    target.image_source = null;
    target.iv_masters = null;
    target.iv_play = null;
    target.title = null;
    target.info = null;
    target.text_time = null;
    target.text_track = null;
    target.ll_item = null;
    target.btn_menu = null;
    target.layout_menu = null;
  }
}
