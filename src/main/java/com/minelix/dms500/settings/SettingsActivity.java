/*
 * Settings screen that hosts a MainFragment in fragment_container and relays broadcasts to
 * registered listeners. onCreate binds the header views and adds the fragment; onStart fetches the
 * Mpdp instance and registers a receiver for player, Wi-Fi, connectivity and search actions, which
 * onStop unregisters. The receiver finishes the activity on the go-to-play action, shows the MQA
 * confirmation for one idle event and passes every other intent to intentListeners. PlayerCallback
 * calls toggle or fill the header buttons and text views, and the dialog's callbacks send commands
 * through Mpdp.
 */
package com.minelix.dms500.settings;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500phone.R;

import java.util.ArrayList;

import unnamed.BroadcastHelper;
import unnamed.ConfirmCheckDialog;
import unnamed.IntentCallback;
import unnamed.KeyEventListener;
import unnamed.LoadingDialogFragment;
import unnamed.MainFragment;
import unnamed.PlayerCallback;
import unnamed.SettingsHelper;

public class SettingsActivity extends com.minelix.dms500phone.KeyboardBaseActivity implements PlayerCallback,
		LoadingDialogFragment.WaitDialogListener {
	/**
	 * These fields hide the same-named ones in KeyboardBaseActivity; this mpdp is set in onStart,
	 * not onCreate, and is what getMpdp returns.
	 */
	public Mpdp mpdp;
	public SettingsHelper deviceManager;
	public MainFragment settingsFragment;

	public ArrayList<IntentCallback> intentListeners = new ArrayList<IntentCallback>();

	public ArrayList<KeyEventListener> keyEventListeners = new ArrayList<KeyEventListener>();
	public Button backButton;
	public Button firstButton;
	public TextView titleView;
	public TextView subtitleView;
	public TextView statusView;
	public TextView deviceNameView;
	public Button secondButton;
	public ConfirmCheckDialog mqaDialog;
	/**
	 * Value of the SHOW_FROM_MAIN extra, handed to the fragment only when it is neither null nor
	 * empty.
	 */
	public String showFrom = null;

	@Override
	public void onWaitDestroyed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Must be assigned before initViews, which reads deviceManager.deviceInfo to fill the
		// device name.
		deviceManager = SettingsHelper.getInstance(this);
		initViews();
		settingsFragment = new MainFragment();
		
		showFrom = getIntent().getStringExtra("SHOW_FROM_MAIN");
		if (!TextUtils.isEmpty(showFrom)) {
			settingsFragment.setEqShowFrom(showFrom);
		}

		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.fragment_container, settingsFragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved, at the
		// cost that the add can be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		mpdp = Mpdp.getMpdp(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
		intentFilter.addAction("com.minelix.dms500.mpc.MPD_STATUS");
		intentFilter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
		intentFilter.addAction("com.minelix.dms500.mpc.MPD_CONNECT");
		
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

		intentFilter.addAction("android.net.wifi.SCAN_RESULTS");

		intentFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");

		intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");

		intentFilter.addAction("android.net.wifi.CONFIGURED_NETWORKS_CHANGE");

		intentFilter.addAction("android.net.wifi.LINK_CONFIGURATION_CHANGED");

		// 监听wifi的连接状态即是否连上了一个有效无线路由
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");

		// 监听wifi信号强度变化
		intentFilter.addAction("android.net.wifi.RSSI_CHANGED");

		// 整个网络断开与连接都有
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		
		// 搜索完成
		intentFilter.addAction("com.minelix.dms500.SearchDeviceFinished");
		
		intentFilter.addAction("com.minelix.allinone.gotoplayview");

		// Registered in onStart and unregistered in onStop, so listeners receive broadcasts only
		// between those two calls.
		BroadcastHelper.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		BroadcastHelper.getInstance(this).unregisterReceiver(receiver);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.minelix.allinone.gotoplayview")) {
				finish();
			} else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(intent.getAction())) {
				String idle = intent.getStringExtra("IDLE_EVENT");
				// This one idle event opens the MQA dialog and is not passed on; any other idle
				// event reaches the listeners like the other actions.
				if ("show_mqa_message_when_enable_eq".equals(idle)) {
					showMqaDialog();
				} else {
					// Listeners are called in the order they were added. They must not add or
					// remove listeners inside onBroadcast, or the ArrayList iterator throws
					// ConcurrentModificationException.
					for (IntentCallback l : intentListeners) {
						l.onBroadcast(context, intent);
					}
				}
			} else {
				for (IntentCallback l : intentListeners) {
					l.onBroadcast(context, intent);
				}
			}
		}
	};

	public void addOnKeyEventListener(KeyEventListener listener) {
		keyEventListeners.add(listener);
	}

	public void removeOnKeyEventListener(KeyEventListener listener) {
		keyEventListeners.remove(listener);
	}

	public final void initViews() {
		backButton = (Button) this.findViewById(R.id.back_button);
		firstButton = (Button) this.findViewById(R.id.first_button);
		statusView = (TextView) this.findViewById(R.id.settings_status);
		secondButton = (Button) this.findViewById(R.id.second_button);
		titleView = (TextView) this.findViewById(R.id.title);
		subtitleView = (TextView) this.findViewById(R.id.subtitle);
		deviceNameView = (TextView) this.findViewById(R.id.settings_device_name);

		DeviceInfo deviceInfo = deviceManager.deviceInfo;
		if (deviceInfo != null) {
			// The name view keeps its layout text when no device info is loaded yet.
			deviceNameView.setText(deviceInfo.product);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The MainFragment is added without addToBackStack, so popping never removes it;
				// with no entries the button closes the activity.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Each PlayerCallback flag maps to one view: true makes it VISIBLE, false makes it GONE so it
	 * frees its space; the null checks cover calls made before initViews.
	 */
	@Override
	public void setRepeat(boolean isEnable) {
		if (firstButton != null) {
			firstButton.setVisibility(isEnable?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public void setMuted(boolean isEnable) {
		if (secondButton != null) {
			secondButton.setVisibility(isEnable?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Both this and setSubtitle act on subtitleView, this one on its visibility and setSubtitle on
	 * its text.
	 */
	@Override
	public void setShuffle(boolean isEnable) {
		if (subtitleView != null) {
			subtitleView.setVisibility(isEnable?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public void setSubtitle(String subtitle) {
		if (subtitleView != null) {
			subtitleView.setText(subtitle);

		}
	}

	@Override
	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);

		}
	}

	@Override
	public void setPlaying(boolean isPlaying) {
		if (statusView != null) {
			statusView.setVisibility(isPlaying?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public void setTitleWithProgress(String title, int resourceId) {
		// Builds a short centered toast from the volume layout, inflated without a parent; a
		// resourceId of 0 keeps the layout's own image.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.volume, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		textView.setText(title);
		if (resourceId != 0) {
			ImageView iv = (ImageView) view.findViewById(R.id.iv_process);
			iv.setImageResource(resourceId);
		}
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Static accessor the dialog listener uses to reach this activity's mpdp.
	 */
	public static Mpdp getMpdp(SettingsActivity settingsActivity) {
		return settingsActivity.mpdp;
	}
	
	public void showMqaDialog() {
		// A new dialog is shown when none exists or the last one is no longer visible; a visible
		// one is reused, and the listener is set again in every case.
		if (mqaDialog == null) {
			mqaDialog = new ConfirmCheckDialog();
			mqaDialog.show(getFragmentManager(), "ShowMqaDialog");
		} else if (!mqaDialog.isVisible()) {
			mqaDialog = new ConfirmCheckDialog();
			mqaDialog.show(getFragmentManager(), "ShowMqaDialog");
		}
		mqaDialog.setOnConnectListener(new ConfirmCheckDialog.ConnectListener() {
			
			@Override
			public void onToggled(boolean isChecked) {
				// A checked box stops future MQA messages: isChecked true sends false.
				getMpdp(SettingsActivity.this).set_show_mqa_message(!isChecked);
			}
			
			@Override
			public void onConfirm() {
				// Confirming asks the player through Mpdp to close the EQ.
				getMpdp(SettingsActivity.this).close_eq();
			}
		});
	}
	
	/**
	 * ArrayList allows the same listener twice, in which case it gets each broadcast twice; remove
	 * takes out only the first copy.
	 */
	public void addIntentListener(IntentCallback l) {
		intentListeners.add(l);
	}

	public void removeIntentListener(IntentCallback l){
		intentListeners.remove(l);
	}
}
