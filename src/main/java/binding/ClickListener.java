package binding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The click listener of the hand-written view bindings: ButterKnife's, which drops a second click in the same frame.
 * Most bindings override doClick; the GIS screens' bindings name it onViewClick.
 */
public abstract class ClickListener extends DebouncingOnClickListener {
    @Override
    public void doClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}
