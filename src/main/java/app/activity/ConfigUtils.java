/*
 * Adds a point with its status flag to the given list, then returns a newly constructed Point2
 * rather than the point passed in.
 */
package app.activity;

import com.bratania.cube.config.PointList;
import com.bratania.cube.config.PointList.Point2;

public final class ConfigUtils {

    public static Point2 applyConfig(PointList pointList, Point2 point, boolean status) {
        pointList.addPoint(point, status);
        return new Point2();
    }
}
