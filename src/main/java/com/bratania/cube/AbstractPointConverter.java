package com.bratania.cube;

import android.app.Activity;

import java.util.ArrayList;

/**
 * A localisation point calculator other than the converter singleton (GPSLocalizationActivity
 * falls back to it when no CoordinatePointConverter is loaded): the control-point library and the
 * file operations on it that the localisation screen calls.
 */
public abstract class AbstractPointConverter {

    /** The control points, in library order. */
    public final PointLibrary pointLibrary = new PointLibrary();

    public static class PointLibrary {
        public final PointList points = new PointList();
    }

    public static class PointList extends ArrayList<ControlPointParams> {
        public void removeAt(int index) {
            remove(index);
        }
    }

    public abstract boolean openFile(String filePath, boolean withZeroCoordPoint);

    public abstract void importFile(Activity activity, String filePath);

    public abstract void startImport(Activity activity, String filePath, Runnable onDone);

    public abstract ProjectSettings getCoordinateSystem();

    /** Writes the points to a file in the calculator's own format. */
    public abstract void exportPoints(String filePath);

    public int addPoint(ControlPointParams point) {
        pointLibrary.points.add(point);
        return pointLibrary.points.size() - 1;
    }

    /** Copies the point at index into target; false when there is none. */
    public abstract boolean getPoint(int index, ControlPointParams target);

    public int getPointCount() {
        return pointLibrary.points.size();
    }

    /** Points used for the plane fit (usePlane) and/or the height fit (useHeight). */
    public int countUsedPoints(boolean usePlane, boolean useHeight) {
        int n = 0;
        for (ControlPointParams p : pointLibrary.points) {
            if ((usePlane && p.getBUsePlane()) || (useHeight && p.getBUseHeight())) n++;
        }
        return n;
    }

    public int countPoints(boolean usePlane, boolean useHeight) {
        return countUsedPoints(usePlane, useHeight);
    }

    public void clearPoints() {
        pointLibrary.points.clear();
    }

    public void close() {
        clearPoints();
    }
}
