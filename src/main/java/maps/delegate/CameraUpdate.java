package maps.delegate;

/**
 * Wraps a camera move delegate. Instances are created by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

    /**
     * Never null, because the constructor rejects null, so moveCamera can pass it on without
     * checking.
     */
    private final z7.b_2 delegate;

    /**
     * Returns the wrapped delegate of this update.
     */
    public final z7.b_2 getDelegate() {
        return delegate;
    }

    /** This class should only be instantiated by {@link CameraUpdateFactory}. */
    CameraUpdate(z7.b_2 delegate) {
        if (delegate == null) {
            throw new NullPointerException("null reference");
        }
        this.delegate = delegate;
    }
}
