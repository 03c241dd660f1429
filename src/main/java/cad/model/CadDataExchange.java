/*
 * Holds the settings and results of a point-snapping search. The input fields (mode, lastPoint,
 * nearRadius, minDistance, maxCount, excludedIds) steer testNearPoint, which measures each
 * candidate against lastPoint, records hits in outputPoints, also records the closer ones in
 * inputPoints, and keeps the closest as nearestPoint. sortNearPoints then orders both lists by
 * weight and trims them to maxCount. Every public method wraps its work in the inherited
 * lock/unlock pair and prints exceptions instead of throwing them, so on failure callers see null
 * or partly changed state. clearInput and clearOutput reset the two halves, and copyFrom copies
 * one half from another instance.
 */
package cad.model;

import com.bratania.base.ProjectReferences;
import com.bratania.CAD.EntityList;
import com.bratania.cube.config.BoundingBox;
import com.bratania.project.data.SurveyPoint;
import app.files.Point3D;
import base.BaseExtraData;

import java.util.ArrayList;

public class CadDataExchange extends BaseExtraData {
    public BoundingBox config;
    public int mode;
    public boolean frozen;
    /**
     * Distance below which a hit also goes into inputPoints and may become nearestPoint;
     * clearInput resets it to 50.
     */
    public double nearRadius;
    /**
     * A hit must be strictly closer than this to be recorded at all; the Double.MAX_VALUE set by
     * clearInput admits any finite distance.
     */
    public double minDistance;
    /**
     * Cap used by filterList; a value of zero or less turns trimming off.
     */
    public int maxCount;
    /**
     * testNearPoint treats an id listed here like a missing id (zero or less), which lets that hit
     * through its filter.
     */
    public final ArrayList<Long> excludedIds = new ArrayList<>();
    public Point3D lastPoint;
    public PointSource reference;
    public final PointList inputPoints = new PointList();
    public final PointList outputPoints = new PointList();
    public PointItem nearestPoint;
    public ProjectReferences sourceData;
    public EntityList extraItems = null;

    public CadDataExchange() {
        super("MiniCADDataExchange");
        clearInput();
        clearOutput(true);
    }

    /**
     * Creates the item with weight as its ranking value and passes it to insertPoint, which picks
     * inputPoints when shouldAdd is true and outputPoints otherwise. The new item is returned
     * whatever insertPoint did with it, and null comes back only if construction threw.
     */
    public PointItem addNewPoint(boolean shouldAdd, SnapType snapType, double weight, PointSource hit) {
        PointItem newPoint = null;
        try {
            lock("addPoint");
            newPoint = new PointItem(snapType, weight, hit);
            // insertPoint takes the same lock name again, nested inside this one.
            insertPoint(shouldAdd, newPoint);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("addPoint");
        }
        return newPoint;
    }

    /**
     * Passes a 0.001 tolerance to addIfNotNear on the chosen list; forInput selects inputPoints
     * over outputPoints.
     */
    public void insertPoint(boolean forInput, PointItem point) {
        try {
            lock("addPoint");
            (forInput ? inputPoints : outputPoints).addIfNotNear(point, 0.001D);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("addPoint");
        }
    }

    /**
     * Resets the search settings only: sourceData, config, excludedIds and extraItems keep their
     * values, and the point lists are emptied by clearOutput instead.
     */
    public CadDataExchange clearInput() {
        try {
            lock("clearInput");
            mode = SnapType.eNone.getBit();
            frozen = false;
            lastPoint = null;
            reference = null;
            nearRadius = 50.0;
            minDistance = Double.MAX_VALUE;
            maxCount = Integer.MAX_VALUE;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("clearInput");
        }
        return this;
    }

