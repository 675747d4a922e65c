/*
 * Shows a modal spinner whose message and timeout are set through newInstance or configure before
 * it is shown. onCreateView builds the layout in code and, when the timeout is positive, schedules
 * timeoutTask on handler. onDestroy cancels that task and then notifies the activity and the
 * target fragment, each only if it implements WaitDialogListener.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait window: a spinner with an optional message that closes itself after its timeout.
 * When it goes, the host activity and the fragment that opened it (its target) are told through
 * WaitDialogListener, so that they can open a new one later.
 */
public class LoadingDialogFragment extends DialogFragment {
    public interface WaitDialogListener {
        void onWaitDestroyed();
    }

    public String message;
    /**
     * In seconds; zero or less means the dialog never closes by itself.
     */
    public int timeout;
    public Handler handler = new Handler();
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // With no fragment manager the fragment is no longer attached, so it is not dismissed;
            // dismissAllowingStateLoss still closes it after the activity has saved its state.
            if (getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
        }
    };

    public static LoadingDialogFragment newInstance(String msg, int timeoutSec) {
        return new LoadingDialogFragment().configure(msg, timeoutSec);
    }

    public LoadingDialogFragment configure(String msg, int timeoutSec) {
        this.message = msg;
        this.timeout = timeoutSec;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(getActivity()));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(getActivity());
            text.setText(message);
            layout.addView(text);
        }
        if (timeout > 0) {
            // The seconds are turned into milliseconds as a long, so 30 becomes 30000 ms.
            handler.postDelayed(timeoutTask, timeout * 1000L);
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending timeout is dropped here so that it cannot fire for a dialog that is already
        // gone.
        handler.removeCallbacks(timeoutTask);
        Activity activity = getActivity();
        if (activity instanceof WaitDialogListener) {
            ((WaitDialogListener) activity).onWaitDestroyed();
        }
        Fragment target = getTargetFragment();
        if (target instanceof WaitDialogListener) {
            ((WaitDialogListener) target).onWaitDestroyed();
        }
    }
}
