/*
 * Axis-aligned rectangle that grows by points or other boxes and answers containment and overlap
 * tests. The empty flag, not the coordinates, decides whether the box holds anything. While empty,
 * all four bounds are kept at 0; once non-empty, minX ≤ maxX and minY ≤ maxY. Every method taking
 * a Bounds casts it to BoundingBox.
 */
package geometry;

import app.files.Point2D;
import app.util.Interpolator2;

public class BoundingBox implements Bounds {

    protected double minX, minY, maxX, maxY;
    protected boolean empty = true;
    protected boolean enabled = true;

    public BoundingBox() {
        reset();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public double getCenterX() {
        return Interpolator2.interpolate(maxX, minX, 0.5, minX);
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinX() {
        return minX;
    }

    public double getCenterY() {
        return Interpolator2.interpolate(maxY, minY, 0.5, minY);
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMinY() {
        return minY;
    }

    public boolean isEmpty() {
        return empty;
    }

    public Point2D getMaxPoint() {
        return new Point2D(maxX, maxY);
    }

    public Point2D getMinPoint() {
        return new Point2D(minX, minY);
    }

    /**
     * Edges are inclusive. An empty box returns false even for (0, 0), although its bounds are all
     * 0.
     */
    public boolean contains(final double x, final double y) {
        return !empty && minX <= x && maxX >= x && minY <= y && maxY >= y;
    }

    /**
     * Inclusive on every side, so a box contains itself. Returns false if either box is empty.
     * When this box is non-empty, a Bounds of another class throws ClassCastException.
     */
    public boolean containsBounds(Bounds box) {
        boolean result = false;

        if (!empty) {
            final BoundingBox probe = (BoundingBox) box;

            result = !probe.empty && minX <= probe.minX && maxX >= probe.maxX
                    && minY <= probe.minY && maxY >= probe.maxY;
        }

        return result;
    }

    /**
     * Shared edges count as overlap: x ranges [0,1] and [1,2] intersect, because neither 1 < 1 nor
     * 1 > 1 holds.
     */
    public boolean intersects(Bounds box) {
        boolean result = false;

        if (!empty) {
            final BoundingBox bb = (BoundingBox) box;

            result = !bb.empty && !(bb.maxX < minX) && !(bb.minX > maxX)
                    && !(bb.maxY < minY) && !(bb.minY > maxY);
        }

        return result;
    }

    /**
     * Copies enabled as well as the bounds, so union into an empty box also takes over the
     * source's flag.
     */
    public BoundingBox copyFrom(Bounds box) {
        final BoundingBox bounds = (BoundingBox) box;
        minX = bounds.minX;
        minY = bounds.minY;
        maxX = bounds.maxX;
        maxY = bounds.maxY;
        empty = bounds.empty;
        enabled = bounds.enabled;

        return this;
    }

    /**
     * Corners may come in either order: set(5, 0, 1, 2) stores x from 1 to 5 and y from 0 to 2.
     * All-zero arguments give an empty box, whereas extend(0, 0) gives a non-empty one.
     */
    public BoundingBox set(double x_min, double y_min, double x_max, double y_max) {
        minX = x_min;
        maxX = x_max;

        minY = y_min;
        maxY = y_max;

        empty = maxX == 0 && minX == 0 && maxY == 0 && minY == 0;

        if (empty) {
            maxX = 0;
            maxY = 0;
            minX = 0;
            minY = 0;
        } else {
            if (x_min > x_max) {
                minX = x_max;
                maxX = x_min;
            }

            if (y_min > y_max) {
                minY = y_max;
                maxY = y_min;
            }
        }
        return this;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Derives enabled from emptiness alone, which overrides an earlier disable once the box has
     * content.
     */
    public boolean updateEnabled() {
        enabled = !empty;

        return enabled;
    }

    /**
     * Leaves enabled untouched.
     */
    public void reset() {
        maxX = 0;
        maxY = 0;
        minY = 0;
        minX = 0;
        empty = true;
    }

    public BoundingBox(Point2D min, Point2D max) {
        set(min.xCoord, min.yCoord, max.xCoord, max.yCoord);
    }

    /**
     * An empty box calls rect.setZero instead of copying its bounds. Returns rect.
     */
    public com.bratania.cube.config.BoundingBox copyTo(
            com.bratania.cube.config.BoundingBox rect) {
        if (!empty) {
            rect.minX = minX;
            rect.minY = minY;
            rect.maxX = maxX;
            rect.maxY = maxY;
        } else {
            rect.setZero();
        }

        return rect;
    }

    /**
     * The first point turns an empty box into a zero-size box at that point. After that, else-if
     * is enough because min ≤ max holds. For example, with x from 2 to 5, extend(7, y) sets maxX
     * to 7 and leaves minX at 2.
     */
    public BoundingBox extend(double x, double y) {
        if (empty) {
            maxX = x;
            minX = x;
            maxY = y;
            minY = y;

            empty = false;
        } else {
            if (x < minX) {
                minX = x;
            } else if (x > maxX) {
                maxX = x;
            }

            if (y < minY) {
                minY = y;
            } else if (y > maxY) {
                maxY = y;
            }
        }

        return this;
    }

    public BoundingBox extendTo(Point2D point) {
        extend(point.xCoord, point.yCoord);

        return this;
    }

    /**
     * If both boxes are empty, nothing changes. If only this box is empty, it becomes a copy of
     * box. Otherwise box's two corners go through extend, which yields the smallest box covering
     * both.
     */
    public BoundingBox union(Bounds box) {
        if (!empty || !((BoundingBox) box).empty) {
            if (empty) {
                copyFrom(box);
            } else {
                final BoundingBox inBox = (BoundingBox) box;

                if (!inBox.empty) {
                    extend(inBox.minX, inBox.minY);
                    extend(inBox.maxX, inBox.maxY);
                }
            }
        }

        return this;
    }
}
