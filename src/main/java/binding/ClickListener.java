package binding;

import butterknife.internal.DebouncingOnClickListener;

/** The click listener of the hand-written view bindings: ButterKnife's, which drops a second click in the same frame. */
public abstract class ClickListener extends DebouncingOnClickListener {
}
