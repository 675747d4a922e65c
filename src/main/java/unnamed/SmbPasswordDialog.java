package unnamed;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks for the user name and password of a PC share (SMB), and with the host input enabled also
 * for the host, to add a share by hand. Connect closes the dialog and hands the typed values to
 * the listener: OnSmbConnectListener when the host was asked for, OnConnectListener otherwise. An
 * empty user name means a guest login.
 */
public class SmbPasswordDialog extends DialogFragment {

    public interface OnConnectListener {
        void onConnect(String userName, String password);
    }

    public interface OnSmbConnectListener {
        void onSmbConnect(String host, String userName, String password);
    }

    public boolean showCancel = false;
    public boolean hostInputEnabled = false;
    public boolean accountInputEnabled = true;
    public OnConnectListener onConnectListener;
    public OnSmbConnectListener onSmbConnectListener;

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setHostInputEnabled(boolean enabled) {
        this.hostInputEnabled = enabled;
    }

    /**
     * Shows the user name field (the default); without it only the password is asked for.
     */
    public void setAccountInputEnabled(boolean enabled) {
        this.accountInputEnabled = enabled;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.onConnectListener = listener;
    }

    public void setOnSMBConnectListener(OnSmbConnectListener listener) {
        this.onSmbConnectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_smb_password, container, false);
        final EditText hostEdit = (EditText) view.findViewById(R.id.smb_host_edit);
        final EditText userEdit = (EditText) view.findViewById(R.id.smb_user_edit);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.smb_password_edit);
        Button cancelButton = (Button) view.findViewById(R.id.smb_cancel_button);
        Button connectButton = (Button) view.findViewById(R.id.smb_connect_button);
        hostEdit.setVisibility(hostInputEnabled ? View.VISIBLE : View.GONE);
        userEdit.setVisibility(accountInputEnabled ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                String userName = userEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (hostInputEnabled) {
                    if (onSmbConnectListener != null) {
                        onSmbConnectListener.onSmbConnect(hostEdit.getText().toString(), userName, password);
                    }
                } else if (onConnectListener != null) {
                    onConnectListener.onConnect(userName, password);
                }
            }
        });
        return view;
    }
}
