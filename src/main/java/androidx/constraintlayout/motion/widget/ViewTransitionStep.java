package androidx.constraintlayout.motion.widget;

import android.view.View;

/** A view transition step that the shared runnable runs later on a set of views. */
public abstract class ViewTransitionStep {
    protected abstract void apply(View[] views);

    public static void applyStep(ViewTransitionStep transition, View[] views) {
        transition.apply(views);
    }
}
