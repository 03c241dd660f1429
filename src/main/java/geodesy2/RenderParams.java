/*
 * Bundles render settings (step count, three points, offset, zoom, level and flags) and makes
 * independent deep copies of them.
 */
package geodesy2;

import app.files.Point3D;

public class RenderParams implements Cloneable {
    public int kind;
    public int steps;
    public Point3D start;
    public Point3D end;
    public Point3D center;
    public double offset;
    public double zoom;
    public int level;
    public int flags;

    public RenderParams() {
        kind = 1;
        steps = 2;
        start = new Point3D();
        end = new Point3D();
        center = new Point3D();
        offset = 0.0d;
        zoom = 1.0d;
        level = 2;
        flags = 0;
    }

    /**
     * Object.clone shares the three Point3D references, so each one is replaced with its own copy;
     * otherwise edits to a copy's points would change this object too.
     */
    public RenderParams copy() {
        try {
            RenderParams params = (RenderParams) clone();
            params.start = start.copy();
            params.end = end.copy();
            params.center = center.copy();
            return params;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
