/*
 * Runs a settings list page for the device's auto-sleep mode, using the device, appState and
 * adapter inherited from EqPageConfig. The labels depend on the last status received: seven
 * entries normally, or four when a timed sleep is active. A tap sends one auto_sleep setConfig
 * command, and a successful result broadcast triggers a fresh status request. The status reply
 * then refreshes both the labels and the selected row. Broadcasts are handled only between onStart
 * and onStop, while the fragment is registered with the host SettingsActivity.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.settings.SettingsActivity;

public class SleepTimerFragment extends EqPageConfig {
    /**
     * Array positions match the switch cases in the click listener; the short array is static, and
     * getItemLabels rewrites its third label in place, so every instance sees the change.
     */
    public static String[] sleepOptionsFull = new String[]{"End of Track", "End of Queue", "30 min", "60 min", "90 min", "120 min", "off"};
    public static String[] sleepOptionsShort = new String[]{"End of Track", "End of Queue", "30 min", "off"};
    public PlayerCallback titleManager;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // When already connected, status is requested now; otherwise the connect broadcast handled
        // in onBroadcast requests it later.
        if (this.device.isConnected()) {
            this.device.status();
        }
    }

    @Override
    public String[] getItemLabels() {
        // The choice follows the mode in the last stored status. The config holds seconds, so
        // auto_sleep_after 2700 gives the label "45 min", and truncating division turns 2730 into
        // 45 as well.
        if (this.appState.status.auto_sleep != Status.Auto_Sleep.after) {
            return sleepOptionsFull;
        }
        // While a timed sleep is set, the third entry shows its configured minutes
        sleepOptionsShort[2] = (this.appState.status.auto_sleep_after / 60) + " min";
        return sleepOptionsShort;
    }

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This branch must match the list getItemLabels returned; timer entries send
                // seconds, so "90 min" at position 4 sends after 5400.
                if (SleepTimerFragment.this.appState.status.auto_sleep != Status.Auto_Sleep.after) {
                    switch (position) {
                        case 0:
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "end_of_track");
                            return;
                        case 1:
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "end_of_queue");
                            return;
                        case 2:
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "after 1800");
                            return;
                        case 3:
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "after 3600");
                            return;
                        case 4:
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "after 5400");
                            return;
                        case 5:
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "after 7200");
                            return;
                        case 6:
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "off");
                            return;
                        default:
                            return;
                    }
                }
                // In the four-entry list only positions 0, 1 and 3 send a command; position 2, the
                // current timer label, sends nothing.
                switch (position) {
                    case 0:
                        SleepTimerFragment.this.device.setConfig("auto_sleep", "end_of_track");
                        return;
                    case 1:
                        SleepTimerFragment.this.device.setConfig("auto_sleep", "end_of_queue");
                        return;
                    default:
                        if (position == 3) {
                            SleepTimerFragment.this.device.setConfig("auto_sleep", "off");
                            return;
                        }
                        return;
                }
            }
        };
    }

    @Override
    public AdapterView.OnItemSelectedListener createItemSelectedListener() {
        // Selection changes send nothing; only taps in the click listener change the device
        // config.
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
    public void onAttach(Activity activity) {
        // The cast fails straight away with a clearer message if the host activity does not
        // implement PlayerCallback.
        try {
            this.titleManager = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.titleManager != null) {
            // Set on every resume so the host's title names this page again after returning to it.
            this.titleManager.setTitle("Sleep Time");
        }
    }

    @Override
    public void onStart() {
        // The host must be a SettingsActivity, and this cast throws otherwise; pairing the
        // registration with removal in onStop confines onBroadcast to the started period.
        super.onStart();
        ((SettingsActivity) getActivity()).addIntentListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((SettingsActivity) getActivity()).removeIntentListener(this);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CONNECT".equals(action)) {
            // A connect broadcast with CONNECT true requests status, so the list catches up with
            // the device.
            if (intent.getBooleanExtra("CONNECT", false)) {
                this.device.status();
            }
        } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            // Replies with RESULT false are ignored for every command.
            if (intent.getBooleanExtra("RESULT", false)) {
                switch (cmd) {
                    case Mpdp.CMD_status:
                        this.appState.status = (Status) intent.getSerializableExtra("STATUS");
                        int selectPosition = 0;
                        // Maps the mode to a row of the full list: end_of_queue 1, after 2, off 6,
                        // and anything else, such as end_of_track, stays 0.
                        switch (this.appState.status.auto_sleep) {
                            case end_of_queue:
                                selectPosition = 1;
                                break;
                            case after:
                                selectPosition = 2;
                                break;
                            case off:
                                selectPosition = 6;
                                break;
                            default:
                                break;
                        }
                        // Labels are replaced before the row is selected, so the index applies to
                        // the list for the new status; the adapter may not exist yet.
                        if (this.adapter != null) {
                            this.adapter.setItems(getItemLabels());
                        }
                        setSelectedPosition(selectPosition);
                        return;
                    case Mpdp.CMD_setconfig:
                        if (intent.getBooleanExtra("RESULT", false)) {
                            // A successful config change is followed by a status request, whose
                            // reply updates the labels and the selection.
                            this.device.status();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
