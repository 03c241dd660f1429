/*
 * A ListView that keeps optional top and bottom indicator views in step with whether items lie
 * beyond either edge. It recomputes on each scroll change and posts a ListViewArrowsRunnable after
 * the first layout and on each return to visibility.
 */
package com.bratania.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ListViewEx extends ListView {
	protected boolean layoutReady = false;
	protected RelativeLayout overlayLayout = null;
	protected View topIndicator = null;
	protected View bottomIndicator = null;

	public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * For example, with 20 items and positions 0 to 7 visible, and the first child's top at 0, the
	 * top indicator is hidden. The bottom indicator is shown because 7 < 19. An empty list hides
	 * both.
	 */
	protected void updateIndicators() {
		// calculate top/bottom arrow visibility
		int itemCount;
		boolean showTopIndicator = false;
		boolean showBottomIndicator = false;
		View firstView = this.getChildAt(0);
		if (firstView != null) {
			final int first = this.getFirstVisiblePosition();
			final int last = this.getLastVisiblePosition();
			final int childCount = this.getChildCount();
			itemCount = this.getCount();
			final int firstViewTop = firstView.getTop();
			showTopIndicator = first > 0 || firstViewTop < 0;
			showBottomIndicator = last < (itemCount - 1) || this.getChildAt(childCount - 1).getBottom() > this.getHeight();
		}
		
		// toggle visibility for indicators
		if (topIndicator != null)
			topIndicator.setVisibility(showTopIndicator ? View.VISIBLE : View.INVISIBLE);
		if (bottomIndicator != null)
			bottomIndicator.setVisibility(showBottomIndicator ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The post waits for the current layout pass to finish. The flag stops it from being
		// queued again on later layouts, and edit-mode previews never queue it.
		if (!layoutReady && !isInEditMode()) {
			this.post(new ListViewArrowsRunnable(this, 2));
			layoutReady = true;
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		updateIndicators();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		if (visibility == VISIBLE) {
			// Argument 0 is used on visibility changes, and 2 on the first layout.
			this.post(new ListViewArrowsRunnable(this, 0));
		}
	}
}
