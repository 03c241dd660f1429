/*
 * Holds an axis-aligned rectangle as four public double bounds, and grows, tests and reads it. The
 * constructors that take two points, a Rect or four values order each axis so that min is at most
 * max. reset() inverts the box, with min at Double.MAX_VALUE and max at its negative, so later
 * include() or includePoint() calls can grow it from nothing. clearIfNotEmpty() checks that
 * ordering, and getCorner() writes a chosen point into the caller's Point2D.
 */
package com.bratania.cube.config;

import android.graphics.Rect;

import app.files.Point2D;
import app.util.Interpolator2;

public class BoundingBox {
    public double maxX;
    public double maxY;
    public double minX;
    public double minY;

    /**
     * Every mode gives the box 0,0 to 0,0 here, because double fields start at 0.0.
     */
    public BoundingBox(int mode) {
        // Modes 1 to 3 leave the fields at their defaults
        if (mode != 1 && mode != 2 && mode != 3) {
            this.minX = 0.0d;
            this.minY = 0.0d;
            this.maxX = 0.0d;
            this.maxY = 0.0d;
        }
    }

    /**
     * Copies the bounds as they are, without normalizing, so an inverted source stays inverted.
     */
    public BoundingBox(BoundingBox boundingBox) {
        this.minX = boundingBox.minX;
        this.minY = boundingBox.minY;
        this.maxX = boundingBox.maxX;
        this.maxY = boundingBox.maxY;
    }

    /**
     * The points may be any two opposite corners: (5,1) and (2,4) give min (2,1) and max (5,4).
     */
    public BoundingBox(Point2D first, Point2D second) {
        double x1 = first.xCoord;
        double y1 = first.yCoord;
        double x2 = second.xCoord;
        double y2 = second.yCoord;
        this.minX = x1;
        this.minY = y1;
        this.maxX = x2;
        this.maxY = y2;
        normalize();
    }

    /**
     * Mode 2 orders each axis with Math.min and Math.max, and any other mode calls normalize().
     * For ordinary numbers both give the same result: (4,0,1,3) becomes min (1,0), max (4,3). They
     * differ only with NaN, which Math.min and Math.max spread to both bounds, while normalize()
     * leaves the values in place.
     */
    public BoundingBox(double minX, double minY, double maxX, double maxY, int mode) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        if (mode == 2) {
            double min = Math.min(minX, maxX);
            double max = Math.max(this.minX, this.maxX);
            double min2 = Math.min(this.minY, this.maxY);
            double max2 = Math.max(this.minY, this.maxY);
            this.minX = min;
            this.minY = min2;
            this.maxX = max;
            this.maxY = max2;
            return;
        }
        normalize();
    }

    public BoundingBox(Rect rect) {
        this.minX = rect.left;
        this.minY = rect.top;
        this.maxX = rect.right;
        this.maxY = rect.bottom;
        normalize();
    }

    /**
     * Returns true only when min is at most max on both axes. An inverted box, such as one fresh
     * from reset(), returns false and is zeroed unless keepInvalid is set. Comparisons with NaN
     * are false, so NaN bounds count as valid.
     */
    public boolean clearIfNotEmpty(boolean keepInvalid) {
        boolean invalid = false;
        if (this.minX > this.maxX || this.minY > this.maxY) {
            invalid = true;
        }
        if (invalid && !keepInvalid) {
            setZero();
        }
        return !invalid;
    }

    /**
     * Edges count as inside, and the tolerance widens every side. With x from 0 to 10 and
     * tolerance 0.5, x = 10.5 passes and 10.6 fails. A negative tolerance shrinks the box instead.
     */
    public boolean containsWithTolerance(double x, double y, double tolerance) {
        if (x < this.minX - tolerance || x > this.maxX + tolerance || y < this.minY - tolerance || y > this.maxY + tolerance) {
            return false;
        }
        return true;
    }

    public double getHeight() {
        return this.maxY - this.minY;
    }

    /**
     * Indices 0 to 3 give the corners min/min, max/min, max/max and min/max. Index 4 takes each
     * coordinate from Interpolator2.interpolate with factor 0.5 over that axis's bounds. Any other
     * index returns false and leaves point2D untouched.
     */
    public boolean getCorner(int index, Point2D point2D) {
        double x;
        double y;
        BoundingBox boundingBox = this;
        if (index == 0) {
            x = boundingBox.minX;
            y = boundingBox.minY;
        } else if (index == 1) {
            x = boundingBox.maxX;
            y = boundingBox.minY;
        } else if (index == 2) {
            x = boundingBox.maxX;
            y = boundingBox.maxY;
        } else if (index == 3) {
            x = boundingBox.minX;
            y = boundingBox.maxY;
        } else if (index != 4) {
            return false;
        } else {
            double left = boundingBox.minX;
            x = Interpolator2.interpolate(boundingBox.maxX, left, 0.5d, left);
            double bottom = boundingBox.minY;
            y = Interpolator2.interpolate(boundingBox.maxY, bottom, 0.5d, bottom);
        }
        point2D.xCoord = x;
        point2D.yCoord = y;
        return true;
    }

    public double getWidth() {
        return this.maxX - this.minX;
    }

    public double getXSpan() {
        return this.maxX - this.minX;
    }

    public double getYSpan() {
        return this.maxY - this.minY;
    }

    /**
     * Each axis grows on its own, and a NaN coordinate skips only its own axis. After reset(),
     * include(3, 5) sets both x bounds to 3 and both y bounds to 5.
     */
    public void include(double x, double y) {
        if (!Double.isNaN(x)) {
            if (x < this.minX) {
                this.minX = x;
            }
            if (x > this.maxX) {
                this.maxX = x;
            }
        }
        if (!Double.isNaN(y)) {
            if (y < this.minY) {
                this.minY = y;
            }
            if (y > this.maxY) {
                this.maxY = y;
            }
        }
    }

    public void includePoint(Point2D point2D) {
        if (!Double.isNaN(point2D.xCoord)) {
            double x = point2D.xCoord;
            if (x < this.minX) {
                this.minX = x;
            }
            if (x > this.maxX) {
                this.maxX = x;
            }
        }
        if (!Double.isNaN(point2D.yCoord)) {
            double y = point2D.yCoord;
            if (y < this.minY) {
                this.minY = y;
            }
            if (y > this.maxY) {
                this.maxY = y;
            }
        }
    }

    /**
     * The comparison is exact, so a width of 1e-12 does not count.
     */
    public boolean isPoint() {
        if (getWidth() == 0.0d && getHeight() == 0.0d) {
            return true;
        }
        return false;
    }

    /**
     * Swaps each axis on its own. Normalizing a reset() box turns it into the full double range on
     * both axes.
     */
    public void normalize() {
        double left = this.minX;
        double right = this.maxX;
        if (left > right) {
            this.minX = right;
            this.maxX = left;
        }
        double bottom = this.minY;
        double top = this.maxY;
        if (bottom > top) {
            this.minY = top;
            this.maxY = bottom;
        }
    }

    public void reset() {
        this.minX = Double.MAX_VALUE;
        this.minY = Double.MAX_VALUE;
        this.maxX = -1.7976931348623157E308d;
        this.maxY = -1.7976931348623157E308d;
    }

    public void setZero() {
        this.minX = 0.0d;
        this.minY = 0.0d;
        this.maxX = 0.0d;
        this.maxY = 0.0d;
    }
}
