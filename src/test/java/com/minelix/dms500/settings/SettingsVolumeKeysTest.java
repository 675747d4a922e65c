/*
 * Checks the hardware volume keys on the settings screen, sent through dispatchKeyEvent as a
 * window would. The first press only opens the shared volume dialog and sends no setvol command.
 * Later presses step the player's volume on rule.device, and the dialog then closes without any
 * further key. openSettings reaches the screen through the home screen's settings button, and
 * dialog() reads the static dialog on KeyboardBaseActivity, so both tests poll it with
 * DeviceRule.until instead of asserting at once.
 */
package com.minelix.dms500.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.List;
import java.util.stream.Collectors;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.KeyboardBaseActivity;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.VolumeDialog;

/** The hardware volume keys in the device settings, which SettingsActivity takes from KeyboardBaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVolumeKeysTest {
    /**
     * Each test gets a fresh device from the rule, whose player fields and received command lines
     * the assertions read.
     */
    @Rule
    public DeviceRule rule = new DeviceRule();

    @Test
    public void volumeKeysOpenTheDialogThenStepTheVolumeInSettings() throws Exception {
        SettingsActivity settings = openSettings();
        press(settings, KeyEvent.KEYCODE_VOLUME_UP);
        // A non-null volumeText means the dialog's view has been built, not just the dialog object
        // created.
        DeviceRule.until("volume dialog", () -> dialog() != null && dialog().volumeText != null);
        assertFalse(rule.device.received.stream().anyMatch(c -> c.startsWith("setvol")));
        press(settings, KeyEvent.KEYCODE_VOLUME_UP);
        // Starting from 40, the second up press makes one step to 41, and the dialog shows the
        // plain number.
        DeviceRule.until("volume 41 shown", () -> rule.device.player.volume == 41
                && dialog() != null && "41".contentEquals(dialog().volumeText.getText()));
        press(settings, KeyEvent.KEYCODE_VOLUME_DOWN);
        DeviceRule.until("volume 40", () -> rule.device.player.volume == 40);
        // No key is pressed here, so the dialog has to close on its own.
        DeviceRule.until("dialog closed", () -> dialog() == null);
    }

    @Test
    public void volumeKeyStepsFinerOnTheFxAndOneStepAtATime() throws Exception {
        // The product string is set before connecting, so the app sees it from the start.
        rule.device.product = "DMS-500FX";
        SettingsActivity settings = openSettings();
        press(settings, KeyEvent.KEYCODE_VOLUME_DOWN);
        DeviceRule.until("volume dialog", () -> dialog() != null && dialog().volumeText != null);
        // Two more presses follow the opening one, yet the assertions below expect one down_centi
        // command and 40 to 39, a single step.
        press(settings, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(settings, KeyEvent.KEYCODE_VOLUME_DOWN);
        // On this product the dialog shows the player's dB text instead of the raw number.
        DeviceRule.until("volume 39 shown in dB", () -> rule.device.player.volume == 39
                && dialog() != null && rule.device.player.volumeDb().contentEquals(dialog().volumeText.getText()));
        assertEquals(List.of("setvol down_centi"), rule.device.received.stream()
                .filter(c -> c.startsWith("setvol")).collect(Collectors.toList()));
        DeviceRule.until("dialog closed", () -> dialog() == null);
    }

    /** Taps the home screen's settings button and starts the settings screen it asks for. */
    SettingsActivity openSettings() throws Exception {
        MainActivity main = rule.connectFromDeviceList();
        rule.find(R.id.settingsButton).performClick();
        // getNextStartedActivity returns the intent the button started, so the settings screen is
        // built with whatever extras the home screen put in it.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static VolumeDialog dialog() {
        // The dialog is held statically, so it is found no matter which activity opened it.
        return KeyboardBaseActivity.getVolumeDialog();
    }

    /** A press of a hardware key as the window hands it to the screen. */
    static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
