/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no registry
 * serves: a GridView inside a PullToRefreshBase, with the GridView members the app calls handed on.
 * Scrolling the grid to its last item counts as a pull from the end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	private AbsListView.OnScrollListener scrollListener;
	private ListAdapter adapter;
	private boolean lastItemVisible;

	/** A new page in the adapter ends the refresh that asked for it, and moves the end. */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		// Ending the refresh on any adapter change is this stub's own; in the library a refresh
		// ends only when the app calls onRefreshComplete().
		@Override
		public void onChanged() {
			lastItemVisible = false;
			onRefreshComplete();
		}
	};

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scrolling to the last item starts onPullUpToRefresh here; in the library that
				// takes a drag past the end, and reaching the last item alone only calls its
				// OnLastItemVisibleListener.
				boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (atEnd && !lastItemVisible) {
					pullFromEnd();
				}
				lastItemVisible = atEnd;
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = refreshableView;
		return grid.getFirstVisiblePosition() == 0
				&& (grid.getChildCount() == 0 || grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = refreshableView;
		return grid.getCount() == 0 || grid.getLastVisiblePosition() == grid.getCount() - 1;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		lastItemVisible = false;
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		refreshableView.setOnItemLongClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setSelection(int position) {
		refreshableView.setSelection(position);
	}

	public int getFirstVisiblePosition() {
		return refreshableView.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return refreshableView.getLastVisiblePosition();
	}
}
