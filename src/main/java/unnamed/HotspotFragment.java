/*
 * Lists nearby networks, builds a networkConfig request for the one picked, and reports how the
 * device answered. initViews fills scanResults and the list; a tap stores selectedScan; the
 * settings button calls sendNetworkConfig, which starts a SetupConfigTask. The task parses the
 * reply pairs into a NetworkConfigFeedback and, when finished, posts message 1 with its
 * errorMessage to the handler. The handler then switches the screen on the thread that created it.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup through the device's hotspot ("DMS-WiFi"), which the phone must be on: lists the Wi-Fi
 * networks the phone sees; the one picked, with the password typed, goes to the device's setup
 * server (port 6610 at the hotspot's gateway) as a networkConfig request. When the device takes
 * it, FinishSetupFragment follows; when the device can't be reached or refuses,
 * RetryOpenHotspotFragment.
 */
public class HotspotFragment extends BaseFragment {
    public static final String TAG = "HotspotFragment";

    public WifiManager wifiManager;
    /**
     * Holds only networks with a non-empty name other than the device's hotspot; the adapter and
     * the click handler both index this same list, so positions match.
     */
    public List<ScanResult> scanResults = new ArrayList<>();
    public WifiScanAdapter adapter;
    /**
     * Null until a row is tapped; sendNetworkConfig does nothing while it is null.
     */
    public ScanResult selectedScan;
    public TextView ssidText;
    public EditText passwordEdit;

    /**
     * A Handler built with no arguments is bound to the creating thread's looper, so results
     * posted from the sender's thread are handled there. Message 1 carries a null obj for success,
     * or else the text to show.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String errorMessage = (String) msg.obj;
                    // The fragment may already be detached when the reply arrives; showNextScreen
                    // needs a fragment manager, so the message is dropped.
                    if (getFragmentManager() == null) {
                        return;
                    }
                    if (errorMessage == null) {
                        showNextScreen(new FinishSetupFragment());
                    } else {
                        LogUtil.d(TAG, "networkConfig error=" + errorMessage);
                        if (toaster != null) {
                            toaster.openPageByName(errorMessage, R.drawable.mpdp_cross);
                        }
                        showNextScreen(new RetryOpenHotspotFragment());
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hotspot;
    }

    @Override
    public void initViews(View view) {
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan; the rows come from whatever results the system holds at
        // this moment, and nothing here reloads them later.
        wifiManager.startScan();
        // The device's own network is left out: it is the one the phone is on.
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.compareTo("DMS-WiFi") != 0) {
                scanResults.add(scanResult);
            }
        }
        ssidText = (TextView) view.findViewById(R.id.ssid_text);
        passwordEdit = (EditText) view.findViewById(R.id.password_text);
        ListView listView = (ListView) view.findViewById(R.id.wifi_list);
        adapter = new WifiScanAdapter(getActivity(), scanResults, R.layout.wifi_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only remembers the choice and shows its name; nothing is sent until the settings
                // button is pressed.
                selectedScan = scanResults.get(position);
                ssidText.setText(selectedScan.SSID);
            }
        });
        view.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNetworkConfig();
            }
        });
    }

    /**
     * The same request as NetworkFragment's for a Wi-Fi network with DHCP.
     */
    public void sendNetworkConfig() {
        if (selectedScan == null) {
            return;
        }
        // Builds one key:value line per field, closed by an OK line. For example, a network named
        // Home with password abc gives the lines ssid:Home and password:abc.
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("command:networkConfig\n"));
        sb.append(String.format("connectType:WIFI\n"));
        sb.append(String.format("ipAssignType:DHCP\n"));
        sb.append(String.format("ssid:%s\n", selectedScan.SSID));
        sb.append(String.format("password:%s\n", passwordEdit.getText().toString()));
        // The scan's capabilities string tells the device the network's security as the phone saw
        // it.
        sb.append(String.format("capabilities:%s\n", selectedScan.capabilities));
        sb.append(String.format("OK\n"));
        // The phone is on the device's hotspot, so its gateway is the device. 6610 is the setup
        // server's port, and 2000 is the timeout in milliseconds.
        String ipaddress = NetworkUtils.getGatewayAddress(getActivity());
        // start runs the exchange off the main thread; the outcome comes back only through
        // onFinished and the handler.
        new SetupConfigTask(ipaddress, 6610, 2000, sb.toString()).start();
    }

    /**
     * Replaces whatever is in the parent container. commitAllowingStateLoss lets the switch happen
     * even after the activity has saved its state, which a late reply can hit.
     */
    public final void showNextScreen(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.parent, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getTitle() {
        return "HotspotFragment";
    }

    /**
     * Collects every reply pair into one NetworkConfigFeedback. It is created on the first pair,
     * so a reply with no pairs leaves it null.
     */
    public class SetupConfigTask extends NetworkConfigSender {
        public NetworkConfigFeedback configFeedback = null;

        public SetupConfigTask(String ipAddress, int port, int timeout_millisecond, String command) {
            super(ipAddress, port, timeout_millisecond, command);
        }

        @Override
        public boolean handleParsedPair(String keyString, String valueString) {
            if (configFeedback == null) {
                configFeedback = new NetworkConfigFeedback();
            }
            // Returns the feedback's own parse result, so the sender gets its verdict on each
            // pair.
            return configFeedback.parse(keyString, valueString);
        }

        @Override
        public void onSendSuccess() {
            // Only an error reported in the reply replaces errorMessage; with no feedback, or no
            // error in it, errorMessage keeps its earlier value.
            if (configFeedback != null && configFeedback.getErrorMessage() != null) {
                errorMessage = configFeedback.getErrorMessage();
            }
        }

        @Override
        public void onFinished() {
            // Runs on the sender's thread, so the outcome goes to the handler instead of touching
            // views here.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = errorMessage;
            handler.sendMessage(msg);
        }
    }
}
