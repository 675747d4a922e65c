/*
 * Places child i at x = i × width and moves between pages by scrolling the whole group
 * horizontally. setCurrentPage jumps to a page at once. setCurrentPageWithEffect starts a
 * Scroller, which computeScroll then advances frame by frame. The touch handlers keep the down
 * position, take over the gesture once it moves past the touch slop, and on release change the
 * page by one.
 */
package com.minelix.dms500phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page each as wide as itself, and shows one page at a time.
 * A horizontal swipe, or setCurrentPageWithEffect, slides to the next or previous page.
 */
public class PagedLayout extends ViewGroup {
	/**
	 * Page index kept in 0..childCount-1 by clamp. onLayout turns it back into a scroll offset.
	 */
	public int currentPage = 0;
	public Scroller scroller;
	/**
	 * X of the last down event. A release is compared with it to find the swipe's direction.
	 */
	public float downX;
	public boolean dragging;
	public int touchSlop;

	public PagedLayout(Context context) {
		this(context, null, 0);
	}

	public PagedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Stops any running slide and jumps to the page. For example, page 2 at a width of 1080 gives
	 * scrollX 2160.
	 */
	public void setCurrentPage(int page) {
		currentPage = clamp(page);
		scroller.forceFinished(true);
		scrollTo(currentPage * getWidth(), 0);
	}

	public void setCurrentPageWithEffect(int page) {
		currentPage = clamp(page);
		scroller.forceFinished(true);
		// Slides from the current scrollX to the target over 300 ms; invalidate starts the drawing
		// passes that call computeScroll.
		scroller.startScroll(getScrollX(), 0, currentPage * getWidth() - getScrollX(), 0, 300);
		invalidate();
	}

	private int clamp(int page) {
		// With no children the upper bound is -1, and max then gives 0.
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	@Override
	public void computeScroll() {
		// While the Scroller is still running, applies its position and asks for another frame;
		// once it finishes, redrawing stops.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own measure specs, so it can be as large as the parent
			// itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Snaps to the page only when no slide is running, so a layout pass during an animation
		// does not cut it short.
		if (scroller.isFinished()) {
			scrollTo(clamp(currentPage) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Recomputed on each move. Once the finger is more than the slop away
				// horizontally, returning true takes the gesture from the child.
				dragging = Math.abs(event.getX() - downX) > touchSlop;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// For example, a down at x 500 and a release at x 300 give dx = -200. A leftward
				// swipe past the slop moves to the next page, and clamp stops it at the last page.
				float dx = event.getX() - downX;
				if (Math.abs(dx) > touchSlop) {
					setCurrentPageWithEffect(currentPage + (dx < 0 ? 1 : -1));
				}
				dragging = false;
				return true;
		}
		// Moves are consumed without scrolling, so the page does not follow the finger before it
		// is released.
		return true;
	}
}
