/*
 * Drives the home screen fragment of MainActivity through a JUnit rule that connects from the
 * device list, clicks its buttons, and checks both the fields of rule.device and the views that
 * show them. Every test begins with home(), which connects and then waits for the fragment's view
 * and a powered-on status before the first click. view(), popup() and toast() read whatever state
 * is current, so they are called after the action they check. The last test writes the device's
 * power field directly to reach the refusals given while the device is off or starting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.fragment.DevicelistFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dms.HomeCommands;
import dms.SettingsCommands;

/** The network streamer's home screen (MainFragment2): power, popups, brightness, volume, device list, settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Rule
    public DeviceRule rule = new DeviceRule();

    private MainActivity activity;

    private MainFragment2 home() throws Exception {
        activity = rule.connectFromDeviceList();
        // The ok power status must be seen here. Otherwise the first click could meet the
        // power-off refusal that devicePopupsWaitForTheDeviceToBeOn tests on purpose.
        DeviceRule.until("home, device on", () -> home(activity) != null && home(activity).getView() != null
                && activity.statusHolder.status.poweron == com.minelix.dms500.mpc.Status.Poweron.ok);
        return home(activity);
    }

    private static MainFragment2 home(MainActivity a) {
        // Gives null while R.id.parent holds another fragment, such as the device list, or holds
        // nothing. That lets the wait in home() keep polling instead of failing on a cast.
        Object f = a.getFragmentManager().findFragmentById(R.id.parent);
        return f instanceof MainFragment2 ? (MainFragment2) f : null;
    }

    private View view(int id) {
        return home(activity).getView().findViewById(id);
    }

    /** Taps the row of a popup's list whose text is the given one. */
    static void pick(LevelPopup popup, String row) {
        ListView list = popup.getContentView().findViewById(R.id.list_view);
        int i = popup.items.indexOf(row);
        assertTrue(row + " in " + popup.items, i >= 0);
        // The row is built from the adapter rather than taken from the ListView's children, so it
        // works before the list is laid out. The position and the id are both passed as i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static PopupWindow popup() {
        // This is the latest popup the Robolectric application shadow recorded, or null if none
        // was shown. Callers read it right after the click that should open one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Looks up the text through a raw numeric id inside the toast's view. It gives null when
        // no toast exists, so a test can tell "nothing shown" from a wrong text.
        return t == null ? null : ((TextView) t.getView().findViewById(2131231348)).getText().toString();
    }

    @Test
    public void powerTurnsTheDeviceOffAndOn() throws Exception {
        home();
        view(R.id.powerButton).performClick();
        DeviceRule.until("device off", () -> "off".equals(rule.device.poweron));
        TextView source = (TextView) view(R.id.sourceText);
        DeviceRule.until("power-off text", () -> activity.getString(R.string.power_off).contentEquals(source.getText()));
        view(R.id.powerButton).performClick();
        DeviceRule.until("device on", () -> "ok".equals(rule.device.poweron));
        DeviceRule.until("source name", () -> "USB 1".contentEquals(source.getText()));
    }

    @Test
    public void displayPopupSetsTheSrcMode() throws Exception {
        home();
        view(R.id.displayButton).performClick();
        DisplayPopup popup = (DisplayPopup) popup();
        assertTrue(popup.isShowing());
        pick(popup, "96 kHz");
        // The device's src field holds the bare number, while the format label adds a leading
        // space and the unit. Picking "96 kHz" gives src "96" and the label " 96 kHz", and the
        // pick also closes the popup.
        DeviceRule.until("SRC 96", () -> "96".equals(rule.device.part(HomeCommands.HomeState.class).src));
        TextView format = (TextView) view(R.id.formatText);
        DeviceRule.until("SRC shown", () -> " 96 kHz".contentEquals(format.getText()));
        assertFalse(popup.isShowing());
    }

    @Test
    public void filterPopupListsThePresetsAndTurnsTheEqualizerOnAndOff() throws Exception {
        home();
        SettingsCommands.Eq eq = rule.device.part(SettingsCommands.Eq.class);
        view(R.id.filterButton).performClick();
        FilterPopup popup = (FilterPopup) popup();
        // The popup has one row more than there are presets, and its selected index at first
        // equals the preset count. So the extra row is last and is the one selected while the
        // equalizer is off; reopening later shows Jazz at index 2.
        DeviceRule.until("presets", () -> popup.getItemCount() == eq.gains.size() + 1);
        assertEquals(eq.gains.size(), popup.adapter.selectedIndex);
        pick(popup, "Jazz");
        DeviceRule.until("equalizer on", () -> eq.enable && "Jazz".equals(eq.current));
        view(R.id.filterButton).performClick();
        FilterPopup again = (FilterPopup) popup();
        DeviceRule.until("Jazz checked", () -> again.adapter.selectedIndex == 2);
        pick(again, "Off");
        DeviceRule.until("equalizer off", () -> !eq.enable);
    }

    @Test
    public void channelPopupSwitchesTheInput() throws Exception {
        home();
        // Two pages means the home page plus a source page. After switching to optical, only the
        // home page remains.
        DeviceRule.until("source page", () -> activity.pagedLayout.getChildCount() == 2);
        view(R.id.channelButton).performClick();
        SourceListPopup popup = (SourceListPopup) popup();
        pick(popup, "Optical");
        DeviceRule.until("optical", () -> "optical".equals(rule.device.source));
        DeviceRule.until("home only", () -> activity.pagedLayout.getChildCount() == 1);
    }

    @Test
    public void brightnessUpStepsTheDisplayBrightness() throws Exception {
        home();
        view(R.id.brightnessUpButton).performClick();
        DeviceRule.until("brightness high", () -> "high".equals(rule.device.brightness));
        View icon = view(R.id.brightnessIcon);
        DeviceRule.until("high icon", () -> icon.getBackground() != null
                && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.level_high);
    }

    @Test
    public void volumePanelStepsAndMutes() throws Exception {
        home();
        view(R.id.deviceButton).performClick();
        assertEquals(View.VISIBLE, view(R.id.volumePanel).getVisibility());
        view(R.id.volumeUpButton).performClick();
        // One step up takes the volume to 41. The wait for the button to be enabled again comes
        // before the long click, because the button is held off while a step is in flight.
        DeviceRule.until("volume 41", () -> rule.device.player.volume == 41);
        DeviceRule.until("button enabled again", () -> view(R.id.volumeUpButton).isEnabled());
        view(R.id.volumeDownButton).performLongClick();
        DeviceRule.until("muted", () -> rule.device.player.mute);
        TextView volume = (TextView) view(R.id.volumeText);
        DeviceRule.until("MUTE shown", () -> "MUTE".contentEquals(volume.getText()));
    }

    @Test
    public void devicePickerOpensTheDeviceListAndSettingsOpen() throws Exception {
        home();
        // the first visit's tip overlay has words on each of its labels
        assertEquals(View.VISIBLE, view(R.id.layout_tip).getVisibility());
        for (int id : new int[] {R.id.rightLeftOneText, R.id.rightLeftSecondText, R.id.rightLeftThridText}) {
            assertTrue(((TextView) view(id)).length() > 0);
        }
        view(R.id.settingsButton).performClick();
        // Settings is a separate activity, so the check reads the intent the activity shadow
        // recorded rather than waiting for a fragment.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        view(R.id.panelButton).performClick();
        DeviceRule.until("device list", () -> activity.getFragmentManager().findFragmentById(R.id.parent) instanceof DevicelistFragment);
    }

    @Test
    public void devicePopupsWaitForTheDeviceToBeOn() throws Exception {
        home();
        rule.device.poweron = "off";
        // Setting the device field alone is not enough. The app's status must show off before the
        // click, or the click would still be handled as for a powered device; the brightness click
        // later must leave the brightness at "middle".
        DeviceRule.until("status off", () -> activity.statusHolder.status.poweron == com.minelix.dms500.mpc.Status.Poweron.off);
        view(R.id.displayButton).performClick();
        assertEquals(activity.getString(R.string.error_power_off), toast());
        assertEquals(null, popup());
        rule.device.poweron = "startup";
        DeviceRule.until("status startup", () -> activity.statusHolder.status.poweron == com.minelix.dms500.mpc.Status.Poweron.startup);
        view(R.id.brightnessUpButton).performClick();
        assertEquals(activity.getString(R.string.error_bs88_start_system), toast());
        assertEquals("middle", rule.device.brightness);
    }
}
