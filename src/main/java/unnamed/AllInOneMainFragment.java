/*
 * Drives the main player screen on the phone: it sends requests through a shared Mpdp client and
 * repaints itself from the broadcast replies. onCreateView builds the views with initViews and
 * registers brocastReceiver for four actions, and onDestroyView unregisters it. Status broadcasts
 * go through updateStatus, which stores the status in the shared SettingsHelper, picks a
 * power-state layout or the display-mode layout, and fills the source, rate and volume texts.
 * Current-song replies go through updateSong, whose mqa flag then decides how updateStatus writes
 * the rate texts. Button clicks check the stored connection and power state before sending a
 * command, and several commands set a pending flag so that only a requested reply opens its popup.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.local.Equalizer;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.local.Src;
import com.minelix.dms500.mpc.set.ColorValue;
import com.minelix.dms500.mpc.set.DisplayModeValue;
import com.minelix.dms500.mpc.set.MainIn;
import com.minelix.dms500.mpc.set.RenameSource;
import com.minelix.dms500.mpc.set.SetRenameSource;
import com.minelix.dms500.mpc.set.TemperatureValue;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.fragment.DevicelistFragment;
import com.minelix.dms500phone.view.MarqueeText;
import com.minelix.tidal.api.tools.SharedPrefsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Main phone fragment.
 * <p>
 * Displays the now-playing information (song, artist, album, sample rate, MQA)
 * and controls for volume, power, brightness, source rename, equalizer,
 * color theme, main-in and Bluetooth. The visible panels change depending on
 * the current {@link DisplayMode}.
 * <p>
 * Commands are sent to the player through a {@link Mpdp} client; replies and
 * state changes arrive as broadcast intents.
 */
