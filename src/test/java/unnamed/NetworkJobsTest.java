/*
 * Runs the settings pages and the first-setup pages against two local servers. SetupServer, built
 * on rule.device, records the network, Wi-Fi and reset requests. UpdateServer serves the firmware
 * and app files. servers() starts both before each test, stores the update server's URL for the
 * app, and gives the Wi-Fi shadow three scan results. openSettings connects, waits for the
 * connection to go quiet, starts SettingsActivity from the intent the home button fires, and taps
 * a menu row by its text. Each test then works the page it opened and checks the servers' recorded
 * fields.
 */
package unnamed;

import static com.minelix.dms500.DeviceRule.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.fragment.DevicelistFragment;

import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import dms.NetworkCommands;
import setup.SetupServer;
import update.UpdateServer;

/** Network, firmware, factory reset, Bluetooth transmit and first setup, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public DeviceRule rule = new DeviceRule();
    /**
     * Holds what the device was told: the SSID, the connect type, the address fields and the reset
     * counts that tests assert on.
     */
    SetupServer setup;
    UpdateServer updates;
    /**
     * Set by openSettings. dialog() and the tests read through it, so openSettings must come
     * first.
     */
    SettingsActivity settings;

    @Before
    public void servers() throws Exception {
        // The setup server takes its fixed port. The update server takes port 0, a free one, so
        // its URL is only known after start and is stored for the app.
        setup = new SetupServer(rule.device).start(SetupServer.PORT);
        updates = new UpdateServer().start(0);
        SettingsStore.getInstance(DeviceRule.context()).storeString("UpdateServerUrl", updates.url());
        WifiManager wifi = (WifiManager) DeviceRule.context().getSystemService(Context.WIFI_SERVICE);
        // Three scan results: an open network named like the device's hotspot, a WPA2 home
        // network, and an open guest network. The Wi-Fi dialog lists all three, while the hotspot
        // page shows two.
        shadowOf(wifi).setScanResults(List.of(
                ShadowScanResult.newInstance("DMS-WiFi", "02:00:00:00:00:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -55, 2437),
                ShadowScanResult.newInstance("Guest", "02:00:00:00:00:03", "[ESS]", -70, 2462)));
    }

    @After
    public void stopServers() {
        setup.stop();
        updates.stop();
    }

    /** Connects to a device of this product, taps the home screen's settings button and opens the menu row. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T openSettings(String product, String entry) throws Exception {
        // The product is set before connecting. Bluetooth Send is opened on one product, and
        // Network, Firmware and Reset on the other.
        rule.device.product = product;
        MainActivity main = rule.connectFromDeviceList();
        // The opening exchange ends before a user gets to a settings page.
        int[] idle = {0};
        // Counts the polls in a row on which the connection handler's queue is idle, and goes back
        // to zero on any busy poll. Six idle polls in a row count as settled.
        DeviceRule.until("a settled connection", () -> (idle[0] = rule.mpdp().mHandler.getLooper().getQueue().isIdle() ? idle[0] + 1 : 0) > 5);
        rule.find(com.minelix.dms500phone.R.id.settingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric does not start an activity from startActivity by itself, so the recorded
        // intent is replayed into a fresh SettingsActivity.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        MainFragment menu = settings.settingsFragment;
        tap(menu.listView, menu.items.indexOf(entry));
        // The settings menu is a MainFragment in the container, so waiting for any other type
        // there returns the page the row opened.
        return (T) shown(settings, R.id.fragment_container, MainFragment.class);
    }

    /** Waits until the container holds a fragment other than one of this type, and returns it. */
    static Fragment shown(Activity activity, int container, Class<?> not) {
        Fragment[] page = new Fragment[1];
        // The array lets the lambda keep the last fragment it read. The wait ends when that
        // fragment exists and is not of type not.
        DeviceRule.until("a page", () -> (page[0] = activity.getFragmentManager().findFragmentById(container)) != null
                && !not.isInstance(page[0]));
        return page[0];
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T dialog(String tag) {
        Fragment[] found = new Fragment[1];
        // The view must exist too, so tests can read the view fields right away.
        DeviceRule.until(tag, () -> (found[0] = settings.getFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getView() != null);
        return (T) found[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        return shadowOf((android.app.Application) DeviceRule.context()).getLatestPopupWindow();
    }

    @Test
    public void readsTheNetworkAndSendsAWifiNetworkWithItsKey() throws Exception {
        NetworkFragment page = openSettings("DMS-500", "Network");
        // The address and MAC shown must come from the setup server's reply.
        DeviceRule.until("network state", () -> page.statusText.getText().toString().equals("CONNECTED"));
        assertTrue(page.ethernetRadio.isChecked());
        assertEquals("127.0.0.1", page.ipText.getText().toString());
        assertEquals(setup.mac, page.macText.getText().toString());

        page.wifiRadio.performClick();
        // Location is switched on before the scan. The dialog then lists the three networks from
        // servers().
        shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page.getView().findViewById(R.id.scan_btn).performClick();
        WifiDialog wifiDialog = dialog("WifiDialog");
        assertEquals(3, wifiDialog.listView.getAdapter().getCount());
        WifiManager wifi = (WifiManager) settings.getSystemService(Context.WIFI_SERVICE);
        // A copy is made and set back as a whole. The open dialog must pick up a fourth network
        // after the scan-results broadcast.
        List<android.net.wifi.ScanResult> found = new java.util.ArrayList<>(wifi.getScanResults());
        found.add(ShadowScanResult.newInstance("Office", "02:00:00:00:00:04", "[ESS]", -60, 2437));
        shadowOf(wifi).setScanResults(found);
        settings.sendBroadcast(new android.content.Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        DeviceRule.until("the new scan listed", () -> wifiDialog.listView.getAdapter().getCount() == 4);
        // Swapping the fourth network keeps the count at four, so the wait checks the name. The
        // dialog must refresh its rows on each new scan, not only when the count changes.
        found.set(3, ShadowScanResult.newInstance("Lab", "02:00:00:00:00:05", "[ESS]", -60, 2437));
        shadowOf(wifi).setScanResults(found);
        settings.sendBroadcast(new android.content.Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        DeviceRule.until("a scan of as many networks listed", () -> wifiDialog.scanResults.get(3).SSID.equals("Lab"));
        // Row 1 is the secured home network, so a key dialog follows. The key goes to the device
        // with DHCP over Wi-Fi, a lost-connection dialog appears, and the key is stored under the
        // network's name.
        tap(wifiDialog.listView, 1);
        SecurityKeyDialog keyDialog = dialog("SecurityKeyDialog");
        keyDialog.passwordField.setText("secret123");
        keyDialog.getView().findViewById(R.id.settings_button).performClick();

        DeviceRule.until("the device on Home", () -> "Home".equals(setup.ssid));
        assertEquals("WIFI", setup.connectType);
        assertEquals("DHCP", setup.ipAssignType);
        dialog("LossConnectDialog");
        assertEquals("secret123", SettingsStore.getInstance(settings).getWifiPasswords().getString("Home"));
    }

    @Test
    public void aStaticAddressWithAnEmptyFieldIsRefusedThenSentAndTheNetworkReset() throws Exception {
        NetworkFragment page = openSettings("DMS-500", "Network");
        DeviceRule.until("network state", () -> page.statusText.getText().length() > 0);
        page.staticRadio.performClick();
        page.getView().findViewById(R.id.scan_btn).performClick();
        EthernetStaticIpDialog ipDialog = dialog("EthernetStaticIpDialog");
        // With the address empty, connecting is refused at once: the dialog stays, no progress
        // dialog opens, and the server still holds only its one earlier request.
        ipDialog.getView().findViewById(R.id.btnConnect).performClick();
        assertTrue(ipDialog.isAdded());
        assertNull(page.progressDialog);
        assertEquals(1, setup.requests.size());

        // Only the address is typed, yet the device also receives a gateway and a netmask. A
        // network reset afterwards counts one and sets the assignment back to DHCP.
        ipDialog.ipAddressEdit.setText("127.0.0.50");
        ipDialog.getView().findViewById(R.id.btnConnect).performClick();
        DeviceRule.until("static address", () -> "STATIC".equals(setup.ipAssignType));
        assertEquals("ETHERNET", setup.connectType);
        assertEquals("127.0.0.50", setup.ip);
        assertEquals("127.0.0.1", setup.gateway);
        assertEquals("255.255.255.0", setup.netmask);

        page.getView().findViewById(R.id.network_btnreset).performClick();
        DeviceRule.until("network reset", () -> setup.networkResets == 1);
        assertEquals("DHCP", setup.ipAssignType);
        dialog("LossConnectDialog");
    }

    @Test
    public void showsTheVersionsAndUpdatesTheFirmwareAndTheApp() throws Exception {
        FirmwareFragment page = openSettings("DMS-500", "Firmware");
        View update = page.getView().findViewById(R.id.update_now_button);
        // The update button appears once the versions are read. The info log lists both the
        // device's firmware version and the server's newer one.
        DeviceRule.until("update offered", () -> update.getVisibility() == View.VISIBLE
                && page.infoLog.contains("Serial Number:DMS500-0001"));
        assertTrue(page.infoLog, page.infoLog.contains("M3 Firmware Version: 1.23 2024-05-01"));
        assertTrue(page.infoLog, page.infoLog.contains("server M3 Firmware Version: 1.24 2024-06-01"));

        update.performClick();
        // The bytes installed must equal the served m3.bin, and the device's version becomes the
        // server's. The app update follows as an install intent for a content URI with read
        // permission granted.
        DeviceRule.until("firmware installed", () -> rule.device.part(NetworkCommands.M3Upgrade.class).installed != null);
        assertArrayEquals(updates.files.get("m3.bin"), rule.device.part(NetworkCommands.M3Upgrade.class).installed);
        assertEquals("1.24 2024-06-01", rule.device.version);
        Intent[] install = new Intent[1];
        DeviceRule.until("apk install", () -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith("app.apk"));
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedDownloadIsToldAndNothingIsFlashed() throws Exception {
        // With m3.bin removed the download fails. The dialog reports it, the firmware state
        // records the error, nothing starting with dmsupdate reaches the device, and no activity
        // starts.
        updates.files.remove("m3.bin");
        updates.appVersionCode = 1;
        FirmwareFragment page = openSettings("DMS-500", "Firmware");
        View update = page.getView().findViewById(R.id.update_now_button);
        DeviceRule.until("update offered", () -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        MessageDialog progress = dialog("InfoDialog");
        DeviceRule.until("failure told", () -> progress.message != null && progress.message.contains("failed to download M3 firmware"));
        assertTrue(page.m3State.downloadError);
        assertTrue(rule.device.received.stream().noneMatch(c -> c.startsWith("dmsupdate")));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadFlashesNoFileOfAnEarlierUpdate() throws Exception {
        updates.files.remove("m3.bin");
        // An older m3.bin left in the app's files folder must not be flashed when the new download
        // fails. The app install still starts, and the device keeps its version.
        java.nio.file.Files.write(new java.io.File(DeviceRule.context().getFilesDir(), "m3.bin").toPath(),
                UpdateServer.firmware("1.10 2023-01-01", 2500));
        FirmwareFragment page = openSettings("DMS-500", "Firmware");
        View update = page.getView().findViewById(R.id.update_now_button);
        DeviceRule.until("update offered", () -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        MessageDialog progress = dialog("InfoDialog");
        DeviceRule.until("apk install", () -> shadowOf(settings).getNextStartedActivity() != null);
        assertTrue(rule.device.received.stream().noneMatch(c -> c.startsWith("dmsupdate")));
        assertEquals("fileNotFound", progress.message);
        assertEquals("1.23 2024-05-01", rule.device.version);
    }

    @Test
    public void factoryResetAfterConfirming() throws Exception {
        SystemResetFragment page = openSettings("DMS-500", "Reset");
        assertEquals(String.format(settings.getString(R.string.model), "DMS-500"), page.productText.getText().toString());
        page.resetButton.performClick();
        PopupWindow confirm = popup();
        assertTrue(confirm.isShowing());
        // The reset is sent only from the popup's yes button. The server then counts one reset,
        // and the lost-connection dialog shows the reset message.
        confirm.getContentView().findViewById(R.id.btn_yes).performClick();
        DeviceRule.until("reset", () -> setup.systemResets == 1);
        LossConnectDialog lost = dialog("LossConnectDialog");
        assertEquals(settings.getString(R.string.inside_destroy_by_repair_connect), lost.messageView.getText().toString());
    }

    @Test
    public void bluetoothSendSearchesConnectsAndDisconnects() throws Exception {
        NetworkCommands.Bluetooth bt = rule.device.part(NetworkCommands.Bluetooth.class);
        SettingsBluetoothFragment page = openSettings("AiOS", "Bluetooth Send");
        View searchLayout = page.getView().findViewById(R.id.bluetooth_search_layout);
        android.widget.Switch source = page.getView().findViewById(R.id.bluetooth_source_switch);
        ListView list = page.getView().findViewById(R.id.bluetooth_device_list);
        // Waits for a broadcast with that CMD value before reading the switch. That way its
        // unchecked state comes from the device, not from the view's default.
        DeviceRule.until("status", () -> rule.broadcasts.stream().anyMatch(i -> i.getIntExtra("CMD", 0) == 157));
        assertFalse(source.isChecked());
        assertEquals(View.GONE, searchLayout.getVisibility());

        // Turning source mode on shows the search layout and sets the device's sourceMode. The
        // search then lists the two devices that rule.device reports.
        source.performClick();
        DeviceRule.until("source mode on", () -> source.isChecked() && searchLayout.getVisibility() == View.VISIBLE);
        assertTrue(bt.sourceMode);
        page.getView().findViewById(R.id.bluetooth_search_button).performClick();
        DeviceRule.until("devices found", () -> list.getAdapter().getCount() == 2);
        assertEquals("Headphones", text(list.getAdapter().getView(0, null, list), R.id.device_name));

        tap(list, 0);
        DeviceRule.until("connected", () -> text(list.getAdapter().getView(0, null, list), R.id.device_state).equals("connected"));
        assertEquals("connected", bt.found.get("00:11:22:33:44:55"));

        // A click on the connected row needs a laid-out child and asks for confirmation. After OK,
        // the device marks that address paired and its state idle.
        DeviceRule.until("row laid out", () -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        popup().getContentView().findViewById(R.id.popup_confirm_ok).performClick();
        DeviceRule.until("disconnected", () -> "paired".equals(bt.found.get("00:11:22:33:44:55")));
        assertEquals("idle", bt.state);
    }

    @Test
    public void bluetoothSwitchesToASecondDeviceEvenWhenTheListRedrawsBeforeTheDisconnectReply() throws Exception {
        NetworkCommands.Bluetooth bt = rule.device.part(NetworkCommands.Bluetooth.class);
        bt.sourceMode = true;
        bt.found.put("00:11:22:33:44:55", "connected");
        bt.found.put("66:77:88:99:aa:bb", "paired");
        bt.state = "connected";
        SettingsBluetoothFragment page = openSettings("AiOS", "Bluetooth Send");
        ListView list = page.getView().findViewById(R.id.bluetooth_device_list);
        DeviceRule.until("devices listed", () -> list.getAdapter().getCount() == 2);
        // The second row is tapped while the first is still connected, so a disconnect is sent
        // first. All of this happens inside the lock on rule.device, and the second device must
        // still end up connected.
        synchronized (rule.device) {
            tap(list, 1);
            DeviceRule.until("disconnect sent", () -> rule.device.received.contains("bt disconnect"));
            // The device holds its reply until the list has drawn the still connected first row.
            list.getAdapter().getView(0, null, list);
        }
        DeviceRule.until("second device connected", () -> "connected".equals(bt.found.get("66:77:88:99:aa:bb")));
        assertEquals("paired", bt.found.get("00:11:22:33:44:55"));
    }

    @Test
    public void aSearchThatFindsNoBluetoothDeviceLeavesTheListEmpty() throws Exception {
        NetworkCommands.Bluetooth bt = rule.device.part(NetworkCommands.Bluetooth.class);
        bt.sourceMode = true;
        // With nothing in reach, the search sends "bt search", shows the progress view, then hides
        // it and leaves the list empty.
        bt.inReach.clear();
        SettingsBluetoothFragment page = openSettings("AiOS", "Bluetooth Send");
        View progress = page.getView().findViewById(R.id.bluetooth_progress);
        ListView list = page.getView().findViewById(R.id.bluetooth_device_list);
        DeviceRule.until("status", () -> page.getView().findViewById(R.id.bluetooth_search_layout).getVisibility() == View.VISIBLE);
        page.getView().findViewById(R.id.bluetooth_search_button).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        DeviceRule.until("search over", () -> progress.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(rule.device.received.contains("bt search"));
    }

    @Test
    public void bluetoothFirmwareUpdateWhenOffered() throws Exception {
        NetworkCommands.Bluetooth bt = rule.device.part(NetworkCommands.Bluetooth.class);
        // With dfuNew set, the page offers a Bluetooth update in a popup. Confirming installs
        // version 3.3, clears the flag, and opens a new popup with the success text.
        bt.dfuNew = true;
        openSettings("AiOS", "Bluetooth Send");
        DeviceRule.until("update offered", () -> popup() != null && popup().isShowing());
        assertEquals(settings.getString(R.string.bluetooth_dfu_prompt), text(popup().getContentView(), R.id.popup_confirm_message));
        PopupWindow prompt = popup();
        prompt.getContentView().findViewById(R.id.popup_confirm_ok).performClick();
        // The success popup is a new window, so the wait tells it from the prompt by identity.
        DeviceRule.until("update done", () -> popup() != prompt && popup().isShowing());
        assertTrue(text(popup().getContentView(), R.id.popup_confirm_message).startsWith(settings.getString(R.string.dms500_update_successed_start_now)));
        assertEquals("3.3", bt.version);
        assertFalse(bt.dfuNew);
    }

    /** The phone on the device's own Wi-Fi, at 127.0.0.23, so that the hotspot's gateway is this machine. */
    static void onTheDevicesWifi(String ssid) throws Exception {
        // Sets the SSID and address the Wi-Fi shadow reports for the current connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.23"));
        shadowOf((WifiManager) DeviceRule.context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void firstSetupFromTheSplashGivesTheDeviceTheHomeNetwork() throws Exception {
        onTheDevicesWifi("DMS-WiFi");
        MainActivity main = rule.launch();
        // The launch shows the splash page and then the content page. Each shown() call returns
        // the next page once the previous type has left the container.
        ContentFragment content = (ContentFragment) shown(main, com.minelix.dms500phone.R.id.parent, SplashFragment.class);
        content.getView().findViewById(R.id.button_next).performClick();
        HotspotFragment hotspot = (HotspotFragment) shown(main, com.minelix.dms500phone.R.id.parent, ContentFragment.class);
        // The hotspot page lists two of the three scanned networks. Its row text must contrast
        // with the list background by more than 4.5 to 1, the WCAG AA level for normal text.
        assertEquals(2, hotspot.adapter.getCount());
        ListView networks = hotspot.getView().findViewById(R.id.wifi_list);
        assertTrue(ColorUtils.calculateContrast(((TextView) hotspot.adapter.getView(0, null, networks)).getCurrentTextColor(),
                ((ColorDrawable) networks.getBackground()).getColor()) > 4.5);
        // Row 0 puts the home network in the SSID field. Sending the key gives the device that
        // network over Wi-Fi, and the finish page's button leads on to a device list with an
        // entry.
        tap(networks, 0);
        assertEquals("Home", hotspot.ssidText.getText().toString());
        hotspot.passwordEdit.setText("secret123");
        hotspot.getView().findViewById(R.id.settings_button).performClick();

        FinishSetupFragment finish = (FinishSetupFragment) shown(main, com.minelix.dms500phone.R.id.parent, HotspotFragment.class);
        assertEquals("Home", setup.ssid);
        assertEquals("WIFI", setup.connectType);
        finish.getView().findViewById(R.id.setupButton).performClick();
        shown(main, com.minelix.dms500phone.R.id.parent, FinishSetupFragment.class);
        ListView devices = (ListView) rule.find(com.minelix.dms500phone.R.id.list_devices);
        DeviceRule.until("the device in the list", () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
    }

    @Test
    public void aRefusedKeyFromTheDeviceListsHotspotButtonLeadsToRetry() throws Exception {
        // The phone is on the home network here, so launch goes to the device list. That list's
        // hotspot button opens the same hotspot page.
        onTheDevicesWifi("Home");
        MainActivity main = rule.launch();
        DeviceRule.until("device list", () -> main.getFragmentManager().findFragmentById(com.minelix.dms500phone.R.id.parent) instanceof DevicelistFragment);
        rule.find(com.minelix.dms500phone.R.id.btn_hotspot).performClick();
        HotspotFragment hotspot = (HotspotFragment) shown(main, com.minelix.dms500phone.R.id.parent, DevicelistFragment.class);
        tap((ListView) hotspot.getView().findViewById(R.id.wifi_list), 0);
        hotspot.passwordEdit.setText("wrong-key");
        hotspot.getView().findViewById(R.id.settings_button).performClick();

        // A refused key leads to the retry page and leaves the device on Ethernet. The retry
        // page's search button opens the hotspot page again.
        RetryOpenHotspotFragment retry = (RetryOpenHotspotFragment) shown(main, com.minelix.dms500phone.R.id.parent, HotspotFragment.class);
        assertEquals("ETHERNET", setup.connectType);
        retry.getView().findViewById(R.id.button_search).performClick();
        shown(main, com.minelix.dms500phone.R.id.parent, RetryOpenHotspotFragment.class);
        assertTrue(main.getFragmentManager().findFragmentById(com.minelix.dms500phone.R.id.parent) instanceof HotspotFragment);
    }
}
