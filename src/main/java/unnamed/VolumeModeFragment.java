/*
 * Settings page that lists two volume modes and keeps the selection in sync with the device's
 * volume policy. On view setup and on every connect broadcast it asks the device for the current
 * policy. A successful CMD_get_volumePolicy reply then moves the selection to match. Clicking a
 * row sends the matching policy. The host must be a SettingsActivity that also implements
 * PlayerCallback.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minelix.dms500.mpc.set.VolumePolicy;
import com.minelix.dms500.settings.SettingsActivity;

public class VolumeModeFragment extends EqPageConfig {
    /**
     * Row order matters: position 0 maps to master and position 1 to independent in the click
     * listener.
     */
    public static String[] MODES = new String[]{"Master", "Independent"};
    public PlayerCallback settingsTitleManager;

    @Override
    public String[] getItemLabels() {
        return MODES;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement PlayerCallback, otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            this.settingsTitleManager = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.settingsTitleManager != null) {
            this.settingsTitleManager.setTitle("VOLUME MODE");
        }
    }

    @Override
    public void onStart() {
        // Broadcasts reach onBroadcast only between onStart and onStop, through the
        // SettingsActivity listener list.
        super.onStart();
        ((SettingsActivity) getActivity()).addIntentListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((SettingsActivity) getActivity()).removeIntentListener(this);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // The policy is queried right away only when already connected; otherwise the connect
        // broadcast triggers the query.
        if (this.device.isConnected()) {
            this.device.volumePolicy();
        }
        TextView title = (TextView) rootView.findViewById(R.id.name);
        title.setText(getString(R.string.volume_mode_title));
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public AdapterView.OnItemSelectedListener createItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
    }

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions other than 0 and 1 send nothing.
                if (i != 0) {
                    if (i == 1) {
                        VolumeModeFragment.this.device.setVolumePolicy(VolumePolicy.VOLUME_POLICY.independent);
                    }
                } else {
                    VolumeModeFragment.this.device.setVolumePolicy(VolumePolicy.VOLUME_POLICY.master);
                }
            }
        };
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // A connect broadcast whose CONNECT flag is false is ignored.
        if ("com.minelix.dms500.mpc.MPD_CONNECT".equals(action)) {
            boolean isConnected = intent.getBooleanExtra("CONNECT", false);
            if (isConnected) {
                this.device.volumePolicy();
            }
        } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            VolumePolicy vp = null;
            int cmd = intent.getIntExtra("CMD", 0);
            // Failed commands are dropped before their type is checked.
            if (!intent.getBooleanExtra("RESULT", false)) {
                return;
            }
            if (cmd == Mpdp.CMD_get_volumePolicy) {
                vp = (VolumePolicy) intent.getSerializableExtra("VOLUME_POLICY");
            }
            if (vp != null) {
                // The enum ordinal is used directly as the list position, so the VOLUME_POLICY
                // order must match MODES.
                setSelectedPosition(vp.volumePolicy.ordinal());
            }
        }
    }
}
