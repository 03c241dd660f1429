/*
 * Derives conformal-sphere parameters from an eccentricity and a latitude. The constructor fills
 * params and writes two more results into element 0 of the caller's scaleFactor and generatrix
 * arrays, so each array needs at least one slot.
 */
package geodesy2;

public class ProjectionSetup {

    public final ProjectionParams params;

    /**
     * With eccentricity 0: generatrix[0] is 1, radius is 1, scaleFactor[0] equals the latitude,
     * ePow is 0, h1 is 1, and scale comes out as 1.
     */
    public ProjectionSetup(double eccentricity, double latitude,
                           double[] scaleFactor, double[] generatrix) {
        double sq = eccentricity * eccentricity;
        this.params = new ProjectionParams();
        this.params.eccentricity = eccentricity;
        double sinLat = Math.sin(latitude);
        double cosLat = Math.cos(latitude);
        double cs = cosLat * cosLat;
        double eq = 1.0 - sq;
        generatrix[0] = Math.sqrt(eq) / (1.0 - (sq * sinLat * sinLat));
        this.params.radius = Math.sqrt(1.0 + (sq * cs * cs / eq));
        if (this.params.radius == 0) {
            this.params.radius = 1e-2;
        }
        // The latitude is carried onto the sphere by dividing its sine by radius.
        scaleFactor[0] = Math.asin(sinLat / this.params.radius);
        this.params.ePow = 0.5 * eccentricity * this.params.radius;
        double radE = this.params.eccentricity * sinLat;
        double h1 = Math.pow((1.0 - radE) / (radE + 1.0), this.params.ePow);
        if (h1 == 0) {
            h1 = 1e-2;
        }
        double h2 = 0.7853981633974483 + (0.5 * latitude);
        if (h2 < 1e-10) {
            this.params.scale = 1.0 / h1;
        } else {
            this.params.scale = Math.tan(0.7853981633974483 + (0.5 * scaleFactor[0])) /
                    (Math.pow(Math.tan(h2), this.params.radius) * h1);
        }
    }

    static final class ProjectionParams {
        public double eccentricity;
        public double radius;
        public double scale;
        public double ePow;
    }
}
