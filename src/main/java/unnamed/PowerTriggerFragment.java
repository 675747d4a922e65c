/*
 * Shows a two-row On/Off list for the device's power trigger on top of the inherited EqPageConfig
 * page. When the views are set up, it asks a connected device for the current state. Reply 179
 * selects the matching row, a click sends the chosen state, and reply 180 reads the state back so
 * the selection follows the device. Replies are handled only between onStart and onStop, and any
 * whose RESULT flag is not true are dropped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.minelix.dms500.mpc.set.PowerTrigger;
import com.minelix.dms500.settings.SettingsActivity;

public class PowerTriggerFragment extends EqPageConfig {

	public PowerTriggerFragment() {
		ControlSource none = ControlSource.none;
	}
	/**
	 * The row order must match the click cases and reply 179: index 0 sends and shows true, index
	 * 1 false.
	 */
	public static String[] options = { "On", "Off" };
	public PlayerCallback titleManger;
	public enum ControlSource {
		dms, app,none
	}
	@Override
	public void initViews(View v) {
		super.initViews(v);
		SettingsHelper.getInstance(getActivity());
		SettingsStore.getInstance(getActivity());
		// When the device is not connected, no request is sent and the list keeps its default
		// selection.
		if (device.isConnected()) {
			device.getPowerTrigger();
		}
		
	}
	
	@Override
	public AdapterView.OnItemSelectedListener createItemSelectedListener() {
		// Selection events are ignored; only clicks send a new state.
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}
	
	@Override
	public String[] getItemLabels() {
		return PowerTriggerFragment.options;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			titleManger = (PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PlayerCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (titleManger != null) {
			titleManger.setTitle("Power Trigger");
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

	@Override
	public AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: {
					device.setPowerTrigger(true);
				}
					break;
				case 1: {
					device.setPowerTrigger(false);
				}
					break;
				default: {
				}
					break;
				}

			}
		};
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		int cmdType;

		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
			cmdType = intent.getIntExtra("CMD", 0);
			// A missing RESULT extra counts as false, so such a reply is dropped before its
			// command is read.
			if (!intent.getBooleanExtra("RESULT", false)) {
				return;
			}
			switch (cmdType) {
			// power trigger state reply
			case 179:
				PowerTrigger trigger = (PowerTrigger)intent.getSerializableExtra("GETPOWERTRIGGER");
				if(trigger != null){
					// isOn true selects row 0 ("On"), and false selects row 1 ("Off").
					setSelectedPosition(trigger.isOn?0:1);
				}
				break;
			// power trigger was set; read it back
			case 180:
				device.getPowerTrigger();
				break;
			default:
				break;
			}
		}
	}
}
