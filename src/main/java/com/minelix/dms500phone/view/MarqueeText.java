package com.minelix.dms500phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.MarqueeStopListener;

/**
 * One-line text that scrolls itself when it is wider than the view. A pass scrolls until the end
 * of the text is in view, holds, returns to the start and tells the listener it stopped; the
 * listener decides which line scrolls next. Nothing scrolls until startMarquee or restart.
 */
public class MarqueeText extends TextView implements Runnable {

    private static final int STEP_PX = 2;
    private static final int FRAME_MS = 30;
    private static final int HOLD_MS = 1000;

    public MarqueeStopListener stopListener;
    public boolean running = false;
    public int offset = 0;

    public MarqueeText(Context context) {
        super(context);
        setSingleLine(true);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(null); // a single line from XML gets an end ellipsis, which the scroll would move
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(true);
        setEllipsize(null); // a single line from XML gets an end ellipsis, which the scroll would move
    }

    public void setmMarqueeTextStopListener(MarqueeStopListener listener) {
        stopListener = listener;
    }

    /**
     * True when the text is wider than the space inside the view. A view not laid out yet never
     * overflows.
     */
    public boolean isOverflowing() {
        int room = getWidth() - getPaddingLeft() - getPaddingRight();
        return getWidth() > 0 && getPaint().measureText(getText().toString()) > room;
    }

    /**
     * Starts a pass from where the text is now. A text that fits ends its pass at once.
     */
    public void startMarquee() {
        if (running) {
            return;
        }
        running = true;
        removeCallbacks(this);
        postDelayed(this, HOLD_MS);
    }

    /**
     * Stops scrolling and puts the text back at its start, without telling the listener.
     */
    public void stopMarquee() {
        running = false;
        removeCallbacks(this);
        offset = 0;
        if (isOverflowing()) {
            scrollTo(lineStart(), 0);
        }
    }

    /**
     * Where the line starts in the text's layout: a centred single line sits far into its very
     * wide layout, so the scroll counts from there. A text that fits keeps the scroll TextView gives.
     */
    private int lineStart() {
        return getLayout() == null ? 0 : (int) getLayout().getLineLeft(0);
    }

    /**
     * A new pass from the start of the text.
     */
    public void restart() {
        stopMarquee();
        startMarquee();
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        int end = (int) getPaint().measureText(getText().toString())
                - (getWidth() - getPaddingLeft() - getPaddingRight());
        if (offset < end) {
            offset = Math.min(offset + STEP_PX, end);
            scrollTo(lineStart() + offset, 0);
            postDelayed(this, offset < end ? FRAME_MS : HOLD_MS);
            return;
        }
        stopMarquee();
        if (stopListener != null) {
            stopListener.onMarqueeStop(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && stopListener != null) {
            stopListener.onMarqueeStop(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopMarquee();
        super.onDetachedFromWindow();
    }
}
