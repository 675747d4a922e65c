package unnamed;

import android.content.Context;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Looks for the devices' announced music service over multicast DNS on the phone's Wi-Fi, next to
 * the UDP search. Results and failures reach the listener on the scan thread.
 */
public class DeviceScanner {
    public static final String SERVICE_TYPE = "_mpd._tcp.local.";

    public interface ScanListener {
        void onServicesFound(ServiceInfo[] infos);

        void onError();
    }

    public Context context;
    public ScanListener listener;

    public DeviceScanner(Context context) {
        this.context = context;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void scan() {
        new Thread() {
            @Override
            public void run() {
                String ip = NetworkUtils.getIpAddress(context);
                if (listener == null) {
                    return;
                }
                // Without a Wi-Fi address there is no network to scan.
                if (ip.isEmpty() || ip.equals("0.0.0.0")) {
                    listener.onError();
                    return;
                }
                try {
                    JmDNS jmdns = JmDNS.create(InetAddress.getByName(ip));
                    ServiceInfo[] infos = jmdns.list(SERVICE_TYPE, 3000);
                    jmdns.close();
                    listener.onServicesFound(infos);
                } catch (Exception e) {
                    LogUtil.d("DeviceScanner", "scan failed " + e.getMessage());
                    listener.onError();
                }
            }
        }.start();
    }
}
