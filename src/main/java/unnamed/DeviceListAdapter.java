/*
 * Turns the device database into list rows: getCount and getItem read the database by position,
 * while the online list and the connected address only change how a row looks. updateData and
 * setConnectedIp both call notifyDataSetChanged, so the list redraws from the new state. A row's
 * edit button reports its position through the listener given to setOnButtonClickListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dms500.mpc.local.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the device list, in the order of the device database: picture, name, address, and
 * an edit button. Devices seen in the current search are shown as online; the connected one is
 * marked.
 */
public class DeviceListAdapter extends BaseAdapter {
    public interface ButtonClickListener {
        void onButtonClick(int position);
    }

    public Context context;
    public DeviceDatabase database;
    /**
     * Devices that isOnline matches by serial number (sn); rebuilt by updateData, and duplicates
     * do no harm because it is only searched.
     */
    public List<DeviceInfo> online = new ArrayList<DeviceInfo>();
    /**
     * Starts empty with connected false, so no row is marked until setConnectedIp is called.
     */
    public String connectedIp = "";
    public boolean connected;
    public ButtonClickListener buttonClickListener;

    public DeviceListAdapter(Context context, DeviceDatabase database) {
        this.context = context;
        this.database = database;
    }

    public void setConnectedIp(String ip, boolean connected) {
        this.connectedIp = ip;
        this.connected = connected;
        notifyDataSetChanged();
    }

    /**
     * Replaces the online set with both lists together, so a device found by either search counts
     * as online; the rows themselves still come from the database passed in.
     */
    public void updateData(DeviceDatabase database, List<DeviceInfo> devices, List<DeviceInfo> scanResults) {
        this.database = database;
        online.clear();
        online.addAll(devices);
        online.addAll(scanResults);
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    @Override
    public int getCount() {
        return database.getDeviceCount();
    }

    @Override
    public Object getItem(int position) {
        return database.getDeviceAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches by serial number rather than address. Each call walks the whole online list, and
     * getView calls it once per row.
     */
    public boolean isOnline(DeviceInfo info) {
        for (DeviceInfo d : online) {
            if (d.sn.equals(info.sn)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; every field below is set again, so
        // nothing from the row's previous device stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        DeviceInfo info = database.getDeviceAt(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.img_device);
        TextView name = (TextView) convertView.findViewById(R.id.txt_device_name);
        TextView address = (TextView) convertView.findViewById(R.id.txt_device_ip);
        View edit = convertView.findViewById(R.id.btn_device_edit);
        image.setImageResource(AppUtil.getDeviceImageRes(info.product));
        name.setText(TextUtils.isEmpty(info.alias_name) ? info.product : info.alias_name);
        // A row is marked only when connected is true and its address equals connectedIp.
        boolean isConnected = connected && info.ip.equals(connectedIp);
        address.setText(info.ip + (isConnected ? " \u2713" : ""));
        // Devices not found in the current search are dimmed to 40% opacity.
        convertView.setAlpha(isOnline(info) ? 1f : 0.4f);
        // Set anew on each bind so a recycled row reports its current position; a click before a
        // listener is set does nothing.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(position);
                }
            }
        });
        return convertView;
    }
}
