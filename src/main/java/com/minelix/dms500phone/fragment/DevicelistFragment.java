/*
 * Shows the devices found on the local Wi-Fi network and lets the user connect to one or rename
 * it. Two discovery paths feed the list. A broadcast search (DeviceSearcher) posts each reply to
 * the handler as message 1 and its end as message 30. A service scan (DeviceScanner) refills
 * scanResults in its listener and posts message 10. Both save devices into deviceManager, which
 * the adapter reads. onStart closes any open connection, registers the Wi-Fi receiver, creates the
 * searcher and scanner and starts a search, and onStop undoes the receiver and pending rescans.
 * connectDevice records the chosen device in settings and session and opens the connection.
 */
package com.minelix.dms500phone.fragment;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.IMpdDataCallback;
import com.minelix.dms500.mpc.MpdCommonRequest;
import com.minelix.dms500.mpc.MpdResponse;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.jmdns.ServiceInfo;

import unnamed.AppUtil;
import unnamed.BaseFragment;
import unnamed.DeviceDatabase;
import unnamed.DeviceListAdapter;
import unnamed.DeviceScanner;
import unnamed.DeviceSearcher;
import unnamed.HotspotFragment;
import unnamed.NetworkUtils;

public class DevicelistFragment extends BaseFragment
{
/**
 * TAG also serves as the title returned by getTitle.
 */
private static final String TAG = "DevicelistFragment";
    @BindView(R.id.rootView)
    public LinearLayout mRootView;
    @BindView(R.id.list_devices)
    public ListView list_devices;
    @BindView(R.id.btn_hotspot)
    public Button btn_hotspot;
    @BindView(R.id.txt_info)
    public TextView txt_info;
    @BindView(R.id.bar_search)
    public ProgressBar bar_search;
    /**
     * Message 1 carries a DeviceInfo in obj; codes 30, 10 and 11 carry nothing, and any other code
     * goes to the base Handler.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "msg.what = " + msg.what);
            switch (msg.what)
            {
                // a device answered the broadcast search
                case 1:
                {
                    DeviceInfo di = (DeviceInfo) msg.obj;
                    // Replies without a serial are dropped, since containsSerial,
                    // containsSerialAndIp and connectDevice all match devices by sn.
                    if (TextUtils.isEmpty(di.sn)) {
                        LogUtil.d(TAG, "device serial number is null");
                        break;
                    }
                    // The reply joins devices even when the database is closed, so connectDevice
                    // can still read its MAC.
                    if (deviceManager.isOpen()) {
                        deviceManager.saveDevice(di);
                    }
                    devices.add(di);
                    if (adapter != null) {
                        adapter.updateData(deviceManager, devices, scanResults);
                    }
                    break;
                }
                // the broadcast search has ended
                case 30:
                {
                    // stopSearch clears searching, which lets updateViewState start a new search
                    // later.
                    stopSearch();

                    // With the database closed, both the auto-connect check and the 5000 ms
                    // rescheduling are skipped, so searching pauses until the Wi-Fi receiver,
                    // onResume or onStart starts it again.
                    if (!deviceManager.isOpen()) {
                        break;
                    }

                    // Auto-connect needs the last device to be found again with the same serial
                    // and the same IP, and the autoconnect flag to be set. The flag is then
                    // cleared so later searches do not reconnect. A last device that is absent, or
                    // that came back under another IP, makes the "not connected" text appear
                    // instead.
                    DeviceInfo lastDeviceInfo = settings.getDeviceInfo();
                    if (lastDeviceInfo != null) {
                        if (containsSerialAndIp(lastDeviceInfo.sn, lastDeviceInfo.ip)) {
                            if (settings.isAutoconnect()) {
                                LogUtil.d(TAG, "lastDeviceInfo = " + lastDeviceInfo.toString());
                                connectDevice(lastDeviceInfo);
                                settings.setAutoconnect(false);
                            }
                        }
                        else {
                            txt_info.setVisibility(View.VISIBLE);
                            // getString needs the fragment attached to an activity, which the
                            // delayed handler message cannot assume.
                            if (isAdded()) {
                                txt_info.setText(getString(R.string.not_connected));
                            }
                        }
                    }

                    // Schedules another search 5000 ms after each one ends, while the list is
                    // shown. This repeats until Wi-Fi drops or the list stops; onStart searches
                    // again.
                    if (isResumed()) {
                        handler.sendEmptyMessageDelayed(11, 5000);
                    }
                    break;
                }
                // the service scan has new results
                case 10:
                {
                    // scanResults was already refilled by the scanner listener; this only pushes
                    // both lists to the adapter.
                    if (adapter != null) {
                        adapter.updateData(deviceManager, devices, scanResults);
                    }
                    break;
                }
                // search again while wifi is connected
                case 11:
                {
                    // Wi-Fi is checked again because this message arrives 5000 ms after the last
                    // search ended.
                    if (NetworkUtils.isWifiConnected(getActivity())) {
                        startSearch();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    public DeviceSearcher searchTask;
    public Mpdp connection;
    public DeviceListAdapter adapter;
    /**
     * Replies to the current broadcast search only, since startSearch clears it; connectDevice
     * reads the MAC from these entries.
     */
    public List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * Devices from the latest service scan, replaced as a whole on each scanner callback.
     */
    public List<DeviceInfo> scanResults = new ArrayList<DeviceInfo>();
    public DeviceScanner scanner;
    /**
     * Each Wi-Fi or connectivity broadcast registered in onStart re-evaluates the view, which may
     * start a search.
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "action = " + intent.getAction());
            updateViewState();
        }
    };
    /**
     * True from startSearch until message 30 calls stopSearch; keeps updateViewState from starting
     * a second search over a running one.
     */
    public boolean searching = false;
    /**
     * Known devices; list positions from the adapter index into it through getDeviceAt.
     */
    public DeviceDatabase deviceManager;

