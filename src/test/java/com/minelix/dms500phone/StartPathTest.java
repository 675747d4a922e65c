/*
 * Robolectric tests of the launch path. Each test starts MainActivity through the shared
 * DeviceRule, either from the device list or by launching directly, and then uses DeviceRule.until
 * to wait for the fragment, popup or device field it expects. The rule holds the device whose
 * fields (version, OTA version, source, alias) a test sets before connecting and reads afterwards,
 * so a test changes the device first and then drives the UI. The helper top reads the newest entry
 * of the activity's fragment list, which is how the source-page checks see which page was opened
 * last.
 */
package com.minelix.dms500phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500phone.fragment.DevicelistFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceDatabase;
import unnamed.InternetFragment;
import unnamed.MainFragment2;
import unnamed.MedialibListFragment;
import unnamed.NeighborsFragment;
import unnamed.QobuzMainFragment;
import unnamed.TidalMainFragment;
import unnamed.USBMedialibListFragment;
import unnamed.UpnpMedialibListFragment;
import unnamed.UsbInputFragment;
import unnamed.VtunerMainFragment;

/** The start path from the launcher: find the device, connect, home, and the source's page. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * JUnit builds a new test-class instance for each test, so each test gets its own rule and
     * device, and fields set in one test do not carry over.
     */
    @Rule
    public DeviceRule rule = new DeviceRule();

    /**
     * Returns the last entry of mFragmentList, or null when it is empty, so an instanceof check
     * fails quietly instead of throwing before any page has been pushed.
     */
    private static Object top(MainActivity a) {
        return a.mFragmentList.isEmpty() ? null : a.mFragmentList.get(a.mFragmentList.size() - 1);
    }

    @Test
    public void findsTheDeviceConnectsAndOpensHomeAndTheSourcePage() throws Exception {
        MainActivity activity = rule.connectFromDeviceList();
        // Home is the fragment in the R.id.parent container, while the source page is the newest
        // mFragmentList entry, so the two are checked in different places.
        DeviceRule.until("home", () -> activity.getFragmentManager().findFragmentById(R.id.parent) instanceof MainFragment2);
        DeviceRule.until("source page", () -> top(activity) instanceof USBMedialibListFragment);
        // The product name is read from the device info the app keeps in statusHolder after
        // connecting.
        assertEquals("DMS-500", activity.statusHolder.deviceInfo.product);
    }

    @Test
    public void reconnectsToTheLastDeviceOnTheNextSearch() throws Exception {
        rule.connectFromDeviceList();
        // Destroying the activity ends the first session, and the next launch must connect again
        // without any list tap.
        rule.controller.pause().stop().destroy();
        rule.launch();
        // The connect is recognised by an MPD connect intent whose PORT extra equals the device's
        // port.
        rule.await(Mpdp.INTENT_MPD_connect, i -> i.getIntExtra("PORT", 0) == rule.device.port());
    }

    @Test
    public void leavingTheDeviceListEndsItsSearching() throws Exception {
        MainActivity activity = rule.launch();
        rule.find(R.id.list_devices);
        DevicelistFragment list = (DevicelistFragment) activity.getFragmentManager().findFragmentById(R.id.parent);
        // Only pause and stop are called, so the list fragment still exists and its searching flag
        // and handler can still be read.
        rule.controller.pause().stop();
        DeviceRule.until("the search's end", () -> !list.searching);
        // Once the search has ended, no message with code 11 may still be queued on the fragment's
        // handler.
        assertFalse(list.handler.hasMessages(11));
    }

    @Test
    public void renamesADeviceByItsAlias() throws Exception {
        MainActivity activity = rule.launch();
        ListView list = (ListView) rule.find(R.id.list_devices);
        DeviceRule.until("the device in the list", () -> list.getAdapter().getCount() > 0);
        // The first row is built through the adapter and its edit button is clicked, which opens
        // the fragment's popupWindow with the alias field.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_device_edit).performClick();
        DevicelistFragment fragment = (DevicelistFragment) activity.getFragmentManager().findFragmentById(R.id.parent);
        View popup = fragment.popupWindow.getContentView();
        ((EditText) popup.findViewById(R.id.editAlias)).setText("Kitchen");
        popup.findViewById(R.id.btnConfirm).performClick();
        // The alias is checked twice: once on the device, and once in the app's DeviceDatabase at
        // index 0.
        DeviceRule.until("the device's new alias", () -> "Kitchen".equals(rule.device.aliasName));
        assertEquals("Kitchen", DeviceDatabase.getInstance(activity).getDeviceAt(0).alias_name);
    }

    @Test
    public void offersTheFirmwareUpdateThatTheDeviceHas() throws Exception {
        // An OTA package version on the device before connecting is what makes the app show
        // updatePopup.
        rule.device.otaPackageVersion = "1.30";
        MainActivity activity = rule.connectFromDeviceList();
        DeviceRule.until("update prompt", () -> activity.updatePopup != null && activity.updatePopup.isShowing());
        // The popup_horizontal_choice_no button is the one that leads to the device being told to
        // update to 1.30. After that click, updatePopup is set back to null.
        activity.updatePopup.getContentView().findViewById(R.id.popup_horizontal_choice_no).performClick();
        DeviceRule.until("the device told to update", () -> "1.30".equals(rule.device.updateRemote));
        assertNull(activity.updatePopup);
    }

    @Test
    public void tellsTheUserWhenTheFirmwareVersionDoesNotFit() throws Exception {
        // A version string the app does not accept makes it show versionDialog instead of carrying
        // on normally.
        rule.device.version = "beta";
        MainActivity activity = rule.connectFromDeviceList();
        DeviceRule.until("notice", () -> activity.versionDialog != null && activity.versionDialog.getDialog() != null
                && activity.versionDialog.getDialog().isShowing());
        assertEquals("DMS-500 firmware beta (" + rule.device.mac + ") is not supported by this app.", activity.versionDialog.info);
    }

    @Test
    public void opensThePageOfEachSourceTheDeviceSwitchesTo() throws Exception {
        MainActivity activity = rule.connectFromDeviceList();
        // Each pair maps a source string that the device reports to the page class expected on
        // top. A source page sits beside home in pagedLayout, which is why the check expects two
        // children.
        Object[][] pages = {{"network_smb", MedialibListFragment.class}, {"upnp://server1", UpnpMedialibListFragment.class},
                {"usb_source", UsbInputFragment.class}, {"network_source", NeighborsFragment.class},
                {"internet_source", InternetFragment.class}, {"internet://tidal", TidalMainFragment.class},
                {"internet://vtuner", VtunerMainFragment.class}, {"internet://qobuz", QobuzMainFragment.class},
                {"renderer://airplay", PlayerFragment.class}, {"sd", USBMedialibListFragment.class}};
        for (Object[] page : pages) {
            rule.device.setSource((String) page[0]);
            // The loop variable page is effectively final in the enhanced for, so the lambda can
            // capture it.
            DeviceRule.until(page[0] + " page", () -> ((Class<?>) page[1]).isInstance(top(activity))
                    && activity.pagedLayout.getChildCount() == 2);
        }
        // The source optical is not in the table, and it leaves home as the only child of
        // pagedLayout.
        rule.device.setSource("optical");
        DeviceRule.until("home only", () -> activity.pagedLayout.getChildCount() == 1);
    }
}
