/*
 * Settings page where the user picks one of two remote-control codes for the connected device, and
 * which shows the code the device currently uses. On setup the list is disabled and the current
 * value is requested under the "ircode" key. Tapping a row sends the matching value with
 * setConfig. Replies arrive as broadcasts, received only between onStart and onStop: a successful
 * set triggers another read, and a read enables the list and selects the matching row.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minelix.dms500.mpc.set.Config;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

public class RemoteCodeFragment extends EqPageConfig {
    /**
     * Row labels in list order; row 0 maps to "code_a" and row 1 to "code_b", both in the click
     * listener and in onBroadcast.
     */
    public static String[] CODE_NAMES = new String[]{"Code A [Blue Power LED]", "Code B [Red Power LED]"};
    public PlayerCallback listener;
    public TextView hintView;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The list starts disabled until the device reports the current code (226), which is
        // requested only when the device is connected.
        setListEnabled(false);
        SettingsHelper.init(getActivity());
        if (this.device.isConnected()) {
            this.device.getConfig("ircode");
        }
        this.hintView = (TextView) view.findViewById(R.id.hint);
        this.hintView.setText(getString(R.string.remote_code_hint));
        this.hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Rethrows with a message naming the host when the activity does not implement PlayerCallback;
     * onResume sets the page title through it.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            this.listener = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            this.listener.setTitle("Remote Code");
        }
    }

    /**
     * Registering here and unregistering in onStop keeps broadcasts from reaching a stopped page;
     * the cast fails unless the host is a SettingsActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((SettingsActivity) getActivity()).addIntentListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((SettingsActivity) getActivity()).removeIntentListener(this);
    }

    /**
     * Selection events are ignored; changes go only through the click listener.
     */
    @Override
    public AdapterView.OnItemSelectedListener createItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                // Positions other than 0 and 1 send nothing.
                switch (position) {
                    case 0:
                        RemoteCodeFragment.this.device.setConfig("ircode", "code_a");
                        return;
                    case 1:
                        RemoteCodeFragment.this.device.setConfig("ircode", "code_b");
                        return;
                    default:
                        return;
                }
            }
        };
    }

    @Override
    public String[] getItemLabels() {
        return CODE_NAMES;
    }

    /**
     * Only replies with the MPD_CMD_RECEIVE action and RESULT true are handled. A failed reply
     * leaves the list as it was, still disabled if no read has succeeded yet.
     */
    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            int cmd = intent.getIntExtra("CMD", 0);
            if (intent.getBooleanExtra("RESULT", false)) {
                switch (cmd) {
                    case Mpdp.CMD_setconfig:
                        if (intent.getBooleanExtra("RESULT", false)) {
                            // Reads the code back after a successful set, so the selection shows
                            // the value the device reports.
                            this.device.getConfig("ircode");
                            return;
                        }
                        return;
                    case Mpdp.CMD_getconfig:
                        Config config = (Config) intent.getSerializableExtra("getConfig");
                        int i;
                        // Any value other than "code_a" selects row 1.
                        if (config.value.equals("code_a")) {
                            i = 0;
                        } else {
                            i = 1;
                        }
                        // The list is enabled here and not in initViews, so it becomes usable only
                        // after the device has reported its current code.
                        setListEnabled(true);
                        setSelectedPosition(i);
                        LogUtil.e(config.name + "  :  " + config.value);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
