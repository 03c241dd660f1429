package androidx.appcompat.widget;

import android.view.View;
import android.widget.ScrollView;

/** Scrolls a scroll view back to its top once it is laid out. */
public final class l0_2 implements Runnable {

    private final ScrollView scrollView;

    public l0_2(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(View.FOCUS_UP);
    }
}
