package r;

/**
 * The lookup-table step of interpolator.TableInterpolator: (a - b) * c + d, i.e. interpolate(next,
 * current, weight, current) moves from current towards next by weight.
 */
public final class ColumnCache {

    private ColumnCache() {
    }

    public static float interpolate(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}
