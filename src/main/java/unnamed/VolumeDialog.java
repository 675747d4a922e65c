/*
 * Shows the current mute state or volume from the SettingsHelper singleton and closes itself after
 * a delay. Creating the view binds the widgets, fills them and starts the timer; calling
 * scheduleDismiss restarts the timer and keeps the dialog up longer. Timer expiry is delivered as
 * message 1 to a handler, which dismisses the dialog and then notifies the inside-destroy
 * listener. Key presses are forwarded to the hosting activity, so it keeps handling keys while the
 * dialog is shown.
 */
package unnamed;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.local.DeviceInfo;

public class VolumeDialog extends DialogFragment {

    public SettingsHelper statusManager;

    public ImageView muteIcon;
    public TextView volumeText;

    public InsideDestroyListener dismissListener;

    /**
     * Milliseconds between the last timer start and the automatic close, 1500 by default.
     */
    public int dismissDelayMs = 1500;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and
     * only message 1 has any effect.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The listener runs only after a timed dismiss, not when the dialog is closed
                // another way. The user may have left meanwhile, or the activity may be gone.
                if (isAdded()) {
                    // Allowing state loss lets the dismiss go through even after the activity has
                    // saved its instance state.
                    dismissAllowingStateLoss();
                }
                if (dismissListener != null) {
                    dismissListener.onInsideDestroy();
                }
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_INPUT, 0);
        View rootView = inflater.inflate(R.layout.dialog_volume, container);
        // A color of 0 is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // This must be set before bindViews, because bindViews calls updateStatus, which reads the
        // manager's status and device info.
        statusManager = SettingsHelper.getInstance(getActivity());

        bindViews(rootView);

        // Key events are passed on to the hosting activity.
        getDialog().setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

            public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN)

                    getActivity().onKeyDown(keyCode, event);

                if (event.getAction() == KeyEvent.ACTION_UP)

                    getActivity().onKeyUp(keyCode, event);

                // Returning true marks every key event as consumed, so the dialog's own key
                // handling, such as closing on back, never runs.
                return true;
            }
        });
        // Together with the consumed back key, this leaves the timer, or a call to dismiss, as the
        // only way the dialog closes.
        getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }
    
    public void setOnInsideDestroyListener(InsideDestroyListener l) {
    	this.dismissListener = l;
    }

    public final void bindViews(View rootView) {
        volumeText = (TextView)rootView.findViewById(R.id.volume_text);
        muteIcon = (ImageView)rootView.findViewById(R.id.volume_mute_icon);
        // Binding also fills in the current status and starts the first dismiss timer.
        updateStatus(statusManager.status);
        dismissHandler.removeMessages(1);
        dismissHandler.sendEmptyMessageDelayed(1, dismissDelayMs);
    }

    /**
     * Muted shows "MUTE". Otherwise the dB value is shown unless the device's product equals the
     * product_dms500 string, in which case the plain volume number is shown. For example, with no
     * device info and volume_db -20, the text reads "-20".
     */
    public void updateStatus(Status status) {
        if (status.mute) {
            muteIcon.setImageResource(R.drawable.ic_volume_mute);
            volumeText.setText("MUTE");
        } else {
            muteIcon.setImageResource(R.drawable.ic_volume);
            DeviceInfo localDevice = statusManager.deviceInfo;
            if (localDevice == null || TextUtils.isEmpty(localDevice.product)
                    || !statusManager.deviceInfo.product.equals(getString(R.string.product_dms500))) {
                volumeText.setText(String.valueOf(status.volume_db));
            } else {
                volumeText.setText(String.valueOf(status.volume));
            }
        }
    }

    /**
     * Removing any queued message first keeps a single timer running, so repeated calls push the
     * close back by dismissDelayMs from the latest call.
     */
    public void scheduleDismiss() {
        dismissHandler.removeMessages(1);
        dismissHandler.sendEmptyMessageDelayed(1, dismissDelayMs);
    }
}
