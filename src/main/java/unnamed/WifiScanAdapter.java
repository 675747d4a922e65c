/*
 * Lists the SSIDs of Wi-Fi scan results, one row per result. The row layout's root must itself be
 * a TextView, because inflated and recycled views are cast to it directly. setScanResults swaps in
 * a new list and refreshes the view, and a null list yields zero rows.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WifiScanAdapter extends BaseAdapter {

    public Context context;
    public List<ScanResult> scanResults;
    public int layoutResId;
    public WifiScanAdapter(Context context, List<ScanResult> listHolder, int layoutId) {
        this.context = context;
        this.scanResults = listHolder;
        this.layoutResId = layoutId;
    }

    public void setScanResults(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
        // Unlike construction, replacing the list redraws it straight away.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null != scanResults) {
            return scanResults.size();
        } else {            
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated root is cast directly, so a layout whose root is not a TextView fails
            // here.
            textView = (TextView) inflater.inflate(layoutResId, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        if(null != scanResults){
            // Each row shows only the network name, with no signal or security details.
            textView.setText(scanResults.get(position).SSID);
        }else{
            // Shown only if getView is called while the list is null.
            textView.setText("no list");

        }
        return textView;
    }
}
