package affine;

import java.util.function.Function;

/**
 * Affine transforms of AffinePoints: x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12.
 */
public final class AffineFactory {
    private AffineFactory() {
    }

    /** The transform with the matrix entries in column order (m00, m10, m01, m11, m02, m12). */
    public static Function<Object, Object> create(final double m00, final double m10, final double m01,
            final double m11, final double m02, final double m12) {
        return new Function<Object, Object>() {
            @Override
            public Object apply(Object value) {
                AffinePoint p = (AffinePoint) value;
                return new AffinePoint(m00 * p.getX() + m01 * p.getY() + m02, m10 * p.getX() + m11 * p.getY() + m12);
            }
        };
    }
}
