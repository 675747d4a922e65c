/*
 * Drives the all-in-one product's home fragment under Robolectric against the device that
 * DeviceRule holds. Each test arranges device state, connects through home(), then clicks or
 * touches views. DeviceRule.until then polls until the device state or the UI reflects the
 * command. allInOne() sets the product before any test connects, so the app opens the all-in-one
 * home screen. popup(), pick() and toast() come from HomeJobsTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeJobsTest.pick;
import static unnamed.HomeJobsTest.popup;
import static unnamed.HomeJobsTest.toast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.fragment.DevicelistFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dms.HomeCommands;
import dms.SettingsCommands;

/** The all-in-one's home screen (AllInOneMainFragment): its controls and popups. */
@RunWith(RobolectricTestRunner.class)
public class HomeAllInOneTest {
    @Rule
    public DeviceRule rule = new DeviceRule();

    /**
     * Set by home(). Tests use it to read strings, the status holder and started intents.
     */
    private MainActivity activity;
    private AllInOneMainFragment home;

    @Before
    public void allInOne() {
        // Runs before each test body, so the device already reports this product when home()
        // connects.
        rule.device.product = "AiOS";
    }

    /**
     * Waits for two conditions: the fragment in R.id.parent must be the all-in-one home, and the
     * status holder must report power on. Tests that press controls need the second, since
     * controlsWaitForTheDeviceToBeOn shows that controls refuse while the device is off.
     */
    private AllInOneMainFragment home() throws Exception {
        activity = rule.connectFromDeviceList();
        DeviceRule.until("home, device on", () -> activity.getFragmentManager().findFragmentById(R.id.parent) instanceof AllInOneMainFragment
                && activity.statusHolder.status.poweron == Status.Poweron.ok);
        home = (AllInOneMainFragment) activity.getFragmentManager().findFragmentById(R.id.parent);
        return home;
    }

    /**
     * Looks ids up inside the fragment's own view, so they resolve against the home layout.
     */
    private View view(int id) {
        return home.getView().findViewById(id);
    }

    @Test
    public void powerShutsTheDeviceDownAndTurnsItOn() throws Exception {
        // A song is queued and played first, so the power-off can be seen to pause playback.
        rule.device.player.add(rule.device.library.songs.get(0), -1);
        rule.device.player.play(0);
        home();
        view(R.id.powerButton).performClick();
        DeviceRule.until("device off, paused", () -> "off".equals(rule.device.poweron) && "pause".equals(rule.device.player.state));
        // The device must have received the shut-down command that the first press sends.
        assertTrue(rule.device.received.contains("poweron offing"));
        DeviceRule.until("shutting down", () -> activity.getString(R.string.status_shutting_down).contentEquals(home.statusText.getText()));
        // A second press while the device is off turns it back on. The rate section then becomes
        // visible again.
        view(R.id.powerButton).performClick();
        DeviceRule.until("device on", () -> "ok".equals(rule.device.poweron));
        DeviceRule.until("rate shown", () -> home.rateSection.getVisibility() == View.VISIBLE);
    }

    @Test
    public void displayModeButtonStepsTheDisplayMode() throws Exception {
        rule.device.player.add(rule.device.library.songs.get(0), -1);
        rule.device.player.play(0);
        home();
        DeviceRule.until("the song", () -> home.currentSong != null);
        // In the starting display mode the song panel is hidden. One press moves the device to
        // mode2, which shows the panel with the playing song's title in the marquee.
        assertEquals(View.GONE, home.songInfoSection.getVisibility());
        view(R.id.displayModeButton).performClick();
        DeviceRule.until("mode2", () -> "mode2".equals(rule.device.displayMode));
        DeviceRule.until("song panel", () -> home.songInfoSection.getVisibility() == View.VISIBLE);
        assertEquals(rule.device.library.songs.get(0).get("Title"), home.trackMarquee.getText().toString());
    }

    @Test
    public void brightnessUpStepsTheDisplayBrightness() throws Exception {
        home();
        view(R.id.brightnessUpButton).performClick();
        DeviceRule.until("brightness high", () -> "high".equals(rule.device.brightness));
    }

    @Test
    public void equalizerPopupPicksAPreset() throws Exception {
        home();
        SettingsCommands.Eq eq = rule.device.part(SettingsCommands.Eq.class);
        view(R.id.equalizerButton).performClick();
        DeviceRule.until("EQ popup", () -> popup() instanceof EqualizerPopup && popup().isShowing());
        EqualizerPopup popup = (EqualizerPopup) popup();
        // The popup has one row per equalizer preset on the device plus one more.
        assertEquals(eq.gains.size() + 1, popup.getItemCount());
        pick(popup, "Rock");
        DeviceRule.until("Rock on", () -> eq.enable && "Rock".equals(eq.current));
    }

    @Test
    public void colourPopupSetsTheDisplayAndKeyColours() throws Exception {
        home();
        SettingsCommands.State state = rule.device.part(SettingsCommands.State.class);
        view(R.id.modeButton).performClick();
        // The cast follows the click directly, so the colour popup must already be showing.
        // Picking a colour sets both the display and key schemes and closes the popup.
        ColorWheelWindow popup = (ColorWheelWindow) popup();
        pick(popup, "red");
        DeviceRule.until("red display and keys", () -> "red".equals(state.display.scheme) && "red".equals(state.key.scheme));
        assertFalse(popup.isShowing());
    }

