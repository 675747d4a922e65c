/*
 * Binds the activity's view fields to views found under a given root view, and clears them again
 * on unbind. The constructor looks up each field's view by resource id and assigns it to the
 * activity. The library helpers fail at construction if an id is absent or, for typed lookups, if
 * the view is not of the requested widget class, so a layout mismatch shows up at once rather than
 * on first use. The target is kept only until unbind, which may run once; a second call throws.
 */
package com.minelix.dms500phone;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value is what marks the bindings as cleared.
   */
  public MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // An untyped lookup, so the field takes whichever view carries this id without any class
    // check; the same applies to btn_back below.
    target.mParentTitle = Utils.findRequiredView(source, R.id.title_parent, "field 'mParentTitle'");
    target.mImageViewSource = Utils.findRequiredViewAsType(source, R.id.source_img, "field 'mImageViewSource'", ImageView.class);
    // The cast is checked against LinearLayout, so the view with this id must be a LinearLayout
    // even though the field name says image view.
    target.mImageViewSpotifyConnect = Utils.findRequiredViewAsType(source, R.id.title_spotifyconnect, "field 'mImageViewSpotifyConnect'", LinearLayout.class);
    target.mImageviewBigSource = Utils.findRequiredViewAsType(source, R.id.source_img_big, "field 'mImageviewBigSource'", ImageView.class);
    target.mTextViewSource = Utils.findRequiredViewAsType(source, R.id.source_text, "field 'mTextViewSource'", TextView.class);
    target.mTipButton = Utils.findRequiredViewAsType(source, R.id.btn_tip, "field 'mTipButton'", Button.class);
    target.mSortButton = Utils.findRequiredViewAsType(source, R.id.btn_sort, "field 'mSortButton'", Button.class);
    target.btn_inputs = Utils.findRequiredViewAsType(source, R.id.btn_inputs, "field 'btn_inputs'", Button.class);
    target.btn_sleeptime = Utils.findRequiredViewAsType(source, R.id.btn_sleeptime, "field 'btn_sleeptime'", Button.class);
    target.btn_back = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back'");
    target.layout_player = Utils.findRequiredViewAsType(source, R.id.layout_player, "field 'layout_player'", LinearLayout.class);
    target.img_cover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'img_cover'", ImageView.class);
    target.bar_playtime = Utils.findRequiredViewAsType(source, R.id.bar_playtime, "field 'bar_playtime'", SeekBar.class);
    target.txt_song = Utils.findRequiredViewAsType(source, R.id.txt_song, "field 'txt_song'", TextView.class);
    target.txt_info = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'txt_info'", TextView.class);
    target.btn_play = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'btn_play'", ImageView.class);
    target.btn_prev = Utils.findRequiredViewAsType(source, R.id.btn_prev, "field 'btn_prev'", ImageView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", ImageView.class);
    target.txt_time = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txt_time'", TextView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local so the fields can still be reset after the shared reference is cleared.
    MainActivity target = this.target;
    // Checking before clearing makes unbind single-use: the first call sets target to null, so any
    // later call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the binding set, so the activity no longer holds the old view
    // hierarchy after unbind.
    target.mParentTitle = null;
    target.mImageViewSource = null;
    target.mImageViewSpotifyConnect = null;
    target.mImageviewBigSource = null;
    target.mTextViewSource = null;
    target.mTipButton = null;
    target.mSortButton = null;
    target.btn_inputs = null;
    target.btn_sleeptime = null;
    target.btn_back = null;
    target.layout_player = null;
    target.img_cover = null;
    target.bar_playtime = null;
    target.txt_song = null;
    target.txt_info = null;
    target.btn_play = null;
    target.btn_prev = null;
    target.btn_next = null;
    target.txt_time = null;
  }
}
