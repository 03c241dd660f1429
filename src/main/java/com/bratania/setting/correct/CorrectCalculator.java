/*
 * Extends a one-point localization by converting the origin and direction points between geodetic
 * form (latitude, longitude, height) and grid form (east, north, height). The conversions use the
 * project's current coordinate converter. storeResult fills a point's grid form from its geodetic
 * form, and loadResult does the reverse. recalculate derives the scale factors from the origin and
 * the rotation from two sets of point pairs.
 */
package com.bratania.setting.correct;

import app.activity.CoordHolder;
import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.Point3D;
import com.bratania.cube.CoordinateConverter;
import com.bratania.project.CoordinateSystemManager;
import localization.OnePointLocalization;

public class CorrectCalculator extends OnePointLocalization {
    public CorrectCalculator() {
    }

    public CorrectCalculator(OnePointLocalization onePointLocalization) {
        copyFrom(onePointLocalization);
    }

    public synchronized CorrectCalculator duplicate() {
        CorrectCalculator copy;
        copy = new CorrectCalculator();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * A which of 0 selects the origin; any other value selects the direction point. Any exception
     * is printed and swallowed, so the target fields keep their old values when the conversion
     * fails.
     */
    public void storeResult(int which) {
        try {
            CoordinateConverter cooConv = CoordinateSystemManager.getInstance().getConverter();
            PooledBlhCoord blh = new PooledBlhCoord();
            if (which == 0) {
                blh.setFrom(new GeodeticPoint(originGeo.latitude, originGeo.longitude, originGeo.height));
                CoordHolder ch = new CoordHolder();
                cooConv.blhToXyhInternal(blh, ch, null);
                // The converter's X is northing and Y is easting, hence east comes from getY.
                originEnz.east = ch.getY();
                originEnz.north = ch.getX();
                originEnz.height = ch.getH();
                return;
            }
            blh.setFrom(new GeodeticPoint(dirGeo.latitude, dirGeo.longitude, dirGeo.height));
            CoordHolder ch2 = new CoordHolder();
            cooConv.blhToXyhInternal(blh, ch2, null);
            dirEnz.east = ch2.getY();
            dirEnz.north = ch2.getX();
            dirEnz.height = ch2.getH();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * This is the inverse of storeResult with the same which rule: 0 is the origin and anything
     * else is the direction point.
     */
    public void loadResult(int which) {
        try {
            CoordinateConverter cooConv = CoordinateSystemManager.getInstance().getConverter();
            CoordHolder ch = new CoordHolder();
            if (which == 0) {
                // Point3D takes north first, matching the converter's X-as-northing order.
                ch.setFrom(new Point3D(originEnz.north, originEnz.east, originEnz.height));
                PooledBlhCoord blh = new PooledBlhCoord();
                cooConv.xyhToBlhInternal(ch, blh, null);
                originGeo.latitude = blh.getLatitude();
                originGeo.longitude = blh.getLongitude();
                originGeo.height = blh.getAltitude();
                return;
            }
            ch.setFrom(new Point3D(dirEnz.north, dirEnz.east, dirEnz.height));
            PooledBlhCoord blh2 = new PooledBlhCoord();
            cooConv.xyhToBlhInternal(ch, blh2, null);
            dirGeo.latitude = blh2.getLatitude();
            dirGeo.longitude = blh2.getLongitude();
            dirGeo.height = blh2.getAltitude();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * clearResult runs first, so with an invalid origin the method only clears and sets nothing
     * else.
     */
    public void recalculate() {
        clearResult();
        CoordinateConverter cooConv = CoordinateSystemManager.getInstance().getConverter();
        // This one-element array is an out-parameter: computeGridValue returns the projection
        // scale and writes the radius into s[0].
        double[] s = {0.0d};
        double scale = cooConv.computeGridValue(new GeodeticPoint(originGeo.latitude, originGeo.longitude, originGeo.height), s);
        double radius = s[0];
        if (originGeo.isValid()) {
            valid = true;
            earthRadius = radius;
            projectionScale = scale;
            // This reduces distances at the origin's height to the surface. With a radius of
            // 6,371,000 m and a height of 100 m it is 6371000 / 6371100, about 0.9999843.
            heightScale = radius / (originGeo.height + radius);
            combinedScale = heightScale * scale;
            // Rotation needs all four points, otherwise it stays 0. It is the origin-to-direction
            // bearing between the second point pair minus the same bearing in the grid points,
            // wrapped to a signed angle; for example, 0.5 rad minus 0.3 rad gives 0.2 rad.
            boolean computeCorrect = originEnz.isValid() && dirEnz.isValid() && originPt2.isValid() && dirPt2.isValid();
            rotAngle = computeCorrect ? GeoMath.wrapRadiansSigned(GeoMath.bearing(originPt2.east, originPt2.north, dirPt2.east, dirPt2.north)
                    - GeoMath.bearing(originEnz.east, originEnz.north, dirEnz.east, dirEnz.north)) : 0.0d;
            onResultChanged();
        }
    }
}
