package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Helper class which handles various overscroll methods.
 * 处理Overscroll事件的工具集。
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class OverscrollHelper {

	/**
	 * Helper function for Overscrolling. If your Pull-to-Refresh view can't be
	 * scrolled (such as a WebView) then you can instead 'fake' the feeling of
	 * scrolling.
	 * 帮助类，如果我们的Pull-To-Refresh View不能被滚动(如一个WebView)，那么你可以
	 * 用该方法有'伪装'的技术收到滚动效果。
	 * 
	 * @param view - PullToRefreshView which is currently being used.
	 * @param deltaX - Change in x done by the user.
	 * @param scrollX - Current scroll x value in pixels
	 * @param deltaY - Change in y done by the user.
	 * @param scrollY - Current scroll y value in pixels
	 * @param isTouchEvent - Whether this scroll is the result of a touch event.
	 */
	public static void overscrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			boolean isTouchEvent) {
		// No scroll range, so the far boundary is 0.
		overscrollBy(view, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
	}

	/**
	 * Helper function for Overscrolling. If your Pull-to-Refresh view can't be
	 * scrolled (such as a WebView) then you can instead 'fake' the feeling of
	 * scrolling.
	 * 
	 * @param view - PullToRefreshView which is currently being used.
	 * @param deltaX - Change in x done by the user.
	 * @param scrollX - Current scroll x value in pixels
	 * @param deltaY - Change in y done by the user.
	 * @param scrollY - Current scroll y value in pixels
	 * @param scrollRange - Maximum scroll value in pixels that can be
	 *            scrolled
	 * @param isTouchEvent - Whether this scroll is the result of a touch event.
	 * 帮助类，如果我们的Pull-To-Refresh View不能被滚动(如一个WebView)，那么你可以
	 * 用该方法有'伪装'的技术收到滚动效果，这里需要增加一个参数scrollRange.
	 */
	public static void overscrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			int scrollRange, boolean isTouchEvent) {
		// Defaults: no fuzzy threshold and a 1:1 ratio between header scroll and user scroll.
		applyOverscroll(view, deltaX, scrollX, deltaY, scrollY, scrollRange, 0, 1.0f, isTouchEvent);
	}

	/**
	 * Called by {@link #overscrollBy} - This is a replacement for the 'vanilla'
	 * onOverScrolled call which allows more flexibility in our scrolling.
	 * 根据deltaX与scrollX或者由deltaY与scrollY的和值，判断是否容许进行滚动。
	 * 
	 * @param view - PullToRefreshView which is currently being used.
	 * @param deltaX - Change in x done by the user.
	 * @param scrollX - Current scroll x value in pixels
	 * @param deltaY - Change in y done by the user.
	 * @param scrollY - Current scroll y value in pixels
	 * @param scrollRange - Maximum scroll value in pixels that can be
	 *            scrolled
	 * @param fuzzyThreshold - Threshold (in pixels) for which the values above
	 *            have some 'give'.
	 * @param scaleFactor - The ratio applied to the header scroll in relation
	 *            to the user's scroll.
	 * @param isTouchEvent - Whether this scroll is the result of a touch event.
	 */
	public static void applyOverscroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			int scrollRange, int fuzzyThreshold, float scaleFactor, boolean isTouchEvent) {
		final int deltaValue;
		final int scrollValue;
		final int currentScroll;
		// Only HORIZONTAL uses the X values. Every other direction uses Y.
		switch (view.getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				currentScroll = view.getScrollX();
				deltaValue = deltaX;
				scrollValue = scrollX;
				break;
			default:
				currentScroll = view.getScrollY();
				deltaValue = deltaY;
				scrollValue = scrollY;
				break;
		}

		// Check that pull-to-refresh is enabled, and that it isn't currently refreshing
		if (view.isPullToRefreshEnabled() && !view.isRefreshing()) {
			PullToRefreshBase.Mode mode = view.getMode();
			// Only non-touch scrolls with a nonzero delta move the header here. Touch events can
			// only reset an OVERSCROLLING state.
			if (mode.permitsPullToRefresh() && !isTouchEvent && 0 != deltaValue) {
				// Example: scrollY 0 and deltaY -30 give -30, which is past the start boundary
				// when fuzzyThreshold is 0.
				int newScroll = deltaValue + scrollValue;
				if (newScroll < 0 - fuzzyThreshold) {
					// Check that we support pulling down ...
					if (mode.showHeaderLoadingLayout()) {
						// If we're currently in normal state, the view has now been
						// overscrolled.
						if (0 == currentScroll) {
							// OVERSCROLLING is set only on leaving the resting position
							// (currentScroll 0). The header scroll is applied on every call. With
							// scaleFactor 1.0, currentScroll 0 and newScroll -30, it becomes -30.
							view.setState(PullToRefreshBase.State.OVERSCROLLING, new boolean[0]);
						}

						/**
						 * Set the scroll position taking into account the ratio of
						 * user's scroll velocity.
						 * 根据用户滚动速度的不同，来设置不同的scroll值
						 */
						view.setHeaderScroll((int)(scaleFactor * (currentScroll + newScroll)));
					}
				} else if (newScroll > scrollRange + fuzzyThreshold) {
					// Check that we support pulling up ...
					if (mode.showFooterLoadingLayout()) {
						// If we're currently in normal state, the view has now been
						// overscrolled.
						if (0 == currentScroll) {
							view.setState(PullToRefreshBase.State.OVERSCROLLING, new boolean[0]);
						}

						// Example: scrollRange 500, newScroll 540 and currentScroll 0 give a
						// header scroll of 40 at scale 1.0. The int cast truncates toward zero.
						view.setHeaderScroll((int)(scaleFactor * (currentScroll + newScroll - scrollRange)));
					}
				} else if (Math.abs(newScroll) <= fuzzyThreshold
						|| Math.abs(newScroll - scrollRange) <= fuzzyThreshold) {
					// Back near a boundary, so overscrolling has stopped: reset the state
					view.setState(PullToRefreshBase.State.RESET, new boolean[0]);
				}
			} else if (isTouchEvent && PullToRefreshBase.State.OVERSCROLLING == view.getState()) {
				// If this is a touch event, and we have not overscrolled, then
				// reset the state.
				view.setState(PullToRefreshBase.State.RESET, new boolean[0]);
			}
		}
	}

	/**
	 * Helper method to check that a view can be overscrolled. Only applies to
	 * API 9+
	 */
	public static boolean canOverScroll(View view) {
		// True for OVER_SCROLL_ALWAYS and OVER_SCROLL_IF_CONTENT_SCROLLS.
		return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}

}
