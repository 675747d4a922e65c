/*
 * The start command's entry point (tools/start.sh): runs the app in its host here, Robolectric,
 * against the stand-ins of stubs/ on loopback. Not a test.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Status;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dms.DmsDevice;
import unnamed.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        DmsDevice device = new DmsDevice().start(0);
        System.out.println("device stand-in on 127.0.0.1:" + device.port());
        Context app = RuntimeEnvironment.getApplication();
        Status[] status = new Status[1];
        BroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                status[0] = (Status) intent.getSerializableExtra("STATUS");
            }
        }, new IntentFilter(Mpdp.INTENT_MPD_status));
        Mpdp.getMpdp(app).setupConnection("127.0.0.1", device.port(), 5);
        for (int i = 0; i < 500 && status[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (status[0] == null) {
            throw new AssertionError("no status from the device");
        }
        System.out.println("MainApplication connected to the device: state="
                + status[0].state + " volume=" + status[0].volume + " source=" + status[0].source.uri);
        Mpdp.getMpdp(app).close();
        device.stop();
    }
}
