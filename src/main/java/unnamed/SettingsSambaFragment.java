/*
 * Runs the PC Share screen for the device's Samba server. Checkbox clicks send enable, disable or
 * setConfig commands through mpdp; each successful setconfig reply triggers listConfig, and the
 * CMD_listconfig reply redraws every control through applyConfig and caches the config in
 * SettingsHelper. The config is requested on each resume, and replies are handled only between
 * onStart and onStop. initViews uses the cached config to show the share section before the first
 * reply; the path link opens PcShareSettingsFragment on top of this screen.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.set.ListConfig;
import com.minelix.dms500.settings.SettingsActivity;

public class SettingsSambaFragment extends Fragment implements IntentCallback
{
    /**
     * Used only for the IP address shown in the info line.
     */
    private SettingsStore networkInfo;
    private Mpdp mpdp;
    /**
     * Holds the last ListConfig, shared through getInstance; read in initViews and replaced on
     * each listconfig reply.
     */
    private SettingsHelper configManager;
    private PlayerCallback titleManager;

    private LinearLayout sambaLayout;
    private CheckBox sambaCheckBox;
    private CheckBox smbShareCheckBox;
    private CheckBox readOnlyCheckBox;
    private TextView configView;
    private TextView sharePathView;
    private TextView netbiosNameView;
    private TextView ipView;
    private TextView smbStatusView;

    @Override
    public void onAttach(Activity activity)
    {
        try {
            titleManager = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.settings_samba, container, false);
        mpdp = Mpdp.getMpdp(getActivity());
        networkInfo = SettingsStore.getInstance(getActivity());
        configManager = SettingsHelper.getInstance(getActivity());
        initViews(layout);

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (titleManager != null) {
            titleManager.setTitle("PC Share");
        }
        // The reply reaches onBroadcast only if the listener added in onStart is still registered.
        mpdp.listConfig();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((SettingsActivity) getActivity()).addIntentListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ((SettingsActivity) getActivity()).removeIntentListener(this);
    }

    public void initViews(View page)
    {
        sambaCheckBox = (CheckBox) page.findViewById(R.id.samba_checkbox);
        sambaCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isChecked already reflects the click, so the new checked state is what gets
                // requested; applyConfig overwrites it when a fresh config arrives.
                if (((CheckBox) v).isChecked())
                {
                    mpdp.enable_samba_server();
                }
                else
                {
                    mpdp.disable_samba_server();
                }
            }
        });


        smbStatusView = page.findViewById(R.id.samba_pc_status);
        sambaLayout = (LinearLayout) page.findViewById(R.id.samba_layout);
        // Null before the first listconfig reply; the section then keeps its layout visibility
        // until a reply arrives.
        ListConfig config = configManager.listConfig;
        if(config != null && config.enable_smb_share) {
            sambaLayout.setVisibility(View.VISIBLE);
            smbStatusView.setText(R.string.samba_on);
        }

        smbShareCheckBox = (CheckBox) page.findViewById(R.id.smb_share_enable_checkbox);
        smbShareCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (((CheckBox) v).isChecked())
                {
                    // Values are sent as "1" or "0"; the setconfig reply triggers listConfig,
                    // which redraws the boxes.
                    mpdp.setConfig("smb_share", "1");
                }
                else
                {
                    mpdp.setConfig("smb_share", "0");
                }
            }
        });

        readOnlyCheckBox = (CheckBox) page.findViewById(R.id.smb_share_read_only_checkbox);
        readOnlyCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (((CheckBox) v).isChecked())
                {
                    mpdp.setConfig("smb_share_read_only", "1");
                }
                else
                {
                    mpdp.setConfig("smb_share_read_only", "0");
                }
            }
        });

        configView = page.findViewById(R.id.smb_share_path_config);
        configView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides this fragment and adds the new one on the back stack, so Back removes it
                // and shows this screen again; commitAllowingStateLoss does not throw if the state
                // is already saved.
                PcShareSettingsFragment pstf = new PcShareSettingsFragment();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(SettingsSambaFragment.this);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.add(R.id.main_layout, pstf, null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        sharePathView = page.findViewById(R.id.smb_share_path);

        netbiosNameView = (TextView) page.findViewById(R.id.smb_share_netbios_name);
        ipView = (TextView) page.findViewById(R.id.samba_pc_ip);
    }

    /**
     * Expects a non-null config. Example: samba server on and local master browser off leaves the
     * samba box unchecked, since both must be on.
     */
    private void applyConfig(ListConfig config)
    {
        if (config.enable_samba_server && config.enable_local_master_browser)
        {
                sambaCheckBox.setChecked(true);
        }
        else
        {
            sambaCheckBox.setChecked(false);
        }

        smbShareCheckBox.setChecked(config.smb_share);
        // Read-only and path controls are enabled only while sharing is on; when it is off, the
        // read-only box keeps its last checked state.
        if (config.smb_share)
        {
            readOnlyCheckBox.setEnabled(true);
            configView.setEnabled(true);
            sharePathView.setEnabled(true);

            readOnlyCheckBox.setChecked(config.smb_share_read_only);
        }
        else
        {
            readOnlyCheckBox.setEnabled(false);
            configView.setEnabled(false);
            sharePathView.setEnabled(false);
        }

        if (config.enable_smb_share)
        {
            sambaLayout.setVisibility(View.VISIBLE);
            smbStatusView.setText(R.string.samba_on);
        }
        else
        {
            sambaLayout.setVisibility(View.GONE);
            smbStatusView.setText("");
        }

        netbiosNameView.setText(getString(R.string.samba_netbios_name) + config.smb_share_netbios_name);
        // The IP comes from the settings store, not from the config.
        ipView.setText(getString(R.string.samba_ip) + networkInfo.getConnectToIp());
    }

    @Override
    public void onBroadcast(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
        {
            int CMD = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            // Failed replies are dropped, so a rejected change leaves the checkbox as the user
            // clicked it.
            if (!result)
            {
                return;
            }

            switch (CMD)
            {
                case Mpdp.CMD_listconfig:
                    ListConfig config = (ListConfig) intent.getSerializableExtra("getConfig");

                    // Drawn before caching, so the next initViews starts from the latest reply.
                    applyConfig(config);
                    configManager.listConfig = config;
                    break;

                case Mpdp.CMD_setconfig:
                    mpdp.listConfig();
                    break;
            }
        }
    }
}
