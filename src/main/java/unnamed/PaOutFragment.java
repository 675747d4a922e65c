/*
 * Shows a two-row On/Off list for the device's speaker output and keeps it in step with the
 * device. When views are built it asks for the current state, and tapping a row sends the matching
 * on or off command. Replies arrive as broadcasts in onBroadcast: a get reply selects the matching
 * row, and a set reply triggers a fresh get so the list shows the state the device reports.
 * Broadcasts reach it only between onStart and onStop, while it is registered with the hosting
 * SettingsActivity, and the host must also implement PlayerCallback so onResume can set the title.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.set.PaOut;
import com.minelix.dms500.settings.SettingsActivity;

public class PaOutFragment extends EqPageConfig {
    /**
     * Row order is the contract: index 0 means on and index 1 means off, both in the click handler
     * and in onPaOutReceived.
     */
    public static String[] options = new String[] {"On", "Off"};
    public PlayerCallback titleManager;

    public PaOutFragment() {
        SourceType sourceType = SourceType.none;
    }

    public static enum SourceType {
        dms,
        app,
        none,
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        SettingsHelper.init(getActivity());
        SettingsStore.getInstance(getActivity());
        // Asks for the current state only when connected. The answer arrives in onBroadcast as
        // command 167.
        if(device.isConnected()) {
        	device.getPaOut();
        }
    }

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped row, so 0 sends on and 1 sends off; any other position sends
                // nothing.
                switch (i) {
                    case  0:
                        device.setPaOut(true);
                        break;
                    case  1:
                        device.setPaOut(false);
                        break;
                    default:
                        break;
                }
            }

        };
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
    public String[] getItemLabels() {
        return options;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that is not a PlayerCallback fails here, while the fragment attaches, rather
            // than later in onResume.
            titleManager = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(titleManager != null) {
            titleManager.setTitle("SPEAKER Out");
        }
    }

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

    private void onPaOutReceived(PaOut paOut) {
        int pos;
        // A missing payload leaves the current selection unchanged.
        if (paOut != null) {
            // For example, isOn true selects row 0 ("On") and false selects row 1 ("Off").
            pos = paOut.isOn ? 0 : 1;
            setSelectedPosition(pos);
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int commandId = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            // Failed replies are ignored, and so is a reply without RESULT, because it defaults to
            // false.
            if (!result) {
                return;
            }
            switch (commandId){
                case Mpdp.CMD_getPaOut:
                    PaOut paOut = (PaOut) intent.getSerializableExtra("GETPAOUT");
                    onPaOutReceived(paOut);
                    break;
                case Mpdp.CMD_setPaOut:
                    boolean setPaOut = intent.getBooleanExtra("SETPAOUT", false);
                    // On a successful set, the state is read back from the device rather than
                    // assumed, and the resulting get reply updates the selection.
                    if (setPaOut) {
                        device.getPaOut();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
