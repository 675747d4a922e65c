/*
 * Shows a one-button alert whose message is the info text. It saves that text with the instance
 * state so a recreated dialog can show it again.
 */
package com.minelix.dms500phone.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the user that the connected device's firmware does not fit this app.
 */
public class VersionInvalidDialog extends DialogFragment {
    private static final String KEY_INFO = "info";

    public String info;

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fragment recreated by the system comes back without the value set by setInfo, so the
        // value is stored here.
        outState.putString(KEY_INFO, info);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the value only when setInfo did not set one, so a value that was set directly
        // takes priority.
        if (info == null && savedInstanceState != null) {
            info = savedInstanceState.getString(KEY_INFO);
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
