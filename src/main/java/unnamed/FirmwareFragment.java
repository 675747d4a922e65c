/*
 * Shows phone, device and server version details and runs an in-app update of the M3 firmware and
 * the app package. onCreateView starts three requests: a server check through UpgradeManager, a
 * device version query through Mpdp, and a system-info query over TCP. Their answers come back as
 * Handler messages or as broadcasts to onBroadcast, and each answer reruns checkUpgradeNeeded or
 * appends lines to the info text. When an update runs, the M3 file is downloaded first, then the
 * APK, then the firmware is sent to the device one 2048-sized frame per acknowledgement. The APK
 * install is scheduled only after any pending M3 upgrade has ended, whether it succeeded or
 * failed.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.set.Version;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

import java.io.File;

public class FirmwareFragment extends Fragment implements IntentCallback, KeyEventListener {
	public View backButton;
	public View cancelButton;
	public View updateButton;
	public TextView infoText;
	public TextView versionText;

	public String infoLog;
	public String versionInfo;

	public Mpdp mpdp;
	public FileDataReader firmwareFileHelper;
	/**
	 * Index of the next firmware frame to send; it starts at 0 and becomes the acknowledged index
	 * + 1 after each CMD_upgradeM3_data reply.
	 */
	public int upgradeOffset;
	/**
	 * Number of 2048-sized pages in the loaded firmware file, used both as the stop condition and
	 * as the divisor for upgrade progress.
	 */
	public int upgradeFrameCount;
	public UpgradeManager upgradeManager;
	public MessageDialog progressDialog;
	/**
	 * When true, onCreateView calls checkUpgradeNeeded, and checkUpgradeNeeded skips its early
	 * return for missing version data.
	 */
	public boolean needsRefresh = false;
	public boolean checkOnCreate = true;
	/**
	 * Holds the version the device reports in the CMD_get_version broadcast, which is compared
	 * with the server's firmware numbers; it is cleared 5 s after a successful M3 upgrade.
	 */
	public Version serverVersion;
	public SettingsStore firmwareInfoHelper;
	public PlayerCallback settingsTitleManager;

	/**
	 * Progress flags for one update target; m3State and apkState each hold one. reset clears only
	 * the four flags that checkUpgradeNeeded and tryInstallApk read, so upgradeStarted,
	 * upgradeRequested and upgradeFailed keep their values.
	 */
	public class UpgradeState {
		public boolean needsUpgrade;
		public boolean downloadError;
		public boolean upgradeStarted;
		public boolean downloadEnd;
		public boolean upgradeRequested;
		public boolean upgradeFailed;
		public boolean upgradeEnd;
		public UpgradeState() {
			reset();
		}
		public void reset() {
			needsUpgrade = false;
			downloadError = false;
			downloadEnd = false;
			upgradeEnd = false;
		}
	}
	public UpgradeState m3State = new UpgradeState();
	public UpgradeState apkState = new UpgradeState();

	/**
	 * BACK shows only the back button; CANCEL_UPDATE shows cancel and update instead.
	 */
	public static enum ViewState {
		BACK,
		CANCEL_UPDATE,	
	}
	public ViewState viewState = ViewState.BACK;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.firmware_fragment, container, false);

		mpdp = Mpdp.getMpdp(this.getActivity());

		// Both helpers must exist before bindViews, which reads the app version name, and before
		// requestSystemInfo, which reads the target IP.
		upgradeManager = new UpgradeManager(getActivity(), handler);
		firmwareInfoHelper = SettingsStore.getInstance(getActivity());
		bindViews(rootView);
		if (checkOnCreate) {
			if (checkOnCreate) {
				upgradeManager.requestUpdate(1);
			}	
		}
		if (needsRefresh) {
			checkUpgradeNeeded();
		}
		requestSystemInfo();
		// The answer is handled by the CMD_get_version case of onBroadcast, which stores
		// serverVersion and reruns checkUpgradeNeeded.
		mpdp.version();
		return rootView;
	}

	public void bindViews(View rootView) {
		backButton = rootView.findViewById(R.id.back_button);
		cancelButton = rootView.findViewById(R.id.cancel_button);
		updateButton = rootView.findViewById(R.id.update_now_button);
		infoText = (TextView) rootView.findViewById(R.id.info_text);
		versionText = (TextView) rootView.findViewById(R.id.version_text);
		// viewState already starts as BACK, so this call changes nothing and the layout's own
		// visibilities stay until checkUpgradeNeeded switches state.
		setViewState(ViewState.BACK);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeFragment();
			}				
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeFragment();
			}				
		});

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// M3 takes precedence. When both targets need an upgrade, the APK download is
				// started later from MSG_DOWNLOAD_M3_FINISH, not here. The FileDataReader created
				// here is the one startM3Upgrade loads the firmware into.
				if (m3State.needsUpgrade) {
					showProgressDialog();
					m3State.upgradeStarted = true;
					upgradeManager.downloadFile(upgradeManager.m3FileName, MSG_UPDATE_PROGRESS, MSG_DOWNLOAD_M3_FINISH);
					firmwareFileHelper = new FileDataReader();
					progressDialog.setTitle("Download");
					progressDialog.setMessage("downloading m3 ...");
					progressDialog.appendMessage("0%");
				} else if (apkState.needsUpgrade) {
					showProgressDialog();
					progressDialog.setTitle("Download");
					progressDialog.setMessage("downloading apk ...");
					progressDialog.appendMessage("0%");
					startApkDownload();
				}
			}				
		});

		// Focus goes to whichever of the two buttons is visible.
		View defaultFocusView = backButton.getVisibility() == View.VISIBLE ? backButton : updateButton;
		defaultFocusView.requestFocus();
		defaultFocusView.requestFocusFromTouch();	

		// Resets infoLog to this single line; later appendInfo calls add lines below it.
		setInfoText("Phone Version:" + upgradeManager.getAppVersionName());
		setVersionText(versionInfo);
	}

	/**
	 * The text is kept in infoLog even while the view is missing, so appendInfo can keep building
	 * on it.
	 */
	public void setInfoText(String text) {
		infoLog = text;
		if (infoText != null) {
			infoText.setText(text);
		}
	}
	public void setVersionText(String text) {
		versionInfo = text;
		if (versionText != null) {
			versionText.setText(text);
		}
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
			settingsTitleManager.setTitle("FIRMWARE");
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity)getActivity();
		activity.addIntentListener(this);
		activity.addOnKeyEventListener(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		SettingsActivity activity = (SettingsActivity)getActivity();
		activity.removeIntentListener(this);
		activity.removeOnKeyEventListener(this);
	}

	public InsideDestroyListener insideDestroyListener;

	public void setOnInsideDestroyListener(InsideDestroyListener listener) {
		insideDestroyListener = listener;
	}

	/**
	 * Creates at most one dialog. The dismiss listener nulls the field so the next call builds a
	 * fresh one, and callers rely on progressDialog being non-null right after this returns.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new MessageDialog();
			progressDialog.setTitle("Progress");
			progressDialog.setCancelable(false);
			progressDialog.setOnDestroyListener(new MessageDialog.DestroyListener() {
				@Override
				public void onDismiss() {
					progressDialog = null;
				}				
			});
			progressDialog.show(getFragmentManager(), "InfoDialog");
		}
	}

	/**
	 * Progress and completion arrive as MSG_UPDATE_APK_PROGRESS and MESSAGE_DOWNLOAD_APK_FINISH on
	 * the handler.
	 */
	public void startApkDownload() {
		if (apkState.needsUpgrade) {
			apkState.upgradeStarted = true;

			upgradeManager.downloadFile(upgradeManager.apkFileName, MSG_UPDATE_APK_PROGRESS, MESSAGE_DOWNLOAD_APK_FINISH);
		}
	}

	public void closeFragment() {
		getFragmentManager().popBackStack();
		if (insideDestroyListener != null) {
			insideDestroyListener.onInsideDestroy();
		}
	}


	/**
	 * The += updates infoLog first; setInfoText then stores the same joined string and shows it.
	 */
	public void appendInfo(String string) {
		setInfoText(infoLog += "\n" + string);
	}

	/**
	 * Returns without doing anything when the state is unchanged, so repeated calls do not move
	 * focus.
	 */
	public void setViewState(ViewState newState) {
		if (viewState != newState) {
			View defaultFocusView = backButton;
			switch (newState) {
			case BACK:
				backButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.GONE);
				defaultFocusView = backButton;
				break;
			case CANCEL_UPDATE:
				backButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.VISIBLE);
				defaultFocusView = updateButton;
				break;
			}
			defaultFocusView.requestFocus();
			defaultFocusView.requestFocusFromTouch();	
			viewState = newState;
		}
	}

	/**
	 * Schedules the install only when M3 needs no upgrade or its upgrade has ended, and the APK is
	 * needed and downloaded without error. A delay of 0 is raised to 1 ms. After a successful M3
	 * end this posts MSG_INSTALL_APK 1 ms later; after an M3 failure it waits 2500 ms, the same
	 * time the error dialog stays up.
	 */
	public void tryInstallApk(int delay) {
		LogUtil.d(TAG, String.format("tryUpgradeApk M3 isNeedUpgrade=%b,isUpgradeEnd=%b", m3State.needsUpgrade, m3State.upgradeEnd));
		if (!m3State.needsUpgrade || m3State.needsUpgrade && m3State.upgradeEnd) {
			LogUtil.d(TAG, String.format("tryUpgradeApk APK isNeedUpgrade=%b,isDownloadEnd=%b,isDownloadError=%b", apkState.needsUpgrade, apkState.downloadEnd, apkState.downloadError));
			if (apkState.needsUpgrade && apkState.downloadEnd) {
				if (!apkState.downloadError) {
					if (delay == 0) {
						delay = 1;
					}
					handler.sendEmptyMessageDelayed(MSG_INSTALL_APK, delay);
					LogUtil.d(TAG, String.format("start install APK"));
				}
			}	
		}
	}

	/**
	 * Returns early when version data is missing, unless needsRefresh is set. It also returns
	 * while either target is marked as needing an upgrade that has not ended, so a running
	 * update's flags are not reset. Example comparisons: server 2.5 against device 2.3 sets the M3
	 * flag; 3.0 against 2.9 sets it; 2.3 against 2.3 does not.
	 */
	public void checkUpgradeNeeded() {
		if (serverVersion == null || upgradeManager == null || (upgradeManager != null && !upgradeManager.serverInfoReady)) {
			if (!needsRefresh) {
				return;
			}
		}
		if (!m3State.needsUpgrade || m3State.needsUpgrade && m3State.upgradeEnd) {
		} else {
			return;
		}
		if (!apkState.needsUpgrade || apkState.needsUpgrade && apkState.upgradeEnd) {
		} else {
			return;
		}
		m3State.reset();
		if (upgradeManager.serverMajor > serverVersion.versionMajor || 
				(upgradeManager.serverMajor == serverVersion.versionMajor 
				    && upgradeManager.serverSub > serverVersion.versionSub)) {
			m3State.needsUpgrade = true;
		}
		apkState.reset();
		if (upgradeManager.serverAppVersionCode > upgradeManager.getLocalVersionCode()) {
			apkState.needsUpgrade = true;
		}

		if (m3State.needsUpgrade || apkState.needsUpgrade) {
			setViewState(ViewState.CANCEL_UPDATE);
		} else {
			setViewState(ViewState.BACK);
		}	
	}	
	
	/**
	 * Loads the downloaded firmware from the app's files directory. On a clean load it sends
	 * upgradeM3Start with the file size, and the CMD_upgradeM3_start reply then sends frame 0. On
	 * a load error the M3 upgrade is marked ended and failed, so a downloaded APK can still be
	 * installed.
	 */
	public void startM3Upgrade() {
		FileDataReader.ReadResult result = firmwareFileHelper.loadFile(new File(getActivity().getFilesDir(), upgradeManager.m3FileName).getAbsolutePath());
		showProgressDialog();
		m3State.upgradeRequested = true;
		if (result == FileDataReader.ReadResult.none) {
			mpdp.upgradeM3Start(firmwareFileHelper.size);
			upgradeOffset = 0;
			upgradeFrameCount = firmwareFileHelper.pageCount(2048);
			progressDialog.setTitle("Upgrade");
			progressDialog.setMessage("upgrading M3 ...");
			progressDialog.appendMessage("0%");
		} else {
			m3State.upgradeEnd = true;
			m3State.upgradeFailed = true;
			tryInstallApk(2500);
			LogUtil.d(TAG, String.format("error=%s", result.toString()));
			progressDialog.setTitle("error");
			progressDialog.setSubtitle("Fail");
			progressDialog.setMessage(result.toString());
			progressDialog.dismissAfterDelay(2500);
		}
	}

	public void showVersionInfo() {
		if (serverVersion != null && upgradeManager != null) {
			appendInfo("M3 Firmware Version: " + serverVersion.versionMajor + "." + serverVersion.versionSub + " " + serverVersion.date);
			appendInfo("APP Version: " + upgradeManager.getAppVersionName());
		}
	}

	/**
	 * Does nothing until UpgradeManager reports serverInfoReady; month and day are zero-padded to
	 * two digits.
	 */
	public void showServerVersion() {
		if (upgradeManager == null || upgradeManager != null && !upgradeManager.serverInfoReady) {
			return;
		}
		appendInfo(String.format("server M3 Firmware Version: %d.%d %d-%02d-%02d",
				upgradeManager.serverMajor, upgradeManager.serverSub, 
				upgradeManager.serverYear, upgradeManager.serverMonth, upgradeManager.serverDay));
		appendInfo(String.format("server APP Version: %s", upgradeManager.serverAppVersion));
	}


	/**
	 * The progress and finish codes are handed to UpgradeManager.downloadFile, which must post
	 * them back here. MSG_GET_SYSINFO is posted by SystemInfoClient.onFinished.
	 */
	public static final int MSG_GET_SERVER_VERSION = 1;
	public static final int MSG_UPDATE_PROGRESS = 2;
	public static final int MSG_DOWNLOAD_M3_FINISH = 3;
	public static final int MSG_UPDATE_APK_PROGRESS = 4;
	public static final int MESSAGE_DOWNLOAD_APK_FINISH = 5;
	public static final int MESSAGE_VERSION_CHECK_TIMEOUT = 6;
	public static final int MSG_INSTALL_APK = 7;

	public static final int MSG_GET_SYSINFO = 8;

	public static final String TAG = "FirmwareFragment";

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d(TAG, String.format("get msg =%d", msg.what));
			switch(msg.what) {
			case MSG_GET_SERVER_VERSION:
				// msg.obj must carry a non-null UpgradeManager.Error, because toString is called
				// on it.
				UpgradeManager.Error errorType = (UpgradeManager.Error) msg.obj;
				LogUtil.d(TAG, String.format("MSG_GetServerVersion error=%s", errorType.toString()));
				if (errorType == UpgradeManager.Error.none) {
					showServerVersion();
					checkUpgradeNeeded();
				} else {
					appendInfo("failed to get server version");
				}
				break;
			case MSG_GET_SYSINFO:
				String errorMessage = msg.getData().getString("errorMessage");
				SystemInfo passedSysInfo = (SystemInfo) msg.obj;
				if (passedSysInfo != null) {
					appendInfo("System Version:" + passedSysInfo.systemVersion);
					appendInfo("Serial Number:" + passedSysInfo.serialNumber);
				}
				break;
			case MSG_UPDATE_PROGRESS:
			case MSG_UPDATE_APK_PROGRESS:
				showProgressDialog();
				int max = msg.arg2;
				// arg1 is the amount done and arg2 the total. The long multiply avoids int
				// overflow: 1,500,000 of 3,000,000 gives 50. A total of 0 or less shows 100.
				int percent = max > 0 ? (int)((long)msg.arg1 * 100 / msg.arg2) : 100;
				progressDialog.showMessageWithPrefix(String.format("%d%%", percent));
				break;
			// When the APK is also needed, its download starts next whatever the M3 result was,
			// and the firmware flash then begins from MESSAGE_DOWNLOAD_APK_FINISH.
			case MSG_DOWNLOAD_M3_FINISH:
				UpgradeManager.Error error = (UpgradeManager.Error) msg.obj;
				LogUtil.d(TAG, String.format("MSG_DownloadM3FileFinish error=%s", error.toString()));
				m3State.downloadEnd = true;
				if (error != UpgradeManager.Error.none) {
					progressDialog.appendMessage("failed to download M3 firmware");
				}
				if (apkState.needsUpgrade) {
					progressDialog.appendMessage("downloading apk ...");
					progressDialog.appendMessage("0%");
					startApkDownload();
				} else {
					if (error == UpgradeManager.Error.none) {
						m3State.downloadError = false;
						startM3Upgrade();
					} else {
						m3State.downloadError = true;
						m3State.upgradeEnd = true;
						progressDialog.dismissAfterDelay(4000);
					}
				}
				break;
			// Whether or not the APK download succeeded, a pending M3 upgrade is started next. Its
			// end calls tryInstallApk, so the install still waits for the firmware.
			case MESSAGE_DOWNLOAD_APK_FINISH:
				error = (UpgradeManager.Error) msg.obj;
				LogUtil.d(TAG, String.format("MSG_DownloadApkFinish error=%s", error.toString()));
				apkState.downloadEnd = true;
				if (error != UpgradeManager.Error.none) {
					progressDialog.appendMessage("failed to download APK");
				}
				if (error == UpgradeManager.Error.none) {
					apkState.downloadError = false;
					if (m3State.needsUpgrade) {
						startM3Upgrade();
					} else {
						progressDialog.dismissAfterDelay(2000);
						tryInstallApk(1);
					}
				} else {
					apkState.downloadError = true;
					apkState.upgradeEnd = true;
					if (m3State.needsUpgrade) {
						startM3Upgrade();
					} else {
						progressDialog.dismissAfterDelay(4000);
					}
				}
				break;
			// Clearing the device version makes checkUpgradeNeeded return early until a new
			// CMD_get_version reply arrives.
			case MESSAGE_VERSION_CHECK_TIMEOUT:
				serverVersion = null;
				break;
			case MSG_INSTALL_APK:
				LogUtil.d(TAG, String.format("start install APK 2"));
				upgradeManager.installApk(upgradeManager.apkFileName);
				setViewState(ViewState.BACK);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the MPD_CMD_RECEIVE action is handled; the CMD extra selects the reply and RESULT
	 * reports success.
	 */
	@Override
	public void onBroadcast(Context context, Intent intent) {
		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
			int cmd = intent.getIntExtra("CMD", 0);
			boolean result = intent.getBooleanExtra("RESULT", false);
			switch (cmd) {
			case Mpdp.CMD_get_version:
				if (result) {
					Version version = (Version) intent.getSerializableExtra("VERSION");
					LogUtil.d(TAG, String.format("version=%b", version != null));
					if (version != null) {
						serverVersion = version;
						showVersionInfo();
						checkUpgradeNeeded();
					}
				} else {
					appendInfo("failed to get M3 version");
				}
				break;
			case Mpdp.CMD_upgradeM3_start:
				showProgressDialog();
				if (result) {
					progressDialog.showMessageWithPrefix(String.format("upgrade %d%%", 1));
					// upgradeOffset was set to 0 in startM3Upgrade, so this sends the first frame.
					mpdp.upgradeM3Data(firmwareFileHelper.readHex(upgradeOffset, 2048), upgradeOffset);
					LogUtil.d(TAG, String.format("return from upgradeM3_start OK"));
				} else {
					progressDialog.setTitle("error");
					progressDialog.appendMessage("upgradeM3_start");
					progressDialog.setSubtitle("Fail");
					progressDialog.dismissAfterDelay(2500);
					LogUtil.d(TAG, String.format("return from upgradeM3_start error"));
					m3State.upgradeEnd = true;
					m3State.upgradeFailed = true;
					tryInstallApk(2500);	
				}
				break;
			case Mpdp.CMD_upgradeM3_data:
				// A missing frame index (-1) is treated as a failure even when RESULT is true.
				int index = intent.getIntExtra("upgradeM3FrameIndex", -1);
				showProgressDialog();
				if (result) {
					if (index != -1) {
						// continue with the frame after the acknowledged one
						upgradeOffset = index + 1;
						LogUtil.d(TAG, String.format("return from upgradeM3_data OK,index=%d", index));
						// Example: with 10 frames, an ack for index 4 sets the offset to 5, shows
						// 50% and sends frame 5; an ack for index 9 sets it to 10, shows 100% and
						// calls upgradeM3End.
						progressDialog.showMessageWithPrefix(String.format("upgrade %d%%", upgradeOffset * 100 / upgradeFrameCount));
						if (upgradeOffset < upgradeFrameCount) {
							try {
								// short pause before sending the next frame
								Thread.sleep(100);
							} catch (Exception e) {
							}
							mpdp.upgradeM3Data(firmwareFileHelper.readHex(upgradeOffset, 2048), upgradeOffset);
						} else {
							LogUtil.d(TAG, String.format("return from upgradeM3_data meet the end"));
							mpdp.upgradeM3End();
						}
					} else {
						progressDialog.setTitle("error");
						progressDialog.appendMessage("upgradeM3_data index");
						progressDialog.setSubtitle("Fail");
						progressDialog.dismissAfterDelay(2500);
						LogUtil.d(TAG, String.format("return from upgradeM3_data error index not found"));
						m3State.upgradeEnd = true;
						m3State.upgradeFailed = true;
						tryInstallApk(2500);
					}
				} else {
					progressDialog.setTitle("error");
					progressDialog.appendMessage("upgradeM3_data");
					progressDialog.dismissAfterDelay(2500);
					LogUtil.d(TAG, String.format("return from upgradeM3_data error"));
					m3State.upgradeEnd = true;
					m3State.upgradeFailed = true;
					tryInstallApk(2500);
				}
				break;
			case Mpdp.CMD_upgradeM3_end:
				showProgressDialog();
				if (result) {
					LogUtil.d(TAG, String.format("return from upgradeM3_end OK"));
					LogUtil.d(TAG, String.format("upgradeM3 success"));
					progressDialog.setSubtitle("SUCCESS");
					progressDialog.dismissAfterDelay(3000);
					m3State.upgradeEnd = true;
					m3State.upgradeFailed = false;
					// The delay of 0 becomes 1 ms inside tryInstallApk, so a downloaded APK
					// installs almost at once.
					tryInstallApk(0);
					// clear the cached device version after a delay
					handler.sendEmptyMessageDelayed(MESSAGE_VERSION_CHECK_TIMEOUT, 5000);
				} else {
					LogUtil.d(TAG, String.format("return from upgradeM3_end error"));
					progressDialog.setTitle("error");
					progressDialog.appendMessage("upgradeM3_end");
					progressDialog.setSubtitle("Fail");
					progressDialog.dismissAfterDelay(2500);
					m3State.upgradeEnd = true;
					m3State.upgradeFailed = true;
					tryInstallApk(2500);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the two-line packet "command:getSystemInfo" then "OK" to the configured IP on port
	 * 6610. The parsed reply comes back as MSG_GET_SYSINFO.
	 */
	public void requestSystemInfo() {
		String packet = "";
		String command = String.format("command:getSystemInfo\n");
		packet += command;
		String success = String.format("OK\n");
		packet += success;
		String remoteIP = firmwareInfoHelper.getConnectToIp();
		new SystemInfoClient(remoteIP, 6610, 2000,
				packet)
				.start();
	}

	/**
	 * Collects the reply's name/value pairs into a SystemInfo created on the first pair.
	 * onFinished posts the result even when no pairs arrived, leaving obj null, and the handler
	 * then appends nothing.
	 */
	public class SystemInfoClient extends NetworkConfigSender {
		public SystemInfo systemInfo = null;

		public SystemInfoClient(String ip, int port, int timeout,
				String packet) {
			super(ip, port, timeout, packet);
		}

		@Override
		public boolean handleParsedPair(String label, String info) {
			if (systemInfo == null)
				systemInfo = new SystemInfo();
			// Stores the parser's current name and value; the return value comes from
			// SystemInfo.storeInfo.
			return systemInfo.storeInfo(parser.mName, parser.mValue);
		}

		@Override
		public void onSendSuccess() {
			// do nothing
		}

		@Override
		public void onFinished() {
			Bundle bundle = new Bundle();
			bundle.putString("errorMessage", errorMessage);
			Message msg = new Message();
			msg.what = MSG_GET_SYSINFO;
			msg.obj = systemInfo;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}
}
