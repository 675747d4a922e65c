/*
 * Opens the settings screen as a user does: connect from the device list, tap the home screen's
 * settings button, then start the SettingsActivity it asked for. Each settings page is then worked
 * by tapping rows or views. After each tap the tests wait, through DeviceRule.until, for the
 * change to appear in the loopback device's state, config or stickers, and often for the check
 * mark to follow the device's reply. The product name set before connecting decides which menu
 * appears. The helpers share the settings and state fields, so openSettings, or the same setup,
 * must run before open, top, back or settle.
 */
package com.minelix.dms500.settings;

import static com.minelix.dms500.DeviceRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.minelix.allinonephone.eqchart.VerticalSeekBar;
import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dms.SettingsCommands;
import unnamed.ChartViewFactory;
import unnamed.ColorSettingsFragment;
import unnamed.DecoderSettingsFragment;
import unnamed.EqSettingsFragment;
import unnamed.EqualizerFragment;
import unnamed.GoodbyeScreenFragment;
import unnamed.IrSettingsFragment;
import unnamed.KeybacklightFragment;
import unnamed.MainFragment;
import unnamed.MainInSettingsFragment;
import unnamed.PaOutFragment;
import unnamed.PcShareSettingsFragment;
import unnamed.PowerTriggerFragment;
import unnamed.RemoteCodeFragment;
import unnamed.RoonReadyFragment;
import unnamed.SettingsFragment;
import unnamed.SettingsBluetoothFragment;
import unnamed.SettingsSambaFragment;
import unnamed.SettingsStore;
import unnamed.SidesPanelColorFragment;
import unnamed.SkinFragment;
import unnamed.SleepTimerFragment;
import unnamed.SpotifyConnectFragment;
import unnamed.StartupFragment;
import unnamed.StartupFragment2;
import unnamed.StartupSelectFragment;
import unnamed.StartupSettingsFragment2;
import unnamed.StartupSettingsFragment;
import unnamed.StartupSourceFragment;
import unnamed.UserTipsFragment;
import unnamed.VolumeGainFragment;
import unnamed.VolumeModeFragment;
import unnamed.WelcomeScreenFragment;

