/*
 * Builds a two-choice confirmation popup from one inflated layout holding a message and two
 * buttons, through two constructors that differ only in taking string resource ids or plain
 * strings. Each button's click handler reads a listener field at click time, so listeners set
 * after construction still apply. The no side closes the popup itself when no listener is set, but
 * the yes side does nothing without one, so a yes listener must call dismiss if the popup should
 * close. The popup wraps its content, takes focus and accepts outside touches.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ConfirmPopup extends PopupWindow {

    /**
     * Null means no handler: the yes button then does nothing and the no button dismisses the
     * popup.
     */
    public OnClickListener yesListener;
    public OnClickListener noListener;

    /**
     * The message id goes to TextView.setText(int) as a resource id, while the yes and no ids are
     * resolved with getString before being shown.
     */
    public ConfirmPopup(Context context, int message, int yes, int no) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the popup's size comes from the WRAP_CONTENT width and height
        // set at the end.
        View contentView = inflater.inflate(R.layout.popup_horizontal_choice, null);

        TextView messageText = (TextView)contentView.findViewById(R.id.popup_horizontal_choice_message);
        messageText.setText(message);

        Button yesButton = (Button)contentView.findViewById(R.id.popup_horizontal_choice_no);
        Button noButton = (Button)contentView.findViewById(R.id.popup_horizontal_choice_yes);
        yesButton.setText(context.getString(yes));
        noButton.setText(context.getString(no));

        noButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                if (noListener != null) {
                    noListener.onClick(view);
                } else {
                    // Supplying a no listener replaces this default, so that listener has to
                    // dismiss the popup itself if it should close.
                    dismiss();
                }
            }
        });

        yesButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                if (yesListener != null) {
                    // There is no fallback here, so with no yes listener the popup stays open
                    // after the click.
                    yesListener.onClick(view);
                }
            }
        });
        setContentView(contentView);
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is set together with outside-touchable so that touches outside the
        // popup can close it.
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnNoClickListener(OnClickListener listener) {
        noListener = listener;
    }

    public void setOnYesClickListener(OnClickListener listener) {
        yesListener = listener;
    }

    /**
     * Same construction as the resource-id constructor, with the message and button labels passed
     * directly as text.
     */
    public ConfirmPopup(Context context, String messageText, String yesText, String noText) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_horizontal_choice, null);

        TextView messageTextview = (TextView) contentView.findViewById(R.id.popup_horizontal_choice_message);
        messageTextview.setText(messageText);

        Button yesButton = (Button) contentView.findViewById(R.id.popup_horizontal_choice_no);
        Button noButton = (Button) contentView.findViewById(R.id.popup_horizontal_choice_yes);
        yesButton.setText(yesText);
        noButton.setText(noText);

        noButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                if (noListener != null) {
                    noListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        });

        yesButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                if (yesListener != null) {
                    yesListener.onClick(view);
                }
            }
        });
        setContentView(contentView);
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }
}
