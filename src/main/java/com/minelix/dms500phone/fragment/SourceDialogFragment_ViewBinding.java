package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;

/**
 * Binds the source dialog's lists, headers, progress bar and playlist button. Each lookup is
 * required, so a layout missing one of these ids throws while binding.
 */
public class SourceDialogFragment_ViewBinding implements Unbinder {
  public SourceDialogFragment target;

  public SourceDialogFragment_ViewBinding(SourceDialogFragment target, View source) {
    this.target = target;

    target.list_internet = Utils.findRequiredViewAsType(source, R.id.list_internet, "field 'list_internet'", RecyclerView.class);
    target.list_server = Utils.findRequiredViewAsType(source, R.id.list_server, "field 'list_server'", RecyclerView.class);
    target.list_inputs = Utils.findRequiredViewAsType(source, R.id.list_inputs, "field 'list_inputs'", RecyclerView.class);
    target.server_progress = Utils.findRequiredViewAsType(source, R.id.server_progress, "field 'server_progress'", ProgressBar.class);
    target.list_usb = Utils.findRequiredViewAsType(source, R.id.list_usb, "field 'list_usb'", RecyclerView.class);
    target.txt_usb = Utils.findRequiredViewAsType(source, R.id.txt_usb, "field 'txt_usb'", TextView.class);
    target.txt_internet = Utils.findRequiredViewAsType(source, R.id.txt_internet, "field 'txt_internet'", TextView.class);
    target.txt_server = Utils.findRequiredViewAsType(source, R.id.txt_server, "field 'txt_server'", TextView.class);
    target.btn_playlist = Utils.findRequiredViewAsType(source, R.id.btn_playlist, "field 'btn_playlist'", Button.class);
  }

  /**
   * Clears the view fields so they no longer hold the view tree. Calling unbind a second time
   * throws.
   */
  @Override
  public void unbind() {
    SourceDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_internet = null;
    target.list_server = null;
    target.list_inputs = null;
    target.server_progress = null;
    target.list_usb = null;
    target.txt_usb = null;
    target.txt_internet = null;
    target.txt_server = null;
    target.btn_playlist = null;
  }
}