/** The device settings, opened from the home screen's settings button as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public DeviceRule rule = new DeviceRule();
    /**
     * Set by openSettings, or directly by a test that opens a page some other way; every helper
     * reads pages through it.
     */
    SettingsActivity settings;
    /**
     * The device's settings part, which tests read to see what a command changed on the device.
     */
    SettingsCommands.State state;

    /** Connects to a device of this product, taps the home screen's settings button and starts what it asks for. */
    SettingsActivity openSettings(String product) throws Exception {
        // Set before the connection is made; tests that choose different products get different
        // menus.
        rule.device.product = product;
        state = rule.device.part(SettingsCommands.State.class);
        MainActivity main = rule.connectFromDeviceList();
        rule.find(R.id.settingsButton).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // SettingsActivity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return settings;
    }

    /** Taps a row of the settings menu by its text and returns the page that opens. */
    @SuppressWarnings("unchecked")
    /** Waits until the device has had no command but status for half a second, so the page's reads are answered. */
    void settle() {
        // last[0] is the count of non-status commands seen so far and last[1] the time it last
        // changed; arrays let the lambda update them.
        long[] last = {0, System.currentTimeMillis()};
        DeviceRule.until("quiet", () -> {
            long n = rule.device.received.stream().filter(line -> !line.equals("status")).count();
            if (n != last[0]) {
                last[0] = n;
                last[1] = System.currentTimeMillis();
            }
            // True once the count has stayed the same for over half a second. Commands arriving at
            // 0, 200 and 400 ms end the wait shortly after 900 ms.
            return System.currentTimeMillis() - last[1] > 500;
        });
    }

    <T extends Fragment> T open(String entry) {
        MainFragment menu = settings.settingsFragment;
        // Rows are found by their label, so the test follows whatever menu order the product
        // shows.
        tap(menu.listView, menu.items.indexOf(entry));
        Fragment[] page = new Fragment[1];
        // The wait ends as soon as the container holds anything other than the menu; the unchecked
        // cast then relies on the caller's type.
        DeviceRule.until(entry, () -> (page[0] = settings.getFragmentManager().findFragmentById(R.id.fragment_container)) != menu);
        return (T) page[0];
    }

    /** The page on top in a container of the settings screen, once it is of this type. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T top(int container, Class<T> type) {
        Fragment[] page = new Fragment[1];
        // Assigning inside the check keeps the fragment that was tested, so the returned page is
        // the one that passed.
        DeviceRule.until(type.getSimpleName(), () -> type.isInstance(page[0] = settings.getFragmentManager().findFragmentById(container)));
        return (T) page[0];
    }

    /** Taps the title bar's back button and waits until the menu shows again. */
    void back() {
        settings.backButton.performClick();
        // Comparing with settingsFragment confirms the page was actually popped, not just that the
        // click was sent.
        DeviceRule.until("menu", () -> settings.getFragmentManager().findFragmentById(R.id.fragment_container) == settings.settingsFragment);
    }

    /** The row whose check mark the user sees, or -1. */
    static int checkedRow(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Pages draw the mark either as a radio view or as a summary text, so rows without the
            // radio fall back to the summary.
            View check = row.findViewById(R.id.item_menu_radio);
            if (check == null) {
                check = row.findViewById(R.id.item_text_summary);
            }
            // Disabled rows never count, even with a visible mark, and the first qualifying row
            // wins.
            if (check.getVisibility() == View.VISIBLE && adapter.isEnabled(i)) {
                return i;
            }
        }
        return -1;
    }

    static void untilChecked(ListView list, int row) {
        DeviceRule.until("row " + row + " checked", () -> checkedRow(list) == row);
    }

    @Test
    public void volumeModeFromTheMenuOfANetworkStreamer() throws Exception {
        openSettings("DMS-500");
        MainFragment menu = settings.settingsFragment;
        // This product gets the plain settings_menu array in full and in order, without the EQ
        // entry.
        assertEquals(java.util.Arrays.asList(settings.getResources().getStringArray(R.array.settings_menu)), menu.items);
        assertFalse(menu.items.contains("EQ Settings"));
        assertEquals("DMS-500", settings.deviceNameView.getText().toString());

        VolumeModeFragment page = open("Volume Setup");
        untilChecked(page.listView, 0);
        assertEquals("VOLUME MODE", settings.titleView.getText().toString());
        tap(page.listView, 1);
        // The check mark is asserted only after the device's policy has changed, so it reflects
        // the device and not just the tap.
        DeviceRule.until("policy set", () -> state.volumePolicy.equals("independent"));
        assertEquals(1, checkedRow(page.listView));
    }

    @Test
    public void outputGainAndMqaDecoder() throws Exception {
        openSettings("DMS-550");
        SettingsFragment menu = open("Volume/Output Setup");
        // Volume/Output Setup is a sub-menu; its rows open pages in layoutContent rather than in
        // the main container.
        tap((ListView) menu.getView().findViewById(R.id.listView), 0);
        VolumeGainFragment gain = top(R.id.layoutContent, VolumeGainFragment.class);
        untilChecked(gain.listView, 0);
        tap(gain.listView, 1);
        DeviceRule.until("gain set", () -> state.volumeGain.equals("maximun"));
        assertEquals("MAX OUTPUT VOLTAGE", settings.titleView.getText().toString());
        // The first back closes the gain page and shows the sub-menu again; back() then returns to
        // the main menu.
        settings.backButton.performClick();
        DeviceRule.until("Volume/Output menu", () -> !menu.isHidden());
        back();

        DecoderSettingsFragment decoder = open("MQA Decoder");
        untilChecked(decoder.listView, 0);
        tap(decoder.listView, 2);
        DeviceRule.until("decoder set", () -> "authenticating_decoder".equals(rule.device.config.get("master_rolo")));
        untilChecked(decoder.listView, 2);
    }

    @Test
    public void sleepTimerShowsTheRunningTimer() throws Exception {
        openSettings("DMS-500");
        SleepTimerFragment page = open("Sleep Time");
        // While the timer is off, row 6 of the long list is checked.
        untilChecked(page.listView, 6);
        tap(page.listView, 3);
        // Tapping row 3 sets a 3600-second timer. The page then shows a four-row list whose row 2
        // holds the running 60 min, and tapping row 3 there turns the timer off and brings the
        // long list back.
        untilChecked(page.listView, 2);
        assertEquals("after", rule.device.config.get("auto_sleep"));
        assertEquals("3600", rule.device.config.get("auto_sleep_after"));
        assertEquals(4, page.listView.getAdapter().getCount());
        assertEquals("60 min", page.adapter.items[2]);
        tap(page.listView, 3);
        untilChecked(page.listView, 6);
        assertEquals("off", rule.device.config.get("auto_sleep"));
    }

    @Test
    public void irSensorAndUserTips() throws Exception {
        openSettings("DMS-500");
        IrSettingsFragment ir = open("IR Control");
        untilChecked(ir.listView, 2);
        tap(ir.listView, 1);
        DeviceRule.until("IR set", () -> state.ir.equals("rear"));
        back();

        UserTipsFragment app = open("APP User Tips");
        // App tips come from SettingsStore, so row 0 is checked without waiting for any reply.
        assertEquals(0, checkedRow(app.listView));
        tap(app.listView, 1);
        // The app-mode tap writes SettingsStore at once, so no wait is needed.
        assertFalse(SettingsStore.getInstance(settings).isAppTip());
        back();

        UserTipsFragment dms = open("DMS User Tips");
        // Dms tips wait for the device's reply before any row is checked. After the tap, the mark
        // moves only once the device's state has changed and been read back.
        untilChecked(dms.listView, 0);
        tap(dms.listView, 1);
        DeviceRule.until("tips off", () -> !state.userTips);
        untilChecked(dms.listView, 1);
    }

    @Test
    public void spotifyConnectAndRoonReady() throws Exception {
        openSettings("DMS-600");
        SpotifyConnectFragment spotify = open("Spotify Connect");
        untilChecked(spotify.listView, 0);
        tap(spotify.listView, 1);
        DeviceRule.until("spotify off", () -> "false".equals(rule.device.config.get("spotify_connect")));
        back();

        RoonReadyFragment roon = open("Roon Ready");
        // This service starts off, so row 1 is checked first and tapping row 0 turns it on.
        untilChecked(roon.listView, 1);
        tap(roon.listView, 0);
        DeviceRule.until("roon on", () -> "true".equals(rule.device.config.get("enable_roonready")));
    }

    @Test
    public void remoteCodeSpeakerOutAndPowerTrigger() throws Exception {
        openSettings("DMS-700");
        RemoteCodeFragment code = open("Remote Code");
        untilChecked(code.listView, 0);
        // the rows drawn faint before the device's reply take their own colour again
        DeviceRule.until("labels readable", () -> ColorUtils.calculateContrast(((TextView) code.listView.getChildAt(0)
                .findViewById(R.id.item_label)).getCurrentTextColor(), Color.WHITE) > 4.5);
        // The tap is made only after the reply has restored readable labels, so it lands on a
        // filled-in page.
        tap(code.listView, 1);
        DeviceRule.until("code B", () -> "code_b".equals(rule.device.config.get("ircode")));
        back();

        PaOutFragment paOut = open("Speaker Out");
        untilChecked(paOut.listView, 0);
        tap(paOut.listView, 1);
        DeviceRule.until("speaker out off", () -> !state.paOut);
        back();

        PowerTriggerFragment trigger = open("Power Trigger");
        untilChecked(trigger.listView, 1);
        tap(trigger.listView, 0);
        DeviceRule.until("power trigger on", () -> state.powerTrigger);
        untilChecked(trigger.listView, 0);
    }

    @Test
    public void startupSourceAndItsSubPages() throws Exception {
        openSettings("DMS-500");
        StartupSettingsFragment page = open("Startup");
        // -1 means that, when the page opens, no row has a mark that is both visible and enabled.
        assertEquals(-1, checkedRow(page.listView));
        tap(page.listView, 4);
        untilChecked(page.listView, 4);
        assertEquals("optical", state.startup);

        // Each call opens a sub-page, picks row 1, checks the device's startup value and returns;
        // the last call leaves coaxial2 as the startup.
        pickStartup(page, 0, StartupSettingsFragment2.class, 1, "network_last_used");
        pickStartup(page, 2, StartupFragment2.class, 1, "internet://tidal");
        pickStartup(page, 3, StartupSelectFragment.class, 1, "coaxial2");
        tap(page.listView, 1);
        StartupSourceFragment local = top(R.id.fragment_container, StartupSourceFragment.class);
        tap(local.listView, 2);
        // The choice at row 2 of the local page is refused: the reply's RESULT is false, no row
        // becomes checked and the startup stays coaxial2.
        assertFalse(rule.reply(88).getBooleanExtra("RESULT", true));
        assertEquals(-1, checkedRow(local.listView));
        assertEquals("coaxial2", state.startup);
        tap(local.listView, 1);
        untilChecked(local.listView, 1);
        assertEquals("usb1", state.startup);
    }

    /** Opens a sub-page of the startup menu, picks a row, waits for the device's confirmation. */
    <T extends StartupSettingsFragment> T pickStartup(StartupSettingsFragment menu, int menuRow, Class<T> type, int row, String startup) {
        tap(menu.listView, menuRow);
        T page = top(R.id.fragment_container, type);
        tap(page.listView, row);
        untilChecked(page.listView, row);
        assertEquals(startup, state.startup);
        // backButton closes only the sub-page; waiting for the menu to be shown again keeps the
        // next tap off a hidden list.
        settings.backButton.performClick();
        DeviceRule.until("startup menu", () -> !menu.isHidden());
        return page;
    }

    @Test
    public void pcShareOnReadOnlyAndPassword() throws Exception {
        openSettings("DMS-500");
        SettingsSambaFragment page = open("PC Share");
        android.widget.CheckBox server = page.getView().findViewById(R.id.samba_checkbox);
        android.widget.CheckBox share = page.getView().findViewById(R.id.smb_share_enable_checkbox);
        android.widget.CheckBox readOnly = page.getView().findViewById(R.id.smb_share_read_only_checkbox);
        // The read-only box starts disabled and becomes enabled only after sharing is switched on
        // below.
        DeviceRule.until("config", () -> !readOnly.isEnabled());
        server.performClick();
        DeviceRule.until("server on", () -> "true".equals(rule.device.config.get("enable_samba_server")));
        share.performClick();
        DeviceRule.until("read-only enabled", () -> readOnly.isEnabled());
        readOnly.performClick();
        DeviceRule.until("read-only", () -> "true".equals(rule.device.config.get("smb_share_read_only")));
        assertTrue(server.isChecked());
        assertEquals("true", rule.device.config.get("smb_share"));

        page.getView().findViewById(R.id.smb_share_path_config).performClick();
        PcShareSettingsFragment password = top(R.id.main_layout, PcShareSettingsFragment.class);
        // Apply sends the field's text as the share password.
        password.passwordField.setText("secret");
        password.getView().findViewById(R.id.btn_pcshare_apply).performClick();
        DeviceRule.until("password", () -> "secret".equals(rule.device.config.get("smb_share_passwd")));
        // An empty field is still sent, clearing the password to an empty string rather than
        // leaving the old one.
        password.passwordField.setText("");
        password.getView().findViewById(R.id.btn_pcshare_apply).performClick();
        DeviceRule.until("no password", () -> "".equals(rule.device.config.get("smb_share_passwd")));
    }

    @Test
    public void allInOneMenuEqPresetsAndTheMqaNotice() throws Exception {
        openSettings("AiOS");
        assertTrue(settings.settingsFragment.items.contains("EQ Settings"));
        assertEquals(java.util.Arrays.asList(settings.getResources().getStringArray(R.array.settings_menu_aios)),
                settings.settingsFragment.items);
        SettingsCommands.Eq eq = rule.device.part(SettingsCommands.Eq.class);
        EqualizerFragment page = open("EQ Settings");
        // Nine preset tiles appear once the presets are read; POP is current and the EQ switch
        // starts off.
        DeviceRule.until("presets", () -> page.presetGrid.getAdapter().getCount() == 9);
        assertEquals("POP", page.presetName.getText().toString());
        assertFalse(page.enableSwitch.isChecked());

        page.enableSwitch.performClick();
        // Turning EQ on shows the notice dialog, and the device already has EQ enabled by the time
        // it appears.
        DeviceRule.until("MQA notice", () -> settings.mqaDialog != null && settings.mqaDialog.checkBox != null);
        assertTrue(eq.enable);
        settings.mqaDialog.checkBox.performClick();
        DeviceRule.until("notice off", () -> !eq.showMqaMessage);
        // Unticking the box turns the device's notice flag off; btnYes then turns EQ off, and the
        // switch follows.
        settings.mqaDialog.getView().findViewById(R.id.btnYes).performClick();
        DeviceRule.until("EQ off", () -> !eq.enable);
        DeviceRule.until("switch off", () -> !page.enableSwitch.isChecked());
    }

    @Test
    public void bluetoothButtonOpensItsPageDirectly() throws Exception {
        rule.device.product = "AiOS";
        MainActivity main = rule.connectFromDeviceList();
        rule.find(R.id.btSettingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        top(R.id.fragment_container, SettingsBluetoothFragment.class);
        settings.backButton.performClick();
        // Opened straight from the Bluetooth button, the page has no menu beneath it, so back
        // finishes the activity.
        assertTrue(settings.isFinishing());
    }

    /**
     * The fixed screen size gives the sliders a known height for the drag arithmetic.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void eqBandsEditSaveAndReset() throws Exception {
        openSettings("AiOS");
        SettingsCommands.Eq eq = rule.device.part(SettingsCommands.Eq.class);
        EqualizerFragment presets = open("EQ Settings");
        DeviceRule.until("preset chart", () -> presets.bandList != null);
        // Grid position 1 opens the band editor on Rock, as the device's current preset afterwards
        // shows.
        presets.presetGrid.performItemClick(null, 1, 1);
        EqSettingsFragment page = top(R.id.all_in_one, EqSettingsFragment.class);
        // The drags below are made only after ignoreProgress has cleared.
        DeviceRule.until("bands", () -> !page.ignoreProgress);
        assertEquals("Rock", eq.current);
        assertEquals("ROCK", settings.subtitleView.getText().toString());
        assertEquals("100", page.freqValueText3.getText().toString());
        assertEquals("16", page.freqValueText14.getText().toString());
        assertEquals("kHz", page.freqUnitText14.getText().toString());

        // Band 11 is on the second pager page and band 3 on the first; each drag waits for its
        // page to become active.
        page.viewPager.setCurrentItem(1, false);
        DeviceRule.until("second page", () -> page.secondPageActive);
        drag(page.seekBar11, 7);
        DeviceRule.until("band 11 set", () -> eq.gains.get("Rock")[11] == 7);
        page.viewPager.setCurrentItem(0, false);
        DeviceRule.until("first page", () -> !page.secondPageActive);
        drag(page.seekBar3, 6);
        DeviceRule.until("band 3 set", () -> eq.gains.get("Rock")[3] == 6);
        // Band 3 must show 6 in the chart point as well as in its text.
        DeviceRule.until("band 3 shown", () -> chartGain(page, 3) == 6 && "6".contentEquals(page.gainValueText3.getText()));

        page.saveText.performClick();
        // Save copies the edited Rock gains into Custom on the device.
        DeviceRule.until("saved", () -> eq.gains.get("Custom")[3] == 6 && eq.gains.get("Custom")[11] == 7);
        settings.findViewById(R.id.reset_text).performClick();
        // Reset puts Rock back to 2 and 4 at bands 3 and 11, and the page shows those values
        // again.
        DeviceRule.until("reset", () -> eq.gains.get("Rock")[3] == 2 && eq.gains.get("Rock")[11] == 4);
        DeviceRule.until("reset shown", () -> "4".contentEquals(page.gainValueText11.getText()));
        assertEquals("2", page.gainValueText3.getText().toString());
        assertEquals(2, chartGain(page, 3), 0);
    }

    /** Drags a band's slider to a gain with a finger on the screen: down at its far end, up at the gain's height. */
    void drag(VerticalSeekBar bar, int gain) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The usable track height, inside the top and bottom padding.
        int room = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        float x = at[0] + bar.getWidth() / 2f;
        // The track runs from +12 at the top to -12 at the bottom, with integer division. With
        // room 240 and gain 7, 240 * 5 / 24 = 50, so y is 50 pixels below the top padding, less
        // one pixel.
        float y = at[1] + bar.getPaddingTop() + room * (12 - gain) / 24 - 1;
        // The finger goes down at the far end from the target: at the bottom for targets in the
        // top half, otherwise at the top. The move therefore always travels across the bar.
        float from = y < at[1] + bar.getHeight() / 2f ? at[1] + bar.getHeight() - 1 : at[1];
        View window = settings.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Events enter through the decor view, so they are routed by position as a real finger's
        // would be.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    static double chartGain(EqSettingsFragment page, int band) {
        // The chart is the band container's first child; element 1 of each band's point is its
        // gain.
        ChartViewFactory.CubicLineChartView chart = (ChartViewFactory.CubicLineChartView) page.bandContainer.getChildAt(0);
        return chart.data.dataSets.get(0).points.get(band)[1];
    }

    @Test
    public void customColoursAndKeyBacklight() throws Exception {
        openSettings("AiOS");
        ColorSettingsFragment page = open("Custom Color");
        DeviceRule.until("colour", () -> "8".equals(page.redText.getText().toString()) && "middle".equals(page.backlightLevel));
        // Waiting for quiet lets the page's opening reads finish, so their replies can't overwrite
        // the change made next.
        settle();
        page.getView().findViewById(R.id.red_up).performClick();
        // lit holds the three values sent while editing; red up turns 8 8 8 into 9 8 8.
        DeviceRule.until("lit", () -> state.display.lit.equals("9 8 8"));
        page.getView().findViewById(R.id.apply_button).performClick();
        // Apply stores the lit values under the current level, middle.
        DeviceRule.until("custom middle", () -> state.display.levels.get("middle").equals("9 8 8"));

        page.getView().findViewById(R.id.level_button).performClick();
        // The level button opens a popup, and row 2 of its list picks high, which shows 16 in
        // every channel.
        android.widget.PopupWindow levels = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((ListView) levels.getContentView().findViewById(R.id.popup_listview), 2);
        DeviceRule.until("high shown", () -> "16".equals(page.redText.getText().toString()));
        assertEquals("16 16 16", state.display.lit);
        back();

        KeybacklightFragment keys = open("Key Backlight Mode");
        untilChecked(keys.listView, 3);
        tap(keys.listView, 4);
        // Row 4 sets a 45-second backlight time, and row 6 then switches the mode to always on.
        DeviceRule.until("45 s", () -> state.keybacklightTime.equals("45"));
        tap(keys.listView, 6);
        DeviceRule.until("always on", () -> state.keybacklightMode.equals("on"));
        assertEquals(6, checkedRow(keys.listView));
        back();

        SidesPanelColorFragment side = open("App Sides Panel Color");
        tap(side.listView, 2);
        // The side panel colour is kept by the app, so it is checked at once and still checked
        // after the page is reopened.
        assertEquals(2, checkedRow(side.listView));
        back();
        assertEquals(2, checkedRow(((SidesPanelColorFragment) open("App Sides Panel Color")).listView));
    }

    @Test
    public void mainInAndAllInOneStartup() throws Exception {
        openSettings("AiOS");
        MainInSettingsFragment mainIn = open("Main In");
        untilChecked(mainIn.listView, 0);
        tap(mainIn.listView, 1);
        DeviceRule.until("main in off", () -> !rule.device.mainIn);
        untilChecked(mainIn.listView, 1);
        back();

        StartupFragment startup = open("Startup");
        untilChecked(startup.listView, 0);
        tap(startup.listView, 6);
        untilChecked(startup.listView, 6);
        // On this product, row 6 of the startup list selects sd.
        assertEquals("sd", state.startup);
    }

    @Test
    public void welcomeGoodbyeAndSkin() throws Exception {
        openSettings("DMS-600");
        WelcomeScreenFragment welcome = open("Welcome Screen");
        tap(welcome.listView, 4);
        DeviceRule.until("custom text popup", () -> welcome.popup != null);
        android.widget.EditText text = welcome.popup.getContentView().findViewById(R.id.edit);
        text.setText("A welcome of 21 chars");
        welcome.popup.getContentView().findViewById(R.id.button_done).performClick();
        // The popup stays open, so the 21-character text was not accepted; the shorter text that
        // follows is.
        assertTrue(welcome.popup.isShowing());
        text.setText("Hello");
        welcome.popup.getContentView().findViewById(R.id.button_done).performClick();
        untilChecked(welcome.listView, 4);
        // The custom text and the choice of custom are stored as two separate stickers.
        assertEquals("Hello", rule.device.stickers.get("welcome_screens/custom"));
        assertEquals("custom", rule.device.stickers.get("welcome_screens/current"));
        back();

        GoodbyeScreenFragment goodbye = open("Goodbye Screen");
        tap(goodbye.listView, 2);
        // Row 2 selects goodbye screen 3.
        DeviceRule.until("goodbye 3", () -> "3".equals(rule.device.stickers.get("goodbye_screens/current")));
        back();

        SkinFragment skin = open("Skin");
        assertEquals(0, checkedRow(skin.listView));
        tap(skin.listView, 1);
        // The skin is an app setting in SettingsStore, so it is read right after the tap without
        // waiting.
        assertEquals(1, SettingsStore.getInstance(settings).getSkinType());
    }
}
