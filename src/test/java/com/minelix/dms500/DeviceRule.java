package com.minelix.dms500;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.utils.ACache;

import com.minelix.dms500phone.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import dms.DmsDevice;
import store.StoreServer;
import unnamed.BaseStreamingFragment;
import unnamed.BroadcastHelper;
import unnamed.DeviceDatabase;
import unnamed.SettingsHelper;
import unnamed.SettingsStore;

/**
 * Starts the device stand-in on loopback for one test, records what the app broadcasts, and
 * resets the app's singletons afterwards so that the next test starts clean.
 */
public class DeviceRule extends ExternalResource {
    public DmsDevice device;
    public StoreServer store;
    public ActivityController<MainActivity> controller;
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
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        try {
            // The broadcast bus is a static singleton: without this, activities of earlier tests
            // would go on receiving this one's broadcasts.
            java.lang.reflect.Field bus = androidx.localbroadcastmanager.content.LocalBroadcastManager.class
                    .getDeclaredField("mInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // FileProvider keeps each authority's folders, and every test has its own files folder.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (store != null) {
            store.stop();
        }
        if (DeviceDatabase.instance != null) {
            DeviceDatabase.instance.close();
        }
        MainActivity.volumeDialog = null;
        MainActivity.paused = false;
        MainActivity.skipAutoConnect = false;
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

    /**
     * Starts the app as a user does, on a phone on Wi-Fi whose settings point the device search and
     * the store page at this machine: MainActivity opens, and the device list appears.
     */
    public MainActivity launch() throws Exception {
        if (store == null) {
            store = new StoreServer().start(0);
        }
        SettingsStore settings = SettingsStore.getInstance(context());
        settings.storeString("SearchAddress", "127.0.0.1");
        settings.storeString("AppStoreUrl", store.url());
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Waits until the device list shows the stand-in, taps it, and waits for the home screen. */
    public MainActivity connectFromDeviceList() throws Exception {
        MainActivity activity = controller == null ? launch() : controller.get();
        ListView list = (ListView) find(com.minelix.dms500phone.R.id.list_devices);
        until("the device in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        await(Mpdp.INTENT_MPD_connect, i -> true);
        return activity;
    }

    /** A view of the running activity, once it is there. */
    public View find(int id) {
        View[] view = new View[1];
        until("view " + id, () -> (view[0] = controller.get().findViewById(id)) != null);
        return view[0];
    }

    /** Runs the main looper until the condition holds, or fails after twenty seconds. */
    /** The fragment on top of MainActivity's stack, once it is of this type and has its view. */
    public static <T extends BaseStreamingFragment> T top(MainActivity a, Class<T> type) {
        until(type.getSimpleName(), () -> !a.mFragmentList.isEmpty()
                && type.isInstance(a.mFragmentList.get(a.mFragmentList.size() - 1))
                && a.mFragmentList.get(a.mFragmentList.size() - 1).getView() != null);
        return type.cast(a.mFragmentList.get(a.mFragmentList.size() - 1));
    }

    /** Taps row i of a list, once the list has that many rows. */
    public static void tap(ListView list, int i) {
        until("row " + i, () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        ListAdapter ad = list.getAdapter();
        list.performItemClick(ad.getView(i, null, list), i, i);
    }

    /** The text of the app's latest toast (its own view, or a plain one). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView text = ShadowToast.getLatestToast().getView() == null ? null
                : ShadowToast.getLatestToast().getView().findViewById(2131231348);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
