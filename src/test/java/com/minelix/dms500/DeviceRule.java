package com.minelix.dms500;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.utils.ACache;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import dms.DmsDevice;
import unnamed.BroadcastHelper;
import unnamed.SettingsHelper;
import unnamed.SettingsStore;

/**
 * Starts the device stand-in on loopback for one test, records what the app broadcasts, and
 * resets the app's singletons afterwards so that the next test starts clean.
 */
public class DeviceRule extends ExternalResource {
    public DmsDevice device;
    public final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        device = new DmsDevice().start(0);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {Mpdp.INTENT_MPD_connect, Mpdp.INTENT_MPD_status,
                Mpdp.INTENT_MPD_cmd_receive, Mpdp.INTENT_MPD_idle, Mpdp.INTENT_MPD_StopAutoConnect}) {
            filter.addAction(action);
        }
        BroadcastHelper.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Override
    protected void after() {
        if (Mpdp.mMpdp != null) {
            Mpdp.mMpdp.close();
            Mpdp.mMpdp.mHandler.getLooper().quitSafely();
            Mpdp.mMpdp = null;
        }
        Mpdp.mIsAutoReconnect = true;
        Mpdp.MaxPingTimeout = 2;
        device.stop();
        BroadcastHelper.instance = null;
        SettingsHelper.instance = null;
        SettingsStore.instance = null;
        ACache.instance = null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public Mpdp mpdp() {
        return Mpdp.getMpdp(context());
    }

    /** Connects the app's core to the stand-in and waits for the connect broadcast. */
    public Mpdp connect() {
        Mpdp mpdp = mpdp();
        mpdp.setupConnection("127.0.0.1", device.port(), 5);
        await(Mpdp.INTENT_MPD_connect, i -> true);
        return mpdp;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next broadcast of an action that matches, received from now on. */
    public Intent await(String action, Predicate<Intent> match) {
        int from = broadcasts.size();
        Intent[] found = new Intent[1];
        until(action, () -> {
            for (int i = from; i < broadcasts.size(); i++) {
                Intent intent = broadcasts.get(i);
                if (action.equals(intent.getAction()) && match.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the reply broadcast of one command code. */
    public Intent reply(int cmd) {
        return await(Mpdp.INTENT_MPD_cmd_receive, i -> i.getIntExtra("CMD", -1) == cmd);
    }
}
