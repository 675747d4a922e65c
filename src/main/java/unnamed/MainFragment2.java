/*
 * Runs the main control screen for a connected player, redrawing labels, icons, the volume bar and
 * panel visibility from each Status passed to updateStatus. Data arrives through statusReceiver,
 * registered in onCreateView and unregistered in onDestroyView, which forwards status broadcasts
 * to updateStatus and reacts to command results and idle events. Each Status is also stored in the
 * shared SettingsHelper, whose status and deviceInfo the click handlers read to decide whether a
 * command may be sent or an error page must open through the activity's NavigationController.
 * onAttach must run first so that callback is set, and onCreateView must set settings,
 * deviceState, player and windowManager before initViews, which uses them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.local.Src;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.fragment.DevicelistFragment;

public class MainFragment2 extends Fragment implements View.OnClickListener
{
	private WindowManager windowManager;
	private PopupWindow menuPopup;
	private DisplayPopup displayPopup;
	private PopupWindow channelPopup;
	private PopupWindow filterPopup;
	/**
	 * True from touch-down to touch-up on the volume seek bar; while it is set, updateStatus
	 * leaves the thumb where the user holds it.
	 */
	boolean isDragging = false; 
	/**
	 * Cleared at touch-down and touch-up, so the jump check in onProgressChanged applies again at
	 * the start of each drag.
	 */
	private boolean isTouching = false;

	/**
	 * Starts at -1 so the first applyTheme call repaints, as long as getSkinType returns some
	 * other value; it then holds the skin type last painted.
	 */
	int currentMode = -1;
	
    private TextView titleText;
    private TextView productText;
    private TextView modeText;
    private TextView lengthText;
    private TextView codecText;
    private TextView channelText;
    private TextView sourceText;
    private TextView rateText;
    private TextView formatText;
    private TextView volumeText;
    private TextView bluetoothText;
    private TextView volumePolicyText;
    private TextView streamText;
    private TextView ratioText;
    private TextView outputText;
    private Button displayButton;
    private Button panelButton;
	private Button powerButton;
	private Button settingsButton;
	private Button channelButton;
	private Button filterButton;
	private Button deviceButton;
	private Button brightnessUpButton;
	private Button volumeDownButton;
	private Button volumeUpButton;
	private SeekBar volumeSeekBar;
	private ImageView sourceIcon;
	private ImageView modeIcon;
	private ImageView brightnessIcon;
	private LinearLayout headerLayout;
	private LinearLayout infoLayout;
	private LinearLayout detailLayout;
	private LinearLayout bitrateLayout;
	private LinearLayout volumePanel;
	private RelativeLayout statusLayout;
	private FrameLayout tipLayout;
	private Button tipButton;
	private SettingsStore settings;
	
	/**
	 * Set in onAttach; used to go back and to open the error pages shown when a command is
	 * refused.
	 */
	private NavigationController callback = null;
	/**
	 * The host activity has to implement NavigationController; otherwise the cast fails and a
	 * ClassCastException with a message is thrown in place of the original.
	 */
	@Override
	public void onAttach(Activity a) 
	{
		super.onAttach(a);
		try {
			callback = (NavigationController) a;
		} catch (ClassCastException e) {
			throw new ClassCastException(a.toString() + " must implement ChFragmentManage");
		}
	}
	
	/**
	 * Shared singleton: updateStatus writes its status field, and the click handlers and the mute
	 * long-click read status and deviceInfo from it.
	 */
	private SettingsHelper deviceState;
	private Mpdp player;
	/**
	 * Played by onCreateView only while MainActivity.animateFragments is set; that flag is then
	 * cleared, so a recreated view does not replay it.
	 */
	private Animation enterAnimation = null;
	
	/**
	 * Played on the fragment's view in onStop, and only while MainActivity.animateFragments is
	 * still set.
	 */
	private Animation exitAnimation = null;
	
	public void setEnterAnimation(Animation anim)
	{
		this.enterAnimation = anim;
	}

	public void setExitAnimation(Animation anim)
	{
		this.exitAnimation = anim;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_main2, container, false);
		if (enterAnimation != null && MainActivity.animateFragments)
		{
			v.startAnimation(enterAnimation);
			MainActivity.animateFragments = false;
		}
		// These three singletons and the window manager must be assigned before initViews, which
		// reads settings for the skin type and windowManager for the screen width.
		this.settings = SettingsStore.getInstance(getActivity());
	    deviceState = SettingsHelper.getInstance(getActivity());
		player = Mpdp.getMpdp(getActivity());
		this.windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

	    initViews(v);
		// These four actions are the only ones statusReceiver handles; an action missing here
		// never reaches it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.minelix.dms500.mpc.MPD_STATUS");
		filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");	
		filter.addAction("com.minelix.dms500.mpc.StopAutoConnect");
		filter.addAction("com.minelix.dms500.mpc.MPD_IDLE");
		// Registered on each view creation and paired with the unregister in onDestroyView.
		BroadcastHelper.getInstance(getActivity()).registerReceiver(statusReceiver, filter);

		MainActivity.mainViewPending = false;

		return v;
	}

	/**
	 * Maps seek bar progress to decibels as (progress - 197) / 2, so progress 197 reads "0.0", 177
	 * reads "-10.0" and 0 reads "-98.5"; updateStatus uses the inverse mapping.
	 */
	SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() 
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			LogUtil.d("MainFragment", "onProgressChanged progress = " + progress);
			// Until the first user change after touch-down is accepted, a user jump of more than 10
			// steps from volumeProgress snaps the thumb back to volumeProgress. Once isTouching is
			// true, moves of any size are accepted until the drag stops.
			if(fromUser && !isTouching && (progress > volumeProgress + 10 || progress < volumeProgress - 10))
			{				
				seekBar.setProgress(volumeProgress);				
				return;
			}
			else
			{				
				volumeText.setText("  " + String.valueOf((float)(progress - 197)/2));
				volumeProgress = progress;
				if (fromUser) {
					isTouching = true;
				}
			}
			// Sends a command only when the thumb has moved more than 5 steps from the last value
			// sent, which limits traffic during a drag: with lastProgress 100, progress 106 is
			// sent and 104 is not.
			if(fromUser && (lastProgress - progress > 5 || progress - lastProgress > 5))
			{
				lastProgress = progress;
				
				// New devices receive the raw progress number; other devices receive the decibel
				// text with a "db" suffix, e.g. progress 177 becomes "-10.0db".
				if(deviceState.isNewDevice())
				{
					player.setVolume(progress);
				}
				else 
				{
					player.setVolume(String.valueOf((float)(progress - 197)/2) + "db");
				}
			}
		}

		// Seeds both reference values from the thumb's starting position, so the jump check and
		// the 5-step throttle measure from where the drag began.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			isDragging = true;
			volumeProgress = seekBar.getProgress();
			lastProgress = volumeProgress;
			isTouching = false;
		}

		// Always sends the final position, even when the throttle skipped it, so the last value
		// reaches the device; the bar stays disabled until statusReceiver sees a
		// CMD_set_volume_updown result.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			LogUtil.d("MainFragment", "onStopTrackingTouch progress = " + seekBar.getProgress());
			if(deviceState.isNewDevice())
			{
				player.setVolume(seekBar.getProgress());
			}
			else
			{
				player.setVolume(String.valueOf((float)(seekBar.getProgress() - 197) / 2) + "db");
			}
			volumeSeekBar.setEnabled(false);
			isDragging = false;
			isTouching = false;
		}

	};
	
	/**
	 * Last accepted progress, used as the centre of the ±10 jump check.
	 */
	int volumeProgress;
	
	/**
	 * Last progress sent to the player, used by the 5-step throttle.
	 */
	int lastProgress;
	
	/**
	 * Toggles mute from the cached status, sending 0 when muted and 1 otherwise; returning true
	 * consumes the long press, so no volume-down click follows.
	 */
	View.OnLongClickListener volumeDownButtonLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{			
			player.mute(deviceState.status.mute ? 0 : 1);
			return true;
		}
		
	};

	/**
	 * Repaints when the skin type changed while the screen was away, e.g. after a visit to
	 * SettingsActivity. With app tips off, both tip views hide; with the main tip already seen,
	 * only the button shows; otherwise the overlay shows.
	 */
	@Override
	public void onResume() 
	{
		int mode = settings.getSkinType();
		if(currentMode != mode)
		{
			applyTheme(mode);
		}  
		if(settings.isAppTip())
		{
			if(settings.isTipMain())
			{
				tipLayout.setVisibility(View.GONE);
				tipButton.setVisibility(View.VISIBLE);
			}
			else
			{
				tipLayout.setVisibility(View.VISIBLE);
				tipButton.setVisibility(View.GONE);
			}
		}else
		{
			tipLayout.setVisibility(View.GONE);
			tipButton.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * Unregisters only while an activity is still attached, since the helper is looked up through
	 * it.
	 */
	@Override
	public void onDestroyView() 
	{
		if(getActivity() != null)
		{
			BroadcastHelper.getInstance(getActivity()).unregisterReceiver(statusReceiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onStart()
	{
		LogUtil.d("MainFragment", "onStart");
		super.onStart();
	}
	
	/**
	 * Dismisses any popup still showing, so none stays open over another screen after the pause.
	 */
	@Override
	public void onPause()
	{
		if(channelPopup != null && channelPopup.isShowing())
			channelPopup.dismiss();
		
		if(displayPopup != null && displayPopup.isShowing())
			displayPopup.dismiss();
		
		if(filterPopup != null && filterPopup.isShowing())
			filterPopup.dismiss();
		
		if(menuPopup != null && menuPopup.isShowing())
			menuPopup.dismiss();
		
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if(exitAnimation != null && MainActivity.animateFragments)
		{
			getView().startAnimation(exitAnimation);
		}
	}
	
	/**
	 * Looks up every view, wires the click listeners to onClick, applies the loaded font to the
	 * six header labels, then sizes and places the side labels from the screen width.
	 */
	public void initViews(View v)
	{
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/times.ttf");
		
		sourceText = (TextView) v.findViewById(R.id.sourceText);
		rateText = (TextView) v.findViewById(R.id.rateText);
		formatText = (TextView) v.findViewById(R.id.formatText);
		volumeText = (TextView) v.findViewById(R.id.volumeText);
		bluetoothText = (TextView) v.findViewById(R.id.bluetoothText);
		
		powerButton = (Button) v.findViewById(R.id.powerButton);
		settingsButton = (Button) v.findViewById(R.id.settingsButton);
		filterButton = (Button) v.findViewById(R.id.filterButton);
		channelButton = (Button) v.findViewById(R.id.channelButton);
		displayButton = (Button) v.findViewById(R.id.displayButton);
		panelButton = (Button) v.findViewById(R.id.panelButton);
		deviceButton = (Button) v.findViewById(R.id.deviceButton);
		brightnessUpButton = (Button) v.findViewById(R.id.brightnessUpButton);
		volumeDownButton = (Button) v.findViewById(R.id.volumeDownButton);
		volumeUpButton = (Button) v.findViewById(R.id.volumeUpButton);
		
		volumePanel = (LinearLayout) v.findViewById(R.id.volumePanel);
		volumeSeekBar = (SeekBar) v.findViewById(R.id.volumeSeekBar);
		
		headerLayout = (LinearLayout) v.findViewById(R.id.headerLayout);
		bitrateLayout = (LinearLayout) v.findViewById(R.id.bitrateLayout);
		statusLayout = (RelativeLayout) v.findViewById(R.id.statusLayout);
		infoLayout = (LinearLayout) v.findViewById(R.id.infoLayout);
		detailLayout = (LinearLayout) v.findViewById(R.id.detailLayout);
		
		titleText = (TextView) v.findViewById(R.id.titleText);
		productText = (TextView) v.findViewById(R.id.productText);
		modeText = (TextView) v.findViewById(R.id.modeText);
		lengthText = (TextView) v.findViewById(R.id.lengthText);
		codecText = (TextView) v.findViewById(R.id.codecText);
		channelText = (TextView) v.findViewById(R.id.channelText);
		
		sourceIcon = (ImageView) v.findViewById(R.id.sourceIcon);
		modeIcon = (ImageView) v.findViewById(R.id.modeIcon);
		brightnessIcon = (ImageView) v.findViewById(R.id.brightnessIcon);
		volumePolicyText = (TextView) v.findViewById(R.id.volumePolicyText);
		
		streamText = (TextView)v.findViewById(R.id.rightLeftOneText);
		ratioText = (TextView)v.findViewById(R.id.rightLeftSecondText);
		outputText = (TextView)v.findViewById(R.id.rightLeftThridText);
		powerButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		channelButton.setOnClickListener(this);
		displayButton.setOnClickListener(this);
		panelButton.setOnClickListener(this);
		deviceButton.setOnClickListener(this);
		brightnessUpButton.setOnClickListener(this);
		volumeDownButton.setOnClickListener(this);
		volumeUpButton.setOnClickListener(this);
		
		volumeDownButton.setOnLongClickListener(volumeDownButtonLongClickListener);

		titleText.setTypeface(font);
		productText.setTypeface(font);
		modeText.setTypeface(font);
		lengthText.setTypeface(font);
		codecText.setTypeface(font);
		channelText.setTypeface(font);
		
		// The volume panel takes three quarters of the screen width, e.g. 810 px on a 1080 px
		// display.
		ViewGroup.LayoutParams params = volumePanel.getLayoutParams();
		int maxWidth = windowManager.getDefaultDisplay().getWidth();
		params.width = maxWidth * 3 / 4;
		volumePanel.setLayoutParams(params);
		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
		// Paints the current skin, then hides the panels so nothing shows until the first status
		// arrives.
		int mode = settings.getSkinType();
		applyTheme(mode);
		hidePanels();
		
		// ratioText is half the screen wide and starts a sixth in, e.g. width 540 at x 180 on a
		// 1080 px display.
		ratioText.setWidth(maxWidth / 2);
		ratioText.setX(maxWidth / 6);
		
		outputText.setWidth(maxWidth / 2);
		
		// Runs its body only on the first layout pass, when filterButton has a screen position,
		// and aligns streamText and outputText vertically with the button's y; later passes change
		// nothing.
		filterButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			boolean first = false;
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) 
			{
				LogUtil.d("MainFragment", "onLayoutChange first =" + first);
				if(!first)
				{
					int[] location = new int[]{-1,-1};
					v.getLocationOnScreen(location);
					LogUtil.d("MainFragment", "x = " + location[0] + " y = " + location[1]);

					first = true;
					
					int screenWidth = windowManager.getDefaultDisplay().getWidth();
					streamText.setWidth(screenWidth / 2);
					LogUtil.d("MainFragment", "btn_stream.getHeight() = " + filterButton.getHeight());
					streamText.setY(location[1]);	
					outputText.setY(location[1]);
				}
			}
		});
		
		// Gives ratioText, once, a bottom margin equal to deviceButton's height as measured on the
		// first layout pass.
		deviceButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			boolean first = false;
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) 
			{
				LogUtil.d("MainFragment", "onLayoutChange first =" + first);
				if(!first)
				{
					first = true;
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)ratioText.getLayoutParams();
					params.setMargins(0, 0, 0, v.getHeight());
					ratioText.setLayoutParams(params);
				}
			}
		});

		// The tip views are looked up here because onResume sets their visibility and needs them
		// assigned.
		tipLayout = (FrameLayout) v.findViewById(R.id.layout_tip);
		tipLayout.setOnClickListener(this);
		tipButton = (Button) v.findViewById(R.id.btn_tip);
		tipButton.setOnClickListener(this);
	}

	/**
	 * Mode 0 gives the blue header with black text and dark icons; any other value gives the black
	 * header with white text and white icons. Calling it with the current mode does nothing.
	 */
	public void applyTheme(int mode)
	{
		if(currentMode != mode)
		{
			if(mode == 0)
			{
				headerLayout.setBackgroundResource(R.drawable.bg_main_blue);
				titleText.setTextColor(getResources().getColor(R.color.color_black));
				productText.setTextColor(getResources().getColor(R.color.color_black));
				modeText.setTextColor(getResources().getColor(R.color.color_black));
				lengthText.setTextColor(getResources().getColor(R.color.color_black));
				codecText.setTextColor(getResources().getColor(R.color.color_black));
				channelText.setTextColor(getResources().getColor(R.color.color_black));
				sourceIcon.setBackgroundResource(R.drawable.icon_source);
				modeIcon.setBackgroundResource(R.drawable.icon_mode);
				settingsButton.setBackgroundResource(R.drawable.button_filter2);
			}
			else
			{
				headerLayout.setBackgroundResource(R.drawable.bg_main_black);
				titleText.setTextColor(getResources().getColor(R.color.color_white));
				productText.setTextColor(getResources().getColor(R.color.color_white));
				modeText.setTextColor(getResources().getColor(R.color.color_white));
				lengthText.setTextColor(getResources().getColor(R.color.color_white));
				codecText.setTextColor(getResources().getColor(R.color.color_white));
				channelText.setTextColor(getResources().getColor(R.color.color_white));
				sourceIcon.setBackgroundResource(R.drawable.icon_source_white);
				modeIcon.setBackgroundResource(R.drawable.icon_mode_white);
				settingsButton.setBackgroundResource(R.drawable.button_filter);
			}
			
			currentMode = mode;
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the panels keep their layout space while hidden.
	 */
	void hidePanels()
	{
		statusLayout.setVisibility(View.INVISIBLE);
		infoLayout.setVisibility(View.INVISIBLE);
		detailLayout.setVisibility(View.INVISIBLE);
		bitrateLayout.setVisibility(View.INVISIBLE);
	}
	
	// Until this time the SRC mode is shown instead of the sample rate
	long holdUntilMillis = 0;

	/**
	 * Song id of the last seen change; reset to -1 when playback stops, so the next play of any
	 * song counts as a change.
	 */
	int lastSongId = -1;
	
	/**
	 * Stores the status in the shared helper first, so click handlers see it even when a
	 * power-state branch returns early. Off or offing shows the power-off text, on or startup
	 * shows the powering-on text, and unknown shows blank text. Only other states go on to fill
	 * the rate, format, volume and brightness views.
	 */
	public void updateStatus(Status status)
	{
		if(status == null)
		{
			LogUtil.d("MainFragment", "status is null");
			return;
		}
		deviceState.status = status;
		if (status.poweron == Status.Poweron.ok) 
		{
			powerButton.setBackgroundResource(R.drawable.button_power_on);
		}
		else
		{
			powerButton.setBackgroundResource(R.drawable.button_power_off);
		}
		// A device counts as connected only when deviceInfo exists with a non-empty ip; the button
		// shows the alias, or the serial number when no alias is set.
		if(deviceState.deviceInfo != null && !TextUtils.isEmpty(deviceState.deviceInfo.ip))
		{
			panelButton.setBackgroundResource(R.drawable.button_device_white);
			deviceButton.setBackgroundResource(R.drawable.button_panel_connected_white);
			if(TextUtils.isEmpty(deviceState.deviceInfo.alias_name))
			{
				panelButton.setText(deviceState.deviceInfo.sn);
			}
			else
			{
				panelButton.setText(deviceState.deviceInfo.alias_name);
			}
			productText.setText(deviceState.deviceInfo.product);
		}
		else 
		{
			panelButton.setText("");
			panelButton.setBackgroundResource(R.drawable.button_device_disconnected_white);
			deviceButton.setBackgroundResource(R.drawable.button_panel_disconnected_white);
		}

		if(status.poweron == Status.Poweron.off || status.poweron == Status.Poweron.offing)
		{
			statusLayout.setVisibility(View.VISIBLE);
			sourceText.setText(getResources().getString(R.string.power_off));
			infoLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			bitrateLayout.setVisibility(View.GONE);
			bluetoothText.setVisibility(View.GONE);
			return;
		}
		else if(status.poweron == Status.Poweron.on || status.poweron == Status.Poweron.startup)
		{
			statusLayout.setVisibility(View.VISIBLE);
			sourceText.setSingleLine(false);
			sourceText.setText(getString(R.string.status_powering_on));
			infoLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			bitrateLayout.setVisibility(View.GONE);
			bluetoothText.setVisibility(View.GONE);
			return;
		}
		else if(status.poweron == Status.Poweron.unknown)
		{
			statusLayout.setVisibility(View.VISIBLE);
			sourceText.setText(null);
			infoLayout.setVisibility(View.INVISIBLE);
			detailLayout.setVisibility(View.INVISIBLE);
			bitrateLayout.setVisibility(View.INVISIBLE);
			bluetoothText.setVisibility(View.GONE);
			return;
		}

		bitrateLayout.setVisibility(View.VISIBLE);
		statusLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.VISIBLE);
		detailLayout.setVisibility(View.VISIBLE);
		bluetoothText.setVisibility(View.GONE);
		sourceText.setSingleLine(true);
		sourceText.setText(status.source_name);
		
		try
		{
			// The parsed value is discarded, since the parse only tests whether rate is numeric:
			// "44.1" shows " 44.1 kHz", while a non-numeric or null rate throws and is shown as it
			// stands.
			Float.valueOf(status.rate).floatValue();
			rateText.setText(" " + status.rate + " kHz");
		}
		catch(Exception ex)
		{
			rateText.setText(" " + status.rate);	
		}
		
		// A new song id starts a 5-second hold, during which the format label shows the SRC mode.
		if(lastSongId != status.songid)
		{
			holdUntilMillis = System.currentTimeMillis() + 5000;
			lastSongId = status.songid;
		}
		if(status.getPlayState() != Status.PlayState.MPD_STATE_PLAY && status.getPlayState() != Status.PlayState.MPD_STATE_PAUSE)
		{
			lastSongId = -1;
		}
		//src display
		if(System.currentTimeMillis() > holdUntilMillis && status.src == Src.SRC.SRC_bypass)
		{
			// Reached only after the hold has expired with SRC in bypass; a rate starting with a
			// digit gets " kHz" appended, other text is shown as it stands.
			if(status.rate.length() > 0 && status.rate.charAt(0) >= '0' && status.rate.charAt(0) <= '9' )
			{
				formatText.setText(" " + String.format("%s kHz", status.rate));
			}
			else
			{
				formatText.setText(" " + String.format("%s", status.rate));
			}
		}
		else
		{
			// During the hold, or whenever SRC is not bypassed, the SRC mode name is shown instead
			// of the rate.
			formatText.setText(" " + Src.SRC.toString(status.src));
		}
		
		//volume policy
		if(status.volume_policy.compareTo("independent") == 0)
		{
			// Only an exact "independent" gives this text; every other value shows the
			// same-with-source text.
			volumePolicyText.setText(getResources().getString(R.string.volume_independent));
		}
		else
		{
			volumePolicyText.setText(getResources().getString(R.string.volume_same_with_source));
		}
		
		//bluetooth display 
		if(status.source.source == Source.SOURCE.bluetooth && status.bluetooth_state != Status.Bluetooth_State.Connected)
		{
			// A bluetooth source that is not connected hides the info, detail and bitrate panels,
			// which were just made visible, and shows the connection state instead.
			bluetoothText.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			bitrateLayout.setVisibility(View.GONE);
			bluetoothText.setText(Status.Bluetooth_State.toString(status.bluetooth_state));
		}
		// Off and any unlisted level hide the brightness icon.
		switch(status.brightness_level)
		{
		case high:
			brightnessIcon.setVisibility(View.VISIBLE);
			brightnessIcon.setBackgroundResource(R.drawable.level_high);
			break;
		case low:
			brightnessIcon.setVisibility(View.VISIBLE);
			brightnessIcon.setBackgroundResource(R.drawable.level_low);
			break;
		case middle:
			brightnessIcon.setVisibility(View.VISIBLE);
			brightnessIcon.setBackgroundResource(R.drawable.level_middle);
			break;
		case off:
		default:
			brightnessIcon.setVisibility(View.INVISIBLE);
			break;
		}

		// A volume_db of -99 is handled like mute: the bar drops to 0 and the text reads "MUTE",
		// and this branch runs even during a drag.
		if(status.mute == false && status.volume_db != -99)
		{
			if(!isDragging)
			{
				// Inverse of the listener mapping, (dB + 98.5) * 2: -10 dB gives 177 and 0 dB
				// gives 197.
				volumeSeekBar.setProgress((int)((Float.valueOf(status.volume_db).floatValue() + 98.5) * 2));
				volumeDownButton.setBackgroundResource(R.drawable.button_volume_up);
				if(deviceState.deviceInfo != null)
				{
					// A product equal to that string resource shows the plain volume value; other
					// products show decibels, and with no deviceInfo the text is left as it was.
					if(!TextUtils.isEmpty(deviceState.deviceInfo.product) && deviceState.deviceInfo.product.equals(getString(R.string.bs8)))
					{
						volumeText.setText("  " + String.valueOf(status.volume));
					}
					else
					{
						volumeText.setText("  " + String.valueOf(status.volume_db));
					}
				}	
			}
			else
			{
				LogUtil.d("MainFragment", "mDragingVolume");
			}
			
			
		}
		else 
		{
			volumeDownButton.setBackgroundResource(R.drawable.button_volume_up_forbid);
			volumeSeekBar.setProgress(0);
			volumeText.setText("MUTE");
		}	
		
		// With the AirPlay renderer as the source, an open volume panel is closed; onClick also
		// refuses to open it for that source.
		if(status.source.source == Source.SOURCE.renderer_airplay)
		{
			if(volumePanel.getVisibility() == View.VISIBLE)
				volumePanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Goes back through the callback, turns off auto-connect, and swaps in the device list;
	 * commitAllowingStateLoss lets the commit go through even when the activity state was already
	 * saved.
	 */
	@SuppressLint("ResourceType")
	void openDeviceList(View view)
	{
		callback.goBack();
		settings.setAutoconnect(false);
		DevicelistFragment devicelistfragment =new DevicelistFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.parent, devicelistfragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * With more than 5 items the popup is pinned to the bottom-left of the window. Otherwise it
	 * drops down with an x offset of -(x - width/2), which puts its left edge at mid-screen: a
	 * button at x 900 on a 1080 px screen gives -360, so the edge lands at 540.
	 */
	void showDisplayPopup(View v)
	{
		displayPopup = new DisplayPopup(this.getActivity());
		
		int count = displayPopup.getItemCount();
		if(count > 5)
		{
			displayPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		}
		else
		{
			int[] location = new int[]{-1,-1};
			v.getLocationOnScreen(location);
			int screenWidth = windowManager.getDefaultDisplay().getWidth();

			displayPopup.showAsDropDown(v, -(location[0] - screenWidth / 2), 0);
		}
	}
	
	/**
	 * The x offset is -(x + width): a button at x 800 that is 100 px wide gives -900.
	 */
	void showFilterPopup(View v)
	{
		filterPopup = new FilterPopup(getActivity());
		
		int[] location = new int[]{-1,-1};
		v.getLocationOnScreen(location);
		
		filterPopup.showAsDropDown(v, -(location[0] + v.getWidth()), 0);
	}
	
	/**
	 * Uses the same offset as the short display popup, so the popup's left edge is placed at
	 * mid-screen.
	 */
	void showChannelPopup(View v)
	{
		channelPopup = new SourceListPopup(getActivity());
		
		int[] location = new int[]{-1,-1};
		v.getLocationOnScreen(location);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		channelPopup.showAsDropDown(v, -(location[0] - screenWidth / 2), 0);
	}

	/**
	 * Device commands need a connection (deviceInfo with an ip), then a state other than startup,
	 * then the ok state; startup is checked first so it gets its own message. The power button
	 * sends "on" from off and "off" from ok, and nothing in other states.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.powerButton:
			LogUtil.d("MainFragment", "poweron = " + deviceState.status.poweron);
			if(deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip))
			{
				callback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron == Status.Poweron.off)
			{
				player.poweron("on");
			}
			else if(deviceState.status.poweron == Status.Poweron.ok)
			{
				player.poweron("off");
			}
			
			break;
		case R.id.settingsButton:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.channelButton:
			if(deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip))
			{
				callback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron == Status.Poweron.startup)
			{
				callback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron != Status.Poweron.ok)
			{
				callback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
				return;
			}
			showChannelPopup(v);
			break;
		case R.id.filterButton:
			if(deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip))
			{
				callback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron == Status.Poweron.startup)
			{
				callback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron != Status.Poweron.ok)
			{
				callback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
				return;
			}
			showFilterPopup(v);
			break;
		case R.id.displayButton:
			if(deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip))
			{
				callback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron == Status.Poweron.startup)
			{
				callback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron != Status.Poweron.ok)
			{
				callback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
				return;
			}
			showDisplayPopup(v);
			break;
		case R.id.panelButton:
			openDeviceList(v);
			break;
		case R.id.brightnessUpButton:
			if(deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip))
			{
				callback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron == Status.Poweron.startup)
			{
				callback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron != Status.Poweron.ok)
			{
				callback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
				return;
			}
			player.brightness("up"); 
			break;
		case R.id.deviceButton:
			if(deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip))
			{
				callback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron == Status.Poweron.startup)
			{
				callback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.poweron != Status.Poweron.ok)
			{
				callback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
				return;
			}
			if(deviceState.status.source.source == Source.SOURCE.renderer_airplay)
			{
				callback.openPage(R.string.error_current_source_is_t23, R.drawable.messagebox_error);
				return;
			}
			if(volumePanel.getVisibility() == View.GONE)
			{
				volumePanel.setVisibility(View.VISIBLE);
			}
			else
			{
				volumePanel.setVisibility(View.GONE);
			}
			break;
		// Each volume button disables itself until statusReceiver sees the CMD_set_volume_updown
		// result, so no second step can be sent before then.
		case R.id.volumeDownButton:
			player.setVolume("down");
			v.setEnabled(false);
			break;
		case R.id.volumeUpButton:
			player.setVolume("up");
			v.setEnabled(false);
			break;
		// Saves that the main tip was seen; onResume reads this flag to show only the tip button.
		case R.id.layout_tip:
			LogUtil.d("MainFragment", "layout_tip onClick");
			tipLayout.setVisibility(View.GONE);
			tipButton.setVisibility(View.VISIBLE);
			settings.setTipMain(true);
			break;
		// Shows the overlay again without changing the saved flag, and closes the volume panel.
		case R.id.btn_tip:
			tipLayout.setVisibility(View.VISIBLE);
			tipButton.setVisibility(View.GONE);
			volumePanel.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Runs each broadcast on the fragment's fields; status broadcasts redraw the screen, while SRC
	 * results and SRC idle events restart the 5-second SRC hold.
	 */
	BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	String action = intent.getAction();
        	if ("com.minelix.dms500.mpc.MPD_STATUS".equals(action)) 
        	{
        		Status status = (Status)intent.getSerializableExtra("STATUS");
            	updateStatus(status);
        	} 
			else if ("com.minelix.dms500.mpc.StopAutoConnect".equals(action)) 
			{
				LogUtil.d("MainFragment", "action = " + action);
				// Clears the device info and redraws from a new Status, so the screen shows the
				// disconnected buttons.
				Status status = new Status();
				deviceState.deviceInfo = null;
				updateStatus(status);
			} 
        	else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) 
			{
	        	int cmd = intent.getIntExtra("CMD", 0);
	        	switch (cmd) 
	        	{
	        		// Only a successful SRC change restarts the hold; a failed one leaves the
	        		// format label as it is.
	        		case Mpdp.CMD_set_src:
	            	{
	        			if (intent.getBooleanExtra("RESULT", false)) 
	        			{
	        				holdUntilMillis = System.currentTimeMillis() + 5000;
	        			}
	            	}
	            	break;
	            	// Re-enables the seek bar and both volume buttons that were disabled while a
	            	// volume command was pending.
	            	case Mpdp.CMD_set_volume_updown:
	            	{
	            		if(!volumeSeekBar.isEnabled())
	            		{
	            			volumeSeekBar.setEnabled(true);
	            		}
	            		if(!volumeDownButton.isEnabled())
	            		{
	            			volumeDownButton.setEnabled(true);
	            		}
	            		if(!volumeUpButton.isEnabled())
	            		{
	            			volumeUpButton.setEnabled(true);
	            		}
	            	}
	            	break;
            	}
			}
        	else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) 
			{
				// An idle event of "dms_SRC" restarts the 5-second hold; other idle events are
				// ignored.
				String idleString = intent.getStringExtra("IDLE_EVENT");
				if ("dms_SRC".equals(idleString))
				{

					LogUtil.d("MainFragment", "dms_SRC");
					holdUntilMillis = System.currentTimeMillis() + 5000;
				}
			}
        }	
	};
}
