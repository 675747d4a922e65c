/*
 * Draws LETTERS in equal cells from top to bottom and highlights the cell in chosen.
 * dispatchTouchEvent maps the finger's y to a cell. It reports each new letter to the listener,
 * shows that letter in the attached TextView, and clears both when the finger lifts.
 */
package com.minelix.dms500phone.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z (and "#") index beside a list. Touching or dragging over it reports the letter
 * under the finger, which also shows in the attached TextView while the finger is down.
 */
public class SideBar extends View {
    /**
     * 27 entries, so each takes 1/27 of the height.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, or -1 when no finger is down.
     */
    private int chosen = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // For example, a height of 540 gives 20 px per letter.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        // Scales the text to 80% of the smaller of the cell height and the view width, so letters
        // fit a thin bar too.
        paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.WHITE : Color.GRAY);
            float x = (width - paint.measureText(LETTERS[i])) / 2;
            // The baseline is 80% of the way down each cell.
            canvas.drawText(LETTERS[i], x, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example, y = 105 on a height of 540 gives 105 / 540 × 27 = 5.25, which becomes 5, or
        // "F". The cast truncates toward zero, so a point slightly above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Releasing or cancelling clears the highlight and hides the letter in the TextView.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Reports only when the letter changes. Positions above or below the bar are ignored, so
        // the last letter stays chosen.
        if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Consumes every event, so the view keeps receiving the moves of a drag.
        return true;
    }
}
