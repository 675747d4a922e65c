/*
 * Offers an Enable/Disable list for the device's enable_roonready config, built on EqPageConfig.
 * The list stays disabled until the device reports the current value: initViews asks for it when
 * connected, and the broadcast with command 226 enables the list and selects the matching row.
 * Tapping a row sends setConfig with "1" or "0", and a successful broadcast with command 225
 * triggers a fresh read, so the selection follows the device.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.set.Config;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

public class RoonReadyFragment extends EqPageConfig {
	public PlayerCallback settingsTitleManager;

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		// Stays disabled until a config value is received; if the device is not connected, no read
		// is sent here.
		setListEnabled(false);
		SettingsHelper.init(getActivity());
		if (device.isConnected()) {
			device.getConfig("enable_roonready");
		}
	}
	
	public static String[] enableOptions = {"Enable", "Disable"};
	
	@Override
	public AdapterView.OnItemSelectedListener createItemSelectedListener() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
	}
	
	@Override
	public String[] getItemLabels() {
		return enableOptions;
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			settingsTitleManager = (PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PlayerCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (settingsTitleManager != null) {
			settingsTitleManager.setTitle("Roon Ready");
		}
	}

	/**
	 * Registers only for broadcasts, not key events, and only while the fragment is started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity)getActivity();
		activity.addIntentListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SettingsActivity activity = (SettingsActivity)getActivity();
		activity.removeIntentListener(this);
	}

	@Override
	public AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row 0 (Enable) sends "1" and row 1 (Disable) sends "0".
				switch(position) {
				case 0:
					device.setConfig("enable_roonready", "1");
					break;
				case 1:
					device.setConfig("enable_roonready", "0");
					break;
				}
				
			}
			
		};
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		final int cmd;
		final boolean result;
		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
			cmd = intent.getIntExtra("CMD", 0);
			result = intent.getBooleanExtra("RESULT", false);
			// Failed results are ignored, so a failed read leaves the list disabled.
			if (!result) {
				return;
			}
			switch (cmd) {
			case 225:
				if (intent.getBooleanExtra("RESULT", false)) {
					device.getConfig("enable_roonready");
				}
				break;
			case 226:
				Config config = (Config) intent
						.getSerializableExtra("getConfig");
				// A true value maps to "0" and selects row 0 (Enable); false maps to "1" and
				// selects row 1 (Disable).
				String defaultState = Utils.toBoolean(config.value)?"0":"1";
				setListEnabled(true);
				setSelectedPosition(Integer.parseInt(defaultState));
				LogUtil.e(config.name + "  :  " + config.value);
				break;
			}
		}
	}
}
