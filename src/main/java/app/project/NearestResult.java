/*
 * Holds the input and output of a multi-point nearest search: the query position, squared-distance
 * bounds, how many points to keep and the resulting candidate list.
 */
package app.project;

import android.os.Build;

import app.files.Point2D;
import com.bratania.project.data.SurveyPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class NearestResult {
    public DistanceList candidates = new DistanceList(16);

    public Point2D coordinateSystem = null;

    /**
     * Both bounds are squared distances; -1 disables the early stop and 1.0e300 leaves the search
     * effectively unbounded.
     */
    public double minDistance = -1;
    public double maxDistance = 1.0e300;

    public int capacity = 1;
    /**
     * Passed to the tracker as the last findNearest argument.
     */
    public boolean includeBoundary = false;

    public static final class Candidate {
        public SurveyPoint point;
        public double distance;

        public Candidate(SurveyPoint point, double distance) {
            this.point = point;
            this.distance = distance;
        }
    }

    public static final class DistanceList extends ArrayList<Candidate> {
        private static final Comparator<Candidate> BY_DISTANCE = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Candidate left = (Candidate)o1;
                Candidate right = (Candidate)o2;
                // Equal distances return 0, and both sorts used below are stable, so tied
                // candidates keep their list order.
                return left.distance == right.distance ? 0 : (left.distance < right.distance ? -1 : 1);
            }
        };

        public DistanceList(int initialCapacity) {
            super(initialCapacity);
        }

        public void sortByDistance() {
            // List.sort exists only from API level 24, so older devices fall back to
            // Collections.sort with the same comparator.
            if (Build.VERSION.SDK_INT >= 24) {
                this.sort(BY_DISTANCE);
            } else {
                Collections.sort(this, BY_DISTANCE);
            }
        }
    }
}
