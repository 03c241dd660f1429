/*
 * Converts a three-value coordinate between systems by delegating to a transform engine picked
 * once from the grid version. The constructor binds the engine to the file provider. convert()
 * then reads an antenna code to choose the forward or inverse direction. Results pass back through
 * one-element out arrays and are copied into the caller's array only on success.
 */
package ixratix;

import java.lang.ref.WeakReference;

import unnamed.AntennaCodes;

public class CoordTransformer {
    private final TransformEngine engine;

    public CoordTransformer(CoordFileProvider fileProvider, GridVersion version) {
        WeakReference<CoordFileProvider> reference = new WeakReference<>(fileProvider);
        int ordinal = version.ordinal();
        // Ordinal 1 selects the legacy engine and ordinal 2 the modern one. Any other version
        // throws, so a constructed instance always has an engine.
        if (ordinal != 1) {
            if (ordinal != 2) {
                throw new RuntimeException("RDNapTrans version is wrong or not supported!");
            }
            // get() returns the provider here because the parameter still holds it strongly during
            // the constructor.
            this.engine = new ModernTransformEngine(reference.get());
        } else {
            this.engine = new LegacyTransformEngine(reference.get());
        }
    }

    /**
     * Returns false, leaving dst untouched, when either array is null, either length is not 3, the
     * code's kind is unsupported, or the engine reports failure.
     */
    public boolean convert(int antennaCode, double[] src, double[] dst) {
        if (src != null && dst != null && src.length == 3 && dst.length == 3) {
            // Kind 1 runs the inverse transform and kind 2 the forward transform.
            int kind = AntennaCodes.kindOf(antennaCode);
            if (kind != 1) {
                if (kind != 2) {
                    return false;
                }
                // One-element arrays act as out parameters for each output value.
                double[] aX = new double[1];
                double[] aY = new double[1];
                double[] aH = new double[1];
                int forwardResult = engine.transformForward(src[0], src[1], src[2], aX, aY, aH);
                // Result codes 0 and 3 both count as success
                if (forwardResult != 0 && forwardResult != 3) {
                    return false;
                }
                dst[0] = aX[0];
                dst[1] = aY[0];
                dst[2] = aH[0];
            } else {
                double[] aX = new double[1];
                double[] aY = new double[1];
                double[] aH = new double[1];
                // Same success test as the forward branch.
                int inverseResult = engine.transformInverse(src[0], src[1], src[2], aX, aY, aH);
                if (inverseResult != 0 && inverseResult != 3) {
                    return false;
                }
                dst[0] = aX[0];
                dst[1] = aY[0];
                dst[2] = aH[0];
            }
            return true;
        } else {
            return false;
        }
    }
}
