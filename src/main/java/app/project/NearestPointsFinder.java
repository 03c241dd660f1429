/*
 * Collects up to capacity survey points nearest to the NearestResult's coordinate position into
 * its candidate list. findNearestPoints clears that list and locks the manager's point list. It
 * then either drives the tracker with the shared PointCollector or, if the manager is disabled,
 * scans the list with NearestScanner. Both keep a bounded list the same way: fill it, then treat
 * the farthest kept distance as the bound a newcomer must beat, and drop that farthest entry when
 * one does. The static scanner and collector are why the search runs under the class lock, and it
 * reports success when any candidate was kept.
 */
package app.project;

import app.files.Point2D;
import com.bratania.project.data.PointManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import spatial.Visitor;

public final class NearestPointsFinder {
    public static final NearestResult sharedResult = new NearestResult();

    private static final NearestScanner nearestScanner = new NearestScanner();

    public static boolean findNearestPoints(PointManager pointManager, NearestResult nearestResult) {
        boolean z2;
        synchronized (NearestPointsFinder.class) {
            // Clearing first means a reused result, such as sharedResult, never carries candidates
            // over from an earlier search.
            nearestResult.candidates.clear();
            SyncPointList pointList = pointManager.getPointList();
            try {
                pointList.lock("InternalFindNearestPoints");
                if (pointManager.isEnabled()) {
                    PointCollector collector = pointCollector;
                    collector.begin(pointList, nearestResult);
                    // capacity and includeBoundary are passed straight to the tracker, so its walk
                    // and the collector agree on how many points are wanted.
                    pointManager.getTracker().findNearest(nearestResult.coordinateSystem, null, collector, nearestResult.capacity, nearestResult.includeBoundary);
                } else {
                    nearestScanner.scanPoints(pointList, nearestResult);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                pointList.unlock("InternalFindNearestPoints");
            }
            // Success is judged only by the list, so an exception after some points were added
            // still returns true.
            z2 = nearestResult.candidates.size() > 0;
        }
        return z2;
    }

    private static final class NearestScanner {
        NearestScanner() {
        }

        public void scanPoints(SyncPointList pointList, NearestResult nearestResult) {
            double distanceSq = nearestResult.maxDistance;
            double innerRadius = nearestResult.minDistance;
            // replaced stays true only when no point is accepted; the list was cleared and stays
            // empty, so the final sort is skipped.
            boolean replaced = true;
            int index = pointList.size() - 1;
            while (index >= 0) {
                SurveyPoint surveyPoint = pointList.getPoint(index);
                int excludeFlags = surveyPoint.getFixQuality();
                int i2 = surveyPoint.getStatus();
                // Both masks are zero here, so this test lets every point through, matching the
                // zero masks PointCollector.begin sets.
                if ((excludeFlags & 0) == 0 && (i2 & 0) == 0) {
                    double coordEasting = surveyPoint.getCoordEasting();
                    double coordNorthing = surveyPoint.getCoordNorthing();
                    Point2D metric = nearestResult.coordinateSystem;
                    double distanceSquared = metric.distanceSquaredToCoords(coordEasting, coordNorthing);
                    // The negated test admits only distances strictly below the current bound.
                    if (!(distanceSquared >= distanceSq)) {
                        NearestResult.Candidate candidate = new NearestResult.Candidate(surveyPoint, distanceSquared);
                        replaced = false;
                        int size = nearestResult.candidates.size();
                        if (size < nearestResult.capacity) {
                            nearestResult.candidates.add(candidate);
                            size++;
                            // Once the list is full, the bound shrinks to the farthest kept distance.
                            if (size == nearestResult.capacity) {
                                // Sorting here puts the farthest of the kept points last; with
                                // capacity 3 and distances 9, 1, 4 the bound becomes 9.
                                nearestResult.candidates.sortByDistance();
                                distanceSq = nearestResult.candidates.get(size - 1).distance;
                            }
                        } else {
                            // With a single slot there is nothing to order, so the newcomer simply
                            // replaces the old entry.
                            if (size != 1) {
                                nearestResult.candidates.sortByDistance();
                                NearestResult.Candidate cur = nearestResult.candidates.get(0);
                                // Inserting before the old farthest entry and then removing index
                                // size drops that farthest entry; with 1, 4, 9 kept, a point at 5
                                // goes in at index 2 to give 1, 4, 5, 9, and removing index 3
                                // leaves 1, 4, 5, while a point at 0.5 goes in front and 9 is
                                // removed the same way.
                                if (distanceSquared < cur.distance) {
                                    nearestResult.candidates.add(0, candidate);
                                } else {
                                    nearestResult.candidates.add(size - 1, candidate);
                                }
                                nearestResult.candidates.remove(size);
                                nearestResult.candidates.sortByDistance();
                            } else {
                                nearestResult.candidates.set(0, candidate);
                            }
                            // The bound shrinks to the farthest kept distance.
                            distanceSq = nearestResult.candidates.get(size - 1).distance;
                            replaced = false;
                        }
                        // The inner bound lets the scan stop early once a point is close enough;
                        // its default of -1 is never reached by a squared distance.
                        if (distanceSquared <= innerRadius) {
                            break;
                        }
                    }
                }
                index--;
            }
            // A list that never filled was not sorted along the way, so it is sorted once here.
            if (!replaced) {
                nearestResult.candidates.sortByDistance();
            }
        }
    }

    private static final class PointCollector implements Visitor {
        /**
         * excludeFlags and excludeKinds are masks tested against a point's fix quality and status;
         * begin resets both to zero, so no point is excluded.
         */
        private int excludeFlags;
        private int excludeKinds;
        protected NearestResult result;
        protected double maxDistance;
        protected double innerRadius;

        PointCollector() {
        }

        @Override
        public void visit(Visitor.VisitState visitState) {
            SurveyPoint surveyPoint;
            int excludeFlags;
            int excludeKinds;
            surveyPoint = (SurveyPoint)visitState.supplier.get();
            excludeFlags = surveyPoint.getFixQuality();
            excludeKinds = surveyPoint.getStatus();
            if ((excludeFlags & this.excludeFlags) != 0 || (excludeKinds & this.excludeKinds) != 0) {
                return;
            }
            double coordEasting = surveyPoint.getCoordEasting();
            double coordNorthing = surveyPoint.getCoordNorthing();
            Point2D metric = result.coordinateSystem;
            double distanceSquared = metric.distanceSquaredToCoords(coordEasting, coordNorthing);
            // maxDistance starts at the result's bound and tightens to the farthest kept distance
            // once the list is full.
            if (distanceSquared < maxDistance) {
                NearestResult.Candidate candidate = new NearestResult.Candidate(surveyPoint, distanceSquared);
                int count = result.candidates.size();
                // Until the list is full, entries stay in visit order, and nothing in this path
                // sorts a list that never fills.
                if (count < result.capacity) {
                    result.candidates.add(candidate);
                    // When this addition fills the list, it is sorted and the last entry, at index
                    // count, becomes the bound.
                    if (count + 1 == result.capacity) {
                        result.candidates.sortByDistance();
                        maxDistance = result.candidates.get(count).distance;
                    }
                } else if (count == 1) {
                    result.candidates.set(0, candidate);
                    maxDistance = distanceSquared;
                } else {
                    // Here the sort runs again after the insert, so the bound is read at index
                    // count - 1 before the farthest entry at index count is removed; kept 1, 4, 9
                    // and a new 5 give 1, 4, 5, 9, a bound of 5, and then 9 is dropped.
                    result.candidates.sortByDistance();
                    NearestResult.Candidate cur = result.candidates.get(0);
                    if (distanceSquared < cur.distance) {
                        result.candidates.add(0, candidate);
                    } else {
                        result.candidates.add(count - 1, candidate);
                    }
                    result.candidates.sortByDistance();
                    NearestResult.Candidate lastCandidate = result.candidates.get(count - 1);
                    maxDistance = lastCandidate.distance;
                    result.candidates.remove(count);
                }
                // accepted reports whether an earlier point had already been found, found tells
                // the tracker this one counts, and stop ends the walk within the inner bound.
                visitState.accepted = visitState.found;
                visitState.found = true;
                visitState.stop = distanceSquared <= innerRadius;
            }
        }

        /**
         * Must run before the tracker starts visiting, since it binds the result and copies its
         * two bounds; the pointList argument is not used.
         */
        public void begin(SyncPointList pointList, NearestResult nearestResult) {
            excludeFlags = 0;
            excludeKinds = 0;
            result = nearestResult;
            maxDistance = nearestResult.maxDistance;
            innerRadius = nearestResult.minDistance;
        }
    }

    public static final PointCollector pointCollector = new PointCollector();
}
