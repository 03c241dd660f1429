package app.activity;

import com.bratania.cube.config.PointList;

/**
 * Fills the default antenna list one entry at a time.
 */
final class DefaultValues {
    private DefaultValues() {
    }

    /**
     * Adds point to points (a copy when copy is true) and returns a new, empty point for the next
     * entry.
     */
    static PointList.Point2 addAndCreateNext(PointList points, PointList.Point2 point, boolean copy) {
        points.addPoint(point, copy);
        return new PointList.Point2();
    }
}
