/*
 * Owns the project's SyncPointList and keeps a GridIndex spatial index of the points' easting and
 * northing in step with it. Changes go through synchronized methods that also take the list's
 * named lock. The list reports add, remove and clear events back to onPointEvent, which updates
 * the index. All index work only happens while enabled; setEnabled builds or discards the index.
 * forwardUpdate runs area queries against the index, and redrawPoint moves a point whose
 * coordinates changed.
 */
package com.bratania.project.data;

import com.bratania.cube.config.BoundingBox;

import spatial.Bucket;
import spatial.Filter2;
import spatial.GridIndex;

import spatial.SpatialIndex;

public class PointManager implements ProjectDataSource, PointListener {
    /**
     * setEnabled is the only writer of both enabled and tracker, so tracker is non-null while this
     * is true.
     */
    private boolean enabled = false;

    private GridIndex tracker = null;
    /**
     * Created with this manager as its listener, so add, remove and clear events on the list reach
     * onPointEvent.
     */
    private SyncPointList pointList = new SyncPointList(this);

    public synchronized void addPoint(SurveyPoint point) {
        try {
            pointList.lock("AddPoint");
            pointList.addPoint(point);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("AddPoint");
        }
    }

    @Override
    public void onPointEvent(PointEvent type, SurveyPoint point) {
        // enabled is read once without the monitor as a quick skip, then again under it, because
        // setEnabled(false) may have nulled tracker in between.
        switch (type) {
            case PointAdded:
                if (enabled) {
                    synchronized (this) {
                        if (enabled) {
                            tracker.insert(point.getCoordEasting(), point.getCoordNorthing(), point);
                        }
                    }
                }
                break;

            case PointRemoved:
                if (enabled) {
                    synchronized (this) {
                        if (enabled) {
                            tracker.remove(point.getCoordEasting(), point.getCoordNorthing(), point);
                        }
                    }
                }
                break;

            // redrawPoint and refreshTracker are synchronized themselves and recheck enabled.
            case PointENCoordsChanged:
                if (enabled) {
                    redrawPoint(point);
                }
                break;

            // Clear events carry a null point, which these cases never touch.
            case BeforeClear:
                if (enabled) {
                    synchronized (this) {
                        if (enabled) {
                            tracker.clear();
                        }
                    }
                }
                break;

            case AfterClear:
                if (enabled) {
                    refreshTracker();
                }
                break;
        }
    }

