package com.bratania.setting.correct;

import app.activity.CoordHolder;
import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import com.bratania.cube.CoordinateConverter;
import com.bratania.project.CoordinateSystemManager;
import localization.OnePointLocalization;

/**
 * One-point localization that also converts its measured points between geodetic and grid
 * coordinates through the project converter.
 */
public class CorrectCalculator extends OnePointLocalization {
    public CorrectCalculator() {
    }

    public CorrectCalculator(OnePointLocalization onePointLocalization) {
        copyFrom(onePointLocalization);
    }

    /**
     * Synchronized on this, so the copy cannot interleave with other synchronized methods of the
     * same instance.
     */
    public synchronized CorrectCalculator duplicate() {
        CorrectCalculator copy;
        copy = new CorrectCalculator();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * which 0 converts the first measured point from BLH to grid, and any other value converts the
     * second. Errors are printed and swallowed.
     */
    public void storeResult(int which) {
        try {
            CoordinateConverter cooConv = CoordinateSystemManager.getInstance().getCoordinateConverter();
            PooledBlhCoord blh = new PooledBlhCoord();
            if (which == 0) {
                blh.setFrom(measuredBlh1);
                CoordHolder ch = new CoordHolder();
                cooConv.blhToXyhInternal(blh, ch, null);
                measuredXyh1.y = ch.getY();
                measuredXyh1.x = ch.getX();
                measuredXyh1.h = ch.getH();
                return;
            }
            blh.setFrom(measuredBlh2);
            CoordHolder ch2 = new CoordHolder();
            cooConv.blhToXyhInternal(blh, ch2, null);
            measuredXyh2.y = ch2.getY();
            measuredXyh2.x = ch2.getX();
            measuredXyh2.h = ch2.getH();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Reverse of storeResult, from grid back to BLH, with the same index rule.
     */
    public void loadResult(int which) {
        try {
            CoordinateConverter cooConv = CoordinateSystemManager.getInstance().getCoordinateConverter();
            CoordHolder ch = new CoordHolder();
            if (which == 0) {
                ch.setFrom(measuredXyh1);
                PooledBlhCoord blh = new PooledBlhCoord();
                cooConv.xyhToBlhInternal(ch, blh, null);
                measuredBlh1.latitude = blh.getLatitude();
                measuredBlh1.longitude = blh.getLongitude();
                measuredBlh1.altitude = blh.getAltitude();
                return;
            }
            ch.setFrom(measuredXyh2);
            PooledBlhCoord blh2 = new PooledBlhCoord();
            cooConv.xyhToBlhInternal(ch, blh2, null);
            measuredBlh2.latitude = blh2.getLatitude();
            measuredBlh2.longitude = blh2.getLongitude();
            measuredBlh2.altitude = blh2.getAltitude();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void recalculate() {
        // Results are cleared first, so an invalid first measured point leaves nothing solved.
        clearResult();
        CoordinateConverter cooConv = CoordinateSystemManager.getInstance().getCoordinateConverter();
        // One-element array that receives the earth radius as a second output of computeGridValue.
        double[] s = {0.0d};
        double scale = cooConv.computeGridValue(measuredBlh1, s);
        double radius = s[0];
        if (measuredBlh1.isValid()) {
            solved = true;
            earthRadius = radius;
            gridScale = scale;
            // Reduces to the ellipsoid. For example, radius 6,371,000 m and altitude 100 m give
            // about 0.9999843.
            heightScale = radius / (measuredBlh1.altitude + radius);
            totalScale = heightScale * scale;
            boolean computeCorrect = measuredXyh1.isValid() && measuredXyh2.isValid() && knownXyh1.isValid() && knownXyh2.isValid();
            // Difference between the known and measured baseline bearings, wrapped to signed
            // radians. It is zero unless all four points are valid.
            rotation = computeCorrect ? GeoMath.wrapRadiansSigned(GeoMath.bearing(knownXyh1, knownXyh2) - GeoMath.bearing(measuredXyh1, measuredXyh2)) : 0.0d;
            onResultChanged();
        }
    }
}