    public CadDataExchange clearOutput(boolean includeLists) {
        try {
            lock("clearOutput");
            nearestPoint = null;
            // With includeLists false only nearestPoint is dropped, and both lists stay as they
            // are.
            if (includeLists) {
                inputPoints.clear();
                outputPoints.clear();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("clearOutput");
        }
        return this;
    }

    public CadDataExchange copyFrom(boolean includeInput, CadDataExchange source) {
        try {
            lock("copyFrom");
            // Locks this instance first and the source second; the finally block releases them in
            // the reverse order.
            source.lock("copyFrom");
            // includeInput picks which half is copied: the search settings, or the results
            // (nearestPoint and both lists). The other half keeps its current values.
            if (includeInput) {
                sourceData = source.sourceData;
                mode = source.mode;
                frozen = source.frozen;
                // Copied rather than shared. A null source.lastPoint is copied as null.
                lastPoint = source.lastPoint == null ? null : source.lastPoint.copy();
                nearRadius = source.nearRadius;
                minDistance = source.minDistance;
                maxCount = source.maxCount;
                reference = source.reference;
                config = source.config;
                // excludedIds is final, so its contents are replaced and the list object stays the
                // same.
                excludedIds.clear();
                excludedIds.addAll(source.excludedIds);
            } else {
                if (source.lastPoint != null) source.lastPoint.copy();
                nearestPoint = source.nearestPoint;
                inputPoints.clear();
                inputPoints.appendAll(source.inputPoints);
                outputPoints.clear();
                outputPoints.appendAll(source.outputPoints);
            }
            // extraItems is filled only when this instance has none yet, so an existing list here
            // is not merged with or replaced by the source's.
            if (extraItems == null && source.extraItems != null) {
                extraItems = new EntityList();
                extraItems.addAll(source.extraItems);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            source.unlock("copyFrom");
            unlock("copyFrom");
        }
        return this;
    }

    public CadDataExchange filterList(PointList points) {
        try {
            lock("filterList");
            // Example: 12 items with maxCount 10 removes the last 2. The default Integer.MAX_VALUE
            // leaves any list untouched.
            if (maxCount > 0 && points.size() > maxCount) {
                points.removeFromEnd(points.size() - maxCount);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("filterList");
        }
        return this;
    }

    public CadDataExchange sortNearPoints() {
        try {
            lock("sortNearPointsForDistances");
            // Sorting has to come before filterList, because filterList drops items from the end,
            // so the sort order decides which items survive.
            inputPoints.sortByWeight();
            filterList(inputPoints);
            outputPoints.sortByWeight();
            filterList(outputPoints);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("sortNearPointsForDistances");
        }
        return this;
    }

    public PointItem testNearPoint(Entity entity, PointSource hit, SnapType snapType) {
        PointItem newPoint = null;
        try {
            lock("testNearPoint");
            // -1 remains when no id can be found, and the filter below treats that like an unset
            // id.
            long entityId = -1L;


            if (entity != null) {
                entityId = entity.layerId;
            } else {
                SurveyPoint surveyPoint = hit.getOrCreateProjectPoint(true, false);
                if (surveyPoint != null) {
                    entityId = surveyPoint.getParentId();
                }
            }

            // Only hits with no usable id (zero or less) or with an id in excludedIds are
            // measured; every other hit returns null.
            if (entityId <= 0L || excludedIds.contains(entityId)) {
                Point3D hitPoint = hit.asPoint();
                double distance = lastPoint.distanceTo(hitPoint);

                // Example: lastPoint is 30 away, minDistance is MAX_VALUE and nearRadius is 50.
                // The hit goes to outputPoints with weight 30, is also inserted into inputPoints,
                // and replaces nearestPoint unless that one already weighs 30 or less. At 70 away
                // the hit lands in outputPoints only.
                if (distance < minDistance) {
                    newPoint = addNewPoint(false, snapType, distance, hit);
                    if (newPoint != null) {
                        newPoint.target = entity;
                        if (distance < nearRadius) {
                            insertPoint(true, newPoint);
                            if (nearestPoint == null || distance < nearestPoint.weight) {
                                nearestPoint = newPoint;
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("testNearPoint");
        }
        return newPoint;
    }
}
