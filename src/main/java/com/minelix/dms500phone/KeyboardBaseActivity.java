/*
 * Base activity that turns hardware volume keys into Mpdp volume commands and shows a shared
 * volume dialog. A key press sends at most one command until an acknowledgement broadcast,
 * received between onResume and onPause, sets canAdjustVolume again and requests fresh status,
 * whose reply updates the dialog.
 */
package com.minelix.dms500phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Status;

import unnamed.BroadcastHelper;
import unnamed.InsideDestroyListener;
import unnamed.SettingsHelper;
import unnamed.VolumeDialog;

public class KeyboardBaseActivity extends Activity {
	/**
	 * Gate for volume commands: cleared when a command is sent, set again on acknowledgement, in
	 * onResume or when a new dialog opens.
	 */
	public boolean canAdjustVolume = true;
	public SettingsHelper deviceManager;
	public Mpdp mpdp;
	/**
	 * Static, so one dialog is shared by all activities; it is cleared when the dialog reports its
	 * own destruction.
	 */
	public static VolumeDialog volumeDialog;
	
	public static VolumeDialog setVolumeDialog(VolumeDialog dialog) {
		return volumeDialog = dialog;
	}
	
	public static VolumeDialog getVolumeDialog() {
		return volumeDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mpdp = Mpdp.getMpdp(this);
		deviceManager = SettingsHelper.getInstance(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// A command goes out only once the dialog exists, so the first press just opens the
			// dialog and a later press, if still allowed, sends the step.
			if (getVolumeDialog() != null) {
				if (deviceManager.deviceInfo != null && canAdjustVolume) {
					canAdjustVolume = false;
					// A product matching the model_dms500fx string uses the up_centi command; an
					// empty or different product uses UP.
					if (TextUtils.isEmpty(deviceManager.deviceInfo.product)
							|| !deviceManager.deviceInfo.product
									.equals(getString(R.string.model_dms500fx))) {
						mpdp.setVolume("UP");
					} else {
						mpdp.setVolume("up_centi");
					}
				}
			}
			if (deviceManager.deviceInfo != null) {
				showVolumeDialog();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (getVolumeDialog() != null) {
				if (deviceManager.deviceInfo != null && canAdjustVolume) {
					canAdjustVolume = false;
					if (TextUtils.isEmpty(deviceManager.deviceInfo.product)
							|| !deviceManager.deviceInfo.product
									.equals(getString(R.string.model_dms500fx))) {
						mpdp.setVolume("DOWN");
					} else {
						mpdp.setVolume("down_centi");
					}
				}
			}
			if (deviceManager.deviceInfo != null) {
				showVolumeDialog();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the key, so the system does not handle it.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPause() {
		BroadcastHelper.getInstance(this).unregisterReceiver(statusReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
		BroadcastHelper.getInstance(this).registerReceiver(statusReceiver, intentFilter);
		// Reset here so an acknowledgement missed while paused does not keep the keys blocked.
		canAdjustVolume = true;
		super.onResume();
	}

	public BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
				int cmd = intent.getIntExtra("CMD", 0);
				switch (cmd) {
				// Acknowledgement of a volume or mute command allows the next key press.
				case Mpdp.CMD_set_volume:
				case Mpdp.CMD_set_volume_updown:
				case Mpdp.CMD_mute:
					canAdjustVolume = true;
					// 保证状态是最新的，刷新音量值；
					mpdp.status();
					break;
				case Mpdp.CMD_status:
					Status status = (Status) intent
							.getSerializableExtra("STATUS");
					if (getVolumeDialog() != null) {
						getVolumeDialog().updateStatus(status);
					}
					break;

				default:
					break;
				}
			}
		}
	};
	
	public void showVolumeDialog() {
		if (getVolumeDialog() == null) {
			canAdjustVolume = true;
			volumeDialog = new VolumeDialog();
			volumeDialog.setOnInsideDestroyListener(new InsideDestroyListener() {
				
				@Override
				public void onInsideDestroy() {
					volumeDialog = null;
				}
			});
			volumeDialog.show(getFragmentManager(), "VolumeShowDialog");
		}
	}
}
