/*
 * Shows and drives the Bluetooth settings of the connected device: source mode, the list of remote
 * devices, and firmware update (DFU) prompts and progress. User actions send requests through
 * mpdp, and the replies come back as broadcasts to onBroadcast while the fragment is started. Most
 * replies just ask for a new bt_status, and updateStatus redraws the screen from that answer.
 * State shared across these paths: status (the last reply), ready and pendingIndex (the
 * disconnect-then-connect handshake), and dfuActive, dfuPopupShown and progressDialog (the update
 * flow). The list adapter draws the devices list that updateStatus rebuilds from status.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.BT_Status;
import com.minelix.dms500.mpc.local.BT_device;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a PlayerCallback (cast in onAttach) and a SettingsActivity (cast in
 * onStart and onStop); otherwise a ClassCastException is thrown.
 */
public class SettingsBluetoothFragment extends Fragment implements IntentCallback
{
    /**
     * Obtained in onCreateView; every device command and status request goes through it.
     */
    private Mpdp mpdp;
    /**
     * Only isAppTip is read here, to decide whether a click also shows a hint in the title bar.
     */
    private SettingsStore bluetoothManager;
    private PlayerCallback titleManager;
    private Switch sourceSwitch;
    private LinearLayout deviceLayout;

    private LinearLayout searchLayout;
    private Button searchButton;
    private ListView deviceList;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * reassigned; positions match status.devicelist because updateStatus adds one item per entry
     * in order.
     */
    private List<DeviceItem> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Last BT_Status from a CMD_bt_status reply; null until the first reply arrives, and the click
     * handlers ignore taps while it is null.
     */
    private BT_Status status;
    /**
     * Row chosen for a connect; set on tap and read when the disconnect reply arrives.
     */
    private int pendingIndex = 0;
    /**
     * False from a connect tap until the next status reply; while false, further taps are ignored
     * and connected rows hide their state label.
     */
    private boolean ready = true;
    /**
     * Set once a reply reports dfu_new "true" with a non-empty dfu_status, so a later reply whose
     * dfu_new is no longer "true" still reports the final result, once.
     */
    private boolean dfuActive = false;
    /**
     * Set by showDfuPrompt and showDfuNotice and not cleared in this class, so each fragment
     * instance offers the update prompt at most once.
     */
    private boolean dfuPopupShown = false;

    /**
     * Non-null while the update progress dialog exists; the dialog's destroy listener sets it back
     * to null.
     */
    private MessageDialog progressDialog;

