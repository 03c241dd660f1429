package androidx.constraintlayout.motion.widget;

import android.view.View;

/** A view transition step that the shared runnable runs later on a set of views. */
public abstract class p_2 {
    protected abstract void apply(View[] views);

    public static void a(p_2 transition, View[] views) {
        transition.apply(views);
    }
}
