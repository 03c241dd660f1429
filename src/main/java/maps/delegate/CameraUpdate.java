package maps.delegate;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Wraps a camera move delegate. Instances are created by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

    /**
     * Never null, because the constructor rejects null, so moveCamera can pass it on without
     * checking.
     */
    private final IObjectWrapper delegate;

    /**
     * Returns the wrapped delegate of this update.
     */
    public final IObjectWrapper getDelegate() {
        return delegate;
    }

    /** This class should only be instantiated by {@link CameraUpdateFactory}. */
    CameraUpdate(IObjectWrapper delegate) {
        if (delegate == null) {
            throw new NullPointerException("null reference");
        }
        this.delegate = delegate;
    }
}
