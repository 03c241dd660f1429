/*
 * Axis-aligned rectangle whose four bounds use NaN to mean "no extent": reset stores NaN in all of
 * them, isValid checks that none is NaN, and contains answers false for such a box before it does
 * the range test.
 */
package geodesy2;

public class BoundingBox {
    public double minX;
    public double minY;
    public double maxX;
    public double maxY;

    public BoundingBox() {
        this.reset();
    }

    public BoundingBox(BoundingBox r) {
        this.minX = r.minX;
        this.minY = r.minY;
        this.maxX = r.maxX;
        this.maxY = r.maxY;
    }

    public void copyFrom(BoundingBox r) {
        this.minX = r.minX;
        this.minY = r.minY;
        this.maxX = r.maxX;
        this.maxY = r.maxY;
    }

    public void reset() {
        this.minX = Double.NaN;
        this.minY = Double.NaN;
        this.maxX = Double.NaN;
        this.maxY = Double.NaN;
    }

    public boolean contains(double x, double y) {

        if (!this.isValid())
            return false;
        // Edges count as inside, and the test does not check that min is at most max, so a box
        // with minX above maxX contains no point.
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY;
    }

    public boolean isValid() {
        return !Double.isNaN(this.minX) && !Double.isNaN(this.minY) && !Double.isNaN(this.maxX) && !Double.isNaN(this.maxY);
    }
}
