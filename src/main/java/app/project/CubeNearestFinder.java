/*
 * Finds the single survey point nearest to the position held in a SearchState, optionally narrowed
 * by its filter and by squared-distance bounds. findNearestPointInCube clears the result fields
 * and locks the manager's point list. It then either hands the shared CubeCollector to the
 * manager's tracker or, when the manager is disabled, walks the whole list with CubeScanner. Both
 * paths write the winner into the caller's SearchState, so found and nearest are the output. The
 * collector and scanner are static single instances, which is why the whole search runs under the
 * class lock.
 */
package app.project;

import app.files.Point2D;
import com.bratania.project.data.PointManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import spatial.Visitor;

public final class CubeNearestFinder {
    public static final SearchState sharedState = new SearchState();

    private static final CubeScanner cubeScanner = new CubeScanner();

    public static boolean findNearestPointInCube(PointManager pointManager, SearchState searchState) {
        boolean z2;
        // The class lock stops two searches from sharing the collector's begin state at once; the
        // named list lock is taken inside it.
        synchronized (CubeNearestFinder.class) {
            searchState.found = false;
            searchState.index = -1;
            searchState.nearest = null;
            SyncPointList pointList = pointManager.getPointList();
            try {
                pointList.lock("InternalFindNearestPointForCubeSP");
                // An empty list leaves found false without touching the tracker or the scanner.
                if (pointList.size() > 0) {
                    if (pointManager.isEnabled()) {
                        CubeCollector collector = cubeCollector;
                        // begin must run before the tracker calls visit, because visit reads the
                        // state and the two bounds begin copies.
                        collector.begin(searchState);
                        // The count of 1 matches the single nearest point the collector keeps.
                        pointManager.getTracker().findNearest(searchState.metric, null, collector, 1, false);
                    } else {
                        cubeScanner.scanCube(pointList, searchState);
                    }
                }
            } catch (Exception e2) {
                // A failure is only printed; found keeps whatever value the search had reached.
                e2.printStackTrace();
            } finally {
                pointList.unlock("InternalFindNearestPointForCubeSP");
            }
            z2 = searchState.found;
        }
        return z2;
    }

    public static final CubeCollector cubeCollector = new CubeCollector();

    private static final class CubeScanner {
        CubeScanner() {
        }

        public void scanCube(SyncPointList pointList, SearchState searchState) {
            // Both bounds are compared with squared distances, so a maxDistance of 100 limits the
            // search to a radius of 10, and the default minDistance of -1 is never reached, so the
            // scan then visits every point.
            double distanceSq = searchState.maxDistance;
            double innerRadius = searchState.minDistance;
            // Walking from the last index down means that among equally distant points the one
            // with the highest index wins, because a later tie is not strictly closer.
            for (int index = pointList.size() - 1; index >= 0; index--) {
                SurveyPoint surveyPoint = pointList.getPoint(index);
                SearchState.RecordFilter recordFilter = searchState.filter;
                boolean intersected = recordFilter == null || recordFilter.accept(surveyPoint);
                if (intersected) {
                    double coordEasting = surveyPoint.getCoordEasting();
                    double coordNorthing = surveyPoint.getCoordNorthing();
                    Point2D metric = searchState.metric;
                    double distanceSquaredToCoords = metric.distanceSquaredToCoords(coordEasting, coordNorthing);
                    // Together the two tests admit only a strictly smaller distance; after a best
                    // of 25, a point at 25 is ignored and one at 16 replaces it.
                    if (distanceSquaredToCoords <= distanceSq && distanceSquaredToCoords < distanceSq) {
                        searchState.found = true;
                        searchState.nearest = surveyPoint;
                        // close enough, no need to look further
                        if (distanceSquaredToCoords <= innerRadius) {
                            return;
                        }
                        // Tightening the bound makes each later point compete against the best
                        // found so far.
                        distanceSq = distanceSquaredToCoords;
                    }
                }
            }
        }
    }

    private static final class CubeCollector implements Visitor {
        private SearchState state;
        private double bestDistance;
        private double stopDistance;

        CubeCollector() {
        }

        @Override
        public void visit(Visitor.VisitState visitState) {
            SurveyPoint surveyPoint;
            double coordEasting;
            double coordNorthing;
            double distanceSquared;
            surveyPoint = (SurveyPoint)visitState.supplier.get();
            SearchState.RecordFilter recordFilter = state.filter;
            boolean intersected = recordFilter == null || recordFilter.accept(surveyPoint);
            if (intersected) {
                coordEasting = surveyPoint.getCoordEasting();
                coordNorthing = surveyPoint.getCoordNorthing();
                Point2D metric = state.metric;
                distanceSquared = metric.distanceSquaredToCoords(coordEasting, coordNorthing);
                // bestDistance starts at maxDistance, so the first accepted point must already lie
                // strictly inside that squared bound.
                if (distanceSquared < bestDistance) {
                    bestDistance = distanceSquared;
                    SearchState searchState = state;
                    searchState.found = true;
                    searchState.nearest = surveyPoint;
                    // accepted records whether a point had been found before this one, and found
                    // then tells the tracker this one counts.
                    visitState.accepted = visitState.found;
                    visitState.found = true;
                    // stop asks the tracker to end the walk once a point falls within the squared
                    // inner bound.
                    visitState.stop = distanceSquared <= stopDistance;
                }
            }
        }

        public void begin(SearchState searchState) {
            this.state = searchState;
            this.bestDistance = searchState.maxDistance;
            this.stopDistance = searchState.minDistance;
        }
    }
}
