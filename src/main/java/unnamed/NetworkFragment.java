/*
 * A settings screen that lets the user choose Wi-Fi or Ethernet and DHCP or static addressing for
 * a remote device. It sends line-based text commands to that device at the address held by
 * SettingsStore. onCreateView binds the views, loads saved Wi-Fi passwords, turns the phone's
 * Wi-Fi on and asks the device for its current network state. The scan button leads through
 * dialogs whose listeners fill the shared fields (connectType, ipAssignType, selectedScan,
 * password, ipString, netmask, gateway, dns1, dns2) before sendNetworkConfig reads them. Each
 * sender task reports back by posting a numbered Message to handler, which updates the radios and
 * texts or drives the progress and loss-connect dialogs.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;
import com.minelix.dms500phone.MainApplication;

import java.net.InetAddress;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The hosting activity must implement PlayerCallback, which onAttach checks. It must also be a
 * SettingsActivity, because onStart and onStop cast it to one to register and unregister this
 * fragment as an intent listener.
 */
public class NetworkFragment extends Fragment implements IntentCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Filled only by the key dialog in static mode. The command sends ipString, which is derived
     * from this address, rather than the address itself.
     */
    public InetAddress ipAddress;
    /**
     * dns1 and dns2 are each written into a static-IP command only when non-null, so a null value
     * simply leaves that line out.
     */
    public String dns1;
    public String dns2;
	
    // UI elements
    public RadioButton ethernetRadio;
    public RadioButton wifiRadio;
    public RadioButton dhcpRadio;
    public RadioButton staticRadio;
    public TextView ipText;
    public TextView netmaskText;
    public TextView gatewayText;
    public TextView macText;
    public TextView statusText;
    public LinearLayout signalLayout;
    public ImageView signalImage;
    public TextView signalText;
    
    private final static String TAG = "NetworkFragment";
    /**
     * The attaching activity cast to PlayerCallback; used for the screen title and for the error
     * shown when GPS is off.
     */
    public PlayerCallback titleManager;
    
    //----------------------------------
    
    public boolean printOnStart = false;
    
    /**
     * Taken from the application context in onCreateView. It reports the phone's own Wi-Fi
     * connection, not the remote device's.
     */
    public WifiManager wifiManager;
    /**
     * Both location permissions must be held before the Wi-Fi list dialog opens. Otherwise the
     * scan button requests them instead.
     */
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    
    /**
     * Singleton store giving the device address for every command and persisting the
     * SSID-to-password map.
     */
    public SettingsStore settingsStore;
    /**
     * JSON map from SSID to password. It becomes an empty object when the store returns null, so
     * put and getString calls never run on null.
     */
    public JSONObject savedNetworks;

    //----------------------------------
    
    // Network connection: 1 = ethernet, 2 = wifi
    public int connectType = 2;
    
    // Set the IP assignment type of what we want to connect to: 1 = DHCP, 2 = static
    public int ipAssignType = 1;

    //----------------------------------
    // connection state
    public enum ConnectionState { CONNECTED, NO_CONNECTION, DISCONNECTED, CONNECTING }
    /**
     * Cached state that refreshViews turns into the status text. It is reset to NO_CONNECTION by
     * clearConnectionState before each new send.
     */
    public ConnectionState connectionState = ConnectionState.NO_CONNECTION;
    public String ssid;
    public String ipString;
    public String netmask;
    public String gateway;
    public String mac;

    /**
     * Set when the user picks a network. In Wi-Fi mode sendNetworkConfig reads its SSID and
     * capabilities, so a scan result must be selected before any Wi-Fi send.
     */
    public ScanResult selectedScan;
    /**
     * Written as the password line of a Wi-Fi command and stored in savedNetworks under the
     * selected SSID.
     */
    public String password;
    
    /**
     * Copied from the key dialog only when ipAssignType is static.
     */
    public int securityIndex;

    //----------------------------------
    
    public MessageDialog progressDialog;
    
    /**
     * Created with no Looper, so messages are handled on the thread that built the fragment. The
     * sender tasks post here instead of touching views directly. Codes: 1 connect failure, 2
     * config result, 3 state feedback, 4 reset result. For 2 and 4, a null msg.obj means success.
     * A single progressDialog is shared; showProgressDialog creates one only when the field is
     * null, and the dialog's destroy listener clears it again.
     */
    public Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, String.format("get msg =%d", msg.what));
            switch (msg.what) {
            case 1: // Connect failed - show error
                showConnectFailure();
                // Only this branch clears busy. The code shown never sets it.
                busy = false;
                break;
                
            case 2: /* dms send network config */
                String errorMessage = (String) msg.obj;
                showProgressDialog();
                // The config result is an error string, or null when the send succeeded.
                if (errorMessage != null) {
                    if (progressDialog != null) {
                        progressDialog.appendMessage(errorMessage);
                    }
                    LogUtil.d(TAG, String.format("Error=%s", errorMessage));
                } else {
                    if (progressDialog != null) {
                        progressDialog.appendMessage("send OK");
                    }
                    // Only a successful config send schedules the loss-connect dialog, 2 s later,
                    // matching the progress dialog's dismiss delay.
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            showLossConnectDialog();
                        }
                        
                    }, 2000L);
                }
                
                if (progressDialog != null) {
                    progressDialog.dismissAfterDelay(2000);
                }
                break;
                
            case 3: /* dms feedback current network config */
                Bundle data = msg.getData();
                // A null DeviceSettings, when the device reply had no parsable pairs, leaves the
                // whole screen unchanged.
                DeviceSettings networkSettings = (DeviceSettings)msg.obj;
                if (networkSettings != null){
                    
                    // set networkType
                    if (networkSettings.networkType == BaseSettings.NetworkType.WIFI){
                        // The device's types are mapped back onto the int codes and radio checks,
                        // so a later send reuses what the device reported.
                        connectType = 2;
                        wifiRadio.setChecked(true);
                    }else if (networkSettings.networkType == BaseSettings.NetworkType.ETHERNET){
                        connectType = 1;
                        ethernetRadio.setChecked(true);
                    }
                    
                    // set ipAssignType
                    if (networkSettings.ipAssignType == BaseSettings.IpAssignType.DHCP){
                        ipAssignType = 1;
                        dhcpRadio.setChecked(true);
                    }else if (networkSettings.ipAssignType == BaseSettings.IpAssignType.STATIC){
                        ipAssignType = 2;
                        staticRadio.setChecked(true);
                    }
                    
                    // set connectState
                    if (networkSettings.networkType == BaseSettings.NetworkType.ETHERNET){
                        // set connection state
                        if (networkSettings.connectState != DeviceSettings.ConnectState.none){
                            // CONNECTING is shown as CONNECTED. For Ethernet the SSID is dropped,
                            // so the text reads plain "CONNECTED".
                            switch (networkSettings.connectState) {
                            case CONNECTED:
                            case CONNECTING:
                                setConnectionState(ConnectionState.CONNECTED);
                                break;
                            case DISCONNECTED:
                                setConnectionState(ConnectionState.DISCONNECTED);
                                break;
                            case NO_CONNECTION:
                                setConnectionState(ConnectionState.NO_CONNECTION);
                                break;
                            }
                        }
                        // The address fields are written straight to the views and not into the
                        // cached fields. A later refreshViews would overwrite them with the cached
                        // values.
                        setIpText(networkSettings.ip);
                        setGatewayText(networkSettings.gateway);
                        setNetmaskText(networkSettings.netmask);
                        setMacText(networkSettings.mac);
                        // connectType was set to 1 just above, so updateSignal hides the signal
                        // row for Ethernet.
                        updateSignal(networkSettings.rssi);
                    }else if (networkSettings.networkType == BaseSettings.NetworkType.WIFI){
                        // For Wi-Fi the reported SSID is passed along, giving "connected to
                        // <ssid>" when connected.
                        switch (networkSettings.connectState) {
                        case CONNECTED:
                        case CONNECTING:
                            updateConnectionState(ConnectionState.CONNECTED, networkSettings.ssid);
                            break;
                        case DISCONNECTED:
                            updateConnectionState(ConnectionState.DISCONNECTED, networkSettings.ssid);
                            break;
                        case NO_CONNECTION:
                            updateConnectionState(ConnectionState.NO_CONNECTION, networkSettings.ssid);
                            break;
                        }
                        setIpText(networkSettings.ip);
                        setGatewayText(networkSettings.gateway);
                        setNetmaskText(networkSettings.netmask);
                        setMacText(networkSettings.mac);
                        updateSignal(networkSettings.rssi);
                    }
                }
                break;
                
            case 4: /* dms network reset callback */
                // Unlike case 2, the reset path schedules the loss-connect dialog whether or not
                // an error came back.
                String resetErrorMsg = (String) msg.obj;
                showProgressDialog();
                if (resetErrorMsg != null){
                    if (progressDialog != null){
                        progressDialog.appendMessage(resetErrorMsg);
                    }
                    LogUtil.d(TAG, String.format("error=%s", resetErrorMsg));
                } else {
                    if (progressDialog != null){
                        progressDialog.appendMessage("Send OK");
                    }
                }

                if (progressDialog != null){
                    progressDialog.dismissAfterDelay(2000);
                }
                handler.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        showLossConnectDialog();
                    }
                    
                }, 2000L);
                break;
            }
        }
    };
    
    public boolean busy;
    
    /**
     * Sends the reset command, accepts every reply pair without storing it, and reports only the
     * sender's errorMessage as message 4.
     */
    public class NetworkResetTask extends NetworkConfigSender {
        
        public NetworkResetTask(String ipAddress, int port, int timeout_millisecond,
                String command) {
            super(ipAddress, port, timeout_millisecond, command);
        }
        
        @Override
        public boolean handleParsedPair(String keyString, String valueString) {
            // Returning true accepts every pair, so no reply content can count as a parse failure
            // here.
            return true;
        }
        
        @Override
        public void onSendSuccess() {

        }
        
        @Override
        public void onFinished() {
            Message msg = new Message();
            msg.what = 4;
            // errorMessage is inherited from NetworkConfigSender; a null value reaches case 4 as
            // success.
            msg.obj = errorMessage;
            handler.sendMessage(msg);
        }
        
    }
    
    /**
     * Queries the device's current network state and hands the parsed DeviceSettings to case 3.
     */
    public class NetworkStateTask extends NetworkConfigSender {

        public NetworkStateTask(String ipAddress, int port,
                int timeout_millisecond, String command) {
            super(ipAddress, port, timeout_millisecond, command);
        }

        @Override
        public boolean handleParsedPair(String keyString, String valueString) {
            // Created lazily on the first pair. If no pair arrives it stays null, and case 3 then
            // does nothing.
            if (stateFeedback == null){
                stateFeedback = new DeviceSettings();
            }
            // Parses the parser's current name and value, not the method arguments. The result of
            // DeviceSettings.parse is returned as-is.
            if (stateFeedback.parse(parser.mName, parser.mValue)){
                return true;
            }else{
                return false;
            }
        }

        @Override
        public void onFinished() {
            Bundle bundle = new Bundle();
            // The error text rides in the Bundle while the settings ride in obj. Case 3 reads only
            // obj.
            bundle.putString("errorMessage", errorMessage);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = stateFeedback;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onSendSuccess() {
        }
        
        public DeviceSettings stateFeedback = null;
    }
    
    /**
     * Sends a networkConfig command and reports the outcome as message 2, with any device-reported
     * error taking the place of the sender's own errorMessage.
     */
    public class NetworkConfigTask extends NetworkConfigSender {
        
        public NetworkConfigTask(String ipAddress, int port,
                int timeout_millisecond, String command) {
            super(ipAddress, port, timeout_millisecond, command);
        }

        @Override
        public void onSendSuccess() {
            // When the device's reply carries its own error, that error replaces errorMessage. A
            // send that worked at the socket level then still reaches case 2 as a failure.
            if (configFeedback != null){
                if (configFeedback.getErrorMessage() != null){
                    errorMessage = configFeedback.getErrorMessage();
                    LogUtil.d(TAG, String.format("mNetworkConfigFeedback.getErrorMessage()=%s", 
                                configFeedback.getErrorMessage()));
                }
            }
            
        }
        
        @Override
        public boolean handleParsedPair(String keyString, String valueString) {
            // Same lazy creation as the state task, but the reply is parsed into a
            // NetworkConfigFeedback.
            if (configFeedback == null){
                configFeedback = new NetworkConfigFeedback();
            }
            if (configFeedback.parse(parser.mName, parser.mValue)){
                return true;
            }else{
                return false;
            }
        }

        @Override
        public void onFinished() {
            // Runs after the send, whether it succeeded or not, passing the final errorMessage.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = errorMessage;
            handler.sendMessage(msg);
        }
        
        public NetworkConfigFeedback configFeedback = null;
    }
    
    public void showProgressDialog(){
        // Calling this while a dialog is open does nothing, so case 2 and case 4 can call it even
        // when the scan button already opened one.
        if (progressDialog == null){
            progressDialog = new MessageDialog();
            // Clearing the field on destroy lets the next call build a fresh dialog instead of
            // appending to a dismissed one.
            progressDialog.setOnDestroyListener(new MessageDialog.DestroyListener() {

                @Override
                public void onDismiss() {
                    progressDialog = null;
                }
            });
            progressDialog.setTitle("Progress");
            progressDialog.show(getFragmentManager(), "InfoDialog");
        }
    }
    
    public void showLossConnectDialog() {
        // Offers to quit the app after the device's network was changed or reset.
        LossConnectDialog lossDialog = new LossConnectDialog();
        lossDialog.setOnDestroyListener(new LossConnectDialog.LossConnectListener() {

            @Override
            public void onCancel() {
                // Cancel only drops the progressDialog reference and leaves the app running.
                progressDialog = null;
            }

            @Override
            public void onConfirm() {
                LogUtil.d(TAG, "killBackgroundProcesses");
                // Confirm kills this package's background processes, finishes the activity and
                // calls the application's onTerminate, in that order.
                final ActivityManager activityMgr = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.killBackgroundProcesses(getActivity().getPackageName());
                getActivity().finish();
                MainApplication.getInstance().onTerminate();
            }
        });
        
        lossDialog.setMessage(getString(R.string.str_loss_dialog_message));
        lossDialog.show(getFragmentManager(), "LossConnectDialog");
    }
    
    /**
     * Receives the key dialog's input. In DHCP mode only the key is kept, because the dialog's IP
     * fields are hidden there.
     */
    public SecurityKeyDialog.ConnectListener keyDialogListener = new SecurityKeyDialog.ConnectListener() {

        @Override
        public void onConnect(String key, int securityIndex, InetAddress ip,
                String gateway, String subnet, String dns1, String dns2) {
            password = key;
            if (ipAssignType != 1) {
                NetworkFragment.this.securityIndex = securityIndex;
                ipAddress = ip;
                NetworkFragment.this.dns1 = dns1;
                NetworkFragment.this.dns2 = dns2;
                NetworkFragment.this.gateway = gateway;
                netmask = subnet;
                ipString = bytesToIp(ip.getAddress());
            }
            // The password is stored under the SSID before sending, and the whole map is
            // persisted. A JSONException is only logged, and the send still goes ahead.
            try {
                savedNetworks.put(selectedScan.SSID, password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            settingsStore.setWifiPasswords(savedNetworks);
            
            // The command string is built synchronously from the fields here, so clearing them
            // afterwards cannot blank the values just sent. Clearing before the send would put
            // "null" into the ip, netmask and gateway lines.
            sendNetworkConfig();
            NetworkFragment.this.clearConnectionState();
            refreshViews();
        }
    };
    
    /**
     * Chooses between sending at once and asking for a key. Capabilities "[ESS]" with DHCP sends
     * directly. "[WPA2-PSK-CCMP][ESS]" opens the key dialog.
     */
    public WifiDialog.OnWifiSelectListener wifiSelectListener = new WifiDialog.OnWifiSelectListener() {

        @Override
        public void onWifiSelected(ScanResult scanResult) {
            LogUtil.d(TAG, "scanResult.capabilities = " + scanResult.capabilities);
            // The scan is stored before the empty-capabilities check, so an early return still
            // leaves it selected.
            selectedScan = scanResult;
            String capabilities = scanResult.capabilities;
            if (TextUtils.isEmpty(capabilities)) {
                LogUtil.e(TAG, "capabilities is null");
                return;
            }
            // The security check looks for WPA or WEP in either upper or lower case. A network is
            // sent directly only when it is open and DHCP is chosen. An open network in static
            // mode still goes through the key dialog to collect the IP fields.
            if (ipAssignType == 1
                    && !capabilities.contains("WPA")
                    && !capabilities.contains("wpa")
                    && !capabilities.contains("WEP")
                    && !capabilities.contains("wep")) {
                // Non-encrypted network
                sendNetworkConfig();
                clearConnectionState();
                refreshViews();
            } else {
                // Encrypted network
                SecurityKeyDialog keyDialog = new SecurityKeyDialog();
                // The network fields are hidden in DHCP mode and shown in static mode.
                keyDialog.setHideNetworkSettings(ipAssignType == 1);
                keyDialog.setOnConnectListener(keyDialogListener);
                try {
                    // getString throws when the SSID has no saved password. The exception is only
                    // logged, and the dialog opens without a prefilled key.
                    keyDialog.setPassword(savedNetworks.getString(selectedScan.SSID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                keyDialog.show(getFragmentManager(), "SecurityKeyDialog");
                // An open network reaching this point, which happens only in static mode, has its
                // password field hidden, so only the IP settings are asked for.
                if (!capabilities.contains("WPA") && !capabilities.contains("wpa") 
                        && !capabilities.contains("WEP") && !capabilities.contains("wep")) {
                    keyDialog.hidePassword();
                }
            }
        }
        
    };

    /**
     * Receives static settings for Ethernet. It opens the progress dialog before sending, while
     * the Wi-Fi paths rely on case 2 to open it.
     */
    public EthernetStaticIpDialog.OnConnectListener staticIpListener = new EthernetStaticIpDialog.OnConnectListener() {

        @Override
        public void onConnect(String ip, String gateway, String subnet, String dns1, String dns2) {
            // The IP arrives here as a string, so no byte conversion is needed, unlike the Wi-Fi
            // key path.
            ipString = ip;
            NetworkFragment.this.gateway = gateway;
            netmask = subnet;
            NetworkFragment.this.dns1 = dns1;
            NetworkFragment.this.dns2 = dns2;
            NetworkFragment.this.showProgressDialog();
            sendNetworkConfig();
            NetworkFragment.this.clearConnectionState();
            refreshViews();
        }

    };
    
    /**
     * Updates the GUI based on the feedback from the WI-FI manager
     */
    public void refreshWifiInfo() {
        // Reads the phone's own Wi-Fi link and does nothing in Ethernet mode. Supplicant states
        // other than COMPLETED clear every field to NO_CONNECTION. COMPLETED gives CONNECTING,
        // which becomes CONNECTED once an address is assigned.
        if (connectType == 2) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            LogUtil.d(TAG, String.format("wifiInfo="));
            LogUtil.d(TAG, String.format("SSID=%s", wifiInfo.getSSID()));
            LogUtil.d(TAG, String.format("BSSID=%s", wifiInfo.getBSSID()));
            LogUtil.d(TAG, String.format("Rssi=%d", wifiInfo.getRssi()));
            LogUtil.d(TAG, String.format("LinkSpeed=%d", wifiInfo.getLinkSpeed()));
            LogUtil.d(TAG, String.format("wifiInfo=%s", wifiInfo.toString()));
            if (wifiInfo == null) {
                connectionState = ConnectionState.NO_CONNECTION;
                ssid = null;
                ipString = null;
                netmask = null;
                gateway = null;
                mac = null;
            } else if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                connectionState = ConnectionState.NO_CONNECTION;
                ssid = null;
                ipString = null;
                netmask = null;
                gateway = null;
                mac = null;
            } else {
                connectionState = ConnectionState.CONNECTING;
                ssid = wifiInfo.getSSID();
                ipString = intToIp(wifiInfo.getIpAddress());
                if (!TextUtils.isEmpty(ipString) && ipString.compareTo("0.0.0.0") != 0) {
                    connectionState = ConnectionState.CONNECTED;
                }
                // DhcpInfo stores netmask and gateway in the same byte order as getIpAddress, so
                // intToIp decodes all three alike.
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                netmask = intToIp(dhcpInfo.netmask);
                gateway = intToIp(dhcpInfo.gateway);
                mac = wifiInfo.getMacAddress();
            }
            refreshViews();
        }
    }
    
    /**
     * Marks the progress dialog as failed and dismisses it after 2.5 s, then re-reads the phone's
     * Wi-Fi state to redraw the fields.
     */
    public void showConnectFailure() {
        if (progressDialog != null){
            progressDialog.setSubtitle("FAIL!");
            progressDialog.dismissAfterDelay(2500);
        }
        refreshWifiInfo();
    }
    

    public void printConfiguredNetworks() {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null){
            return;
        }
        LogUtil.d(TAG, String.format("----------------printConfiguredNetworks--------"));
        WifiConfiguration wificonfig;
        for (int i=0;i<list.size();i++){
            wificonfig = list.get(i);
            // Shows "***" in place of any stored pre-shared key, or null when the network has
            // none.
            LogUtil.d(TAG, "["+i+"]:"+"SSID=" + wificonfig.SSID+",KEY="+(wificonfig.preSharedKey != null ? "***" : null));
        }
    }
    
    public void requestNetworkState(){
        // The command is two lines, "command:getNetworkState" and the terminating "OK".
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("command:getNetworkState\n"));
        sb.append(String.format("OK\n"));
        String ipaddress = settingsStore.getConnectToIp();
        // All three commands share this port and a 2000 ms timeout.
        int port = 6610;
        int timeout_millisecond = 2000;
        new NetworkStateTask(ipaddress, port, timeout_millisecond, sb.toString()).start();
    }
    
    /**
     * Builds key:value lines closed by "OK". Wi-Fi with DHCP on SSID Home gives command,
     * connectType:WIFI, ipAssignType:DHCP, ssid:Home, password and capabilities lines. Ethernet
     * with DHCP sends only the command, connectType and ipAssignType lines.
     */
    public void sendNetworkConfig(){
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("command:networkConfig\n"));
        // Any connectType other than 1 is sent as WIFI, and any ipAssignType other than 1 as
        // STATIC.
        if (connectType == 1){
            sb.append(String.format("connectType:ETHERNET\n"));
        }else{
            sb.append(String.format("connectType:WIFI\n"));
        }
        if (ipAssignType == 1){
            sb.append(String.format("ipAssignType:DHCP\n"));
        }else{
            sb.append(String.format("ipAssignType:STATIC\n"));
        }
        // The static-IP lines are the same for both link types. Only Wi-Fi adds the ssid, password
        // and capabilities lines before them.
        if (connectType == 1){
            if (ipAssignType == 2){
                sb.append(String.format("ip:%s\n", ipString));
                sb.append(String.format("netmask:%s\n", netmask));
                sb.append(String.format("gateway:%s\n", gateway));
                if (dns1 != null){
                    sb.append(String.format("dns1:%s\n", dns1));
                }
                if (dns2 != null){
                    sb.append(String.format("dns2:%s\n", dns2));
                }
            }
        }else{
            // A null selectedScan throws here, so the Ethernet paths must keep connectType at 1
            // when calling this method.
            sb.append(String.format("ssid:%s\n", selectedScan.SSID));
            sb.append(String.format("password:%s\n", password));
            sb.append(String.format("capabilities:%s\n", selectedScan.capabilities));
            if (ipAssignType == 2){
                sb.append(String.format("ip:%s\n", ipString));
                sb.append(String.format("netmask:%s\n", netmask));
                sb.append(String.format("gateway:%s\n", gateway));
                if (dns1 != null){
                    sb.append(String.format("dns1:%s\n", dns1));
                }
                if (dns2 != null){
                    sb.append(String.format("dns2:%s\n", dns2));
                }
            }
        }
        sb.append(String.format("OK\n"));
        
        // The target device address is read at send time, so a change in SettingsStore takes
        // effect on the next command.
        String ipaddress = settingsStore.getConnectToIp();
        int port = 6610;
        int timeout_millisecond = 2000;
        new NetworkConfigTask(ipaddress, port, timeout_millisecond, sb.toString()).start();
    }
    
    /**
     * Asks the device to reset its network, with the same two-line form as the state query.
     */
    public void sendNetworkReset(){
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("command:networkReset\n"));
        sb.append(String.format("OK\n"));
        String ipaddress = settingsStore.getConnectToIp();
        int port = 6610;
        int timeout_millisecond = 2000;
        new NetworkResetTask(ipaddress, port, timeout_millisecond, sb.toString()).start();
    }
    
    /**
     * Pushes the cached fields to the views. The signal row is left unchanged and is updated only
     * from state feedback.
     */
    public void refreshViews(){
        updateConnectionState(connectionState, ssid);
        setIpText(ipString);
        setNetmaskText(netmask);
        setGatewayText(gateway);
        setMacText(mac);
    }
    
    // "Lifecycle" methods.
    @Override
    public void onAttach(Activity activity) {
        // Fails fast with a descriptive message when the activity lacks PlayerCallback, before the
        // base class attaches.
        try {
            titleManager = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the store and password map load before the listeners can use them. The
        // views are bound before requestNetworkState, so case 3 finds the radios and texts in
        // place.
        View view = inflater.inflate(R.layout.fragment_settings_network, container, false);
        
        // WiFi manager
        wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        settingsStore = SettingsStore.getInstance(getActivity());
        savedNetworks = settingsStore.getWifiPasswords();
        // An empty map keeps later put and getString calls off null.
        if (savedNetworks == null) {
            savedNetworks = new JSONObject();
        }
        
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        

        // Bind views
        bindViews(view);

        // Turns the phone's Wi-Fi on if it is off, since the Wi-Fi scan dialog needs it.
        setWifiEnabled(true);
        
        if (printOnStart) {
            // Print configured networks (for information)
            printConfiguredNetworks();
        }
        
        // The reply arrives later as message 3, which sets the radios and fields from the device.
        requestNetworkState();
        
        return view;
    }
    
    @Override
    public void onResume() {
        // Sets the title on every resume, because other screens of the same activity share the
        // title.
        super.onResume();
        if (titleManager != null)
        {
            titleManager.setTitle("NETWORK SETTINGS");
        }
    }
    
    @Override
    public void onStart() {
        // Paired with the removal in onStop, so the activity notifies this fragment only while it
        // is started.
        super.onStart();
        ((SettingsActivity)getActivity()).addIntentListener(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        ((SettingsActivity)getActivity()).removeIntentListener(this);
    }

    /**
     * The radios only set the int fields. Nothing is sent until the scan button, and the reset
     * button sends a reset command.
     */
    public void bindViews(View view) {
        // UI elements
        statusText = (TextView) view.findViewById(R.id.network_value_status);
        ipText = (TextView) view.findViewById(R.id.network_value_ip);
        netmaskText = (TextView) view.findViewById(R.id.network_value_netmask);
        gatewayText = (TextView) view.findViewById(R.id.network_value_gateway);
        macText = (TextView) view.findViewById(R.id.network_value_mac);
        signalLayout = (LinearLayout) view.findViewById(R.id.network_signal_layout);
        signalImage = (ImageView) view.findViewById(R.id.network_signal_image);
        signalText = (TextView) view.findViewById(R.id.network_signal);
        
        ethernetRadio = (RadioButton)view.findViewById(R.id.ethernet);
        ethernetRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                connectType = 1; 
            }
            
        });
        wifiRadio = (RadioButton)view.findViewById(R.id.wifi);
        wifiRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                connectType = 2; 
            }
            
        });
        dhcpRadio = (RadioButton)view.findViewById(R.id.dhcp);
        dhcpRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ipAssignType = 1;
            }
            
        });
        staticRadio = (RadioButton)view.findViewById(R.id.staticip);
        staticRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ipAssignType = 2;
            }
            
        });
        Button scanBtn = (Button) view.findViewById(R.id.scan_btn);
        scanBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Ethernet with DHCP sends at once. Ethernet with static addressing first asks for
                // addresses. Wi-Fi first checks GPS and the location permissions, then opens the
                // network list.
                if (connectType == 1){
                    if (ipAssignType == 1) {
                        clearConnectionState();
                        refreshViews();
                        showProgressDialog();
                        sendNetworkConfig();
                    } else if (ipAssignType == 2) {
                        // static IP
                        EthernetStaticIpDialog staticIpDialog = new EthernetStaticIpDialog();
                        staticIpDialog.setOnConnectListener(staticIpListener);
                        staticIpDialog.show(getFragmentManager(), "EthernetStaticIpDialog");
                    }
                }else if (connectType == 2){
                    LocationManager locationManager = (LocationManager)getActivity().getSystemService(getActivity().LOCATION_SERVICE);
                    // The network list opens only with the GPS provider on. Otherwise the title
                    // shows an error and the system location settings open.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // popup wifi select dialog
                        if (!hasPermissions(getActivity(), LOCATION_PERMISSIONS)) {
                            // onPermissionsGranted is empty, so after granting, the user must
                            // press the button again to open the list.
                            requestPermissions(getActivity(), getString(R.string.permissions_message), 1, LOCATION_PERMISSIONS);
                        } else if (ipAssignType == 1
                                || ipAssignType == 2) {
                            WifiDialog wifiDialog = new WifiDialog();
                            // Passes the display height in pixels to the Wi-Fi dialog.
                            wifiDialog.onCommandResult(getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight());
                            wifiDialog.setOnSelectWifiListener(wifiSelectListener);
                            wifiDialog.show(getFragmentManager(), "WifiDialog");
                        }
                    } else {
                        titleManager.setTitleWithProgress("Please open GPS LocationServer first.", R.drawable.messagebox_error);
                        Intent intent = new Intent();
                        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                        // The request code comes back to onActivityResult, which this fragment
                        // does not override.
                        startActivityForResult(intent, 1315);
                    }
                }
            }
        });
        
        // The reset button sends without opening a dialog first; case 4 opens the progress dialog
        // when the result arrives.
        Button btnReset = (Button)view.findViewById(R.id.network_btnreset);
        btnReset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendNetworkReset();
            }
            
        });
        // Gives initial focus to the first radio.
        ethernetRadio.requestFocus();
        
        // Syncs the radios with the field defaults, Wi-Fi and DHCP, so the screen matches what a
        // send would use before any state feedback arrives.
        if (connectType == 2){
            wifiRadio.setChecked(true);
        }else{
            ethernetRadio.setChecked(true);
        }
        
        if (ipAssignType == 2){
            staticRadio.setChecked(true);
        }else{
            dhcpRadio.setChecked(true);
        }
    }
    
    /**
     * Null clears the text, which happens after clearConnectionState.
     */
    public void setIpText(String ip){
        ipText.setText(ip);
    }

    /**
     * Hides the signal row for Ethernet. For Wi-Fi it picks an icon by dBm band: -90 gives icon 1,
     * -75 icon 2, -60 icon 3 and -50 icon 4.
     */
    public void updateSignal(int rssi) {
        if (connectType == 1) {
            signalLayout.setVisibility(View.INVISIBLE);
        } else {
            LogUtil.d(TAG, "rssi = " + rssi);
            signalLayout.setVisibility(View.VISIBLE);
            // The bands are checked from weakest upwards, so each threshold is an exclusive upper
            // bound. -85 itself falls in the second band.
            if (rssi < -85) {
                signalText.setText("Weak");
                signalImage.setImageResource(R.drawable.signal_icon_1);
            } else if (rssi < -70) {
                signalText.setText("Fair");
                signalImage.setImageResource(R.drawable.signal_icon_2);
            } else if (rssi < -55) {
                signalText.setText("Good");
                signalImage.setImageResource(R.drawable.signal_icon_3);
            } else {
                signalText.setText("Strong");
                signalImage.setImageResource(R.drawable.signal_icon_4);
            }
            // This final write replaces the band word, so the label shows the raw value, for
            // example "-60", while the icon keeps the band.
            signalText.setText("" + rssi);
        }
    }
    
    public void setNetmaskText(String netmask){
        netmaskText.setText(netmask);
    }
    
    public void showConnectFailurePlaceholder() {
    }
    
    public void setMacText(String mac){
        macText.setText(mac);
    }
    
    public void setGatewayText(String gateway){
        gatewayText.setText(gateway);        
    }
    
    // Convert byte to IP address
    public String bytesToIp(byte[] bytes) {
        // Only the first four bytes are read, so an address needs at least four. Masking with 0xFF
        // turns Java's signed bytes into 0 to 255, so byte -64 prints as 192.
        return String.format("%d.%d.%d.%d", bytes[0] & 0xFF, bytes[1] & 0xFF,
                bytes[2] & 0xFF, bytes[3] & 0xFF);
    }
    
    /**
     * Thin wrapper so the click handler can check permissions through this class.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        return EasyPermissions.hasPermissions(activity, permissions);
    }

    /**
     * The result reaches the activity's permission callback, because the request is made for the
     * activity and not this fragment.
     */
    public static void requestPermissions(Activity activity, String message, int requestCode, String[] permissions) {
        EasyPermissions.requestPermissions(activity, message, requestCode, permissions);
    }

    public void setWifiEnabled(boolean enabled) {
        // Only calls the manager when the state differs, so it makes no request when Wi-Fi is
        // already in the wanted state.
        if (wifiManager.isWifiEnabled() != enabled) {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    /**
     * Resets the cached state before a new send, so the screen shows NO CONNECTION until fresh
     * feedback or a refresh.
     */
    public final void clearConnectionState() {
        connectionState = ConnectionState.NO_CONNECTION;
        ssid = null;
        ipString = null;
        netmask = null;
        gateway = null;
        mac = null;
    }

    public void setConnectionState(ConnectionState connectionState) {
        // Passing null makes CONNECTED show the plain "CONNECTED" text, as used for Ethernet.
        updateConnectionState(connectionState, null);
    }

    /**
     * Updates the information for the SSID that you are connecting/connected to
     * @param newState State of connection
     * @param ssid SSID of network
     */
    public void updateConnectionState(ConnectionState newState, String ssid) {
        // Writes the status text only. The address fields are updated by the separate setters.
        switch(newState) {
            case CONNECTED:
                // With an SSID the text names the network, as in "connected to Home".
                if (ssid != null) {
                    statusText.setText(String.format("connected to %s", ssid));
                } else {
                    statusText.setText(String.format("CONNECTED"));
                }
                break;
            case NO_CONNECTION:
                statusText.setText(String.format("NO CONNECTION"));
                break;
            case DISCONNECTED:
                statusText.setText(String.format("DISCONNECTED"));
                break;
            case CONNECTING:
                // CONNECTING always includes the ssid argument in the text.
                statusText.setText("connecting to " + ssid);
                break;
        }
    }

    public String intToIp(int ip) {
        return String.format("%d.%d.%d.%d",
                (ip >>  0) & 0xFF,
                (ip >>  8) & 0xFF,
                (ip >> 16) & 0xFF,
                (ip >> 24) & 0xFF);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
    }

    public void setOnInsideDestroyListener(InsideDestroyListener dest) {
    }

	
}
