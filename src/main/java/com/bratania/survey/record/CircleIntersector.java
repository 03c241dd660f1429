/*
 * Intersects two circles, given as RecordPoint centres (easting, northing) with radii, and writes
 * up to two common points as {x, y} into the caller's arrays. It first rejects coincident equal
 * circles and circles that are too far apart or nested. It then handles tangency, which writes one
 * point into result1, and then the strict two-point case, which writes both arrays. Each case is
 * split by whether the centres share an easting, share a northing or share neither, because the
 * general case divides by the easting difference and by the centre-line slope. Every comparison
 * goes through nearlyEqual, which uses an absolute tolerance of 1e-9.
 */
package com.bratania.survey.record;

import cad.model.ArcMath;
import geo.GeoMath;
import unnamed.ArithmeticSeries;
import app.util.Interpolator2;

public class CircleIntersector {
    /**
     * Returns false and leaves both arrays untouched for identical circles or for circles with no
     * common point; otherwise returns true. On tangency only result1 is written, so result2 keeps
     * whatever the caller put there. Both arrays need at least two slots.
     */
    public boolean intersectCircles(RecordPoint circle1, RecordPoint circle2, double[] result1, double[] result2) {
        double ox1 = circle1.easting;
        double ox2 = circle2.easting;
        double oy1 = circle1.northing;
        double oy2 = circle2.northing;
        double r1 = circle1.radius; // 半径
        double r2 = circle2.radius;
        double dx = ox2 - ox1;
        double c2 = Math.pow(dx, 2.0);
        double dy = oy2 - oy1;
        // The value from GeoMath.sqrtPowSum serves as the centre distance in every test below.
        double distance = GeoMath.sqrtPowSum(dy, 2.0, c2); // 圆心距

        // Equal circles share infinitely many points, so this case is refused.
        if (nearlyEqual(ox1, ox2) && nearlyEqual(oy1, oy2) && nearlyEqual(r1, r2)) {
            return false;
        }

        // Rejects circles farther apart than r1 + r2 or closer than |r1 - r2|, except within the
        // tolerance, which is left to the tangent branch. Example: r1 = 3, r2 = 2 and distance 6
        // return false.
        if ((distance > (r1 + r2) && !nearlyEqual(distance, (r1 + r2)))
                || (distance < Math.abs(r1 - r2) && !nearlyEqual(distance, Math.abs(r1 - r2)))) {
            return false;
        }

        // Tangent circles: the single point lies on the line through both centres, at distance r1
        // from the first centre.
        if (nearlyEqual(distance, (r1 + r2)) || nearlyEqual(distance, Math.abs(r1 - r2))) {
            // 相切：圆心和切点在同一直线上
            if (nearlyEqual(distance, (r1 + r2))) {
                // Same easting: the point lies r1 above or below the first centre, on the side of
                // the second centre.
                if (nearlyEqual(ox1, ox2) && !nearlyEqual(oy1, oy2)) {
                    if (oy1 > oy2) {
                        result1[0] = ox2;
                        result1[1] = oy1 - r1;
                    } else {
                        result1[0] = ox2;
                        result1[1] = oy1 + r1;
                    }
                    ox1 = ox2;
                } else if (!nearlyEqual(ox1, ox2) && nearlyEqual(oy1, oy2)) {
                    // Example of external tangency: centres (0, 0) and (5, 0) with r1 = 3 and r2 =
                    // 2 give distance 5, take this branch with ox1 < ox2 and yield (3, 0).
                    if (ox1 > ox2) {
                        result1[0] = ox1 - r1;
                        result1[1] = oy2;
                    } else {
                        result1[0] = ox1 + r1;
                        result1[1] = oy2;
                    }
                    oy1 = oy2;
                } else if (!nearlyEqual(ox1, ox2) && !nearlyEqual(oy1, oy2)) {
                    // Neither coordinate is shared: for each axis, ArcMath.ratioOffset receives
                    // the centre difference, r1, the distance and the first centre's coordinate.
                    result1[0] = ArcMath.ratioOffset(dx, r1, distance, ox1);
                    result1[1] = ArcMath.ratioOffset(dy, r1, distance, oy1);
                }
            } else if (nearlyEqual(distance, Math.abs(r1 - r2))) {
                // Internal tangency: when the first circle is the larger one, the point lies
                // towards the second centre; otherwise it lies away from it.
                if (nearlyEqual(ox1, ox2) && !nearlyEqual(oy1, oy2)) {
                    if (r1 > r2) {
                        if (oy1 > oy2) {
                            result1[0] = ox2;
                            result1[1] = oy1 - r1;
                        } else {
                            result1[0] = ox2;
                            result1[1] = oy1 + r1;
                        }
                    } else {
                        if (oy1 > oy2) {
                            result1[0] = ox2;
                            result1[1] = oy1 + r1;
                        } else {
                            result1[0] = ox2;
                            result1[1] = oy1 - r1;
                        }
                    }
                    ox1 = ox2;
                } else if (!nearlyEqual(ox1, ox2) && nearlyEqual(oy1, oy2)) {
                    // Example: centres (0, 0) and (2, 0) with r1 = 5 and r2 = 3 give distance 2 =
                    // |r1 - r2|; because r1 > r2 and ox1 < ox2, the point is (5, 0).
                    if (r1 > r2) {
                        if (ox1 > ox2) {
                            result1[0] = ox1 - r1;
                            result1[1] = oy2;
                        } else {
                            result1[0] = ox1 + r1;
                            result1[1] = oy2;
                        }
                    } else {
                        if (ox1 > ox2) {
                            result1[0] = ox1 + r1;
                            result1[1] = oy2;
                        } else {
                            result1[0] = ox1 - r1;
                            result1[1] = oy2;
                        }
                    }
                    oy1 = oy2;
                } else if (!nearlyEqual(ox1, ox2) && !nearlyEqual(oy1, oy2)) {
                    // 内切点：大圆内含小圆时朝向对方圆心，否则背离对方圆心
                    if (r1 > r2) {
                        result1[0] = (ox2 - ox1) * r1 / distance + ox1;
                        result1[1] = (oy2 - oy1) * r1 / distance + oy1;
                    } else {
                        result1[0] = (ox1 - ox2) * r1 / distance + ox1;
                        result1[1] = (oy1 - oy2) * r1 / distance + oy1;
                    }
                }
            }
        }

        // The two-point case uses strict bounds. A distance just within 1e-9 below r1 + r2 or
        // above |r1 - r2| passes this test as well as the tangent branch, and these results then
        // replace result1.
        if (distance < (r1 + r2) && distance > Math.abs(r1 - r2)) {
            // Same easting: the common chord is horizontal at northing y, and the two points sit x
            // to either side of the shared easting, where x is taken from r1² minus the squared
            // northing offset.
            if (nearlyEqual(ox1, ox2) && !nearlyEqual(oy1, oy2)) {
                double rr = r1 * r1;
                double y = ArithmeticSeries.combine(distance, distance, rr - r2 * r2, oy2 - oy1) / (2.0 * distance * distance) + oy1;
                double a = (ox2 - ox2);
                double b = (y - oy1);
                double c = rr - a * a - b * b;
                double x = Math.sqrt(c);
                result1[0] = ox2 - x;
                result1[1] = y;
                result2[0] = ox2 + x;
                result2[1] = y;
            } else if (!nearlyEqual(ox1, ox2) && nearlyEqual(oy1, oy2)) {
                // Same northing: mirrors the case above. The chord is vertical at easting x, and
                // the points lie y below and above the shared northing.
                double rr = r1 * r1;
                double x = ArithmeticSeries.combine(distance, distance, rr - r2 * r2, ox2 - ox1) / (2.0 * distance * distance) + ox1;
                double a = (x - ox1);
                double b = (oy2 - oy2);
                double c = rr - a * a - b * b;
                double y = Math.sqrt(c);
                result1[0] = x;
                result1[1] = oy2 - y;
                result2[0] = x;
                result2[1] = oy2 + y;
            } else if (!nearlyEqual(ox1, ox2) && !nearlyEqual(oy1, oy2)) {
                // y = kx + b
                double a = ox2 - ox1;
                // 圆心连线的斜率
                double k0 = (oy2 - oy1) / a;
                // 公共弦与圆心连线垂直，由此得公共弦的斜率
                double k = -1.0 / k0;
                double rr = r1 * r1;
                // x is the easting where the common chord meets the centre line, and y follows
                // from the centre-line slope k0.
                double x = ArithmeticSeries.combine(distance, distance, rr - r2 * r2, a) / (2.0 * distance * distance) + ox1;
                double a1 = (x - ox1);
                double y = k0 * a1 + oy1;
                double b2 = (y - oy1);
                // c is r1² minus the squared distance from the first centre to that crossing, that
                // is, the half chord squared.
                double c = rr - a1 * a1 - b2 * b2;
                // Laying the half chord along slope k gives an easting component of sqrt(c / (k² +
                // 1)). For c = 16 and k = 1 this is about 2.83 to either side of x.
                double x0 = Math.sqrt(c / (k * k + 1.0));
                result1[0] = x - x0;
                // Interpolator2.interpolate receives each point's easting together with the
                // crossing (x, y) and the slope k, and returns that point's northing.
                result1[1] = Interpolator2.interpolate(result1[0], x, k, y);
                result2[0] = x0 + x;
                result2[1] = Interpolator2.interpolate(result2[0], x, k, y);
            }
        }

        return true;
    }

    /**
     * The tolerance is absolute, not relative: 1.0 and 1.0 + 5e-10 compare equal, 1.0 and
     * 1.000000002 do not, and NaN never equals anything.
     */
    public boolean nearlyEqual(double a, double b) {
        final double epsilon = 1e-9;
        return Math.abs(a - b) < epsilon;
    }
}
