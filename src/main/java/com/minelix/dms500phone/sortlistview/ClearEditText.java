/*
 * Shows the right compound drawable as a clear button. Focus changes and text changes show or hide
 * it, and a touch that ends on it empties the text. The icon is visible only while hasFocus is
 * true and the text is not empty.
 */
package com.minelix.dms500phone.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end. The button shows while the field has focus
 * and holds text; a tap on it empties the field.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {
    /**
     * The right drawable from the layout, or the system clear icon when the layout gives none.
     */
    private Drawable clearDrawable;
    /**
     * Focus state as seen by onFocusChange; onTextChanged uses it so typing shows the icon only
     * while focused.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 of the compound drawables is the right one.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables uses the bounds as they are, so a drawable without bounds would be
        // drawn at zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // The view listens to its own focus changes; setting another listener replaces this one
        // and stops the icon from updating.
        setOnFocusChangeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable is present only while the icon is shown, so a hidden button cannot
        // clear the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // Checks whether x falls between the start of the right padding area, which includes
            // the drawable, and the plain right padding. For example, with a width of 400, a total
            // right padding of 60 and a right padding of 10, x must lie between 340 and 390.
            boolean onButton = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (onButton) {
                setText("");
            }
        }
        // Still passes the event to EditText, so focus and cursor handling keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Changes only the right drawable and keeps the other three.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Same rule as onFocusChange. It also means no icon appears while the constructor sets the
        // initial text, because hasFocus is false then.
        if (hasFocus) {
            setClearIconVisible(text.length() > 0);
        }
    }
}