    /**
     * Runs on the thread that creates the fragment; it handles the delayed switch re-enable and
     * the delayed status polls during a download.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 is sent 3000 ms after source mode is switched on.
                case 1:
                    if (sourceSwitch != null) {
                        sourceSwitch.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        try {
            // Cast kept before super.onAttach so a wrong host fails with a message that names the
            // required interface.
            titleManager = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayerCallback");
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.settings_bluetooth, container, false);
        // Taken before initViews because the listeners wired there call into mpdp and
        // bluetoothManager.
        mpdp = Mpdp.getMpdp(getActivity());
        bluetoothManager = SettingsStore.getInstance(getActivity());

        initViews(layout);

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (titleManager != null) {
            titleManager.setTitle("BLUETOOTH");
        }
    }

    @Override
    public void onStart()
    {
        // Listener exists only between onStart and onStop; replies that arrive while stopped are
        // lost, and a fresh status is requested on every start.
        super.onStart();

        ((SettingsActivity) getActivity()).addIntentListener(this);
        // Ask for the current Bluetooth state; the reply comes back as CMD 157 in onBroadcast.
        mpdp.bt_status();
    }

    @Override
    public void onStop()
    {
        // Unregisters the listener that onStart added, so a stopped fragment no longer reacts to
        // replies.
        super.onStop();

        ((SettingsActivity) getActivity()).removeIntentListener(this);
    }

    /**
     * Must run before any broadcast is handled, because updateStatus writes to the views bound
     * here.
     */
    private void initViews(View page)
    {
        sourceSwitch = (Switch) page.findViewById(R.id.bluetooth_source_switch);
        deviceLayout = (LinearLayout) page.findViewById(R.id.bluetooth_device_layout);
        searchLayout = (LinearLayout) page.findViewById(R.id.bluetooth_search_layout);
        searchButton= (Button) page.findViewById(R.id.bluetooth_search_button);
        deviceList = (ListView) page.findViewById(R.id.bluetooth_device_list);

        TextView bluetooth_bluetooth_name = page.findViewById(R.id.device_name);
        TextView bluetooth_device = page.findViewById(R.id.bluetooth_device);
        progressBar = page.findViewById(R.id.bluetooth_progress);

        sourceSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps before the first status reply do nothing.
                if(status == null) return;

                // The command depends on the last reported sourceMode, not on the switch's own
                // checked state; updateStatus later sets the switch from the reply.
                if (status.sourceMode == false)
                {
                    // The CMD_bt_sourcemode reply makes onBroadcast request a new status, which
                    // moves the switch and shows or hides the list.
                    mpdp.bt_sourcemode(true);
                    // re-enabled by uiHandler after the delay
                    sourceSwitch.setEnabled(false);
                    uiHandler.sendEmptyMessageDelayed(1, 3000);
                    // The title hint appears only when app tips are on in the settings store.
                    if(bluetoothManager.isAppTip()) {
                        titleManager.setTitleWithProgress("Main Speakers OFF", R.drawable.bt_info);
                    }
                }
                else
                {
                    // Turning source mode off has no 3 s lockout of the switch.
                    mpdp.bt_sourcemode(false);
                    if(bluetoothManager.isAppTip()) {
                        titleManager.setTitleWithProgress("Bluetooth SEND is turn OFF", R.drawable.bt_info);
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shown at once; updateStatus hides it again when a reply reports a state other
                // than searching.
                progressBar.setVisibility(View.VISIBLE);
                mpdp.bt_search();
            }
        });

        adapter = new DeviceAdapter(getActivity(), devices);
        deviceList.setAdapter(adapter);

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(status == null) return;

                LogUtil.d("BluetoothFragment", "position = " + position + " size = " + status.devicelist.size());
                // Guards against a position past the end of the last reported list.
                if(position >= status.devicelist.size()) return;

