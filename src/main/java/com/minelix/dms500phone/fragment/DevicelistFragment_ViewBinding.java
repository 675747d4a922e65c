/*
 * Binds the five layout views of DevicelistFragment into its fields and clears them again on
 * unbind. The constructor looks up each view by id in the given source view and fails if one is
 * missing or has the wrong type.
 */
package com.minelix.dms500phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.R;

public class DevicelistFragment_ViewBinding implements Unbinder
{
    public DevicelistFragment target;

    public DevicelistFragment_ViewBinding(DevicelistFragment target, View source)
    {
        this.target = target;

        target.mRootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'mRootView'", LinearLayout.class);
        target.list_devices = Utils.findRequiredViewAsType(source, R.id.list_devices, "field 'list_devices'", ListView.class);
        target.btn_hotspot = Utils.findRequiredViewAsType(source, R.id.btn_hotspot, "field 'btn_hotspot'", Button.class);
        target.txt_info = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'txt_info'", TextView.class);
        target.bar_search = Utils.findRequiredViewAsType(source, R.id.bar_search, "field 'bar_search'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        DevicelistFragment target = this.target;
        // unbind works once: target is nulled first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.list_devices = null;
        target.btn_hotspot = null;
        target.txt_info = null;
        target.bar_search = null;
    }
}
