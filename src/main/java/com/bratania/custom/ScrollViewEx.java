/*
 * A ScrollView that shows or hides optional top and bottom indicator views, depending on whether
 * content lies above or below the visible area. The indicators are updated on every scroll. A
 * ScrollViewArrowSetup is posted once after the first layout, and again each time the view becomes
 * visible.
 */
package com.bratania.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView {
    protected boolean initialized = false;
    protected RelativeLayout overlay = null;
    protected View topIndicator = null;
    protected View bottomIndicator = null;

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void updateIndicators() {
        int currPos = getScrollY();
        // Distance from the bottom edge of the viewport to the bottom of the last child. With a
        // child bottom of 1200, a height of 500 and a scroll of 300, this gives 400.
        int lastVisiblePos = getChildAt(this.getChildCount() - 1).getBottom() - (this.getHeight() + currPos);
        // When the view is at the top and nothing is left below, the indicators are left as they
        // are.
        if ((currPos == 0) && (lastVisiblePos == 0)) return;
        boolean topVisible = currPos > 0;
        boolean bottomVisible = lastVisiblePos > 0;
        // INVISIBLE rather than GONE, so the indicators keep their place in the layout.
        if (topIndicator != null) topIndicator.setVisibility(topVisible ? View.VISIBLE : View.INVISIBLE);
        if (bottomIndicator != null) bottomIndicator.setVisibility(bottomVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateIndicators();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) post(new ScrollViewArrowSetup(this, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized && !isInEditMode()) {
            // Posted so it runs after this first layout pass. The initialized flag limits this to
            // once.
            post(new ScrollViewArrowSetup(this,2));
            initialized = true;
        }
    }
}
