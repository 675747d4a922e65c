/*
 * Collects a static IPv4 setup (address, gateway, netmask and two DNS servers) in a dialog and
 * hands it to a registered listener. The string fields start as the values the caller placed in
 * them, are shown in the edit boxes by bindViews, and are then kept in step with each edit by text
 * watchers. When the connect button is pressed, the address must pass isValidIpAddress. An empty
 * gateway or netmask is then filled with a derived default, and each optional value that fails
 * validation is passed to the listener as null. Set the fields and the listener before the dialog
 * shows its view.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.ContentResolver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

/**
 * Callers fill the public string fields before the dialog is shown, because onCreateView copies
 * them into the edit boxes only once.
 */
public class EthernetStaticIpDialog extends DialogFragment{
    /**
     * Bound in bindViews; null until onCreateView has run.
     */
    public EditText ipAddressEdit;
    public EditText gatewayEdit;
    public EditText netmaskEdit;
    public EditText dns1Edit;
    public EditText dns2Edit;

    /**
     * Current field values; the text watchers overwrite them on every edit, and the connect
     * handler may replace an empty gateway or netmask with a default.
     */
    public String ipAddress = "";
    public String gateway = "";
    public String netmask = "";
    public String dns1 = "";
    public String dns2 = "";

    /**
     * May stay null, in which case connect just closes the dialog.
     */
    public OnConnectListener connectListener;

    /**
     * Static entry point that delegates to the given dialog's isValidIpAddress, so a null or
     * unparsable string behaves exactly as it does there.
     */
    public static boolean isValidIpField(EthernetStaticIpDialog dialog, String ipString) {
        return dialog.isValidIpAddress(ipString);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        DisplayMetrics dm = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels / 2;
        // The dialog is shown with no title bar and a transparent background, so only the inflated
        // layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        SettingsHelper.getInstance(getActivity());

        View view = inflater.inflate(R.layout.dialog_settings_connect, container, false);
        
        SettingsActivity activity = (SettingsActivity) getActivity();
        
        // Must run before bindViews, which calls length() on each field and would fail on a null.
        fillEmptyFields();
        
        bindViews(view);
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Widens the dialog to five sixths of the display width on each resume, for example 1600
        // pixels on a 1920-pixel display.
        params.width = 5 * getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth() / 6;
        getDialog().getWindow().setAttributes(params);
    }

    public void setOnConnectListener(OnConnectListener connectListener) {
        this.connectListener = connectListener;
    }
    
    /**
     * Replaces any null field with an empty string, so a caller may set a field to null to mean
     * blank.
     */
    public void fillEmptyFields() {
        ContentResolver cr = getActivity().getContentResolver();
        if (null == ipAddress) {
            ipAddress = "";
        }
        if (null == netmask) {
            netmask = "";
        }
        if (null == gateway) {
            gateway = "";
        }
        if (null == dns1) {
            dns1 = "";
        }
        if (null == dns2) {
            dns2 = "";
        }
    }

