/*
 * Interpolates a value inside a grid cell from fractional offsets and node values. It does this
 * either bilinearly from four corner nodes or with a separable quadratic scheme over a 3 x 3 block
 * of nodes.
 */
package geo.gridshift;

public class BilinearGridInterpolator
{
    // Grid node values: four corners for the bilinear interpolation,
    // 3 x 3 nodes (row by row) for the separable interpolation
    private double[] corners;
    private double fractionX, fractionY;

    public BilinearGridInterpolator(double dx, double dy, double[] ci){
        fractionX = dx;
        fractionY = dy;
        this.corners = ci;
    };

    public double interpolateBilinear(){
        // The corners are weighted as 0 at (0,0), 1 at (1,0), 2 at (0,1) and 3 at (1,1), and the
        // weights sum to 1; for example dx = dy = 0.5 gives the plain average of the four corners.
        double interpolation =
                ((1 - fractionX) * (1 - fractionY)) * corners[0]
                + (fractionX * (1 - fractionY)) * corners[1]
                + (fractionX * fractionY) * corners[3]
                + ((1 - fractionX) * fractionY) * corners[2];

        return interpolation;
    }

    public double interpolateSeparable(){
        double v0 = quadraticInterpolate(this.fractionX, corners[0], corners[1], corners[2]);
        double v1 = quadraticInterpolate(this.fractionX, corners[3], corners[4], corners[5]);
        double v2 = quadraticInterpolate(this.fractionX, corners[6], corners[7], corners[8]);
        // Each row is first interpolated along x, then the three row results are interpolated
        // along y.
        double interpolation = quadraticInterpolate(this.fractionY, v0,  v1, v2);

        return interpolation;
    }

    // Newton forward-difference interpolation through three equally spaced values
    private double quadraticInterpolate(double x, double y1, double y2, double y3){
        double dy1 = y2 - y1;
        // x = 0 returns y1, x = 1 returns y2, and x = 2 gives (1)(1)(y3 - 2y2 + y1) + 2(y2 - y1) +
        // y1 = y3.
        return (x - 1.0) * (0.5 * x) * (y3 - y2 - dy1) + (dy1 * x + y1);
    }
}
