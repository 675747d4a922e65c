/*
 * Settings page with two output-gain choices, built on EqPageConfig, which supplies device, item
 * labels and row selection. The current gain is requested in initViews when connected, and again
 * whenever a connect broadcast reports success. The CMD_get_volumeGain reply selects the row at
 * the enum's ordinal. Tapping row 0 or 1 sends standard or maximum gain. Broadcasts reach this
 * page only between onStart and onStop, while it is registered as an intent listener on the
 * hosting SettingsActivity.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minelix.dms500.mpc.set.VolumeGain;
import com.minelix.dms500.settings.SettingsActivity;

public class VolumeGainFragment extends EqPageConfig {
    public PlayerCallback titleManager;
    /**
     * Row 0 is standard and row 1 high, matching the click mapping below; the reply selects by
     * enum ordinal, so the enum order must agree with these rows.
     */
    public static String[] gainOptions = {
            "Standard(2.0V)",
            "High(3.0V)"};


    @Override
    public void initViews(View view) {
        super.initViews(view);

        // When disconnected the query is deferred to the connect broadcast handled in onBroadcast.
        if (device.isConnected()) {
            device.volumeGain();
        }
        SettingsHelper.getInstance(getActivity());

        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(getString(R.string.text_volume_gain));
        textView.setVisibility(View.VISIBLE);

    }
    @Override
    public AdapterView.OnItemSelectedListener createItemSelectedListener() {
        // Selection events are ignored; gain changes are sent only from the click listener.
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
    public String[] getItemLabels() {
        return gainOptions;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement PlayerCallback; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            titleManager = (PlayerCallback) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement PlayerCallback");
        }

        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleManager != null) {
            titleManager.setTitle("MAX OUTPUT VOLTAGE");
        }
    }

    /**
     * Registering in onStart and removing in onStop limits broadcasts to the time this page is
     * started.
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

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                switch (position) {
                    case 0:
                        device.setVolumeGain(VolumeGain.VOLUME_GAIN.standard);
                        break;
                    case 1:
                        device.setVolumeGain(VolumeGain.VOLUME_GAIN.maximun);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CONNECT".equals(action)) {
            boolean result = intent.getBooleanExtra(
                    "CONNECT", false);
            if (result) {
                device.volumeGain();
            }
        } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent
                    .getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            // Failed replies are dropped and the current selection stays.
            if (!result) return;
            switch (cmd) {
                // current volume gain reply
                case Mpdp.CMD_get_volumeGain:
                    final VolumeGain gain = (VolumeGain)intent.getSerializableExtra("VOLUME_GAIN");
                    if (gain != null) {
                        // For example, a gain whose ordinal is 1 selects row 1, "High(3.0V)".
                        setSelectedPosition(gain.volumeGain.ordinal());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
