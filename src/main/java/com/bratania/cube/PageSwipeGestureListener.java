/*
 * Turns horizontal flings into menu navigation on a MainNavigationActivityBase: a swipe right
 * selects the previous menu, a swipe left the next. Every callback returns false, so no gesture is
 * consumed.
 */
package com.bratania.cube;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class PageSwipeGestureListener implements GestureDetector.OnGestureListener {

    /**
     * A weak reference, so the listener does not keep a finished activity alive.
     */
    private WeakReference<MainNavigationActivityBase> activityRef;

    public PageSwipeGestureListener(MainNavigationActivityBase act) {
        activityRef = new WeakReference<>(act);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (event2 == null || event1 == null || activityRef == null) {
            return false;
        }

        MainNavigationActivityBase act = activityRef.get();
        if (act == null || act.isDestroyed()) {
            return false;
        }

        // Example: down at x=100 and up at x=200 give deltaX 100, over the 80 px threshold, so the
        // previous menu is selected; moves within 80 px either way do nothing.
        float deltaX = event2.getX() - event1.getX();
        int swipeDistance = 80;
        if (deltaX > swipeDistance) {
            act.selectMenu(act.getPreviousMenuType(), true);
        } else if (deltaX < -swipeDistance) {
            act.selectMenu(act.getNextMenuType(), true);
        }
        return false;
    }
}
