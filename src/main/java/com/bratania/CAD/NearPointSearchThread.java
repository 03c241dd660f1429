/*
 * Background thread that searches for snap points near the current position and hands the results
 * to a DrawPanelViewCAD on the UI thread. It works on its own CadDataExchange copy. Each pass
 * collects the document's entities plus extra items loaded once through CadObjectLoader, keeps
 * those whose bounds meet state.config, tests nearby project points, calls expandBounds on each
 * kept entity, intersects entity pairs and sorts the results. It then sets resultsPending, posts a
 * DrawPanelRunnable and waits until wakeIfWaiting copies new input and notifies. finishSearch
 * stops the thread and joins it.
 */
package com.bratania.CAD;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import cad.model.CadDataExchange;
import cad.model.CadDocument;
import cad.model.CadEntitiesTable;
import cad.model.Entity;
import cad.model.PointSource;
import cad.model.SnapType;

import com.bratania.base.ProjectReferences;
import com.bratania.cube.config.BoundingBox;
import com.bratania.project.data.PointLayer;

import app.project.NearestPointsFinder;
import app.project.NearestResult;

import java.util.ArrayList;
import java.util.Iterator;

public class NearPointSearchThread extends Thread {
    private final FragmentActivity activity;

    private final GeoRefMarker panel;

    /**
     * Owned by this thread. run writes it, and wakeIfWaiting overwrites it only while the thread
     * waits with no results pending.
     */
    private final CadDataExchange state = new CadDataExchange();

    /**
     * Cleared by finishSearch. run checks it between steps, so a stop ends the current pass early.
     */
    private boolean running = true;

    /**
     * Monitor for both the untimed wait and the pacing wait. A notify from wakeIfWaiting ends
     * either one.
     */
    private final Object lock = new Object();

    /**
     * True from posting results until deliverResults clears it. While it is true, wakeIfWaiting
     * refuses to overwrite the state.
     */
    private volatile boolean resultsPending;

    public NearPointSearchThread(FragmentActivity activity, GeoRefMarker panel, CadDataExchange sourceData) {
        super("SearchNearPointsThread");
        Log.d("TASK", "CREATED");
        this.activity = activity;
        this.panel = panel;
        // Copying at construction gives the first pass its input before any wake.
        state.copyFrom(true, sourceData);
    }

    /**
     * The panel must be a DrawPanelViewCAD for this cast. resultsPending is cleared only after the
     * panel has applied the state.
     */
    public static void deliverResults(NearPointSearchThread task) {
        ((DrawPanelViewCAD) task.panel).applySnapQuery(task.state);
        task.resultsPending = false;
    }

    // Thread stop
    public void finishSearch() {
        Log.d("TASK", "finish!");
        // The flag is set first, so loop checks see it. interrupt ends a wait in progress, and
        // join then blocks until run returns; any join exception is swallowed.
        running = false;
        interrupt();
        if (isAlive()) {
            Log.d("TASK", "Still alive. Joining!");
            try {
                join();
            } catch (Exception ex) {
            }
            Log.d("TASK", "Thread no more alive. Done!");
        }
    }

    protected EntityList collectCandidates() {
        final EntityList entities = new EntityList();

        // Any missing link in sourceData, coordinate system or entity table yields an empty list
        // rather than an error.
        ProjectReferences sourceData = state.sourceData;
        if (sourceData != null) {
            CadDocument coordSystem = sourceData.getCoordSystem();
            if (coordSystem != null) {
                CadEntitiesTable entityList = coordSystem.getEntityList();
                if (entityList != null) {
                    for (Entity e : entityList) {
                        entities.add(e);
                    }
                }
            }
        }

        return entities;
    }

    protected EntityList filterInBounds(EntityList entitiesToCheck) {
        final EntityList entities = new EntityList();
        // A single box is reused for every entity's bounds.
        final BoundingBox entityBounds = new BoundingBox(1);

        for (final Entity e : entitiesToCheck) {
            // Check if the Entity bounds intersect the current PaintPanel bounds
            e.getBounds().copyTo(entityBounds);
            // Two boxes are disjoint only if one lies entirely left, right, below or above the
            // other, so touching edges count as overlap. For example, a view x range of 0..10
            // against an entity x range of 12..15 gives 10 < 12, and the entity is dropped.
            boolean intersects = !(state.config.maxX < entityBounds.minX ||
                    state.config.minX > entityBounds.maxX ||
                    state.config.maxY < entityBounds.minY ||
                    state.config.minY > entityBounds.maxY);
            if (intersects) {
                entities.add(e);
            }
        }

        return entities;
    }

