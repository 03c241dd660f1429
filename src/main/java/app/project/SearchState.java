/*
 * Holds the input and result of a single nearest-point search: the query position, an optional
 * filter, squared bounds and the found point.
 */
package app.project;

import app.files.Point2D;
import com.bratania.project.data.SurveyPoint;

public final class SearchState {
    /**
     * A null filter accepts every point.
     */
    public RecordFilter filter;
    public Point2D metric = null;
    public double minDistance = -1;
    public double maxDistance = 1.0e300;
    public boolean found = false;
    public int index = -1;
    public SurveyPoint nearest = null;

    public interface RecordFilter {
        boolean accept(SurveyPoint point);
    }
}