    @Test
    public void renameSourcesListsTheNamesAndSwitchesToThePickedInput() throws Exception {
        // A custom name is set before connecting, so the source list shows "My TV" for the optical
        // input.
        rule.device.inputNames.put("optical", "My TV");
        home();
        view(R.id.renameButton).performClick();
        DeviceRule.until("source popup", () -> popup() instanceof SourceListPopup && popup().isShowing());
        SourceListPopup popup = (SourceListPopup) popup();
        pick(popup, "My TV");
        DeviceRule.until("optical", () -> "optical".equals(rule.device.source));
        DeviceRule.until("source name", () -> "My TV".contentEquals(home.sourceText.getText()));
    }

    @Test
    public void mainInAsksThenTurnsMainInOff() throws Exception {
        home();
        view(R.id.mainInButton).performClick();
        DeviceRule.until("confirm popup", () -> popup() instanceof ConfirmPopup && popup().isShowing());
        View content = popup().getContentView();
        assertEquals(activity.getString(R.string.main_in_off_confirm),
                ((TextView) content.findViewById(R.id.popup_horizontal_choice_message)).getText().toString());
        // The no button of this confirm popup is the one that turns main-in off, as the wait below
        // shows.
        content.findViewById(R.id.popup_horizontal_choice_no).performClick();
        DeviceRule.until("main in off", () -> !rule.device.mainIn);
    }

    @Test
    public void volumePanelStepsAndMutes() throws Exception {
        home();
        // The source button opens the volume panel at once, with no wait.
        view(R.id.sourceButton).performClick();
        assertEquals(View.VISIBLE, home.volumePanel.getVisibility());
        // The volume starts at 40, and one down step sends "setvol down_centi" and lands at 39.
        // The test waits for the button to be enabled again before the long press.
        view(R.id.volumeDownButton).performClick();
        DeviceRule.until("volume 39", () -> rule.device.player.volume == 39);
        assertTrue(rule.device.received.contains("setvol down_centi"));
        DeviceRule.until("button enabled again", () -> home.volumeDownButton.isEnabled());
        // A long press mutes the device, and the volume text then reads MUTE.
        view(R.id.volumeDownButton).performLongClick();
        DeviceRule.until("MUTE shown", () -> rule.device.player.mute && "MUTE".contentEquals(home.volumeText.getText()));
    }

    @Test
    public void aTouchFarFromTheVolumeThumbLeavesTheVolume() throws Exception {
        home();
        view(R.id.sourceButton).performClick();
        SeekBar bar = home.volumeBar;
        // Waits until the bar is laid out with a non-zero width and shows 40, because the touch
        // points are computed from its size.
        DeviceRule.until("bar at 40", () -> bar.getProgress() == 40 && bar.getWidth() > 0);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // a finger lands near the top end of the bar, slides a little and lifts
        float x = at[0] + bar.getWidth() - bar.getPaddingRight();
        float y = at[1] + bar.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The bar becoming enabled again marks the end of the touch handling. After it, both the
        // device volume and the bar must still be 40.
        DeviceRule.until("volume sent, bar enabled again", () -> bar.isEnabled());
        assertEquals(40, rule.device.player.volume);
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void settingsBluetoothAndDeviceListOpen() throws Exception {
        home();
        view(R.id.btSettingsButton).performClick();
        // Robolectric's shadow records started intents. The Bluetooth button opens
        // SettingsActivity with the SHOW_FROM_MAIN extra set to "bt". The plain settings button
        // starts an activity without that extra.
        Intent bt = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), bt.getComponent().getClassName());
        assertEquals("bt", bt.getStringExtra("SHOW_FROM_MAIN"));
        view(R.id.settingsButton).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity().getStringExtra("SHOW_FROM_MAIN"));
        // Tapping the device name returns to the device list fragment.
        view(R.id.deviceNameText).performClick();
        DeviceRule.until("device list", () -> activity.getFragmentManager().findFragmentById(R.id.parent) instanceof DevicelistFragment);
    }

    @Test
    public void controlsWaitForTheDeviceToBeOn() throws Exception {
        home();
        // Power is switched off on the device side, and the test waits until the app's status
        // shows it. The equalizer then answers with the power-off toast, the volume panel stays
        // hidden and no equalizer list request is sent.
        rule.device.poweron = "off";
        DeviceRule.until("status off", () -> activity.statusHolder.status.poweron == Status.Poweron.off);
        view(R.id.equalizerButton).performClick();
        assertEquals(activity.getString(R.string.error_power_off), toast());
        view(R.id.sourceButton).performClick();
        assertEquals(View.GONE, home.volumePanel.getVisibility());
        assertFalse(rule.device.received.contains("filter list equalizer"));
    }

    @Test
    public void temperatureAlarmWarnsUntilTheDeviceIsOff() throws Exception {
        home();
        // Setting the alarm alone is not seen by the app until changed("protection") reports it.
        rule.device.part(HomeCommands.HomeState.class).alarm = "on";
        rule.device.changed("protection");
        DeviceRule.until("alarm text", () -> activity.getString(R.string.temperature_alarm).contentEquals(home.statusText.getText()));
        // While the alarm is on, controls answer with the alarm toast instead of acting.
        view(R.id.brightnessUpButton).performClick();
        assertEquals(activity.getString(R.string.temperature_alarm), toast());
        // Once the device is off, waitingPoweroff must be false and the status text changes from
        // the alarm to the shutting-down text.
        rule.device.poweron = "off";
        DeviceRule.until("off", () -> !home.waitingPoweroff
                && activity.getString(R.string.status_shutting_down).contentEquals(home.statusText.getText()));
    }
}
