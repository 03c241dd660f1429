package affine;

/** A point that an affine transform maps. */
public class AffinePoint {
    private final double x;
    private final double y;

    public AffinePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
