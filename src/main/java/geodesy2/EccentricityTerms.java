/*
 * configure derives ellipsoid constants from semi-major axis a and inverse flattening: base a,
 * offset a(1−f), scaleA f, ratio f/(2−f), factor e² = f(2−f), ratioB e²/(1−e²); inverse flattening
 * 300 gives e² ≈ 0.006656.
 */
package geodesy2;

public final class EccentricityTerms {
    public double base;
    public double ratioB;
    public double factor;
    public double ratio;
    public double scaleA;
    public double offset;

    public void configure(double semiMajor, double inverseFlattening) {
        double flattening = 1.0 / inverseFlattening;
        double twoMinusFlattening = 2.0 - flattening;
        double eccentricitySquared = flattening * twoMinusFlattening;
        this.base = semiMajor;
        this.offset = (1.0 - flattening) * semiMajor;
        this.scaleA = flattening;
        this.ratio = flattening / twoMinusFlattening;
        this.factor = eccentricitySquared;
        this.ratioB = eccentricitySquared / (1.0 - eccentricitySquared);
    }
}
