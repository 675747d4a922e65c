/*
 * Shows an On/Off list for user tips and keeps its selection in line with one of two stores,
 * chosen by tipsMode. In app mode, initViews selects the row from SettingsStore and a tap writes
 * straight back to it. In dms mode, initViews asks the connected device, onBroadcast applies the
 * reply, and a tap sends a set whose confirmation triggers another read. Broadcasts reach the page
 * only while it is registered, between onStart and onStop. The host must be a SettingsActivity
 * that also implements PlayerCallback.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.set.UserTips;
import com.minelix.dms500.settings.SettingsActivity;

/**
 * On/Off page for the user tips. In dms mode the device's own tips are read and written with
 * userTips/setUserTips; in app mode this app's tips are kept in SettingsStore (isAppTip/setAppTip).
 */
public class UserTipsFragment extends EqPageConfig {
    /**
     * Order matters: position 0 switches the tips on, and a received or stored "on" selects 0.
     */
    public static String[] options = new String[] {"On", "Off"};
    public PlayerCallback titleManager;
    public SettingsStore settings;
    /**
     * Null until setTipsMode runs, so it must be set before initViews. With null, initViews
     * selects nothing, taps are ignored, onBroadcast returns at once and onResume shows the dms
     * title.
     */
    public TipsMode tipsMode;

    public static enum TipsMode {
        dms,
        app,
    }

    public void setTipsMode(TipsMode mode) {
        tipsMode = mode;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        SettingsHelper.init(getActivity());
        // Kept in a field because the click listener writes to it later in app mode.
        settings = SettingsStore.getInstance(getActivity());
        if (tipsMode == TipsMode.app) {
            // A stored true maps to row 0 and false to row 1, following the order of options.
            setSelectedPosition(settings.isAppTip() ? 0 : 1);
        } else if (tipsMode == TipsMode.dms && device.isConnected()) {
            // The answer arrives in onBroadcast as command 85.
            device.userTips();
        }
    }

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the two label rows exist; any other position returns before anything is
                // written.
                if (i != 0 && i != 1) {
                    return;
                }
                if (tipsMode == TipsMode.app) {
                    // Row 0 means on, so tapping row 1 stores false.
                    settings.setAppTip(i == 0);
                } else if (tipsMode == TipsMode.dms) {
                    // In dms mode the selection follows only what the device reports: the reply to
                    // this set makes onBroadcast issue a fresh read.
                    device.setUserTips(i == 0);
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
            // A host without PlayerCallback fails the cast, and the exception is rethrown with a
            // message naming the host. onResume uses titleManager for the page title.
            titleManager = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleManager != null) {
            titleManager.setTitle(tipsMode == TipsMode.app ? "APP User Tips" : "DMS User Tips");
        }
    }

    @Override
    public void onStart() {
        // Registering with the host here and removing in onStop ties replies to the visible
        // lifetime; both casts require a SettingsActivity host.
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
        // App-mode tips never come from the device, so every broadcast is ignored.
        if (tipsMode != TipsMode.dms) {
            return;
        }
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CONNECT".equals(action)) {
            // Only a successful connect re-reads the tips. This also covers an initViews that ran
            // while the device was disconnected. A disconnect leaves the selection as it is.
            if (intent.getBooleanExtra("CONNECT", false)) {
                device.userTips();
            }
        } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            // Failed replies leave the selection as it is.
            if (!intent.getBooleanExtra("RESULT", false)) {
                return;
            }
            switch (cmd) {
                case Mpdp.CMD_get_userTips:
                    UserTips tips = (UserTips) intent.getSerializableExtra("USER_TIPS");
                    // A reply without the USER_TIPS extra leaves the selection unchanged.
                    if (tips != null) {
                        setSelectedPosition(tips.isOn ? 0 : 1);
                    }
                    break;
                case Mpdp.CMD_set_userTips:
                    // A confirmed set is read back so the selection shows what the device holds.
                    device.userTips();
                    break;
                default:
                    break;
            }
        }
    }
}
