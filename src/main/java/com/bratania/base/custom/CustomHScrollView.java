/*
 * HorizontalScrollView that reports every scroll change to its listeners before the base class
 * handles it. The list activities add one listener per row to the header's instance, so moving the
 * header moves each row.
 */
package com.bratania.base.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView customized HorizontalScrollView.
 */
public class CustomHScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrolled(int scrollX, int scrollY, int oldX, int oldY);
    }

    public static class ScrollListenerList {
        /**
         * Package-visible, so the list adapters add listeners directly through it.
         */
        List<OnScrollListener> listeners = new ArrayList<>();
    }

    ScrollListenerList scrollListeners = new ScrollListenerList();

    /**
     * No duplicate check and no removal: each call adds one more entry.
     */
    public void addScrollListener(OnScrollListener listener) {
        scrollListeners.listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Listeners run in the order they were added and null entries are skipped, all before
        // super.onScrollChanged.
        if (scrollListeners != null) {
            List<OnScrollListener> listeners = scrollListeners.listeners;
            if (listeners != null && listeners.size() != 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) != null) {
                        listeners.get(i).onScrolled(l, t, oldl, oldt);
                    }
                }
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
