/*
 * The start command's entry point (tools/start.sh): runs the app in its host here, Robolectric,
 * with the stand-ins of stubs/ on loopback. MainActivity starts as from the launcher, finds the
 * device stand-in, connects to it as a tap on it does, and a picture of each screen reached is
 * saved (target/screen-*.png). Not a test.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Nothing here imitates a library class beyond what the code shows, so this file carries no
 * further comments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Rule
    public DeviceRule rule = new DeviceRule();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("device stand-in on 127.0.0.1:" + rule.device.port());
        MainActivity activity = rule.launch();
        rule.find(R.id.list_devices);
        DeviceRule.until("the device list", () -> activity.getFragmentManager().findFragmentById(R.id.parent) != null);
        save(activity, "devices");
        rule.connectFromDeviceList();
        DeviceRule.until("the source's page", () -> activity.pagedLayout.getChildCount() == 2);
        activity.pagedLayout.setCurrentPage(0);
        save(activity, "home");
        activity.pagedLayout.setCurrentPage(1);
        save(activity, "source");
        System.out.println("connected to " + activity.statusHolder.deviceInfo.product + " at "
                + activity.statusHolder.deviceInfo.ip + "; source " + activity.statusHolder.status.source.uri);
    }

    private static void save(MainActivity activity, String name) throws Exception {
        DeviceRule.until("idle", () -> true);
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }
}
