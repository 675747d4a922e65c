/*
 * Shows a titleless dialog whose title, subtitle and message callers can change at any time,
 * whether or not its views exist yet. Each setter stores the value and writes it to its TextView
 * only once that view is bound, and bindViews pushes the stored values after the layout is
 * inflated. appendMessage adds a line and keeps the earlier text in pendingMessage, so
 * showMessageWithPrefix can later replace just that last line. dismissAfterDelay posts a dismissal
 * on the handler, and onDestroy clears pending posts before notifying the DestroyListener.
 */
package unnamed;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class MessageDialog extends DialogFragment {
    public int dialogWidth;
    public Handler handler = new Handler();
    public DestroyListener mDestroyListener;
    public String message;
    public TextView messageView;
    /**
     * Text as it was before the last appended line; empty means no line has been appended since
     * the last setMessage.
     */
    public String pendingMessage = "";
    public String subtitle;
    public TextView subtitleView;
    public String title;
    public TextView titleView;

    public static interface DestroyListener {
        void onDismiss();
    }

    final class DismissRunnable implements Runnable {
        DismissRunnable() {
        }

        @Override
        public void run() {
            // Allowing state loss lets the delayed dismissal go through even if it fires after the
            // activity has saved its state.
            MessageDialog.this.dismissAllowingStateLoss();
        }
    }

    public void bindViews(View view) {
        this.titleView = (TextView) view.findViewById(R.id.titleView);
        this.messageView = (TextView) view.findViewById(R.id.messageView);
        this.subtitleView = (TextView) view.findViewById(R.id.subtitleView);
        setTitle(this.title);
        // setMessage also clears pendingMessage, so binding the views again forgets which line was
        // last appended.
        setMessage(this.message);
        setSubtitle(this.subtitle);
    }

    public void showMessageWithPrefix(String message) {
        // With no pending text the message is replaced outright. Example: after setMessage("A"),
        // appendMessage("B") leaves "A\nB" with pending "A", and then showMessageWithPrefix("C")
        // gives "A\nC".
        if (this.pendingMessage == null || this.pendingMessage.equals("")) {
            this.message = message;
        } else {
            this.message = this.pendingMessage + "\n" + message;
        }
        updateMessageView(this.message);
    }

    public void setMessage(String message) {
        this.pendingMessage = "";
        this.message = message;
        updateMessageView(message);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (this.subtitleView != null) {
            this.subtitleView.setText(subtitle);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public final void updateMessageView(String message) {
        if (this.messageView != null) {
            this.messageView.setText(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored for onResume, which applies it to the window: a 1080-pixel-wide display gives
        // 1080 * 5 / 6 = 900.
        this.dialogWidth = (metrics.widthPixels * 5) / 6;
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ActivityHelper.prepare(getActivity());
        View view = inflater.inflate(R.layout.fragment_controlmpc_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued callbacks keeps a delayed DismissRunnable from running after the
        // fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        if (this.mDestroyListener != null) {
            this.mDestroyListener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = this.dialogWidth;
        // The height follows the content.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    public void setOnDestroyListener(DestroyListener listener) {
        this.mDestroyListener = listener;
    }

    public void appendMessage(String message) {
        // If message was null, pendingMessage becomes null, and showMessageWithPrefix treats null
        // the same as empty.
        this.pendingMessage = this.message;
        if (this.message != null) {
            this.message += "\n" + message;
        } else {
            this.message = message;
        }
        updateMessageView(this.message);
    }

    public void dismissAfterDelay(int delay) {
        this.handler.postDelayed(new DismissRunnable(), (long) delay);
    }
}
