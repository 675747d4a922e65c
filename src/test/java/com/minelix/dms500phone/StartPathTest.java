package com.minelix.dms500phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.minelix.dms500.DeviceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.MainFragment2;
import unnamed.USBMedialibListFragment;

/** The start path from the launcher: find the device, connect, home, and the source's page. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    @Rule
    public DeviceRule rule = new DeviceRule();

    @Test
    public void findsTheDeviceConnectsAndOpensHomeAndTheSourcePage() throws Exception {
        MainActivity activity = rule.connectFromDeviceList();
        DeviceRule.until("home", () -> activity.getFragmentManager().findFragmentById(R.id.parent) instanceof MainFragment2);
        DeviceRule.until("source page", () -> !activity.mFragmentList.isEmpty()
                && activity.mFragmentList.get(0) instanceof USBMedialibListFragment);
        assertEquals("DMS-500", activity.statusHolder.deviceInfo.product);
    }
}
