package geodesy2;

import geo.krovak.KrovakOrientation;

/**
 * Parameters of the Krovak projection.
 */
public class KrovakParams implements Cloneable {

    /**
     * Krovak projection variant
     */
    public KrovakOrientation projection = KrovakOrientation.KrovakSouthOrientated;

    /**
     * Scale factor
     */
    public double scaleFactor;

    public double latOrigin;

    public double latStandardParallel;

    public double azimuth;

    public double lonOrigin;

    /**
     * False easting
     */
    public double falseEasting;

    /**
     * False northing
     */
    public double falseNorthing;

    /**
     * @return a clone of this instance
     */
    public KrovakParams copy() {
        // All fields are primitives or an enum constant, so this shallow clone shares no mutable
        // state.
        KrovakParams result = null;
        try {
            // Cannot fail because the class implements Cloneable; the wrap only satisfies the
            // checked exception.
            result = (KrovakParams) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
