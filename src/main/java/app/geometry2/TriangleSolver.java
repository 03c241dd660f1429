/*
 * Finds the third corner of a triangle from two known points (start, end) and the lengths sideD
 * from start and sideH from end, and also derives a height. Callers set the public fields first,
 * then call solve, then read resultY, resultX and result. The cosine rule gives the angles. The
 * corner is then placed at distance sideD from start, on the side chosen by swapped. The mode
 * field picks which stored heights and offset make up result.
 */
package app.geometry2;

import app.files.GeoMath;

import numeric.MathUtil;

import unnamed.AntennaCodes;

public final class TriangleSolver {

    public double startY = Double.NaN;
    public double heightStart = Double.NaN;
    public double startX = Double.NaN;
    public double sideD = Double.NaN;
    public double endY = Double.NaN;
    public double endX = Double.NaN;
    public double heightEnd = Double.NaN;
    public double sideH = Double.NaN;
    public double offset;
    public int mode;
    public boolean swapped;
    public double resultY = Double.NaN;
    public double resultX = Double.NaN;
    public double result = Double.NaN;

    // Returns 1 when solved, 2 for too short a base or side, 3 when the sides form no triangle.
    public int solve() {
        double deltaX = endX - startX;
        double deltaY = endY - startY;
        // The value computed here is used as the base length between start and end in the size
        // check and the cosine rule below.
        double distance = MathUtil.length(deltaY, deltaY, deltaX * deltaX);
        int status = 1;

        // Unset NaN inputs do not trip these tests, because comparisons with NaN are false. They
        // run through and produce NaN results with status 1.
        if (Math.abs(distance) < 0.2 || Math.abs(sideD) < 0.05 || Math.abs(sideH) < 0.05) {
            status = 2;
        }
        if (status != 1) {
            return status;
        }

        double p = GeoMath.bearing(startX, startY, endX, endY);

        double sq_d = sideD * sideD;
        double sq_s = distance * distance;
        double sq_h = sideH * sideH;
        // This is the cosine rule. With sideD=3, sideH=4 and base 5: cosD=(9+25-16)/30=0.6,
        // cosH=0.8, cosS=0, so the angle opposite the base is a right angle.
        double cosD = (sq_d + sq_s - sq_h) / (sideD * 2.0 * distance);
        double cosH = (sq_h + sq_s - sq_d) / (sideH * 2.0 * distance);
        double cosS = (sq_h + sq_d - sq_s) / (sideD * 2.0 * sideH);

        // A cosine outside [-1,1] means the lengths break the triangle inequality. For example,
        // sides 1 and 1 on base 5 give cosD=2.5, so the method returns 3.
        if (Math.abs(cosD) > 1.0 || Math.abs(cosH) > 1.0 || Math.abs(cosS) > 1.0) {
            return 3;
        }

        double angleD = GeoMath.normalizeRadians(Math.acos(cosD));
        double angleH = GeoMath.normalizeRadians(Math.acos(cosH));
        double angleS = GeoMath.normalizeRadians(Math.acos(cosS));
        double perimeter = sideD + sideH + distance;

        // Spread the angle-sum error over the angles in proportion to the side lengths
        for (double sum = GeoMath.normalizeRadians(angleD + angleH + angleS); Math.abs(sum - Math.PI) > 1.0E-8; sum = GeoMath.normalizeRadians(angleD + angleH + angleS)) {
            // The amounts subtracted add up to diff*(sideD+sideH+distance)/perimeter = diff, so
            // one pass brings the sum to π apart from normalization and rounding.
            double diff = sum - Math.PI;
            angleD -= diff / perimeter * sideD;
            angleH -= diff / perimeter * sideH;
            angleS -= diff / perimeter * distance;
        }

        // 1.5707963267948966 is π/2. The two candidate corners lie at angleD either side of the
        // base direction, sideD away from start, with sin giving Y and cos giving X.
        double base = 1.5707963267948966 - p;
        double sideP1Y = startY + Math.sin(base - angleD) * sideD;
        double sideP1X = startX + Math.cos(base - angleD) * sideD;
        double sideP2Y = startY + Math.sin(base + angleD) * sideD;
        double sideP2X = startX + Math.cos(base + angleD) * sideD;

        if (swapped) {
            resultY = sideP1Y;
            resultX = sideP1X;
        } else {
            resultY = sideP2Y;
            resultX = sideP2X;
        }

        // For example, heightStart 10 and heightEnd 12 give 11 in case 0. Any other ordinal leaves
        // result as it was, which is NaN on a fresh instance.
        switch (AntennaCodes.ordinal(mode)) {
            case 0:
                result = (heightStart + heightEnd) * 0.5;
                break;
            case 1:
                result = offset + heightStart;
                break;
            case 2:
                result = offset + heightEnd;
                break;
            case 3:
                result = offset;
                break;
        }
        // Execution only reaches this line with status still 1.
        return status;
    }
}