    /**
     * Sets each point's listener to this manager directly, rather than to the PointList that
     * SyncPointList.addPoint sets.
     */
    protected void assignHandlerToPoints() {
        try {
            pointList.lock("AssignHandlerToPoints");

            for (SurveyPoint gp : (PointList<SurveyPoint>) pointList.getPoints()) {
                gp.listener = this;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("AssignHandlerToPoints");
        }
    }

    /**
     * pointList.clear fires BeforeClear, which empties the tracker, and AfterClear, which rebuilds
     * it; the rebuild below then runs again.
     */
    public synchronized void clearPoints() {
        try {
            pointList.lock("ClearPointList");
            pointList.clear();

            if (enabled) {
                refreshTracker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("ClearPointList");
        }
    }

    public synchronized void deletePointById(long id) {
        try {
            pointList.lock("DeletePointById");

            // Removes only the first point with this row id; removePoint fires PointRemoved, which
            // takes the point out of the tracker. If nothing matches, nothing changes.
            for (int i = 0; i < pointList.size(); ++i) {
                SurveyPoint pt = pointList.getPoint(i);

                if (pt.getRowId() == id) {
                    pointList.removePoint(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("DeletePointById");
        }
    }

    /**
     * Enabling always builds a fresh GridIndex, with this manager as its data source, and rebuilds
     * it. Disabling clears and drops the index, so later events and queries skip it.
     */
    public synchronized void setEnabled(boolean enable) {
        enabled = enable;
        if (enable) {
            tracker = new GridIndex(this);
            refreshTracker();
        } else {
            if (tracker != null) {
                tracker.clear();
            }

            tracker = null;
        }
    }

    /**
     * Returns false without querying when disabled, so the caller can tell that no query ran.
     */
    public synchronized boolean forwardUpdate(BoundingBox area, Object closestObject, Filter2 filter) {
        if (enabled && tracker != null) {
            tracker.query(area, closestObject, filter);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for an empty list or if reading fails.
     */
    public synchronized SurveyPoint getLastPoint() {
        try {
            pointList.lock("GetLastPoint");

            return pointList.getLastPoint();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("GetLastPoint");
        }
        return null;
    }

    public synchronized SurveyPoint getPointById(long id) {
        try {
            pointList.lock("GetPointByID");

            return pointList.getPointById(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("GetPointByID");
        }
        return null;
    }

    public synchronized SyncPointList getPointList() {
        return pointList;
    }

    public GridIndex getTracker() {
        return tracker;
    }

    /**
     * isEmpty and getCount read the size without the list lock or this monitor.
     */
    public boolean isEmpty() {
        return pointList.size() == 0;
    }

    public long getCount() {
        return pointList.size();
    }

    /**
     * The index must be a GridIndex; any other type fails the cast at the first point, and the
     * exception is caught and printed.
     */
    public void enumPoints(SpatialIndex index) {
        SyncPointList list = pointList;
        try {
            list.lock("EnumPoints");

            for (SurveyPoint pt : (PointList<SurveyPoint>) list.getPoints()) {
                double ex = pt.getCoordEasting();
                double ny = pt.getCoordNorthing();

                ((GridIndex) index).insert(ex, ny, pt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            list.unlock("EnumPoints");
        }
    }

    public void getRealExtents(BoundingBox extent) {
        SyncPointList list = pointList;
        try {
            list.lock("GetRealExtents");

            // The extent is reset, then grown to enclose every point's easting and northing.
            extent.reset();

            for (SurveyPoint pt : (PointList<SurveyPoint>) list.getPoints()) {
                extent.include(pt.getCoordEasting(), pt.getCoordNorthing());
            }

            extent.clearIfNotEmpty(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            list.unlock("GetRealExtents");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void refreshTracker() {
        if (enabled) {
            tracker.rebuild();
        }
    }

    public synchronized void redrawPoint(SurveyPoint point) {
        if (enabled) {
            // The point is removed and re-inserted so the index entry reflects the point's current
            // coordinates. Its entry sits in the cell of the coordinates it had before the change,
            // which are gone by now, so the 35 by 35 cells are searched for it.
            synchronized (tracker) {
                // Cell i is fetched with i / 35 and i % 35, so i = 36 gives (1, 1). The scan stops
                // at the first cell that held the point; if none did, the point is only inserted.
                for (int i = 0; i < 35 * 35; i++) {
                    Bucket cell = tracker.getCell(i / 35, i % 35, false);
                    if (cell != null && cell.items.remove(point)) break;
                }
            }
            tracker.insert(point.getCoordEasting(), point.getCoordNorthing(), point);
        }
    }

    public synchronized void replacePointList(SyncPointList list) {
        try {
            // The new list is assigned before locking, so the lock and unlock below act on it.
            // Afterwards the points report straight to this manager, while the new list's own
            // listener is left as given.
            pointList = list;

            pointList.lock("ReplacePointList");
            assignHandlerToPoints();

            if (enabled)
                refreshTracker();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("ReplacePointList");
        }
    }

    public synchronized void updatePoint(SurveyPoint point) {
        try {
            pointList.lock("UpdatePoint");

            // Copies the data into the stored point with the same row id, then re-indexes that
            // stored instance. If there is no match, null comes back and nothing is redrawn.
            SurveyPoint foundPoint = pointList.updatePoint(point);
            if (foundPoint != null) {
                redrawPoint(foundPoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pointList.unlock("UpdatePoint");
        }

    }
}
