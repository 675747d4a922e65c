/*
 * Draws a standard seek bar turned upright, with its minimum at the bottom, by swapping width and
 * height in measure and layout and rotating the canvas before drawing. Touches are handled here
 * rather than by the superclass. A press starts a drag at once unless an ancestor delays pressed
 * state; in that case, a vertical move past the touch slop starts it. While dragging, each event
 * maps its y position to progress, fires the optional start and stop listener, and asks parents
 * not to intercept. After each progress change, the swapped size pass is re-run so the thumb
 * follows.
 */
package com.minelix.allinonephone.eqchart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewpager.widget.ViewPager;

public class VerticalSeekBar extends AppCompatSeekBar {
	/**
	 * Distance in pixels a finger must move vertically before a delayed press becomes a drag.
	 */
	public int touchSlop;
	/**
	 * True between startTracking and stopTracking; while it is set, move events update progress
	 * directly.
	 */
	public boolean tracking;
	/**
	 * Offset added to progress for touches inside the content area, read by
	 * updateProgressFromTouch.
	 */
	public float touchProgressStart;
	public float touchStartY;
	public SeekBarTrackingListener trackingListener;

	public VerticalSeekBar(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnStopTrackingTouchListener(SeekBarTrackingListener listener){
		this.trackingListener = listener;
	}

	public void setInScrollingContainer(boolean inScrollingContainer) {

	}

	public void setViewPage(ViewPager scroll) {

	}

    /**
     * Maps the touch y to progress, with the top of the content area giving max. Example: height
     * 200 with padding 10 on each side gives content 180, and y 100 gives (180-100+10)/180 = 0.5;
     * with max 24 that is 12 plus touchProgressStart. Touches below the bottom padding give 0 and
     * above the top padding give max; only the middle branch adds touchProgressStart.
     */
    public final void updateProgressFromTouch(MotionEvent event) {
        int offsetHeight = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int contentHeight = offsetHeight - paddingTop - paddingBottom;
        int evenY = (int) event.getY();
        float progressStart = 0;
        float progress;
        if (evenY > offsetHeight - paddingBottom) {
            progress = 0;
        } else if (evenY < paddingTop) {
            progress = 1;
        } else {
            progressStart = touchProgressStart;
            progress = (contentHeight - evenY + paddingTop) / (float) contentHeight;
        }
        setProgress((int) (progressStart + progress * getMax()));
    }

	/**
	 * @return true if the parent (ancestor) delays showing the pressed state
	 * (for example, in order to tell if the user is scrolling instead).
	 * Note that this should only be used when
	 * combined with direct user interaction with the view, for example
	 * from OnTouchEvent. For any other situation, regular View.isPressed()
	 * should be used.
	 */
	public boolean shouldDelayPressedState() {
		ViewParent parent = this.getParent();
		// Walks up the ancestors until it reaches null or a non-ViewGroup, returning true at the
		// first one that delays child pressed state.
		while (null != parent && parent instanceof ViewGroup) {
			if (((ViewGroup) parent).shouldDelayChildPressedState()) {

				return true;
			}
			parent = parent.getParent();
		}

		return false;
	}

	public void startTracking(){
		if(trackingListener!=null){
			trackingListener.onStartTrackingTouch(this);
		}
		tracking = true;
	}

	public void stopTracking(){
		if(trackingListener!=null){
			trackingListener.onStopTrackingTouch(this);
		}
		tracking = false;
	}

	public void resetProgress(){
		setProgress(12);
		setmTouchProgressStart(12);
	}

	public void setmTouchProgressStart(int value) {

	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 degrees puts the bar's start at the bottom; translating by the height
		// brings the rotated drawing back inside the view bounds.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);

		super.onDraw(canvas);
	}

	// Width and height are swapped because the bar is drawn rotated
	@Override
	public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures a horizontal bar from the swapped specs, and the result is
		// swapped back into an upright size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes swapped sizes so the superclass lays out track and thumb along the view's height,
		// matching the rotated canvas.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()){
			return false;
		}
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
				// A tap that never became a drag, such as one inside a delaying container, still
				// fires start and stop and sets progress once.
				if(tracking){
					updateProgressFromTouch(event);
					stopTracking();
					setPressed(false);
				}else {
					startTracking();
					updateProgressFromTouch(event);
					stopTracking();
				}
				// Re-running the size pass makes the superclass place the thumb for the new
				// progress in swapped coordinates.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				invalidate();
				break;
			}

            case MotionEvent.ACTION_CANCEL:
				if(tracking){
					stopTracking();
					setPressed(false);
				}
				break;

            case MotionEvent.ACTION_DOWN:
				touchStartY = (int) event.getY();
                // Inside a delaying container, the drag waits for movement past the slop so the
                // parent can still scroll.
                if (!shouldDelayPressedState()) {
                    setPressed(true);
                    invalidate();
					startTracking();
					updateProgressFromTouch(event);
					// Stops parents from taking over the rest of this gesture.
					disallowParentIntercept();
					onSizeChanged(getWidth(), getHeight(), 0, 0);
				}
				break;

            case MotionEvent.ACTION_MOVE:
				if(tracking){
					updateProgressFromTouch(event);
				}else {
					// Only vertical distance counts; a move of touchSlop or less leaves the
					// gesture to the parent.
					final float yDiff = event.getY() - touchStartY;
					if(Math.abs(yDiff)>touchSlop){
						setPressed(true);
						invalidate();
						startTracking();
						updateProgressFromTouch(event);
						disallowParentIntercept();
					}
				}
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
		}
		return true;
	}

	public final void disallowParentIntercept(){
		ViewParent parent = this.getParent();
		if(parent!=null){
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}



    public void setEqValue(int progress){
        setProgress(progress);
        setmTouchProgressStart(progress);
	}

	 @Override
	public synchronized void setProgress(int progress) {
		 super.setProgress(progress);
		// Keeps the thumb in step with progress set from code as well as from touch.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * Optional listener called by startTracking and stopTracking, which both check for null first.
	 */
	public interface SeekBarTrackingListener{
		void onStopTrackingTouch(SeekBar seekBar);
		void onStartTrackingTouch(SeekBar seekBar);
	}
}