    public TextView txtProduct;
    public TextView txtIp;
    public TextView txtSn;
    public Button btnConfirm;
    public EditText editAlias;
    public String aliasName;
    public ImageView imgIcon;
    public PopupWindow popupWindow;
    public MpdCommonRequest request;
    /**
     * Row whose button opened the popup; showPopup and the confirm handler both read it.
     */
    public int currentPosition;

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        ButterKnife.bind(this, view);
        deviceManager = DeviceDatabase.getInstance(getActivity());
        // Devices from an earlier view are cleared, so the list starts empty apart from the last
        // device that initViews adds back.
        if (null != deviceManager) {
            deviceManager.clearDevices();
        }
        connection = Mpdp.getMpdp(getActivity());
        initViews(view);
        request = MpdCommonRequest.getInstance();
    }

    /**
     * Without a database this returns before creating the adapter, and the handler cases check
     * adapter for null so they cope with that.
     */
    public void initViews(View view) {
        if (deviceManager == null) {
            return;
        }

        DeviceInfo lastDeviceInfo = settings.getDeviceInfo();
        if (lastDeviceInfo != null) {
            // The last connected device is saved first so it shows before any search answers.
            deviceManager.saveDevice(lastDeviceInfo);
        }
        adapter = new DeviceListAdapter(getActivity(), deviceManager);
        if (lastDeviceInfo != null) {
            adapter.setConnectedIp(lastDeviceInfo.ip, false);
        }
        list_devices.setAdapter(adapter);
        adapter.setOnButtonClickListener(new DeviceListAdapter.ButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                currentPosition = position;
                LogUtil.d(TAG, "CurrentPosition = " + currentPosition);
                showPopup(list_devices);
            }
        });

        list_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes deviceManager, which may hold saved devices not seen in
                // this search; only devices present in devices or scanResults react to a tap.
                DeviceInfo info = deviceManager.getDeviceAt(position);
                if (containsSerial(info.sn)) {
                    session.deviceInfo = info;
                    // connectDevice needs an IP to open the connection, so a device without one is
                    // only selected.
                    if(session.deviceInfo != null && !TextUtils.isEmpty(session.deviceInfo.ip)) {
                        LogUtil.d(TAG, "connect to " + session.deviceInfo.ip);
                        connectDevice(session.deviceInfo);
                        settings.setAutoconnect(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        btn_hotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HotspotFragment fragment = new HotspotFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.parent, fragment);
                // commitAllowingStateLoss lets the swap go ahead even after the activity saved its
                // state.
                ft.commitAllowingStateLoss();
            }
        });
        updateViewState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks Wi-Fi on return, since broadcasts may have been missed while stopped.
        updateViewState();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_devicelist;
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back to the list closes any open device connection.
        if (connection.isConnected()) {
            connection.close();
        }

        //监听wifi变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered here and unregistered in onStop, so each start is paired with one stop.
        getActivity().registerReceiver(wifiReceiver, filter);

        // A new searcher and scanner are made on every start, wired to this handler and listener.
        searchTask = new DeviceSearcher(handler, getActivity());
        scanner = new DeviceScanner(getActivity());
        scanner.setListener(new DeviceScanner.ScanListener() {
            @Override
            public void onServicesFound(ServiceInfo[] infos) {
                scanResults.clear();
                for (ServiceInfo entry : infos)
                {
                    LogUtil.d(TAG, "info:" + entry.toString());
                    DeviceInfo di = new DeviceInfo();
                    // Only entries whose isPersistent returns true are read; others are skipped
                    // silently.
                    if (entry.isPersistent()) {
                        di.sn = entry.getPropertyString("sn");
                        di.alias_name = entry.getPropertyString("alias_name");
                        di.product = entry.getPropertyString("product");
                        di.version = entry.getPropertyString("version");
                        di.port = entry.getPort();
                        // The first IPv4 address is used; with none, ip stays unset.
                        if (entry.getInet4Addresses() != null && entry.getInet4Addresses().length > 0) {
                            di.ip = entry.getInet4Addresses()[0].getHostAddress();
                        }
                        if (TextUtils.isEmpty(di.sn)) {
                            LogUtil.d(TAG, "device serial number is null");
                            continue;
                        }
                        if (deviceManager.isOpen()) {
                            deviceManager.saveDevice(di);
                        }
                        scanResults.add(di);
                    }
                }
                // Sent even when no entry passes, so the adapter also sees an emptied scanResults.
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onError() {

            }
        });

        // Without Wi-Fi no search starts here; the receiver or updateViewState starts one once
        // Wi-Fi connects.
        if (NetworkUtils.isWifiConnected(getActivity())) {
            startSearch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pending refresh and rescan messages are dropped so the stopped fragment does not start a
        // search.
        handler.removeMessages(10);
        handler.removeMessages(11);
        getActivity().unregisterReceiver(wifiReceiver);
        // Nulling the popup makes the next showPopup build a fresh one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public final void startSearch() {
        searching = true;
        txt_info.setVisibility(View.INVISIBLE);
        txt_info.setText("");
        // scanResults is not cleared here; it is replaced when the scanner next reports.
        devices.clear();
        bar_search.setVisibility(View.VISIBLE);
        if (searchTask != null) {
            searchTask.broadcastSearch();
        }
        if (scanner != null) {
            scanner.scan();
        }
    }

    public final void stopSearch() {
        bar_search.setVisibility(View.GONE);
        searching = false;
    }

    /**
     * Persists the chosen device as the last device, along with its serial, IP, product and the
     * current SSID, marks its IP in the adapter, then reopens the connection to it.
     */
    public final void connectDevice(DeviceInfo info) {
        if (info == null) {
            return;
        }
        settings.setDeviceInfo(info);
        session.deviceInfo = info;
        // The MAC comes only with the search reply; the device list's database does not keep it.
        for (DeviceInfo found : devices) {
            // If several replies share the serial, the last one's MAC wins; with no match,
            // session.deviceMac keeps its earlier value.
            if (found.sn.equals(info.sn)) {
                session.deviceMac = found.mac;
            }
        }
        settings.setConnectSn(info.sn);
        settings.setConnectToIp(info.ip);
        settings.setProduct(info.product);
        settings.setSsid(NetworkUtils.getWifiSsid(getActivity()));
        adapter.setConnectedIp(info.ip, true);
        // Any open connection is closed first, so only the chosen device stays connected.
        if (connection.isConnected()) {
            connection.close();
        }
        // The port comes from the search or scan reply, or from the saved record for the last
        // device.
        connection.setupConnection(session.deviceInfo.ip, session.deviceInfo.port, settings.getConnectToTimeout());
    }

    /**
     * Called from initViews, onResume and the Wi-Fi receiver. Without Wi-Fi it hides the list and
     * shows the no-Wi-Fi text; with Wi-Fi it shows the list and starts a search unless one is
     * running.
     */
    public final void updateViewState(){
        if (!NetworkUtils.isWifiConnected(getActivity())) {
            txt_info.setVisibility(View.VISIBLE);
            txt_info.setText(R.string.no_wifi);
            bar_search.setVisibility(View.GONE);
            list_devices.setVisibility(View.INVISIBLE);
        }
        else {
            txt_info.setText("");
            txt_info.setVisibility(View.INVISIBLE);
            list_devices.setVisibility(View.VISIBLE);
            if (!searching){
                startSearch();
            }
        }
    }

    /**
     * Checks the latest search replies, then the scan results, by exact string comparison. A
     * device saved earlier but absent from both lists returns false, so it can be neither tapped
     * to connect nor renamed.
     */
    public final boolean containsSerial(String serial) {

        if (devices != null && devices.size() > 0) {
            for (DeviceInfo info : devices) {
                if (info.sn.compareTo(serial) == 0) {
                    return true;
                }
            }
        }
        if (scanResults != null && scanResults.size() > 0) {
            for (DeviceInfo info : scanResults) {
                if (info.sn.compareTo(serial) == 0) {
                    return true;
                }
            }
        }
        return  false;
    }

    /**
     * Serial and IP must both match within the same entry; a device found under a new IP returns
     * false.
     */
    public final boolean containsSerialAndIp(String serial, String ip) {

        if (devices != null && devices.size() > 0) {
            for (DeviceInfo info : devices) {
                if (info.sn.compareTo(serial) == 0 && info.ip.compareTo(ip) == 0) {
                        return true;
                }
            }
        }
        if (scanResults != null && scanResults.size() > 0) {
            for (DeviceInfo info : scanResults) {
                if (info.sn.compareTo(serial) == 0 && info.ip.compareTo(ip) == 0) {
                    return true;
                }
            }
        }
        return  false;
    }

    public final void showPopup(View view) {
        // The popup and its listeners are built only when none exists, then reused until a button
        // or onStop nulls it.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.device_popup, null);

            editAlias = (EditText) layout.findViewById(R.id.editAlias);
            imgIcon = (ImageView) layout.findViewById(R.id.imgIcon);
            txtProduct = (TextView) layout.findViewById(R.id.txtProduct);
            txtIp = (TextView) layout.findViewById(R.id.txtIp);
            txtSn = (TextView) layout.findViewById(R.id.txtSn);
            Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
            btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);

            // Focusable is set so the alias field can take keyboard input.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    aliasName = "";
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aliasName = editAlias.getText().toString();
                    // The alias goes to the device only after the database update succeeds.
                    // request targets the IP and port that setIpPort set when the popup was
                    // filled, and the device's answer is shown through toaster.
                    if (deviceManager.updateAlias(currentPosition, aliasName)) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("name", aliasName);
                        request.aliasname(map, new IMpdDataCallback<MpdResponse>() {
                            @Override
                            public void onSuccess(MpdResponse mpdResponse) {
                                toaster.openPageByName("Success!", R.drawable.ic_success);
                            }

                            @Override
                            public void onError(int i, String s) {
                                toaster.openPageByName("Error!", R.drawable.ic_error);
                            }
                        });
                    }
                    // The popup closes at once; the device's answer arrives later through the
                    // callback.
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
        }

        // Fields are refilled on every show, because a popup closed by an outside touch is reused
        // for the next row.
        DeviceInfo deviceInfo = deviceManager.getDeviceAt(currentPosition);
        imgIcon.setImageResource(AppUtil.getDeviceImageRes(deviceInfo.product));
        txtProduct.setText(deviceInfo.product);
        txtIp.setText(deviceInfo.ip);
        txtSn.setText(deviceInfo.sn);
        // Editing and confirming are allowed only for devices seen in the current search or scan,
        // and only then is request pointed at that device.
        if(containsSerial(deviceInfo.sn)) {
            request.setIpPort(deviceInfo.ip, deviceInfo.port);
            editAlias.setText(deviceInfo.alias_name);
            editAlias.setEnabled(true);
            btnConfirm.setVisibility(View.VISIBLE);
        }else {
            editAlias.setText(deviceInfo.alias_name);
            editAlias.setEnabled(false);
            btnConfirm.setVisibility(View.GONE);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets touches outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.look);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


}
