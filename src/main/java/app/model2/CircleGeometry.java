package app.model2;

/**
 * A point of a DXF drawing in three dimensions (x, y, z in drawing units).
 */
public class CircleGeometry {
    private double x;
    private double y;
    private double z;

    public CircleGeometry() {
    }

    public CircleGeometry(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }
}