    /**
     * Wires both buttons and the five edit boxes; every box follows the same pattern of showing
     * the field, placing the cursor at the end, and writing each change back to the field.
     */
    public void bindViews(View contentView) {

        View btnConnect = contentView.findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An invalid or empty address keeps the dialog open with no feedback;
                // isValidIpAddress("") returns false because its loop never runs.
                if (!isValidIpField(EthernetStaticIpDialog.this, ipAddress)) {
                    return;
                } 
                if (TextUtils.isEmpty(gateway) && !TextUtils.isEmpty(ipAddress)) {
                    gateway = ipAddress.substring(0, ipAddress.lastIndexOf(".") + 1) + "1";
                    LogUtil.d("EthernetStaticIpDialog", "gateway = " + gateway);
                }
                
                // An empty netmask defaults to a /24 mask; this default is stored in the field as
                // well as being sent.
                if (TextUtils.isEmpty(netmask)) {
                    netmask = "255.255.255.0";
                }

                // Each optional value goes through the same validator, so an empty or malformed
                // DNS entry is passed as null rather than as the raw text.
                if (null != connectListener) {
                    connectListener.onConnect(
                            ipAddress, 
                            isValidIpField(EthernetStaticIpDialog.this, gateway) == true?gateway:null, 
                            isValidIpField(EthernetStaticIpDialog.this, netmask) == true?netmask:null, 
                            isValidIpField(EthernetStaticIpDialog.this, dns1) == true?dns1:null, 
                            isValidIpField(EthernetStaticIpDialog.this, dns2) == true?dns2:null 
                            );
                }
                // Dismisses whether or not a listener was registered.
                dismiss();
            }
        });

        View btCancel = contentView.findViewById(R.id.btnCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ipAddressEdit = (EditText)contentView.findViewById(R.id.et_ip);
        ipAddressEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The text is set before the watcher is attached, so the initial fill does not go through
        // afterTextChanged.
        ipAddressEdit.setText(ipAddress);
        ipAddressEdit.setSelection(ipAddress.length());
        ipAddressEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0){
                ipAddress = arg0.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3){
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
            }
        });
        
        gatewayEdit = (EditText)contentView.findViewById(R.id.et_gateway);
        gatewayEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        gatewayEdit.setText(gateway);
        gatewayEdit.setSelection(gateway.length());
        gatewayEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0){
                gateway = arg0.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3){
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
            }
        });

        netmaskEdit = (EditText)contentView.findViewById(R.id.et_netmask);
        netmaskEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        netmaskEdit.setText(netmask);
        netmaskEdit.setSelection(netmask.length());
        netmaskEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0){
                netmask = arg0.toString();
            }
    
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3){
            }
    
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
            }
        });
        
        dns1Edit = (EditText)contentView.findViewById(R.id.et_dns1);
        dns1Edit.setInputType(InputType.TYPE_CLASS_TEXT);
        dns1Edit.setText(dns1);
        dns1Edit.setSelection(dns1.length());
        dns1Edit.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0){
                dns1 = arg0.toString();
            }
    
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3){
            }
    
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
            }
        });
        
        dns2Edit = (EditText)contentView.findViewById(R.id.et_dns2);
        dns2Edit.setInputType(InputType.TYPE_CLASS_TEXT);
        dns2Edit.setText(dns2);
        dns2Edit.setSelection(dns2.length());
        dns2Edit.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0){
                dns2 = arg0.toString();
            }
    
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3){
            }
    
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
            }
        });
    }
    
    /**
     * Splits on dots and parses each piece with Integer.parseInt, requiring exactly four pieces
     * each in 0..255 and no trailing dot; a null argument throws at the first indexOf.
     */
    public final boolean isValidIpAddress(String ipString) {
        int start = 0, end = ipString.indexOf('.');
        int numBlocks = 0;

        // Each pass handles the piece from start up to the next dot, or up to the end of the
        // string once no dot is left.
        while (start < ipString.length()) {
            if (-1 == end) {
                end = ipString.length();
            }

            try {
                // An empty piece, as in "1..2.3", or a non-digit piece throws
                // NumberFormatException and is rejected; a signed piece such as "-1" parses and is
                // caught by the range check.
                int block = Integer.parseInt(ipString.substring(start, end));
                if ((block > 255) || (block < 0)) {
                    LogUtil.w("EthernetStaticIpDialog", "isValidIpAddress() : invalid 'block', block = " + block);
                    return false;
                }
            } catch (NumberFormatException e) {
                LogUtil.w("EthernetStaticIpDialog", "isValidIpAddress() : e = " + e);
                return false;
            }

            // Five or more dotted numbers parse fine here and are rejected only by the final
            // count.
            numBlocks++;

            start = end + 1;
            end = ipString.indexOf('.', start);
        }

        // For "1.2.3.4." the loop stops with start equal to the length after four pieces, so only
        // the endsWith check rejects it.
        return numBlocks == 4 && !ipString.endsWith(".");
    }
    
    /**
     * 连接监听接口
     */
    public interface OnConnectListener {

        /**
         * 点击连接时回调，无效的可选地址传入 null
         */
        void onConnect(String ipAddress, String gateway, String netmask, String dns1, String dns2);

    }
}
