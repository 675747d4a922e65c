/*
 * Shows an On/Off list for the main-in setting of the connected device and reads the current value
 * when the views are set up. A click sends the new value. When the device confirms a set, the
 * fragment reads the value back, and the reply to that read selects the matching row. Broadcasts
 * reach onBroadcast only between onStart and onStop, while the fragment is registered with the
 * hosting SettingsActivity.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.set.MainIn;
import com.minelix.dms500.settings.SettingsActivity;

/**
 * On/Off page for the device's main-in setting. Choices are sent to the device, and replies arrive
 * as broadcasts in onBroadcast.
 */
public class MainInSettingsFragment extends EqPageConfig
{
    /**
     * Order matters: position 0 means on and position 1 means off, both for clicks and for the
     * selection made from a reply.
     */
    public static String[] onOffOptions = new String[] {
            "On", "Off"
    };

    public PlayerCallback titleManager;

    public MainInSettingsFragment()
    {
        TargetDevice targetDevice = TargetDevice.none;
    }

    @Override
    public void initViews(View view)
    {
        super.initViews(view);

        SettingsHelper.init(getActivity());

        SettingsStore.getInstance(getActivity());

        // The query is sent only while connected; its answer comes back through onBroadcast.
        if (device.isConnected()) {
            device.getMainIn();
        }

    }

    @Override
    public AdapterView.OnItemSelectedListener createItemSelectedListener()
    {
        return new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        };
    }

    @Override
    public String[] getItemLabels()
    {
        return onOffOptions;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The host activity must implement PlayerCallback; the rethrown exception names the
        // activity.
        try {
            titleManager = (PlayerCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }

        super.onAttach(activity);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the page title on every resume.
        if (titleManager != null) {
            titleManager.setTitle("Main In");
        }
    }

    /**
     * Registering here and removing in onStop limit broadcasts to the started state; the host must
     * be a SettingsActivity.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        ((SettingsActivity)getActivity()).addIntentListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ((SettingsActivity)getActivity()).removeIntentListener(this);
    }

    @Override
    public AdapterView.OnItemClickListener createItemClickListener()
    {
        return new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position) {
                    case 0:
                        device.setMainIn(true);
                        break;

                    case 1:
                        device.setMainIn(false);
                        break;
                }
            }
        };
    }

    @Override
    public void onBroadcast(Context context, Intent intent)
    {
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction()))
        {
            int cmd = intent.getIntExtra("CMD", 0);

            boolean flag = intent.getBooleanExtra("RESULT", false);

            // Failed replies are ignored, which leaves the current selection unchanged.
            if (!flag) {
                return;
            }

            switch (cmd) {
                case Mpdp.CMD_getMainIn:{
                    MainIn main = (MainIn)intent.getSerializableExtra("GETMAINAMP");
                    if (main != null) {
                        int pos = 0;
                        // isOn true selects row 0; false selects row 1.
                        if (!main.isOn) {
                            pos = 1;
                        }
                        setSelectedPosition(pos);
                    }
                    break;
                }

                case Mpdp.CMD_setMainIn:{
                    // A successful set is followed by a fresh read, so the selection follows what
                    // the device reports rather than the click.
                    device.getMainIn();
                    break;
                }
            }
        }
    }

    public enum TargetDevice
    {
        dms, app, none
    }

}
