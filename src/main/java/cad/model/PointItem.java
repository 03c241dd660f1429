/*
 * Pairs a PointSource with a SnapType and a weight, and forwards point, name and project-point
 * queries to that source. isLinkedTo decides whether the item belongs to an entity, first through
 * the two ends of a line source and then through target. target, cachedData and userData have no
 * setter in this class.
 */
package cad.model;

import app.files.Interval;
import app.files.Point3D;

public class PointItem {

    protected Entity target = null;
    protected final SnapType source;
    /**
     * Sort key: PointList.sortByWeight orders items by ascending weight.
     */
    protected final double weight;
    protected final PointSource data;
    protected PointSource cachedData = null;
    protected Object userData = null;

    public PointItem(SnapType source, double weight, PointSource data) {
        this.source = source;
        this.weight = weight;
        this.data = data;
    }

    public double getWeight() {
        return weight;
    }

    public Object getUserData() {
        return userData;
    }

    public String resolveName(String range) {
        return data.nameOr(range);
    }

    /**
     * Throws a RuntimeException when the source yields no point, as PointSource.asPoint does.
     */
    public Point3D getPoint() {
        return data.asPoint();
    }

    public Entity getTarget() {
        return target;
    }

    public Point3D getCachedPoint() {
        return cachedData != null ? cachedData.asPoint() : null;
    }

    public SnapType getSource() {
        return source;
    }

    public PointSource getData() {
        return data;
    }

    public boolean isLinkedTo(Entity entity) {
        boolean isTarget = false;
        if (data.isLine()) {
            Interval line = data.asLine();
            if (line != null) {
                // Slots 1 and 2 of the interval are checked in turn; each slot matches if it is
                // the entity itself or a CadVertex whose parent is the entity.
                Object ref = line.getValue(1);
                if (ref instanceof Entity) {
                    isTarget = (Entity)ref == entity;
                    if (isTarget)
                        return true;
                }
                if (ref instanceof CadVertex) {
                    isTarget = ((CadVertex)ref).parent == entity;
                    if (isTarget)
                        return true;
                }
                ref = line.getValue(2);
                if (ref instanceof Entity) {
                    isTarget = (Entity)ref == entity;
                    if (isTarget)
                        return true;
                }
                if (ref instanceof CadVertex) {
                    isTarget = ((CadVertex)ref).parent == entity;
                    if (isTarget)
                        return true;
                }
            }
        }
        // No line match, so target is compared instead; isLinkedTo(null) is therefore true when
        // target is also null.
        isTarget = target == entity;
        return isTarget;
    }

    public boolean isProjectPoint() {
        return data.isProjectPoint();
    }

    public boolean hasProjectPoint() {
        // Passes false as the second flag, so this only finds an existing survey point and never
        // builds a virtual one.
        return data.getOrCreateProjectPoint(true, false) != null;
    }

}
