/*
 * Tests MainActivity's title bar after connecting. The Inputs button opens the source dialog
 * fragment, or a popup list when rule.device.product is set to another product string. The sleep
 * button opens a popup, and onKeyDown opens the volume dialog. Helpers share the activity field
 * set by connect: top reads the last page in mFragmentList, popup reads the latest popup
 * Robolectric recorded, tap calls a MenuAdapter's click listener for a titled row, and pick clicks
 * a popup row. Results are read from rule.device (source, config, player, received) and polled
 * with DeviceRule.until.
 */
package com.minelix.dms500phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.fragment.SourceDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.LevelAdapter;
import unnamed.ListItem;
import unnamed.MedialibListFragment;
import unnamed.MenuAdapter;
import unnamed.SleepTimerPopup;
import unnamed.SmbPasswordDialog;
import unnamed.SourceListPopup;
import unnamed.TidalMainFragment;
import unnamed.UsbInputFragment;

/** The title bar's source picker and sleep timer, and the hardware volume keys with their dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    @Rule
    public DeviceRule rule = new DeviceRule();

    /**
     * Set by connect, which each test must call before any helper that reads it.
     */
    private MainActivity activity;

    /** Connects and waits for the source's page with the title bar (the Inputs and sleep buttons). */
    private MainActivity connect() throws Exception {
        activity = rule.connectFromDeviceList();
        // Two children in pagedLayout means home plus the source's page, and btn_inputs stays null
        // until the title bar exists.
        DeviceRule.until("source page", () -> activity.pagedLayout.getChildCount() == 2 && activity.btn_inputs != null);
        return activity;
    }

    private static Object top(MainActivity a) {
        // The last entry is the page on top; an empty list gives null instead of an index error.
        return a.mFragmentList.isEmpty() ? null : a.mFragmentList.get(a.mFragmentList.size() - 1);
    }

    private static PopupWindow popup() {
        // This is the last popup shown anywhere in the application, so after a second click it is
        // the new popup, not the first one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the row of a dialog list whose title is the given one, as the list's rows do. */
    private static void tap(MenuAdapter adapter, String title) {
        // Rows are matched on the adapter's items, not on laid-out views, so a row is found even
        // if the list has not drawn it yet.
        List<ListItem> items = adapter.items;
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) {
                // A null view and the row index are passed, which is all the listener is given
                // here.
                adapter.itemClickListener.onItemClick(null, i);
                return;
            }
        }
        // A missing title fails the test rather than silently tapping nothing.
        throw new AssertionError(title + " not in the list");
    }

    private static void pick(PopupWindow popup, int row) {
        ListView list = popup.getContentView().findViewById(R.id.list_view);
        // The adapter builds the row's view, and performItemClick uses the row as both position
        // and id, so the list's own item listener runs as on a tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private SourceDialogFragment openSourceDialog() {
        activity.btn_inputs.performClick();
        // The dialog is found by its tag once its fragment transaction has committed, which is why
        // this polls.
        DeviceRule.until("source dialog", () -> activity.getFragmentManager().findFragmentByTag("sourcedialog") != null);
        return (SourceDialogFragment) activity.getFragmentManager().findFragmentByTag("sourcedialog");
    }

    @Test
    public void sourceDialogLandsOnTheChosenServicesPage() throws Exception {
        connect();
        SourceDialogFragment dialog = openSourceDialog();
        // Waiting for four service rows keeps the tap from running against an empty adapter.
        DeviceRule.until("services", () -> dialog.list_internet.getAdapter() != null && dialog.list_internet.getAdapter().getItemCount() == 4);
        // The title comes from the string resource, so it matches whatever text the row shows.
        tap((MenuAdapter) dialog.list_internet.getAdapter(), activity.getString(R.string.tidal_source));
        DeviceRule.until("TIDAL page", () -> top(activity) instanceof TidalMainFragment);
        assertEquals("internet://tidal", rule.device.source);
        // Picking a service also dismisses the dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("sourcedialog"));
    }

    @Test
    public void sourceDialogListsTheInputsAndDrivesAndSwitchesToAnInput() throws Exception {
        // The name is stored before connecting, so the optical input's row shows it and the tap
        // below finds it by that name.
        rule.device.inputNames.put("optical", "My TV");
        connect();
        SourceDialogFragment dialog = openSourceDialog();
        DeviceRule.until("inputs and drives", () -> dialog.list_inputs.getAdapter() != null && dialog.list_usb.getAdapter() != null);
        assertEquals(2, dialog.list_usb.getAdapter().getItemCount());
        // More than one laid-out child means the rows really sit in the list, not just in the
        // adapter.
        DeviceRule.until("several inputs side by side", () -> dialog.list_inputs.getChildCount() > 1);
        assertEquals(View.VISIBLE, dialog.txt_usb.getVisibility());
        tap((MenuAdapter) dialog.list_inputs.getAdapter(), "My TV");
        // Choosing an input leaves only the home page in pagedLayout; no source page is added.
        DeviceRule.until("optical, home only", () -> "optical".equals(rule.device.source) && activity.pagedLayout.getChildCount() == 1);
    }

    /** Fills in the share account dialog that is showing now, other than the one given, and connects. */
    private SmbPasswordDialog account(SmbPasswordDialog before, String user, String password) {
        // A one-element array lets the polling lambda keep the dialog it found, which a plain
        // local could not.
        SmbPasswordDialog[] d = new SmbPasswordDialog[1];
        // Skipping the dialog passed as before makes the second call wait for a new dialog, so it
        // only returns after the first account was refused and asked for again.
        DeviceRule.until("account dialog", () -> (d[0] = (SmbPasswordDialog) activity.getFragmentManager()
                .findFragmentByTag("SmbPasswordDialog")) != null && d[0] != before && d[0].getView() != null);
        ((EditText) d[0].getView().findViewById(R.id.smb_user_edit)).setText(user);
        ((EditText) d[0].getView().findViewById(R.id.smb_password_edit)).setText(password);
        d[0].getView().findViewById(R.id.smb_connect_button).performClick();
        return d[0];
    }

    @Test
    public void sourceDialogAsksForTheShareAccountAgainUntilItFits() throws Exception {
        connect();
        SourceDialogFragment dialog = openSourceDialog();
        DeviceRule.until("servers", () -> dialog.list_server.getAdapter() != null);
        tap((MenuAdapter) dialog.list_server.getAdapter(), "OFFICE-PC/Music");
        SmbPasswordDialog first = account(null, "anna", "wrong");
        // The second, right account is what lets the share's page open.
        account(first, "anna", "secret");
        DeviceRule.until("share page", () -> top(activity) instanceof MedialibListFragment);
        assertEquals("smb://OFFICE-PC/Music", rule.device.source);
    }

    @Test
    public void allInOneInputsPopupLandsOnTheSourcesPage() throws Exception {
        // With this product string, the Inputs button shows a popup list instead of the dialog
        // fragment.
        rule.device.product = "AiOS";
        connect();
        activity.btn_inputs.performClick();
        DeviceRule.until("inputs popup", () -> popup() instanceof SourceListPopup && popup().isShowing());
        SourceListPopup popup = (SourceListPopup) popup();
        // The row is looked up by its label, so the test does not depend on the popup's row order.
        int usb = popup.items.indexOf("USB");
        pick(popup, usb);
        DeviceRule.until("USB input page", () -> top(activity) instanceof UsbInputFragment);
        assertEquals("usb_source", rule.device.source);
    }

    @Test
    public void sleepTimerPopupSetsAndClearsTheTimer() throws Exception {
        connect();
        // The sleep button is only visible once the status has come in.
        DeviceRule.until("sleep button", () -> activity.btn_sleeptime.getVisibility() == View.VISIBLE);
        activity.btn_sleeptime.performClick();
        SleepTimerPopup popup = (SleepTimerPopup) popup();
        // Row 2 is "30 min", as checked below, and it sends auto_sleep after with 1800 seconds,
        // which is 30 × 60.
        pick(popup, 2);
        DeviceRule.until("sleep after 30 min", () -> "after".equals(rule.device.config.get("auto_sleep"))
                && "1800".equals(rule.device.config.get("auto_sleep_after")));
        // The popup's local reference shows that picking a row closed it.
        assertFalse(popup.isShowing());
        // Waiting for the status to hold 1800 makes the reopened popup mark that row.
        DeviceRule.until("status", () -> activity.statusHolder.status.auto_sleep_after == 1800);
        activity.btn_sleeptime.performClick();
        ListView list = popup().getContentView().findViewById(R.id.list_view);
        LevelAdapter rows = (LevelAdapter) list.getAdapter();
        assertEquals(4, rows.getCount());
        assertEquals("30 min", rows.getItem(2));
        // selectedIndex 2 comes from the status's 1800 seconds, not from the earlier click.
        assertEquals(2, rows.selectedIndex);
        int background = ((ColorDrawable) popup().getContentView().getBackground()).getColor();
        // The selected row's text colour must have a contrast ratio above 4.5 against the popup
        // background, as ColorUtils computes it.
        assertTrue(ColorUtils.calculateContrast(((TextView) rows.getView(2, null, list)).getCurrentTextColor(), background) > 4.5);
        // Row 3 turns the sleep timer off.
        pick(popup(), 3);
        DeviceRule.until("sleep off", () -> "off".equals(rule.device.config.get("auto_sleep")));
    }

    @Test
    public void volumeKeysOpenTheDialogThenStepTheVolume() throws Exception {
        connect();
        // onKeyDown is called directly, bypassing dispatchKeyEvent.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        DeviceRule.until("volume dialog", () -> MainActivity.volumeDialog != null && MainActivity.volumeDialog.volumeText != null);
        // As on the settings screen, the opening press sends no volume command.
        assertFalse(rule.device.received.stream().anyMatch(c -> c.startsWith("setvol")));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        DeviceRule.until("volume 41 shown", () -> rule.device.player.volume == 41
                && MainActivity.volumeDialog != null && "41".contentEquals(MainActivity.volumeDialog.volumeText.getText()));
        // The dialog closes without any further key.
        DeviceRule.until("dialog closed", () -> MainActivity.volumeDialog == null);
    }

    @Test
    public void theVolumeDialogLetsGoOfTheActivityThatIsGone() throws Exception {
        connect();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        DeviceRule.until("volume dialog", () -> MainActivity.volumeDialog != null);
        // After the activity is destroyed, the static volumeDialog must become null, so the dialog
        // no longer points at the dead activity.
        rule.controller.pause().stop().destroy();
        rule.controller = null;
        DeviceRule.until("dialog let go", () -> MainActivity.volumeDialog == null);
    }

    @Test
    public void volumeKeyStepsFinerOnTheFxAndOnlyEveryFourthRepeat() throws Exception {
        rule.device.product = "DMS-500FX";
        connect();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        DeviceRule.until("volume dialog", () -> MainActivity.volumeDialog != null);
        // Repeats 1 to 3 change nothing; only the event with repeat count 4 steps the volume, so
        // 40 drops to 39 with one down_centi command.
        for (int repeat = 1; repeat <= 3; repeat++) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, repeat));
        }
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 4));
        DeviceRule.until("volume 39", () -> rule.device.player.volume == 39);
        assertEquals(1, rule.device.received.stream().filter("setvol down_centi"::equals).count());
        // The TextView is kept in a local because the static dialog field can become null when the
        // dialog closes while this polls.
        TextView text = MainActivity.volumeDialog.volumeText;
        DeviceRule.until("dB shown", () -> rule.device.player.volumeDb().contentEquals(text.getText()));
    }
}
