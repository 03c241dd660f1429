/*
 * LEADER entity collecting vertices in call order and holding origin, annotation and hook points
 * that are made once and returned by reference for in-place filling.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

import java.util.ArrayList;
import java.util.List;

public class Leader extends Entity {
   protected List vertices = new ArrayList();
   protected CircleGeometry origin = new CircleGeometry();
   protected CircleGeometry annotationPoint = new CircleGeometry();
   protected CircleGeometry hookPoint = new CircleGeometry();

    /**
     * Appends without checks, so duplicates and null are kept.
     */
    public void addVertex(CircleGeometry point3D) {
        this.vertices.add(point3D);
    }

    public CircleGeometry getOrigin() {
        return this.origin;
    }

    public CircleGeometry getHookPoint() {
        return this.hookPoint;
    }

    public CircleGeometry getAnnotationPoint() {
        return this.annotationPoint;
    }

    @Override
    public String typeName() {
        return "LEADER";
    }
}
