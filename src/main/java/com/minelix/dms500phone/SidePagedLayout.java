/*
 * Lets a horizontal paged layout start a page swipe only when the touch begins near the edge that
 * faces the other page. On ACTION_DOWN it works out an edge strip one tenth of the view's width
 * and records in validStart whether the touch began inside it. The intercept and touch handlers
 * then pass events to the paging logic only while that flag is set.
 */
package com.minelix.dms500phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.minelix.dms500.mpc.utils.LogUtil;

public class SidePagedLayout extends PagedLayout {
	/**
	 * Starts at 40 but is recomputed on every ACTION_DOWN from the current width, so the starting
	 * value does not take part in any hit test.
	 */
	public int touchWidth = 40;
	/**
	 * Set only on ACTION_DOWN, so it holds for the later events of the same gesture and is shared
	 * by both touch handlers.
	 */
	public boolean validStart=false;

	public SidePagedLayout(Context context){
		super(context);
	}

	public SidePagedLayout(Context context, AttributeSet attrs){
		this(context,attrs,0);
	}

	public SidePagedLayout(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With zero or one child there is no other page, so the edge rule is skipped and the base
		// class decides.
		if (getChildCount() <= 1) {
			return super.onInterceptTouchEvent(event);
		}

		final int action = event.getAction();
		final int x = (int) event.getX();
		event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Paging may only start from a strip at the screen edge facing the other page
			validStart=false;
			final int width = getRight();

			// With a right edge at 1080, the strip is 108: on page 0 a touch needs x >= 972, and
			// on any other page it needs x <= 108.
			touchWidth = width / 10;

			if (currentPage==0)
			{
				if(x >= width - touchWidth)
				{
					validStart=true;
					LogUtil.d("SidePagedLayout", String.format("fit down right"));
					LogUtil.d("SidePagedLayout", String.format("mDownX=%d,width=%d,mTouchWidth=%d", x, width, touchWidth));
				}
			}
			else
			{
				if(x <= touchWidth)
				{
					validStart=true;
					LogUtil.d("SidePagedLayout", String.format("fit down left"));
					LogUtil.d("SidePagedLayout", String.format("mDownX=%d,width=%d,mTouchWidth=%d", x, width, touchWidth));
				}
 			}	
			break;
		}
		}
		// For moves after a down outside the strip, the flag stays false, so the gesture is left
		// to the child views.
		if (validStart)
		{
			LogUtil.d("SidePagedLayout", String.format("mIsValidStart"));
			return super.onInterceptTouchEvent(event);
		}
		else
		{		   
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same flag gates direct touch handling, so a gesture that began outside the strip is
		// not consumed here either.
		if (validStart)
		{
			return super.onTouchEvent(event);
		}
		else
		{
			return false;
		}
	}
}