                // A connected row asks for confirmation. Any other row starts a handshake: send
                // bt_disconnect, remember the row, and let the CMD_bt_disconnect reply issue
                // bt_connect. Example: tapping row 2 sets ready=false and pendingIndex=2; a true
                // disconnect reply then marks devices[2] as connecting and connects to entry 2's
                // address.
                if (status.devicelist.get(position).device_state == BT_device.BT_device_state.connected)
                {
                    if(ready)
                        showDisconnectPopup(view);
                }
                else if (status.devicelist.get(position).device_state == BT_device.BT_device_state.paired)
                {
                    if(ready) {
                        // Clearing ready first stops a second tap from sending another disconnect
                        // or overwriting pendingIndex.
                        ready = false;
                        mpdp.bt_disconnect();
                        pendingIndex = position;
                    }
                }
                else
                {
                    if(ready) {
                        ready = false;
                        mpdp.bt_disconnect();
                        pendingIndex = position;
                    }
                }
            }
        });
    }

    /**
     * Handles two actions: command replies, where CMD selects the case, and idle events.
     */
    @Override
    public void onBroadcast(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action))
        {
            int CMD = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);

            switch (CMD)
            {
                case Mpdp.CMD_bt_status:
                    // Replaced even when the reply carries no status; updateStatus copes with
                    // null.
                    status = (BT_Status) intent.getSerializableExtra("BT_STATUS");
                    updateStatus(status);

                    // DFU handling follows. Example: a reply with dfu_new "true", dfu_status
                    // "downloading" and dfu_progress "42" sets dfuActive, schedules a poll, opens
                    // the dialog and shows "42%"; a later "successed" reply closes the dialog and
                    // shows the notice.
                    if(status == null) return;
                    if(status.dfu_new == null) return;
                    // When dfu_new is not "true", only a run already marked active reports its
                    // result, and dfuActive is cleared first so the result is reported once.
                    if(status.dfu_new.equals("true") == false)
                    {
                        if (dfuActive)
                        {
                            dfuActive = false;
                            if ("successed".equals(status.dfu_status))
                            {
                                if (progressDialog != null) {
                                    progressDialog.dismissAfterDelay(0);
                                    showDfuNotice(getView());
                                    // This break leaves the switch, so the prompt below is skipped
                                    // after a notice.
                                    break;
                                }
                                // With no dialog open, a finished or failed run offers the update
                                // prompt, at most once.
                                if (!dfuPopupShown) {
                                    showDfuPrompt(getView());
                                }
                            }
                            else if ("failed".equals(status.dfu_status))
                            {
                                if (progressDialog != null) {
                                    progressDialog.showMessageWithPrefix(getString(R.string.dms500_update_failure));
                                    progressDialog.dismissAfterDelay(4000);
                                    break;
                                }
                                if (!dfuPopupShown) {
                                    showDfuPrompt(getView());
                                }
                            }
                        }
                        break;
                    }
                    // An update is flagged but has no status yet, so the user is offered the
                    // prompt.
                    if(status.dfu_status == null || status.dfu_status.isEmpty()) {
                        if (!dfuPopupShown) {
                            showDfuPrompt(getView());
                        }
                        break;
                    }

                    // Any non-empty dfu_status while dfu_new is "true" marks a run as active.
                    dfuActive = true;
                    if (status.dfu_status.equals("downloading"))
                    {
                        // Poll again after 1 s, so download progress is re-read
                        // roughly once a second.
                        uiHandler.postDelayed(() -> mpdp.bt_status(), 1000);

                        // Created on the first downloading reply; if the dialog has been destroyed
                        // since, the next downloading reply opens a new one.
                        if(progressDialog == null) {
                            showProgressDialog();
                        }

                        // dfu_progress is inserted as text, and "%%" yields one literal percent
                        // sign, e.g. "42" becomes "42%".
                        progressDialog.showMessageWithPrefix("downloading dfu...\n" + String.format("%s%%", status.dfu_progress));
                    }
                    else if (status.dfu_status.equals("successed"))
                    {
                        // Same result handling as for a run that finished after dfu_new was
                        // cleared.
                        if (progressDialog != null) {
                            progressDialog.dismissAfterDelay(0);
                            showDfuNotice(getView());
                            break;
                        }
                        if (!dfuPopupShown) {
                            showDfuPrompt(getView());
                        }
                    }
                    else if (status.dfu_status.equals("failed"))
                    {
                        // The failure text stays for 4000 ms before the dialog closes.
                        if (progressDialog != null) {
                            progressDialog.showMessageWithPrefix(getString(R.string.dms500_update_failure));
                            progressDialog.dismissAfterDelay(4000);
                            break;
                        }
                        if (!dfuPopupShown) {
                            showDfuPrompt(getView());
                        }
                    }
                    else {
                        // Any other dfu_status string falls back to the prompt.
                        if (!dfuPopupShown) {
                            showDfuPrompt(getView());
                        }
                    }
                    break;
                case Mpdp.CMD_bt_disconnect:
                    // Acts only on a successful reply while a connect tap is pending; a failed
                    // reply leaves ready false until the next status reply resets it.
                    if(result && !ready)
                    {
                        if(status == null) return;
                        // pendingIndex also indexes devices, because both lists are built in the
                        // same order.
                        if(pendingIndex >= status.devicelist.size()) return;

                        // The flag makes the row show "connecting..."; updateStatus drops it when
                        // it rebuilds the list.
                        devices.get(pendingIndex).connecting = true;
                        adapter.notifyDataSetChanged();
                        LogUtil.e("BluetoothFragment", "BT_DISCONNECT");
                        mpdp.bt_connect(status.devicelist.get(pendingIndex).addr);
                    }
                    break;

                // This reply and the next two do not describe the new state, so a status request
                // follows and updateStatus redraws.
                case Mpdp.CMD_bt_sourcemode:
                    mpdp.bt_status();
                    break;

                case Mpdp.CMD_bt_search:
                    mpdp.bt_status();
                    break;

                case Mpdp.CMD_bt_connect:
                    mpdp.bt_status();
                    break;

                // Opens the progress dialog (no effect if one exists) and polls, which starts the
                // downloading loop above.
                case Mpdp.CMD_bt_dfu:
                    showProgressDialog();
                    mpdp.bt_status();
                    break;
                default:
                    break;
            }
        }
        else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action))
        {
            String event = intent.getStringExtra("IDLE_EVENT");
            LogUtil.d("BluetoothFragment", "idle event = " + event);

            // Only the dms_bluetooth idle event leads to a status refresh; other events are logged
            // and ignored.
            if ("dms_bluetooth".equals(event))
            {
                LogUtil.d("BluetoothFragment", "dms_bluetooth");

                mpdp.bt_status();
            }
        }
    }

    /**
     * Draws the screen from a status reply and rebuilds the device list.
     */
    private void updateStatus(BT_Status status)
    {
        // Reset before the null check, so any status reply, even an empty one, ends a pending
        // connect handshake.
        ready = true;
        if(status == null)
        {
            LogUtil.d("BluetoothFragment", "bt_status = null");
            return;
        }

        // setChecked does not call the switch's OnClickListener, so redrawing sends no command.
        sourceSwitch.setChecked(status.sourceMode);

        // With source mode off, the device and search sections are hidden and the list is left
        // unchanged.
        if (status.sourceMode == false) {
            deviceLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }
        else {
            if (status.state == BT_Status.BT_State.connected || status.state == BT_Status.BT_State.streaming) {
                deviceLayout.setVisibility(View.GONE);
            }
            else {
                deviceLayout.setVisibility(View.GONE);
            }

            searchLayout.setVisibility(View.VISIBLE);

            // Rebuilt from scratch, so all connecting flags are cleared.
            devices.clear();
            for (int i = 0; i < status.devicelist.size(); i++) {
                String address = status.devicelist.get(i).addr;
                DeviceItem item = new DeviceItem();
                item.name = status.devicelist.get(i).name;
                item.address = address;

                // Only connected entries keep their own state name; every other entry is stored
                // under searched's name, which the adapter compares by string.
                if (status.devicelist.get(i).device_state == BT_device.BT_device_state.connected) {
                    item.state = BT_device.BT_device_state.connected.toString();
                } else if (status.devicelist.get(i).device_state == BT_device.BT_device_state.paired) {

                    item.state = BT_device.BT_device_state.searched.toString();
                } else {
                    item.state = BT_device.BT_device_state.searched.toString();
                }

                devices.add(item);
            }
            // The progress bar follows the reported searching state, whoever started the search.
            if (status.state.equals(BT_Status.BT_State.searching))
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Confirmation popup for disconnecting a connected device.
     */
    private void showDisconnectPopup(View parent)
    {
        PopupWindow popupWindow;
        View popupView;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popup_confirm, null);

        TextView message = (TextView) popupView.findViewById(R.id.popup_confirm_message);
        message.setText(R.string.bluetooth_disconnect);
        Button ok = (Button) popupView.findViewById(R.id.popup_confirm_ok);
        Button cancel = (Button) popupView.findViewById(R.id.popup_confirm_cancel);

        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ready stays true here, so the disconnect reply in onBroadcast does not go on to
                // a connect.
                mpdp.bt_disconnect();
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        // With a background drawable set, touches outside the popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks whether to start a firmware update; OK sends btDfu, and its CMD_bt_dfu reply opens the
     * progress dialog and starts polling.
     */
    private void showDfuPrompt(View parent)
    {
        PopupWindow popupWindow;
        View popupView;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popup_confirm, null);

        TextView message = (TextView) popupView.findViewById(R.id.popup_confirm_message);
        message.setText(R.string.bluetooth_dfu_prompt);
        Button ok = (Button) popupView.findViewById(R.id.popup_confirm_ok);
        Button cancel = (Button) popupView.findViewById(R.id.popup_confirm_cancel);

        // Set before the popup is shown, so later status replies do not stack more prompts.
        dfuPopupShown = true;
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mpdp.btDfu();
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Reports a finished update with a single OK button; the cancel button is hidden and both
     * buttons only dismiss.
     */
    private void showDfuNotice(View parent)
    {
        PopupWindow popupWindow;
        View popupView;

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popup_confirm, null);

        TextView message = (TextView) popupView.findViewById(R.id.popup_confirm_message);
        // The message is two string resources joined with no separator.
        message.setText(getString(R.string.dms500_update_successed_start_now) + getString(R.string.bt_dfu_restart_hint));
        Button ok = (Button) popupView.findViewById(R.id.popup_confirm_ok);
        Button cancel = (Button) popupView.findViewById(R.id.popup_confirm_cancel);
        cancel.setVisibility(View.GONE);

        dfuPopupShown = true;
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the update progress dialog if none exists; calling it again while one is open does
     * nothing.
     */
    private void showProgressDialog()
    {
        if(progressDialog == null) {
            progressDialog = new MessageDialog();
            progressDialog.setTitle("Progress");
            // Not cancelable, so the user cannot close it while the update runs; it closes only
            // through dismissAfterDelay.
            progressDialog.setCancelable(false);
            // Clears the field on destroy, which lets the null checks in onBroadcast tell whether
            // the dialog is still open.
            progressDialog.setOnDestroyListener(() -> progressDialog = null);
            progressDialog.show(getFragmentManager(), "InfoDialog");
        }
    }

    /**
     * Draws the shared devices list; it also reads the outer ready flag when labeling connected
     * rows.
     */
    private class DeviceAdapter extends BaseAdapter
    {
        private Context context;
        private List<DeviceItem> items;

        DeviceAdapter(Context context, List<DeviceItem> items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row position serves as the id, since items have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            View view = convertView;

            // Recycles row views; the holder stored in the tag saves repeated findViewById calls.
            if (view == null)
            {
                view = LayoutInflater.from(context).inflate(R.layout.bluetooth_device_item, null);
                holder = new ViewHolder();
                view.setTag(holder);

                holder.nameView = (TextView) view.findViewById(R.id.device_name);
                holder.addressView = (TextView) view.findViewById(R.id.device_address);
                holder.stateView = (TextView) view.findViewById(R.id.device_state);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            holder.nameView.setText(items.get(position).name);
            holder.addressView.setText(items.get(position).address);
            // A connected row shows its label unless a connect is pending; every other row hides
            // it.
            if(items.get(position).state.equals(BT_device.BT_device_state.connected.toString()))
            {
                // Drawing a connected row while a connect is pending hides the label for that pass.
                if(ready == false)
                {
                    holder.stateView.setVisibility(View.GONE);
                }
                else {
                    holder.stateView.setVisibility(View.VISIBLE);
                }
                holder.stateView.setText(items.get(position).state);
            }
            else if(items.get(position).state.equals(BT_device.BT_device_state.paired.toString()))
            {
                holder.stateView.setVisibility(View.GONE);
                holder.stateView.setText(items.get(position).state);
            }
            else
            {
                holder.stateView.setVisibility(View.GONE);

            }

            // Checked last so "connecting..." overrides any state label set above.
            if (items.get(position).connecting)
            {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText("connecting...");
            }

            return view;
        }
    }

    /**
     * Cached child views of one row.
     */
    private static class ViewHolder
    {
        TextView nameView;
        TextView stateView;
        TextView addressView;
    }

    private class DeviceItem
    {
        /**
         * Built in updateStatus; connecting is set only by a successful disconnect reply during a
         * handshake.
         */
        String name;
        String address;
        String state;
        boolean connecting = false;
    }
}
