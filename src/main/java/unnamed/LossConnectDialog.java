package unnamed;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Told after a request that makes the device drop its network (new network settings, network
 * reset, factory reset): the connection is about to be lost. OK reports onConfirm (the callers
 * then end the app), Cancel reports onCancel; both close the dialog.
 */
public class LossConnectDialog extends DialogFragment {
    public String message;
    public TextView messageView;
    public LossConnectListener listener;

    public static interface LossConnectListener {
        void onCancel();

        void onConfirm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.popup_confirm, container, false);
        messageView = (TextView) view.findViewById(R.id.popup_confirm_message);
        setMessage(message);
        view.findViewById(R.id.popup_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        view.findViewById(R.id.popup_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setOnDestroyListener(LossConnectListener listener) {
        this.listener = listener;
    }
}
