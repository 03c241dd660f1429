package k1;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click listener of the view bindings that import k1: ButterKnife's, with its click method named {@code a}. */
public abstract class b_2 extends DebouncingOnClickListener {
    public abstract void a(View v);

    @Override
    public void doClick(View v) {
        a(v);
    }
}
