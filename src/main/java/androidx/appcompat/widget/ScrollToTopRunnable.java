package androidx.appcompat.widget;

import android.view.View;
import android.widget.ScrollView;

/** Scrolls a scroll view back to its top once it is laid out. */
public final class ScrollToTopRunnable implements Runnable {

    private final ScrollView scrollView;

    public ScrollToTopRunnable(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(View.FOCUS_UP);
    }
}