public class AllInOneMainFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AllInOneMainFragment";

    /**
     * Volume slider whose progress is the raw device volume from status.volume, while volumeText
     * shows a rescaled value during a drag. It is disabled when a drag ends and enabled again when
     * a CMD_set_volume or CMD_set_volume_updown reply arrives, so a second drag cannot start
     * before the device has answered the first.
     */
    public SeekBar volumeBar;
    public Button volumeDownButton;
    public Button volumeUpButton;
    public ImageView coverImage;

    public Button mainInButton;
    public Button displayModeButton;

    /**
     * Set in onCreateView through Mpdp.getMpdp and used for every request this class sends. The
     * handler, the receiver, the click handler and initViews all call it without a null check, so
     * none of them may run before onCreateView has assigned it.
     */
    public Mpdp mpdClient;

    public PopupWindow listPopup;
    public PopupWindow alertPopup;
    /**
     * Holds the DisplayPopup built by showDisplayPopup; each side-menu click replaces it with a
     * new instance, and onPause dismisses whichever instance is showing.
     */
    public DisplayPopup volumeMenuPopup;

    public PopupWindow equalizerPopup;

    public ColorWheelWindow modePopup;

    /**
     * Last song from a CMD_current_song reply; null before the first reply or when a reply carries
     * none. While it is null, every display-mode reply forces DISPLAY_MODE_1, and updateSong reads
     * AlbumArtist and MQA from this field.
     */
    public Song currentSong;

    /**
     * Baseline for the drag guard in seekBarListener. It is set on touch start and after each
     * accepted progress change, and the slider is put back to it when a first user move lands more
     * than 10 steps away.
     */
    public int volumeLevel;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, updateStatus
     * leaves the slider position and volume text alone so incoming status does not fight the
     * finger; mute or zero volume still forces them.
     */
    public boolean volumeTracking = false;
    /**
     * False at the start of each drag. The first accepted user move sets it, and from then on the
     * 10-step jump guard no longer applies for the rest of that drag.
     */
    public boolean skipSeekPosition = false;
    /**
     * Wall-clock time in milliseconds until which updateStatus skips the bypass rate branch. It is
     * set to now plus 5000 ms after a dms_SRC idle event or a successful CMD_set_src reply. It
     * starts at 0, so the first statuses are not held back.
     */
    public long suppressIntentsUntil = 0L;

    public RelativeLayout rateSection;

    public Button sourceButton;
    public Button modeButton;
    public RelativeLayout actionSection;

    public LinearLayout songInfoSection;
    public LinearLayout volumePanel;
    public RelativeLayout devicePickerLayout;

    /**
     * Shared singleton holding deviceInfo, the last stored status and renameSources. The click
     * guards read it, and updateStatus writes the status into it.
     */
    public SettingsHelper deviceState;

    public ImageView topPanelImage;
    public ImageView bottomPanelImage;
    public ImageView leftPanelImage;
    public ImageView rightPanelImage;

    /**
     * Last bypass rate text, such as "96 kHz", written by updateStatus. updateSong shows "Rate:"
     * plus this value when the song carries an MQA tag. It stays empty until a bypass status with
     * a rate arrives.
     */
    public String rateValue = "";

    /**
     * The attached activity, cast in onAttach. It opens the message pages for the guard errors and
     * for the temperature alarm.
     */
    public NavigationController fragmentCallback;

    /**
     * Current UI display mode that controls which info panels are visible.
     */
    public enum DisplayMode {
        /**
         * The receiver maps the reply strings mode1, mode2 and mode3 to the first three values;
         * applyDisplayMode does nothing for None.
         */
        DISPLAY_MODE_1,
        DISPLAY_MODE_2,
        DISPLAY_MODE_3,
        DISPLAY_MODE_4,
        None,
    }

    /**
     * Starts at DISPLAY_MODE_1. The receiver changes it on display-mode replies, but the panels
     * follow only when the next status runs applyDisplayMode.
     */
    public DisplayMode displayMode = DisplayMode.DISPLAY_MODE_1;

    /**
     * Set by the owner before the view is created; null disables the animation. The enter
     * animation plays only while MainActivity.animateFragments is true, and playing it clears that
     * flag.
     */
    public Animation enter_animation = null;
    public Animation exit_animation = null;

    /**
     * Set when power-off is sent from the power button, so that on or startup statuses read as
     * shutting down. It is cleared when an off or offing status arrives.
     */
    public boolean shutingdown = false;
    /**
     * The three pending flags mark a request sent from a click. The matching reply is handled only
     * while its flag is set, and handling it clears the flag, so replies that were not asked for
     * open no popup.
     */
    public boolean eqPending = false;
    public boolean mainInPending = false;
    public boolean renameSourcesPending = false;
    /**
     * False between onPause and onResume. The dms_display idle event refreshes the colors only
     * while it is true, but it still asks for the display mode either way.
     */
    public boolean mResumed = true;
    /**
     * Set by a temperature alarm reply. While it is true, updateStatus ignores every status except
     * off or offing, and each click first opens the alarm page.
     */
    public boolean waitingPoweroff = false;

    /**
     * True while the current song carries an MQA value. updateStatus then leaves rateText to
     * updateSong and writes rateDetailText with a "Rate:" prefix.
     */
    public boolean mqa = false;

    public TextView sourceText;
    public TextView rateText;
    public TextView rateDetailText;
    public TextView volumeText;
    public TextView levelText;
    public TextView qualityLabel;
    public TextView rateLabel;
    public TextView statusText;
    public TextView sourceNameText;
    public TextView deviceNameText;

    public MarqueeText artistMarquee;
    public MarqueeText trackMarquee;
    public MarqueeText titleMarquee;

    public Button powerForDevice;
    public Button settingsButton;
    public Button renameButton;
    public Button sideMenuButton;
    public Button equalizerButton;
    public Button btSettingsButton;
    public Button brightnessUpButton;

    public WindowManager windowManager;

    /**
     * Singleton that the layout_tip click uses to record that the main tip was dismissed.
     */
    public SettingsStore tipManager;

    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that constructs the fragment. The delayed current-song requests run on that thread.
     */
    public Handler messageHandler = new DeviceManagerHandler();

    /**
     * Runs the delayed current-song and next-song requests.
     */
    private class DeviceManagerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MSG_GET_CURRENT_SONG is queued by the player idle event with a 300 ms delay and
            // removed again in onStop.
            switch (msg.what) {
                case MSG_GET_CURRENT_SONG:
                    mpdClient.currentSong();
                    break;
                case MSG_NEXT_SONG:
                    mpdClient.next();
                    break;
            }
        }
    }

    /**
     * Message codes for messageHandler; they only need to be distinct from each other within this
     * handler.
     */
    private static final int MSG_GET_CURRENT_SONG = 2;
    private static final int MSG_NEXT_SONG = 3;

    /**
     * Keeps the volume text in step with the slider during a drag and sends the final value when
     * the finger lifts.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar volumeBar, int progress, boolean fromUser) {
            LogUtil.d(TAG, "onProgressChanged progress = " + progress + " fromUser = " + fromUser);

            // ignore jumps of more than 10 steps at the start of a drag
            if (fromUser && !skipSeekPosition && (progress > volumeLevel + 10 || progress < volumeLevel - 10)) {
                // Snapping back calls onProgressChanged again with fromUser false, which takes the
                // else branch. For volumeLevel 40, a first touch landing on 55 is reset to 40,
                // while 48 is accepted.
                volumeBar.setProgress(volumeLevel);
            } else {
                // Rescales progress to a 0 to 90 display by dividing it by max/90 and rounding
                // half up through a BigDecimal built from the float's string. With max 180,
                // progress 91 gives 45.5 and shows 46; with max 100, progress 50 gives about 45.0
                // and shows 45.
                int max = volumeBar.getMax();
                float pro = ((float) progress) / ((float) (((double) max) / 90.0d));
                String str = String.valueOf(pro);
                BigDecimal decim = new BigDecimal(str);
                int v = decim.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                volumeText.setText(String.valueOf(v));
                // Programmatic setProgress calls from updateStatus also pass through here and move
                // the baseline, so the guard measures from the latest displayed position.
                // updateStatus then overwrites the text straight after.
                volumeLevel = progress;
                if (fromUser) {
                    skipSeekPosition = true;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            LogUtil.d(TAG, "onStartTrackingTouch  = " + seekBar.getProgress());
            // Records the starting position so the first move is compared with it, and re-arms the
            // jump guard for this drag.
            volumeLevel = seekBar.getProgress();
            volumeTracking = true;
            skipSeekPosition = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtil.d(TAG, "onStopTrackingTouch progress = " + seekBar.getProgress());
            // Sends the final position as the raw volume. The slider stays disabled until the
            // volume reply in brocastReceiver enables it again.
            mpdClient.setVolume(seekBar.getProgress());
            volumeBar.setEnabled(false);

            volumeTracking = false;
            skipSeekPosition = false;
        }
    };

    /**
     * Dispatches on the four actions registered in onCreateView: status, auto-connect stop, idle
     * events and command replies.
     */
    public BroadcastReceiver brocastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minelix.dms500.mpc.MPD_STATUS".equals(action)) {
                // The status extra goes straight to updateStatus, which logs and ignores a null
                // value.
                Status status = (Status) intent.getSerializableExtra("STATUS");
                updateStatus(status);
            } else if ("com.minelix.dms500.mpc.StopAutoConnect".equals(action)) {
                LogUtil.d(TAG, "action = " + action);
                // Clearing deviceInfo and passing a fresh Status makes updateStatus blank the
                // device name and set the disconnected source background. The power checks then
                // run on the new Status's default values.
                Status status = new Status();
                deviceState.deviceInfo = null;
                updateStatus(status);
            } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
                String event = intent.getStringExtra("IDLE_EVENT");
                LogUtil.d(TAG, "idle event = " + event);
                // Idle broadcasts without an event name are dropped.
                if (null == event) {
                    return;
                }

                if ("dms_SRC".equals(event)) {
                    LogUtil.d(TAG, "dms_SRC");
                    // Opens the 5 s window in which updateStatus holds back the bypass rate branch
                    // after a source change.
                    suppressIntentsUntil = System.currentTimeMillis() + 5000;
                } else if (event.equals("dms_display")) {
                    LogUtil.d(TAG, "dms_display");
                    if (mResumed) {
                        // Colors are refreshed only while the screen is resumed, because onResume
                        // asks for both again anyway.
                        mpdClient.getDisplayColor();
                        mpdClient.getDisplayKeyColor();
                    }
                    mpdClient.getDisplayMode();
                } else if (event.equals("protection")) {
                    // The reply arrives as CMD_temperature and may raise the alarm layout.
                    mpdClient.temperature();
                } else if ("player".equals(event)) {
                    // Removing the message before re-posting it merges bursts: player events at 0,
                    // 100 and 200 ms lead to a single currentSong request at 500 ms.
                    messageHandler.removeMessages(MSG_GET_CURRENT_SONG);
                    messageHandler.sendEmptyMessageDelayed(MSG_GET_CURRENT_SONG, 300);
                }
            } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
                int cmd = intent.getIntExtra("CMD", 0);

                switch (cmd) {
                    case Mpdp.CMD_set_src:
                        // Only a successful source change opens the 5 s window.
                        if (intent.getBooleanExtra("RESULT", false)) {

                            suppressIntentsUntil = System.currentTimeMillis() + 5000;
                        }
                        break;
                    case Mpdp.CMD_current_song:
                        // The song is stored before updateSong runs, because updateSong reads
                        // AlbumArtist and MQA from currentSong. The display-mode request follows,
                        // so its reply finds a non-null song.
                        currentSong = (Song) intent.getSerializableExtra("CURRENT_SONG");
                        mpdClient.getDisplayMode();
                        updateSong(currentSong);
                        break;
                    case Mpdp.CMD_get_eq_base_info:
                        // A reply that arrives without a click-triggered request is ignored. Here
                        // return and break act the same, because nothing follows the switch.
                        if (eqPending == false) {
                            return;
                        }
                        eqPending = false;
                        // The equalizer extra is passed on unchanged, even when it is null.
                        Equalizer eq = (Equalizer) intent.getSerializableExtra("EQBASEINFO");
                        showEqualizerPopup(equalizerButton, eq);
                        break;
                    case Mpdp.CMD_listRenameSources:
                        if (renameSourcesPending == false) {
                            return;
                        }
                        renameSourcesPending = false;
                        // The reply is stored in deviceState before the null check, so a null
                        // reply also clears the earlier list. Names are listed in the order of
                        // dacRenameSourceList.
                        deviceState.renameSources = (SetRenameSource) intent.getSerializableExtra("LISTRENAMESOURCES");
                        if (null == deviceState.renameSources) {
                            return;
                        }

                        List<String> list = new ArrayList<>();

                        for (RenameSource rs : deviceState.renameSources.dacRenameSourceList) {
                            list.add(rs.source_name);
                        }
                        showListPopup(renameButton, list);
                        break;
                    case Mpdp.CMD_temperature:
                        TemperatureValue temp = (TemperatureValue) intent.getSerializableExtra("TEMPERATURE");
                        if (temp == null || !temp.enable) {
                            break;
                        }

                        // An alarm switches to the status layout and sets waitingPoweroff, which
                        // freezes updateStatus until the device reports off or offing. Any other
                        // alarm_state clears the flag, and a missing or disabled reading changes
                        // nothing.
                        if (temp.alarm_state.equals("on")) {
                            showStatusLayout();

                            statusText.setText(getResources().getString(R.string.temperature_alarm));
                            waitingPoweroff = true;
                        } else {
                            waitingPoweroff = false;
                        }
                        break;
                    case Mpdp.CMD_getDisplayMode:
                    case Mpdp.CMD_nextDisplayMode:
                        DisplayModeValue displayValue = (DisplayModeValue) intent.getSerializableExtra("GETDISPLAYMODE");
                        // An absent or empty mode falls back to DISPLAY_MODE_1, and so does a
                        // missing current song. A mode string other than mode1 to mode3 leaves
                        // displayMode as it was.
                        if (displayValue == null || displayValue.displaymode.isEmpty()) {
                            displayMode = DisplayMode.DISPLAY_MODE_1;
                            break;
                        }

                        if (null == currentSong) {
                            displayMode = DisplayMode.DISPLAY_MODE_1;
                            return;
                        }

                        if (displayValue.displaymode.equals("mode1")) {
                            displayMode = DisplayMode.DISPLAY_MODE_1;
                        } else if (displayValue.displaymode.equals("mode2")) {
                            displayMode = DisplayMode.DISPLAY_MODE_2;
                        } else if (displayValue.displaymode.equals("mode3")) {
                            displayMode = DisplayMode.DISPLAY_MODE_3;
                        }

                        break;
                    case Mpdp.CMD_getDisplayKeyColor:
                        ColorValue keycolor = (ColorValue) intent.getSerializableExtra("GETDISPLAYKEYCOLOR");
                        if (keycolor == null) {
                            break;
                        }
                        // The key color name goes to applyColorTheme, which repaints the buttons
                        // and panel images.
                        applyColorTheme(keycolor.displaycolor);

                        break;
                    case Mpdp.CMD_getDisplayColor:
                        ColorValue displaycolor = (ColorValue) intent.getSerializableExtra("GETDISPLAYCOLOR");
                        if (displaycolor == null) {
                            break;
                        }

                        // Maps the display color name to a color resource; custom and unknown
                        // names fall back to white. The result is applied to all twelve info text
                        // views below.
                        int setColor = 0;

                        if (displaycolor.displaycolor.equals("white")) {
                            setColor = getResources().getColor(R.color.white);
                        } else if (displaycolor.displaycolor.equals("blue")) {
                            setColor = getResources().getColor(R.color.theme_blue);
                        } else if (displaycolor.displaycolor.equals("red")) {
                            setColor = getResources().getColor(R.color.theme_red);
                        } else if (displaycolor.displaycolor.equals("amber")) {
                            setColor = getResources().getColor(R.color.orange1);
                        } else if (displaycolor.displaycolor.equals("green")) {
                            setColor = getResources().getColor(R.color.theme_green);
                        } else if (displaycolor.displaycolor.equals("purple")) {
                            setColor = getResources().getColor(R.color.theme_purple);
                        } else if (displaycolor.displaycolor.equals("custom")) {
                            setColor = getResources().getColor(R.color.white);
                        } else {
                            setColor = getResources().getColor(R.color.white);
                        }

                        sourceText.setTextColor(setColor);
                        levelText.setTextColor(setColor);
                        volumeText.setTextColor(setColor);
                        statusText.setTextColor(setColor);
                        qualityLabel.setTextColor(setColor);
                        rateText.setTextColor(setColor);
                        rateLabel.setTextColor(setColor);
                        rateDetailText.setTextColor(setColor);
                        artistMarquee.setTextColor(setColor);
                        trackMarquee.setTextColor(setColor);
                        titleMarquee.setTextColor(setColor);
                        sourceNameText.setTextColor(setColor);
                        break;
                    case Mpdp.CMD_getMainIn:
                        if (mainInPending == false) {
                            return;
                        }

                        mainInPending = false;
                        MainIn mainIn = (MainIn) intent.getSerializableExtra("GETMAINAMP");
                        if (null == mainIn) {
                            break;
                        }

                        LogUtil.d(TAG, String.format("mainIn=%b", mainIn.isOn));

                        // The popup asks the user to confirm the opposite of the reported state:
                        // main in on offers to turn it off, and off offers to turn it on. Only the
                        // yes button sends setMainIn and dismisses the popup.
                        if (mainIn.isOn) {
                            final ConfirmPopup mainInPopup = new ConfirmPopup(getActivity(), R.string.main_in_off_confirm, R.string.confirm_yes, R.string.confirm_no);
                            mainInPopup.setOnYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mpdClient.setMainIn(false);
                                    mainInPopup.dismiss();
                                }
                            });
                            mainInPopup.showAtLocation(mainInButton, Gravity.CENTER, 0, 0);
                        } else {
                            final ConfirmPopup mainInPopup = new ConfirmPopup(getActivity(), R.string.main_in_on_confirm, R.string.confirm_yes, R.string.confirm_no);
                            mainInPopup.setOnYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mpdClient.setMainIn(true);
                                    mainInPopup.dismiss();
                                }
                            });
                            mainInPopup.showAtLocation(mainInButton, Gravity.CENTER, 0, 0);
                        }
                        break;
                    case Mpdp.CMD_set_volume:
                    case Mpdp.CMD_set_volume_updown:
                        // Volume replies enable the controls again, whether a drag end or an up or
                        // down button disabled them.
                        if (!volumeBar.isEnabled()) {
                            volumeBar.setEnabled(true);
                        }
                        if (!volumeDownButton.isEnabled()) {
                            volumeDownButton.setEnabled(true);
                        }
                        if (!volumeUpButton.isEnabled()) {
                            volumeUpButton.setEnabled(true);
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Called when the fragment is attached to its parent activity.
     * Keeps the activity as the {@link NavigationController}.
     *
     * @param activity the activity this fragment is being attached to; must
     *                 implement {@link NavigationController}
     * @throws ClassCastException if the parent activity does not implement
     *                            {@link NavigationController}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails at attach time, so later openPage calls can rely on fragmentCallback
            // being set.
            fragmentCallback = (NavigationController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChFragmentManage");
        }
    }

    /**
     * Creates and returns the view for this fragment.
     * <p>
     * Inflates the layout, starts the enter animation if applicable,
     * initializes the helper objects, sets up all UI views and registers the
     * broadcast receiver for player status updates.
     *
     * @param inflater           the layout inflater
     * @param container          the parent view group
     * @param savedInstanceState previous saved state, or null
     * @return the root view for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, because the fragment manager attaches
        // the returned root itself.
        View rootView = inflater.inflate(R.layout.fragment_allinone_main, container,
                false);
        if (null != enter_animation) {
            // Clearing the shared flag means only the first fragment created after it was set
            // plays its enter animation.
            if (MainActivity.animateFragments == true) {
                rootView.startAnimation(enter_animation);

                MainActivity.animateFragments = false;
            }
        }

        // The helpers are fetched before initViews, which needs windowManager for the panel width
        // and mpdClient for the temperature request.
        tipManager = SettingsStore.getInstance(getActivity());
        deviceState = SettingsHelper.getInstance(getActivity());
        mpdClient = Mpdp.getMpdp(getActivity());
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        initViews(rootView);

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minelix.dms500.mpc.MPD_STATUS");
        intentFilter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        intentFilter.addAction("com.minelix.dms500.mpc.StopAutoConnect");
        intentFilter.addAction("com.minelix.dms500.mpc.MPD_IDLE");

        // Registered here and unregistered in onDestroyView, so replies are handled only while the
        // views that the receiver writes to exist.
        BroadcastHelper.getInstance(getActivity()).registerReceiver(brocastReceiver,
                intentFilter);

        MainActivity.skipAutoConnect = false;
        return rootView;
    }

    /**
     * Called when the fragment's view is being destroyed.
     * Unregisters the broadcast receiver to prevent leaks.
     */
    @Override
    public void onDestroyView() {
        // Unregistering before super keeps the receiver from touching views that are being torn
        // down.
        BroadcastHelper.getInstance(getActivity())
                .unregisterReceiver(brocastReceiver);
        super.onDestroyView();
    }

    /**
     * Called when the hidden state of the fragment changes.
     * Requests the stored display mode sticker from the player.
     *
     * @param hidden true if the fragment is now hidden, false if it is now shown
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "hidden = " + hidden);
        // Runs on both hide and show; the hidden value only goes to the log.
        mpdClient.sticker_get("display", "displayMode");
    }

    /**
     * Called when the fragment is no longer in the foreground.
     * Dismisses all popup windows that may be showing.
     */
    @Override
    public void onPause() {
        // Each popup field stays null until its popup is first opened, hence the null checks
        // before asking whether it is showing.
        if (null != listPopup && listPopup.isShowing()) {
            listPopup.dismiss();
        }
        if (null != volumeMenuPopup && volumeMenuPopup.isShowing()) {
            volumeMenuPopup.dismiss();
        }
        if (null != alertPopup && alertPopup.isShowing()) {
            alertPopup.dismiss();
        }
        if (null != modePopup && modePopup.isShowing()) {
            modePopup.dismiss();
        }
        if (null != equalizerPopup && equalizerPopup.isShowing()) {
            equalizerPopup.dismiss();
        }
        // Cleared so that dms_display idle events stop the color requests until onResume.
        mResumed = false;

        super.onPause();
    }

    /**
     * Called when the fragment is visible and running in the foreground.
     * Requests the display color, key color, current song and display mode
     * from the player, and restores the saved side panel color.
     */
    @Override
    public void onResume() {
        // These requests are asynchronous; their replies reach brocastReceiver and update the
        // views. mResumed is set only after they are sent.
        mpdClient.getDisplayColor();
        mpdClient.getDisplayKeyColor();
        mpdClient.currentSong();
        mpdClient.getDisplayMode();
        mResumed = true;

        SharedPrefsUtil sp = SharedPrefsUtil.getInstance(getActivity());

        // A missing preference reads as -1, which falls back to index 0, wood. setSidePanelColor
        // also maps any index above 6 to wood.
        int sideColor = sp.getInt("color_sides_panel", -1);

        if (sideColor >= 0) {
            setSidePanelColor(sideColor);
        } else {
            setSidePanelColor(0);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart");
        super.onStart();

    }

    /**
     * Called when the fragment is no longer started.
     * Removes any pending current-song messages and starts the exit animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Drops a queued current-song request so that none is sent after the screen stops.
        messageHandler.removeMessages(MSG_GET_CURRENT_SONG);

        // The exit animation plays only while MainActivity.animateFragments is true. Unlike the
        // enter path, this path does not clear the flag.
        if (null != exit_animation && MainActivity.animateFragments == true) {
            getView().startAnimation(exit_animation);
        }
    }

    /**
     * Handles click events for the buttons of this fragment.
     * <p>
     * Most buttons first check that a device is connected and powered on
     * before performing their action; otherwise a warning is shown.
     *
     * @param view the view that was clicked
     */
    @Override
    public void onClick(View view) {
        // With the alarm active, the alarm page opens on every click, and the click's own case
        // still runs afterwards.
        if (waitingPoweroff == true) {
            fragmentCallback.openPage(R.string.temperature_alarm, R.drawable.messagebox_error);
        }
        switch (view.getId()) {

            case R.id.powerButton: // power
                LogUtil.d(TAG, "poweron = " + deviceState.status.poweron);
                // Connection guard: a missing deviceInfo or an empty ip counts as no connected
                // device.
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                // off sends power on. ok sends offing then off, pauses playback and sets
                // shutingdown, so that on or startup statuses show the shutting-down text. Any
                // other power state sends nothing.
                if (deviceState.status.poweron == Status.Poweron.off) {
                    mpdClient.poweron("on");
                } else if (deviceState.status.poweron == Status.Poweron.ok) {
                    mpdClient.poweron("offing");
                    mpdClient.poweron("off");
                    mpdClient.pause(true);
                    shutingdown = true;
                }
                break;
            case R.id.layout_tip: // layout tip
                LogUtil.d(TAG, "layout_tip onClick");
                tipManager.setTipMain(true);
                break;

            case R.id.settingsButton: // settings
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.sideMenuButton: // side menu
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                // Guard order matters: startup gets its own message before the general not-ok
                // check, since startup also fails that check. The same three checks repeat for
                // each device command below.
                if (deviceState.status.poweron == Status.Poweron.startup) {
                    fragmentCallback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron != Status.Poweron.ok) {
                    fragmentCallback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
                    break;
                }

                showDisplayPopup(view);
                break;

            case R.id.equalizerButton: // equalizer
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron == Status.Poweron.startup) {
                    fragmentCallback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron != Status.Poweron.ok) {
                    fragmentCallback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
                    break;
                }

                // The flag is set before the request so that the reply, whenever it arrives, is
                // accepted.
                eqPending = true;
                mpdClient.get_eq_base_info();
                break;

            case R.id.displayModeButton: // display mode
                // No guards here; the reply returns as CMD_nextDisplayMode and is handled like
                // CMD_getDisplayMode.
                mpdClient.nextDisplayMode("next");
                break;

            case R.id.modeButton: // color mode
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron == Status.Poweron.startup) {
                    fragmentCallback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron != Status.Poweron.ok) {
                    fragmentCallback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
                    break;
                }

                showColorPopup(view);
                break;

            case R.id.btSettingsButton: // bluetooth settings
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron == Status.Poweron.startup) {
                    fragmentCallback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron != Status.Poweron.ok) {
                    fragmentCallback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
                    break;
                }

                Intent intent2 = new Intent(getActivity(), SettingsActivity.class);
                intent2.putExtra("SHOW_FROM_MAIN", "bt");
                startActivity(intent2);
                break;

            case R.id.brightnessUpButton: // brightness up
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron == Status.Poweron.startup) {
                    fragmentCallback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron != Status.Poweron.ok) {
                    fragmentCallback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
                    break;
                }

                mpdClient.brightness("up");
                break;
            case R.id.renameButton: // rename sources
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron == Status.Poweron.startup) {
                    fragmentCallback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron != Status.Poweron.ok) {
                    fragmentCallback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
                    break;
                }

                renameSourcesPending = true;
                mpdClient.listRenameSources();
                break;

            case R.id.mainInButton: // main in
                // No connection or power guard here; only the pending flag is set before the
                // request.
                mainInPending = true;
                mpdClient.getMainIn();
                break;

            case R.id.deviceNameText: // device name
            case R.id.devicePickerLayout: // device picker
                showDeviceList(view);
                break;
            case R.id.sourceButton: // volume panel toggle
                if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
                    fragmentCallback.openPage(R.string.error_no_connected, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron == Status.Poweron.startup) {
                    fragmentCallback.openPage(R.string.error_bs88_start_system, R.drawable.messagebox_error);
                    break;
                }

                if (deviceState.status.poweron != Status.Poweron.ok) {
                    fragmentCallback.openPage(R.string.error_power_off, R.drawable.messagebox_error);
                    break;
                }

                // The volume panel cannot be opened while the source is renderer_airplay, and
                // updateStatus also hides it when that source becomes current.
                if (deviceState.status.source.source == Source.SOURCE.renderer_airplay) {
                    fragmentCallback.openPage(R.string.error_current_source_is_t23, R.drawable.messagebox_error);
                    break;
                }

                if (volumePanel.getVisibility() == View.GONE) {
                    volumePanel.setVisibility(View.VISIBLE);
                } else {
                    volumePanel.setVisibility(View.GONE);
                }

                break;
            case R.id.btn_tip:
                volumePanel.setVisibility(View.GONE);
                break;
            case R.id.volumeUpButton: // volume up
                // The button stays disabled until a CMD_set_volume or CMD_set_volume_updown reply
                // enables it again, so repeated taps wait for the device.
                mpdClient.setVolume("up_centi");
                view.setEnabled(false);
                break;
            case R.id.volumeDownButton: // volume down
                mpdClient.setVolume("down_centi");
                view.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the enter animation to play when the fragment's view is first shown.
     *
     * @param animation the enter animation to apply, or null to disable
     */
    public void setEnterAnimation(Animation animation) {
        enter_animation = animation;
    }

    /**
     * Sets the exit animation to play when the fragment stops.
     * The animation is only played when {@link MainActivity#animateFragments} is true.
     *
     * @param animation the exit animation to apply, or null to disable
     */
    public void setExitAnimation(Animation animation) {
        exit_animation = animation;
    }

    /**
     * Replaces the content with the device list fragment.
     *
     * @param view the clicked view (unused)
     */
    public final void showDeviceList(View view) {
        // Replaces the content of R.id.parent. commitAllowingStateLoss lets the change go through
        // even after the activity has saved its state, but then the change is not kept in that
        // saved state.
        Fragment deviceListFragment = new DevicelistFragment();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.parent, deviceListFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the display popup: at the bottom left when it has more than five
     * items, otherwise dropped down from the given view and moved towards the
     * screen centre.
     *
     * @param view the anchor view for the popup
     */
    public final void showDisplayPopup(View view) {
        // A fresh popup is built on every call; the previous instance is replaced, not dismissed,
        // here.
        volumeMenuPopup = new DisplayPopup(getActivity());

        if (volumeMenuPopup.getItemCount() > 5) {
            volumeMenuPopup.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
        } else {
            // The x offset moves the popup's left edge to the screen centre. An anchor at x = 900
            // on a 1080-pixel-wide screen gives -(900 - 540) = -360, so the popup starts at x =
            // 540.
            int[] array = {-1, -1};
            view.getLocationOnScreen(array);
            volumeMenuPopup.showAsDropDown(view,
                    -(array[0] - windowManager.getDefaultDisplay().getWidth() / 2), 0);
        }
    }

    /**
     * Shows the color theme selection popup centered at the bottom of the screen.
     *
     * @param view the anchor view for the popup
     */
    public final void showColorPopup(View view) {
        // Each call creates a new ColorWheelWindow and stores it in modePopup, so onPause can
        // dismiss it.
        modePopup = new ColorWheelWindow(getActivity());
        modePopup.showAtLocation(view,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }

    /**
     * Applies the key color theme received from the player to the button
     * texts and backgrounds, the device name and the top and bottom panel
     * images.
     * <p>
     * Supported themes: white, blue, red, amber, green and purple; "custom"
     * and unknown names use white.
     *
     * @param color the theme name (e.g. "blue", "red") or "custom"
     */
    public final void applyColorTheme(String color) {
        // Every branch sets text color and button background on the same eleven views, plus the
        // top, bottom and source images, so a new themed view must be added to all eight branches.
        // Names are matched case-sensitively, so "Blue" takes the white fallback.
        if (color.equals("white")) {
            deviceNameText.setTextColor(getResources().getColor(R.color.white));
            powerForDevice.setTextColor(getResources().getColor(R.color.white));
            settingsButton.setTextColor(getResources().getColor(R.color.white));
            renameButton.setTextColor(getResources().getColor(R.color.white));
            sideMenuButton.setTextColor(getResources().getColor(R.color.white));
            equalizerButton.setTextColor(getResources().getColor(R.color.white));
            modeButton.setTextColor(getResources().getColor(R.color.white));
            btSettingsButton.setTextColor(getResources().getColor(R.color.white));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.white));
            mainInButton.setTextColor(getResources().getColor(R.color.white));
            displayModeButton.setTextColor(getResources().getColor(R.color.white));

            topPanelImage.setBackgroundResource(R.drawable.aio_top_white);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_white);
            sourceButton.setBackgroundResource(R.drawable.aio_source_white);

            deviceNameText.setBackgroundResource(R.drawable.aio_button_white);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_white);
            settingsButton.setBackgroundResource(R.drawable.aio_button_white);
            renameButton.setBackgroundResource(R.drawable.aio_button_white);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_white);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_white);
            modeButton.setBackgroundResource(R.drawable.aio_button_white);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_white);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_white);
            mainInButton.setBackgroundResource(R.drawable.aio_button_white);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_white);

            settingsButton.setBackgroundResource(R.drawable.aio_button_white);


        } else if (color.equals("blue")) {
            deviceNameText.setTextColor(getResources().getColor(R.color.theme_blue));
            powerForDevice.setTextColor(getResources().getColor(R.color.theme_blue));
            settingsButton.setTextColor(getResources().getColor(R.color.theme_blue));
            renameButton.setTextColor(getResources().getColor(R.color.theme_blue));
            sideMenuButton.setTextColor(getResources().getColor(R.color.theme_blue));
            equalizerButton.setTextColor(getResources().getColor(R.color.theme_blue));
            modeButton.setTextColor(getResources().getColor(R.color.theme_blue));
            btSettingsButton.setTextColor(getResources().getColor(R.color.theme_blue));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.theme_blue));
            mainInButton.setTextColor(getResources().getColor(R.color.theme_blue));
            displayModeButton.setTextColor(getResources().getColor(R.color.theme_blue));
            topPanelImage.setBackgroundResource(R.drawable.aio_top_blue);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_blue);
            sourceButton.setBackgroundResource(R.drawable.aio_source_blue);

            deviceNameText.setBackgroundResource(R.drawable.aio_button_blue);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_blue);
            settingsButton.setBackgroundResource(R.drawable.aio_button_blue);
            renameButton.setBackgroundResource(R.drawable.aio_button_blue);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_blue);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_blue);
            modeButton.setBackgroundResource(R.drawable.aio_button_blue);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_blue);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_blue);
            mainInButton.setBackgroundResource(R.drawable.aio_button_blue);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_blue);

            settingsButton.setBackgroundResource(R.drawable.aio_button_blue);

        } else if (color.equals("red")) {
            deviceNameText.setTextColor(getResources().getColor(R.color.theme_red));
            powerForDevice.setTextColor(getResources().getColor(R.color.theme_red));
            settingsButton.setTextColor(getResources().getColor(R.color.theme_red));
            renameButton.setTextColor(getResources().getColor(R.color.theme_red));
            sideMenuButton.setTextColor(getResources().getColor(R.color.theme_red));
            equalizerButton.setTextColor(getResources().getColor(R.color.theme_red));
            modeButton.setTextColor(getResources().getColor(R.color.theme_red));
            btSettingsButton.setTextColor(getResources().getColor(R.color.theme_red));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.theme_red));
            mainInButton.setTextColor(getResources().getColor(R.color.theme_red));
            displayModeButton.setTextColor(getResources().getColor(R.color.theme_red));

            topPanelImage.setBackgroundResource(R.drawable.aio_top_red);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_red);
            sourceButton.setBackgroundResource(R.drawable.aio_source_red);

            deviceNameText.setBackgroundResource(R.drawable.aio_button_red);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_red);
            settingsButton.setBackgroundResource(R.drawable.aio_button_red);
            renameButton.setBackgroundResource(R.drawable.aio_button_red);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_red);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_red);
            modeButton.setBackgroundResource(R.drawable.aio_button_red);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_red);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_red);
            mainInButton.setBackgroundResource(R.drawable.aio_button_red);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_red);

            settingsButton.setBackgroundResource(R.drawable.aio_button_red);

        } else if (color.equals("amber")) {
            deviceNameText.setTextColor(getResources().getColor(R.color.orange1));
            powerForDevice.setTextColor(getResources().getColor(R.color.orange1));
            settingsButton.setTextColor(getResources().getColor(R.color.orange1));
            renameButton.setTextColor(getResources().getColor(R.color.orange1));
            sideMenuButton.setTextColor(getResources().getColor(R.color.orange1));
            equalizerButton.setTextColor(getResources().getColor(R.color.orange1));
            modeButton.setTextColor(getResources().getColor(R.color.orange1));
            btSettingsButton.setTextColor(getResources().getColor(R.color.orange1));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.orange1));
            mainInButton.setTextColor(getResources().getColor(R.color.orange1));
            displayModeButton.setTextColor(getResources().getColor(R.color.orange1));

            topPanelImage.setBackgroundResource(R.drawable.aio_top_amber);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_amber);
            sourceButton.setBackgroundResource(R.drawable.aio_source_amber);
            deviceNameText.setBackgroundResource(R.drawable.aio_button_amber);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_amber);
            settingsButton.setBackgroundResource(R.drawable.aio_button_amber);
            renameButton.setBackgroundResource(R.drawable.aio_button_amber);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_amber);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_amber);
            modeButton.setBackgroundResource(R.drawable.aio_button_amber);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_amber);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_amber);
            mainInButton.setBackgroundResource(R.drawable.aio_button_amber);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_amber);

            settingsButton.setBackgroundResource(R.drawable.aio_button_amber);

        } else if (color.equals("green")) {
            deviceNameText.setTextColor(getResources().getColor(R.color.theme_green));
            powerForDevice.setTextColor(getResources().getColor(R.color.theme_green));
            settingsButton.setTextColor(getResources().getColor(R.color.theme_green));
            renameButton.setTextColor(getResources().getColor(R.color.theme_green));
            sideMenuButton.setTextColor(getResources().getColor(R.color.theme_green));
            equalizerButton.setTextColor(getResources().getColor(R.color.theme_green));
            modeButton.setTextColor(getResources().getColor(R.color.theme_green));
            btSettingsButton.setTextColor(getResources().getColor(R.color.theme_green));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.theme_green));
            mainInButton.setTextColor(getResources().getColor(R.color.theme_green));
            displayModeButton.setTextColor(getResources().getColor(R.color.theme_green));

            topPanelImage.setBackgroundResource(R.drawable.aio_top_green);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_green);
            sourceButton.setBackgroundResource(R.drawable.aio_source_green);

            deviceNameText.setBackgroundResource(R.drawable.aio_button_green);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_green);
            settingsButton.setBackgroundResource(R.drawable.aio_button_green);
            renameButton.setBackgroundResource(R.drawable.aio_button_green);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_green);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_green);
            modeButton.setBackgroundResource(R.drawable.aio_button_green);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_green);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_green);
            mainInButton.setBackgroundResource(R.drawable.aio_button_green);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_green);
            settingsButton.setBackgroundResource(R.drawable.aio_button_green);

        } else if (color.equals("purple")) {
            deviceNameText.setTextColor(getResources().getColor(R.color.theme_purple));
            powerForDevice.setTextColor(getResources().getColor(R.color.theme_purple));
            settingsButton.setTextColor(getResources().getColor(R.color.theme_purple));
            renameButton.setTextColor(getResources().getColor(R.color.theme_purple));
            sideMenuButton.setTextColor(getResources().getColor(R.color.theme_purple));
            equalizerButton.setTextColor(getResources().getColor(R.color.theme_purple));
            modeButton.setTextColor(getResources().getColor(R.color.theme_purple));
            btSettingsButton.setTextColor(getResources().getColor(R.color.theme_purple));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.theme_purple));
            mainInButton.setTextColor(getResources().getColor(R.color.theme_purple));
            displayModeButton.setTextColor(getResources().getColor(R.color.theme_purple));

            topPanelImage.setBackgroundResource(R.drawable.aio_top_purple);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_purple);
            sourceButton.setBackgroundResource(R.drawable.aio_source_purple);

            deviceNameText.setBackgroundResource(R.drawable.aio_button_purple);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_purple);
            settingsButton.setBackgroundResource(R.drawable.aio_button_purple);
            renameButton.setBackgroundResource(R.drawable.aio_button_purple);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_purple);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_purple);
            modeButton.setBackgroundResource(R.drawable.aio_button_purple);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_purple);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_purple);
            mainInButton.setBackgroundResource(R.drawable.aio_button_purple);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_purple);
            settingsButton.setBackgroundResource(R.drawable.aio_button_purple);

        } else if (color.equals("custom")) {
            deviceNameText.setTextColor(getResources().getColor(R.color.white));
            powerForDevice.setTextColor(getResources().getColor(R.color.white));
            settingsButton.setTextColor(getResources().getColor(R.color.white));
            renameButton.setTextColor(getResources().getColor(R.color.white));
            sideMenuButton.setTextColor(getResources().getColor(R.color.white));
            equalizerButton.setTextColor(getResources().getColor(R.color.white));
            modeButton.setTextColor(getResources().getColor(R.color.white));
            btSettingsButton.setTextColor(getResources().getColor(R.color.white));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.white));
            mainInButton.setTextColor(getResources().getColor(R.color.white));
            displayModeButton.setTextColor(getResources().getColor(R.color.white));

            topPanelImage.setBackgroundResource(R.drawable.aio_top_white);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_white);
            sourceButton.setBackgroundResource(R.drawable.aio_source_white);

            deviceNameText.setBackgroundResource(R.drawable.aio_button_white);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_white);
            settingsButton.setBackgroundResource(R.drawable.aio_button_white);
            renameButton.setBackgroundResource(R.drawable.aio_button_white);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_white);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_white);
            modeButton.setBackgroundResource(R.drawable.aio_button_white);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_white);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_white);
            mainInButton.setBackgroundResource(R.drawable.aio_button_white);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_white);

            settingsButton.setBackgroundResource(R.drawable.aio_button_white);

        } else {
            deviceNameText.setTextColor(getResources().getColor(R.color.white));
            powerForDevice.setTextColor(getResources().getColor(R.color.white));
            settingsButton.setTextColor(getResources().getColor(R.color.white));
            renameButton.setTextColor(getResources().getColor(R.color.white));
            sideMenuButton.setTextColor(getResources().getColor(R.color.white));
            equalizerButton.setTextColor(getResources().getColor(R.color.white));
            modeButton.setTextColor(getResources().getColor(R.color.white));
            btSettingsButton.setTextColor(getResources().getColor(R.color.white));
            brightnessUpButton.setTextColor(getResources().getColor(R.color.white));
            mainInButton.setTextColor(getResources().getColor(R.color.white));
            displayModeButton.setTextColor(getResources().getColor(R.color.white));

            topPanelImage.setBackgroundResource(R.drawable.aio_top_white);
            bottomPanelImage.setBackgroundResource(R.drawable.aio_bottom_white);
            sourceButton.setBackgroundResource(R.drawable.aio_source_white);

            deviceNameText.setBackgroundResource(R.drawable.aio_button_white);
            powerForDevice.setBackgroundResource(R.drawable.aio_button_white);
            settingsButton.setBackgroundResource(R.drawable.aio_button_white);
            renameButton.setBackgroundResource(R.drawable.aio_button_white);
            sideMenuButton.setBackgroundResource(R.drawable.aio_button_white);
            equalizerButton.setBackgroundResource(R.drawable.aio_button_white);
            modeButton.setBackgroundResource(R.drawable.aio_button_white);
            btSettingsButton.setBackgroundResource(R.drawable.aio_button_white);
            brightnessUpButton.setBackgroundResource(R.drawable.aio_button_white);
            mainInButton.setBackgroundResource(R.drawable.aio_button_white);
            displayModeButton.setBackgroundResource(R.drawable.aio_button_white);

            settingsButton.setBackgroundResource(R.drawable.aio_button_white);


        }
    }

    /**
     * 设置左右布局侧板颜色
     * @param color saved side panel color index
     */
    public final void setSidePanelColor(int color) {
        // Index 0, or any value outside 1 to 6 including negatives, gives wood. Values 1 to 6 pick
        // black, gold, silver, grey, red and blue for both side panels.
        switch (color) {
            case 0:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_wood);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_wood);
                break;
            case 1:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_black);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_black);
                break;
            case 2:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_gold);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_gold);
                break;
            case 3:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_silver);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_silver);
                break;
            case 4:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_grey);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_grey);
                break;
            case 5:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_red);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_red);
                break;
            case 6:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_blue);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_blue);
                break;
            default:
                rightPanelImage.setBackgroundResource(R.drawable.side_panel_wood);
                leftPanelImage.setBackgroundResource(R.drawable.side_panel_wood);
        }
    }

    /**
     * Layout of display mode 1: rate and action sections.
     */
    public final void showMode1Layout() {
        // Mode 1 does not touch artistMarquee or trackMarquee, so they keep whatever visibility
        // the previous layout gave them.
        rateSection.setVisibility(View.VISIBLE);
        actionSection.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        titleMarquee.setVisibility(View.GONE);
        songInfoSection.setVisibility(View.GONE);
        sourceNameText.setVisibility(View.GONE);

    }

    /**
     * Layout of display mode 2: song info section with artist and track.
     */
    public final void showMode2Layout() {
        // Shows the song info section; the source name, status and title stay hidden.
        rateSection.setVisibility(View.GONE);
        actionSection.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        titleMarquee.setVisibility(View.GONE);
        songInfoSection.setVisibility(View.VISIBLE);
        artistMarquee.setVisibility(View.VISIBLE);
        trackMarquee.setVisibility(View.VISIBLE);
        sourceNameText.setVisibility(View.GONE);
    }

    /**
     * title 显示相关
     */
    public final void showMode3Layout() {
        // Shows the action section with the one-line title marquee, and hides the rate and song
        // info sections.
        rateSection.setVisibility(View.GONE);
        actionSection.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        titleMarquee.setVisibility(View.VISIBLE);
        songInfoSection.setVisibility(View.GONE);
        artistMarquee.setVisibility(View.VISIBLE);
        trackMarquee.setVisibility(View.VISIBLE);
        sourceNameText.setVisibility(View.GONE);
    }

    /**
     * Layout showing the source name together with artist and track.
     */
    public final void showMode4Layout() {
        // The five layout methods each set the visibility of the same sections. A new panel must
        // be handled in each of them, or it keeps the previous layout's state.
        rateSection.setVisibility(View.GONE);
        actionSection.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        titleMarquee.setVisibility(View.GONE);
        songInfoSection.setVisibility(View.GONE);
        artistMarquee.setVisibility(View.VISIBLE);
        trackMarquee.setVisibility(View.VISIBLE);
        sourceNameText.setVisibility(View.VISIBLE);

    }

    /**
     * Layout showing the status text together with artist and track.
     */
    public final void showStatusLayout() {
        // Used for the off, offing, on, startup and unknown power states and for the temperature
        // alarm; statusText carries the message.
        rateSection.setVisibility(View.GONE);
        actionSection.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        titleMarquee.setVisibility(View.GONE);
        songInfoSection.setVisibility(View.GONE);
        artistMarquee.setVisibility(View.VISIBLE);
        trackMarquee.setVisibility(View.VISIBLE);
        sourceNameText.setVisibility(View.GONE);
    }

    /**
     * Initializes all UI views by finding them from the inflated layout,
     * setting click listeners, and configuring the volume seek bar, volume
     * panel width and marquee listeners.
     *
     * @param view the inflated root view
     */
    public void initViews(View view) {
        // Loads the font asset once and applies it to every info text view below.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/lcddot.ttf");
        // Asks for the temperature right away, so an active alarm is known before the user presses
        // anything.
        mpdClient.temperature();
        powerForDevice = (Button) view.findViewById(R.id.powerButton);
        powerForDevice.setOnClickListener(this);

        brightnessUpButton = (Button) view.findViewById(R.id.brightnessUpButton);
        brightnessUpButton.setOnClickListener(this);

        settingsButton = (Button) view.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        sideMenuButton = (Button) view.findViewById(R.id.sideMenuButton);
        sideMenuButton.setOnClickListener(this);

        renameButton = (Button) view.findViewById(R.id.renameButton);
        renameButton.setOnClickListener(this);

        equalizerButton = (Button) view.findViewById(R.id.equalizerButton);
        equalizerButton.setOnClickListener(this);

        modeButton = (Button) view.findViewById(R.id.modeButton);
        modeButton.setOnClickListener(this);

        btSettingsButton = (Button) view.findViewById(R.id.btSettingsButton);
        btSettingsButton.setOnClickListener(this);


        coverImage = (ImageView) view.findViewById(R.id.coverImage);
        coverImage.setOnClickListener(this);

        topPanelImage = (ImageView) view.findViewById(R.id.topPanelImage);
        bottomPanelImage = (ImageView) view.findViewById(R.id.bottomPanelImage);
        leftPanelImage = (ImageView) view.findViewById(R.id.leftPanelImage);
        rightPanelImage = (ImageView) view.findViewById(R.id.rightPanelImage);

        this.devicePickerLayout = (RelativeLayout) view.findViewById(R.id.devicePickerLayout);
        this.devicePickerLayout.setOnClickListener(this);

        this.deviceNameText = (TextView) view.findViewById(R.id.deviceNameText);
        this.deviceNameText.setOnClickListener(this);

        this.sourceText = (TextView) view.findViewById(R.id.sourceText);
        this.sourceText.setTypeface(typeface);

        volumeText = (TextView) view.findViewById(R.id.volumeText);
        volumeText.setTypeface(typeface);

        levelText = (TextView) view.findViewById(R.id.levelText);
        levelText.setTypeface(typeface);

        this.rateText = (TextView) view.findViewById(R.id.rateText);
        this.rateText.setTypeface(typeface);
        this.rateDetailText = (TextView) view.findViewById(R.id.rateDetailText);
        this.rateDetailText.setTypeface(typeface);
        this.qualityLabel = (TextView) view.findViewById(R.id.qualityLabel);
        this.qualityLabel.setTypeface(typeface);
        this.rateLabel = (TextView) view.findViewById(R.id.rateLabel);
        this.rateLabel.setTypeface(typeface);
        this.actionSection = (RelativeLayout) view.findViewById(R.id.actionSection);
        this.rateSection = (RelativeLayout) view.findViewById(R.id.rateSection);

        this.statusText = (TextView) view.findViewById(R.id.statusText);
        this.statusText.setTypeface(typeface);
        this.songInfoSection = (LinearLayout) view.findViewById(R.id.songInfoSection);

        this.artistMarquee = (MarqueeText) view.findViewById(R.id.artistMarquee);
        this.artistMarquee.setTypeface(typeface);

        this.trackMarquee = (MarqueeText) view.findViewById(R.id.trackMarquee);
        this.trackMarquee.setTypeface(typeface);

        this.titleMarquee = (MarqueeText) view.findViewById(R.id.titleMarquee);
        this.titleMarquee.setTypeface(typeface);
        this.sourceNameText = (TextView) view.findViewById(R.id.sourceNameText);
        this.sourceNameText.setTypeface(typeface);


        sourceButton = (Button) view.findViewById(R.id.sourceButton);
        sourceButton.setOnClickListener(this);


        volumePanel = (LinearLayout) view.findViewById(R.id.volumePanel);
        volumeBar = (SeekBar) view.findViewById(R.id.volumeSeekBar);
        volumeDownButton = (Button) view.findViewById(R.id.volumeDownButton);
        volumeUpButton = (Button) view.findViewById(R.id.volumeUpButton);


        mainInButton = (Button) view.findViewById(R.id.mainInButton);
        displayModeButton = (Button) view.findViewById(R.id.displayModeButton);
        displayModeButton.setOnClickListener(this);
        mainInButton.setOnClickListener(this);

        // Sets the volume panel width to three quarters of the screen width in integer pixels:
        // 1080 gives 810, and 1081 gives 3243 / 4 = 810.
        ViewGroup.LayoutParams layout = volumePanel.getLayoutParams();

        int width = windowManager.getDefaultDisplay().getWidth();  //宽度
        int height = windowManager.getDefaultDisplay().getHeight();  //高度
        layout.width = 3*width/4;
        volumePanel.setLayoutParams(layout);

        volumeBar.setOnSeekBarChangeListener(seekBarListener);

        volumeDownButton.setOnClickListener(this);

        volumeUpButton.setOnClickListener(this);

        // A long press on volume down toggles mute: it sends 0 when the stored status is muted and
        // 1 otherwise. Returning true keeps the normal click from also firing.
        this.volumeDownButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mpdClient.mute(deviceState.status.mute ? 0 : 1);
                return true;
            }
        });

        // When the title marquee stops and its text still overflows, it restarts itself, so it
        // keeps looping.
        titleMarquee.setmMarqueeTextStopListener(new MarqueeStopListener() {
            @Override
            public void onMarqueeStop(boolean isStop) {
                LogUtil.e(TAG, "tv_mode3_artist isStop = " + isStop);
                if (isStop) {

                    if (titleMarquee.isOverflowing()) {
                        LogUtil.e(TAG, "tv_mode3_artist IsNeedScroll");
                        titleMarquee.restart();
                    }
                } else {
                    if (titleMarquee.isOverflowing()) {
                        titleMarquee.startMarquee();
                        LogUtil.e(TAG, "tv_mode3_artist IsNeedScroll");
                    }
                }
            }
        });

        // The artist and track marquees take turns: when one stops, the other restarts if its text
        // overflows, and otherwise the one that stopped restarts. With a long artist and a short
        // track, the artist line loops on its own.
        artistMarquee.setmMarqueeTextStopListener(new MarqueeStopListener() {
            @Override
            public void onMarqueeStop(boolean isStop) {
                LogUtil.e(TAG, "tv_mode2_artist isStop = " + isStop);
                if (isStop) {
                    if (trackMarquee.isOverflowing()) {
                        LogUtil.e(TAG, "tv_mode2_track IsNeedScroll");
                        trackMarquee.restart();
                    } else if (artistMarquee.isOverflowing()) {
                        LogUtil.e(TAG, "tv_mode2_artist IsNeedScroll");
                        artistMarquee.restart();
                    }

                } else {
                    if (artistMarquee.isOverflowing()) {
                        artistMarquee.startMarquee();
                        LogUtil.e(TAG, "tv_mode2_artist IsNeedScroll");
                    }
                }
            }
        });
        // Mirrors the artist listener with the roles swapped, so a long artist and a long track
        // scroll one after the other.
        trackMarquee.setmMarqueeTextStopListener(new MarqueeStopListener() {
            @Override
            public void onMarqueeStop(boolean isStop) {
                LogUtil.e(TAG, "tv_mode2_track isStop = " + isStop);
                if (isStop) {

                    if (artistMarquee.isOverflowing()) {
                        LogUtil.e(TAG, "tv_mode2_artist IsNeedScroll");
                        artistMarquee.restart();
                    } else if (trackMarquee.isOverflowing()) {
                        LogUtil.e(TAG, "tv_mode2_track IsNeedScroll");

                        trackMarquee.restart();
                    }
                } else {
                    if (trackMarquee.isOverflowing()) {
                        trackMarquee.startMarquee();
                        LogUtil.e(TAG, "tv_mode2_track IsNeedScroll");
                    }
                }
            }
        });
    }

    /**
     * Updates the UI to reflect the current {@link DisplayMode}, revealing
     * the appropriate info panels and hiding the others.
     */
    public final void applyDisplayMode() {

        // updateStatus calls this only once power is ok, so a display-mode reply changes the
        // panels only when such a status arrives.
        switch (displayMode) {
            case DISPLAY_MODE_1:
                showMode1Layout();
                break;
            case DISPLAY_MODE_2:
                // these sources (by ordinal) show the source-name layout instead
                switch (deviceState.status.source.source.ordinal()) {
                    // Matching is by ordinal, so reordering Source.SOURCE changes which sources
                    // get the source-name layout.
                    case 1:
                    case 7:
                    case 13:
                    case 18:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        showMode4Layout();
                        break;
                    default:
                        showMode2Layout();
                        break;
                }
                break;
            case DISPLAY_MODE_3:
                showMode3Layout();
                break;
            case DISPLAY_MODE_4:
                showMode4Layout();
                break;
            // None, and any mode without a case, leaves the panels as they are.
            default:
                break;
        }
    }

    /**
     * Refreshes the UI components based on the current {@link Status} from the
     * player: device name, power state text, source text, sample rate,
     * volume display and panel visibility.
     */
    public final void updateStatus(Status status) {

        if (null == status) {
            LogUtil.d(TAG, "status is null");
            return;
        }

        // While a temperature alarm is pending, the status is not stored and the screen keeps the
        // alarm text. An off or offing status replaces it with the shutting-down text and clears
        // both flags.
        if (waitingPoweroff == true) {
            if (status.poweron == Status.Poweron.off || status.poweron == Status.Poweron.offing) {
                showStatusLayout();
                statusText.setText(getResources().getString(R.string.status_shutting_down));
                shutingdown = false;
                waitingPoweroff = false;
            }

            return;
        }
        // Stored before the power checks, so the click guards see the latest power state even when
        // the method returns early below.
        deviceState.status = status;

        // Shows alias_name as the device label, falling back to the serial sn when the alias is
        // empty.
        if (deviceState.deviceInfo == null || TextUtils.isEmpty(deviceState.deviceInfo.ip)) {
            deviceNameText.setText("");

            sourceButton.setBackgroundResource(R.drawable.aio_source_disconnected);
        } else {
            if (TextUtils.isEmpty(deviceState.deviceInfo.alias_name)) {
                deviceNameText.setText(deviceState.deviceInfo.sn);
            } else {
                deviceNameText.setText(deviceState.deviceInfo.alias_name);
            }
        }

        // Each power check returns early, so the source, rate and volume texts are refreshed only
        // for a power state not handled here, such as ok.
        if (status.poweron == Status.Poweron.off || status.poweron == Status.Poweron.offing) {
            showStatusLayout();
            statusText.setText(getResources().getString(R.string.status_shutting_down));
            shutingdown = false;
            return;
        }

        // on and startup read as the power-on text, unless a power-off was just sent from this
        // screen; then they read as shutting down.
        if (status.poweron == Status.Poweron.on || status.poweron == Status.Poweron.startup) {
            showStatusLayout();
            if (shutingdown) {
                statusText.setText(getResources().getString(R.string.status_shutting_down));
            } else {
                statusText.setText(getResources().getString(R.string.status_on));
            }

            return;
        }

        if (status.poweron == Status.Poweron.unknown) {
            showStatusLayout();
            statusText.setText(null);

            return;
        }

        applyDisplayMode();

        // phoneshare shows a fixed string resource; every other source shows source_name in both
        // the main and the source-name texts.
        switch (status.source.source) {
            case phoneshare:
                sourceText.setText(R.string.phoneshare_source);
                break;
            case sd_source:
            case sd:
            case usb3:
            case usb2:
            case usb1:
            case usb_source:
                sourceText.setText(status.source_name);
                sourceNameText.setText(status.source_name);
                break;
            default:
                sourceText.setText(status.source_name);
                sourceNameText.setText(status.source_name);
        }


        // Float.valueOf only tests whether rate is numeric: "44.1" becomes " 44.1 kHz", while
        // "n/a" throws and is shown as " n/a". While mqa is true, rateText keeps the text set by
        // updateSong.
        try {
            Float.valueOf(status.rate);

            if (mqa == false) {
                rateText.setText(" " + status.rate + " kHz");
            }

        } catch (Exception ex) {
            if (mqa == false) {
                rateText.setText(" " + status.rate);
            }
        }

        // Outside the 5 s source-change window, and with SRC in bypass, the rate is shown and
        // remembered in rateValue, with " kHz" added when it starts with a digit. For rate "96"
        // and mqa false, rateValue becomes "96 kHz" and rateDetailText " 96 kHz".
        if (System.currentTimeMillis() > suppressIntentsUntil && status.src == Src.SRC.SRC_bypass) {
            if ((status.rate.length() > 0) && (status.rate.charAt(0) >= '0') && (status.rate.charAt(0) <= '9')) {
                rateValue = status.rate + " kHz";
                if (mqa) {
                    rateDetailText.setText("Rate:" + status.rate + " kHz");
                } else {
                    rateDetailText.setText(" " + String.format("%s kHz", status.rate));
                }
            } else {
                rateValue = status.rate;
                if (mqa) {
                    rateDetailText.setText("Rate:" + status.rate);
                } else {
                    rateDetailText.setText(" " + String.format("%s", status.rate));
                }
            }
        } else {
            // Inside the window, or when SRC is not bypass, rateValue is left alone; without MQA,
            // the SRC setting's name is shown instead of the rate.
            if (mqa) {
                if ((status.rate.length() > 0) && (status.rate.charAt(0) >= '0') && (status.rate.charAt(0) <= '9')) {
                    rateDetailText.setText("Rate:" + status.rate + " kHz");
                } else {
                    rateDetailText.setText("Rate:" + status.rate);
                }
            } else {
                rateDetailText.setText(" " + Src.SRC.toString(status.src));
            }

        }

        // Mute or zero volume empties the slider and shows MUTE even during a drag. Otherwise the
        // slider follows the device only while the user is not dragging.
        if (status.mute || status.volume == 0) {
            volumeDownButton.setBackgroundResource(R.drawable.button_volume_up_forbid);
            volumeBar.setProgress(0);
            volumeText.setText("MUTE");
        } else {
            if (!volumeTracking) {
                volumeBar.setProgress(status.volume);
                volumeDownButton.setBackgroundResource(R.drawable.button_volume_up);

                if (deviceState.deviceInfo != null) {
                    // A product string equal to a model string resource shows the raw volume, and
                    // other products show volume_db. Without deviceInfo, the text keeps its last
                    // value.
                    if (!TextUtils.isEmpty(deviceState.deviceInfo.product) && deviceState.deviceInfo.product.equals(getString(R.string.model_dms500fx))) {
                        volumeText.setText(String.valueOf(status.volume));
                    } else {
                        volumeText.setText(String.valueOf(status.volume_db));
                    }
                }
            }

        }

        // Closes the volume panel when the source is renderer_airplay, in line with the click
        // guard that refuses to open it for that source.
        if (status.source.source == Source.SOURCE.renderer_airplay) {
            if (volumePanel.getVisibility() == View.VISIBLE) {
                volumePanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the rename-source list popup at the bottom right.
     *
     * @param view  the anchor view for the popup positioning
     * @param names list of source names to display in the popup
     */
    public final void showListPopup(View view, List<String> names) {
        // The popup is stored so that onPause can dismiss it.
        listPopup = new SourceListPopup(getActivity(), names);
        listPopup.showAtLocation(view, Gravity.RIGHT | Gravity.BOTTOM,
                0, 0);
    }

    /**
     * Shows the equalizer settings popup at the bottom left.
     *
     * @param view the anchor view for the popup positioning
     * @param eq   the equalizer configuration data received from the player
     */
    public final void showEqualizerPopup(View view, Equalizer eq) {
        // Built from the CMD_get_eq_base_info reply and stored so that onPause can dismiss it.
        equalizerPopup = new EqualizerPopup(getActivity(), eq);
        equalizerPopup.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM,
                0, 0);
    }

    /**
     * 显示当前播放的歌曲
     *
     * @param song the current song, or null
     */
    public final void updateSong(Song song) {

        // A null song resets the MQA state and shows the quality and rate labels, but leaves the
        // last song's texts in place.
        if (null == song) {
            mqa = false;
            qualityLabel.setVisibility(View.VISIBLE);
            rateLabel.setVisibility(View.VISIBLE);
            LogUtil.e(TAG, "song is null");
            return;
        }

        // The artist is AlbumArtist of currentSong when that is not empty, else the song's artist,
        // else the no-name string. The receiver passes currentSong itself, so there both names
        // refer to the same song.
        String artist = "";
        if (TextUtils.isEmpty(currentSong.AlbumArtist)) {
            artist = song.artist;
            if (null == artist) {
                artist = getString(R.string.artist_no_name);
            }
        } else {
            artist = currentSong.AlbumArtist;
        }

        String album = song.album;
        if (null == album) {
            album = getString(R.string.unknown_album);
        }

        Source.SOURCE source = deviceState.status.source.source;

        // Texts depend on the source: internet_vtuner blanks the artist line and uses the title as
        // the one-line text, renderer_roonready uses the song's prebuilt two-line and one-line
        // fields, and other sources combine artist, album and title.
        if (source == Source.SOURCE.internet_vtuner) {
            artistMarquee.setText("");
        } else if (source == Source.SOURCE.renderer_roonready) {
            artistMarquee.setText(song.two_line_subtitle);
        } else {
            artistMarquee.setText(artist);
        }

        if (deviceState.status.source.source == Source.SOURCE.renderer_roonready) {
            trackMarquee.setText(song.two_line_title);
        } else {
            trackMarquee.setText(song.getTitle());
        }

        String id3;
        if (deviceState.status.source.source == Source.SOURCE.internet_vtuner) {
            id3 = song.getTitle();
        } else if (deviceState.status.source.source == Source.SOURCE.renderer_roonready) {
            id3 = song.one_line;
        } else {
            // For artist "A", album "B" and title "C", this gives "A/B/C".
            id3 = artist + "" + "/" + album + "/" + song.getTitle();
        }

        LogUtil.d(TAG, "ID3 = " + id3);
        titleMarquee.setText(id3);

        // The marquees are stopped and restarted so new text scrolls from the start; trackMarquee
        // is stopped here but not restarted.
        artistMarquee.stopMarquee();
        trackMarquee.stopMarquee();
        artistMarquee.restart();
        titleMarquee.stopMarquee();
        titleMarquee.restart();

        // An absent or empty MQA value clears mqa, so updateStatus writes the rates again. The
        // value "mqa" or "mqa." in any letter case shows the raw MQA text in rateText, with
        // "Rate:" plus rateValue below; rateValue "44.1 kHz" gives "Rate:44.1 kHz".
        if ((null == song.MQA) || (song.MQA.isEmpty())) {
            mqa = false;

            qualityLabel.setVisibility(View.VISIBLE);
            rateLabel.setVisibility(View.VISIBLE);

            LogUtil.e("song mqa is null:" + song.MQA);
        } else if (song.MQA.toUpperCase().equals("MQA")) {
            mqa = true;
            qualityLabel.setVisibility(View.GONE);
            rateLabel.setVisibility(View.GONE);

            rateText.setText(currentSong.MQA);
            rateDetailText.setText("Rate:" + rateValue);

            LogUtil.e("song mqa:" + song.MQA);
        } else if (song.MQA.toUpperCase().equals("MQA.")) {
            mqa = true;
            qualityLabel.setVisibility(View.GONE);
            rateLabel.setVisibility(View.GONE);

            rateText.setText(currentSong.MQA);
            rateDetailText.setText("Rate:" + rateValue);

            LogUtil.e("song mqa:" + song.MQA);
        } else {
            // Any other non-empty value still sets mqa and hides the labels. rateText then shows
            // filePostfix in upper case, so "flac" appears as "FLAC", and nothing is written when
            // filePostfix is empty.
            mqa = true;
            qualityLabel.setVisibility(View.GONE);
            rateLabel.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(song.filePostfix)) {
                rateText.setText(song.filePostfix.toUpperCase());
                rateDetailText.setText("Rate:" + rateValue);
            }
        }
    }
}
