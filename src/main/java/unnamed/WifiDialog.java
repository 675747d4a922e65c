/*
 * Shows a dialog listing nearby Wi-Fi networks and hands the picked one to a listener.
 * onCreateView enables Wi-Fi if needed, starts a scan and fills the list from results already
 * cached, dropping entries with a blank SSID. While started, the dialog is registered with the
 * hosting SettingsActivity as an IntentCallback, so each SCAN_RESULTS broadcast refills the list.
 * Player command replies are only logged. A row click passes its ScanResult to
 * OnWifiSelectListener and dismisses the dialog.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.dms500.mpc.set.VolumePolicy;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiDialog extends DialogFragment implements IntentCallback{
    /**
     * Receives the network the user clicked; the dialog dismisses itself right after the call.
     */
    public interface OnWifiSelectListener {
        void onWifiSelected(ScanResult scanResult);
    }

    public View closeButton;
    public ListView listView;
    public WifiScanAdapter adapter;

    public WifiManager wifiManager;
    /**
     * Filtered results backing the adapter; replaced as a whole on each scan broadcast.
     */
    public List<ScanResult> scanResults;

    /**
     * May be null, in which case a click only dismisses the dialog.
     */
    public OnWifiSelectListener selectListener;

    public void initViews(View view) {
        closeButton = view.findViewById(R.id.close_wifi);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiDialog.this.dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.wifi_list);

        adapter = new WifiScanAdapter(getActivity(),scanResults,R.layout.wifi_item);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("WifiDialog", String.format("onItemClick=%d,id=%d",position, id));
                LogUtil.d("WifiDialog", String.format("onItemClick parent.getCount()=%d",parent.getCount()));
                listView.requestFocus();
                listView.requestFocusFromTouch();
                if (null != selectListener) {
                    // position indexes scanResults, the same list handed to the adapter.
                    // onBroadcast swaps both together, so the two must stay in step.
                    selectListener.onWifiSelected(scanResults.get(position));
                }
                WifiDialog.this.dismiss();
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("WifiDialog", String.format("onItemSelected=%d,id=%d",position, id));
                LogUtil.d("WifiDialog", String.format("onItemSelected parent.getCount()=%d",parent.getCount()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        listView.requestFocus();
        listView.requestFocusFromTouch();
    }

    /**
     * Asks to turn Wi-Fi on only when it is currently off.
     */
    public void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns; the transparent drawable replaces the default window background.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉头
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // wifiManager is set here and used by enableWifi and filterScanResults, so both rely on
        // onCreateView having run first.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        enableWifi();
        // startScan only begins a scan. The list built next holds whatever results are already
        // cached, and fresh results arrive through the SCAN_RESULTS broadcast handled in
        // onBroadcast.
        wifiManager.startScan();

        // Must be filled before initViews, which hands this list to the adapter.
        scanResults = filterScanResults();

        View view = inflater.inflate(R.layout.wifi_list, container, false);
        initViews(view);

        for (ScanResult scanResult:scanResults) {
            LogUtil.d("WifiDialog", String.format("%s",scanResult.toString()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The hosting activity must be a SettingsActivity. Registering here and removing in onStop
     * means broadcasts reach the dialog only while it is started. The window is then sized to
     * three quarters of the screen each way; for example, 1080x1920 gives 810x1440.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((SettingsActivity)getActivity()).addIntentListener(this);
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // set the dialog position
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = dm.widthPixels*3/4;
        wl.height = dm.heightPixels*3/4;

        window.setAttributes(wl);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((SettingsActivity)getActivity()).removeIntentListener(this);
    }

    public void setOnSelectWifiListener(OnWifiSelectListener l) {
        selectListener = l;
    }

    /**
     * Keeps results whose SSID is non-null and not blank after trimming, so a network with an
     * empty name or one made only of spaces is dropped. Every raw result is logged, whether kept
     * or not.
     */
    public List<ScanResult> filterScanResults() {
        List<ScanResult> scanResults0 = wifiManager.getScanResults();
        List<ScanResult> scanResults1 = new ArrayList<>();
        for (ScanResult scanResult:scanResults0) {
            if (null != scanResult.SSID && !TextUtils.equals(scanResult.SSID, "") && !android.text.TextUtils.equals(scanResult.SSID.trim(), "")) {
                scanResults1.add(scanResult);
            }
            LogUtil.d("WifiDialog", String.format("%s",scanResult.toString()));
        }
        return scanResults1;
    }

    public void onCommandResult(int command) {

    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)){
            int cmd = intent.getIntExtra("CMD", 0);
            boolean b_ret = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("WifiDialog", String.format("INTENT_MPD_cmd_receive ret=%b",b_ret));
            // A failed player command is ignored entirely.
            if (!b_ret){
                return;
            }
            // volume policy result
            if (cmd == Mpdp.CMD_get_volumePolicy) {
                VolumePolicy volumePolicy = (VolumePolicy)intent.getSerializableExtra("VOLUME_POLICY");
                LogUtil.d("WifiDialog", String.format("volumePolicy=%b",volumePolicy != null));
                if (null != volumePolicy) {
                    LogUtil.d("WifiDialog", String.format("volumePolicy.toID=%d",volumePolicy.volumePolicy.ordinal()));
                }
            }
        }
        else if ("android.net.wifi.SCAN_RESULTS".equals(action)) {
            // Fresh results pass through the same blank-SSID filter as the initial list.
            List<ScanResult> scanResults1 = filterScanResults();
            // Each scan replaces the list, also one with the same count but other networks.
            scanResults = scanResults1;
            adapter.setScanResults(scanResults1);
        }
    }
}
