/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no registry
 * serves. It holds only the members the app calls, under readable names. The decompiled call lines
 * used obfuscated ones: j() = onRefreshComplete(), .h = OnRefreshListener2, .e = Mode, and in
 * OnRefreshListener2 a() = onPullUpToRefresh() (every caller loads the next page there, with
 * Mode.PULL_FROM_END), b() = onPullDownToRefresh().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A layout holding one refreshable view (T). A pull past the start or the end of that view
 * calls the refresh listener; the caller ends the refresh with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		public boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, REFRESHING, OVERSCROLLING
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener2<V extends View> {
		/** The user pulled past the end (Mode.PULL_FROM_END): load the next page. */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

		/** The user pulled past the start (Mode.PULL_FROM_START). */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener2<T> refreshListener;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		// The view gets the layout's attributes (columns, spacing...); its id and visibility stay this layout's.
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its first item at its top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its last item. */
	protected abstract boolean isReadyForPullEnd();

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final State getState() {
		return state;
	}

	public final void setState(State state, boolean... params) {
		this.state = state;
		if (state == State.RESET) {
			setHeaderScroll(0);
		}
	}

	public final boolean isPullToRefreshEnabled() {
		return mode.permitsPullToRefresh();
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	/** Moves the whole layout by value pixels, as the library does to show its header or footer. */
	public final void setHeaderScroll(int value) {
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			scrollTo(value, 0);
		} else {
			scrollTo(0, value);
		}
	}

	/** Ends the refresh started by a pull. */
	public final void onRefreshComplete() {
		setState(State.RESET);
	}

	/** Fires the listener for a pull from the end, once until the refresh is complete. */
	protected final void pullFromEnd() {
		if (mode.showFooterLoadingLayout() && !isRefreshing() && refreshListener != null) {
			setState(State.REFRESHING);
			refreshListener.onPullUpToRefresh(this);
		}
	}

	/** Fires the listener for a pull from the start, once until the refresh is complete. */
	protected final void pullFromStart() {
		if (mode.showHeaderLoadingLayout() && !isRefreshing() && refreshListener != null) {
			setState(State.REFRESHING);
			refreshListener.onPullDownToRefresh(this);
		}
	}

	/** Watches the touches that pass through: a drag down at the start or up at the end is a pull. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dy > slop && isReadyForPullStart()) {
				pullFromStart();
			} else if (dy < -slop && isReadyForPullEnd()) {
				pullFromEnd();
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
