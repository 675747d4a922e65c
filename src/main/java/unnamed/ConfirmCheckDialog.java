/*
 * Shows a titleless confirmation dialog on a transparent background, with Yes and No buttons and a
 * checkbox, and reports to a caller-supplied ConnectListener. Yes calls onConfirm and then
 * dismisses, No only dismisses, and every checkbox change goes to onToggled. Both Yes and the
 * checkbox call the listener without a null check, so setOnConnectListener must be called before
 * the user can press Yes or toggle the box. Each resume sets the window width to four fifths of
 * the display width.
 */
package unnamed;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class ConfirmCheckDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    public CheckBox checkBox;
    public ConnectListener connectListener;

    public static interface ConnectListener {
        void onConfirm();

        void onToggled(boolean b);
    }

    final class ConfirmClickListener implements View.OnClickListener {
        ConfirmClickListener() {
        }

        @Override
        public void onClick(View v) {
            connectListener.onConfirm();
            // The listener runs before the dialog closes, so it can still reach the dialog's
            // state.
            dismiss();
        }
    }

    public void setupViews(View view) {
        view.findViewById(R.id.btnYes).setOnClickListener(new ConfirmClickListener());
        view.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.checkBox = (CheckBox) view.findViewById(R.id.chbConnect);
        this.checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        this.connectListener.onToggled(isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated, and the transparent
        // drawable lets the layout's own background show through.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ActivityHelper.prepare(getActivity());
        View view = inflater.inflate(R.layout.fragment_confirm_dialog, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide display gives
        // 1080 * 4 / 5 = 864 pixels.
        params.width = (getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4) / 5;
        getDialog().getWindow().setAttributes(params);
    }

    public void setOnConnectListener(ConnectListener listener) {
        this.connectListener = listener;
    }
}