    /**
     * Both WAITING (the untimed wait) and TIMED_WAITING (the pacing wait) count as waiting. The
     * data is copied before the notify, outside the lock.
     */
    public boolean wakeIfWaiting(CadDataExchange sourceData) {
        // New data is only copied in while the thread waits. This includes the 50 ms pacing wait,
        // which a notify cuts short. Returns false while a search runs, while its results are not
        // yet delivered, or after the thread ended, and the data is then not taken.
        if (!isInterrupted() && !resultsPending && (getState() == State.WAITING || getState() == State.TIMED_WAITING)) {
            Log.d("SearchNearPointsThread", "notify");
            state.copyFrom(true, sourceData);
            synchronized (lock) {
                lock.notify();
            }
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        Log.d("TASK", "STARTED");
        // Extra objects load only when the state holds none. extraItems is assigned before
        // loading, so a failed load leaves a list behind, and end runs in every case.
        if (state.extraItems == null) {
            try {
                state.begin("importDXF");
                state.extraItems = new EntityList();
                CadObjectLoader.loadDrawingObjects(state.extraItems);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                state.end("importDXF");
            }
        }

        // forever until the thread is shut down
        while (running) {
            Log.d("TASK", "search near points...");
            // start time for the next draw operation
            long tempFrameStartTime = System.currentTimeMillis();

            final SnapType filter = SnapType.ePoint;
            Log.d("SearchNearPointsThread", "verifyNearPointAndEntity");
            try {
                state.begin("verifyNearPointAndEntity");
                // Output from the previous pass is cleared before new results are gathered.
                state.clearOutput(true);
                EntityList entitiesToCheck = collectCandidates();

                if (running) {
                    final ArrayList<Entity> entitiesExtra = state.extraItems;
                    if (entitiesExtra.size() > 0) entitiesToCheck.addAll(entitiesExtra);
                }
                if (running) {
                    EntityList entitiesToDrawSnaps = filterInBounds(entitiesToCheck);

                    // Project points are tested only when sourceData exists and the mode matches
                    // ePoint.
                    if (running && state.sourceData != null && filter.matches(state.mode)) {
                        PointLayer projectData = state.sourceData.getProjectData();

                        // The finder's result object is shared and static, so every query field is
                        // set again before each search.
                        NearestResult query = NearestPointsFinder.sharedResult;
                        query.coordinateSystem = state.lastPoint;
                        query.minDistance = 0.001;
                        query.maxDistance = state.minDistance;
                        query.capacity = state.maxCount;
                        query.includeBoundary = true;

                        if (NearestPointsFinder.findNearestPoints(projectData, query)) {
                            Iterator<NearestResult.Candidate> candidates = query.candidates.iterator();

                            // Candidates are tested until they run out or running clears. Each
                            // candidate is wrapped in a PointSource and tested with the ePoint
                            // filter.
                            do {
                                if (!candidates.hasNext()) {
                                    break;
                                }

                                NearestResult.Candidate candidate = candidates.next();
                                state.testNearPoint(null, new PointSource(candidate.point), filter);
                            } while (running);
                        }
                    }

                    if (running) {
                        Iterator<Entity> entityIterator = entitiesToDrawSnaps.iterator();
                        do {
                            if (!entityIterator.hasNext()) {
                                break;
                            }
                            entityIterator.next().expandBounds(state);
                        } while (running);
                    }

                    if (running && SnapType.matchesAny(state.mode, SnapType.eIntersection, SnapType.eIntersProjected)) {
                        // test every pair of entities (including each entity with itself)
                        for (int first = 0; running && first < entitiesToDrawSnaps.size(); first++) {
                            Entity entity = entitiesToDrawSnaps.get(first);
                            for (int second = first; running && second < entitiesToDrawSnaps.size(); second++) {
                                entity.intersect(entitiesToDrawSnaps.get(second), state);
                            }
                        }
                    }

                    if (running) state.sortNearPoints();
                }
            } catch (Exception e) {
                // An exception ends only the current pass. It is printed, end still runs, and the
                // loop goes on.
                e.printStackTrace();
            } finally {
                state.end("verifyNearPointAndEntity");
            }
            if (!running) break;

            // The flag is set before posting, so new input cannot replace the state until the UI
            // thread delivers it.
            resultsPending = true;
            activity.runOnUiThread(new DrawPanelRunnable(this));


            if (!running) break;

            // wait w/o time-out until notified
            try {
                // This wait has no timeout. It ends on a notify from wakeIfWaiting or an interrupt
                // from finishSearch.
                synchronized (lock) {
                    Log.d("SearchNearPointsThread", "wait");
                    lock.wait();
                }
            } catch (InterruptedException ignore) {
            }

            if (!running) break;

            // Passes are paced to 1000 / 20 = 50 ms, measured from pass start and including the
            // wait above. If 30 ms have passed, the thread waits 20 ms more; after 50 ms or more
            // it does not pause.
            long frameWaitTime = (1000 / 20) - (System.currentTimeMillis() - tempFrameStartTime);

            // Pause the thread if it goes faster than FPS
            if (frameWaitTime > 0) {
                try {
                    // wait logic
                    synchronized (lock) {
                        lock.wait(frameWaitTime);
                    }
                } catch (InterruptedException ignore) {
                }
            }

            if (!running) break;
        }
    }
}
