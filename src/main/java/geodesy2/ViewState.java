/*
 * Holds the settings a rotated map view works from: projection kind, origin latitude and longitude
 * in scaleY and scaleX, skew, fitted rotation data, a correction plane and a model level.
 */
package geodesy2;

import app.files.Plane;
import app.files.Point2D;
import app.files.Point3D;
import app.transform.RigidMap;
import app.transform.TransformFunction;
import survey.network.MatrixHolder;

public class ViewState {
    public int primary;
    public int kind;
    public double scaleX;
    public double scaleY;
    public double skew;
    public MatrixHolder rotationData;
    public Plane.PlaneState transform;
    public int level;

    /**
     * Defaults are primary and kind 2, zero origin and skew, level 0, a rigid map with cosAngle 0,
     * sinAngle 1 and no offsets, and a valid plane with normal (0, 0, 1) at distance 0.
     */
    public ViewState() {
        primary = 2;
        kind = 2;
        scaleX = 0.0;
        scaleY = 0.0;
        skew = 0.0;
        RigidMap rigid = new RigidMap();
        rotationData = new MatrixHolder(5, null);
        rotationData.data = rigid;
        Point2D origin = rigid.origin;
        origin.xCoord = 0.0;
        origin.yCoord = 0.0;
        rigid.cosAngle = 0.0;
        rigid.sinAngle = 1.0;
        rigid.offsetX = 0.0;
        rigid.offsetY = 0.0;
        Plane.PlaneState ps = new Plane.PlaneState();
        transform = ps;
        Point3D normal = ps.normal;
        normal.xCoord = 0.0;
        normal.yCoord = 0.0;
        normal.zCoord = 1.0;
        ps.distance = 0.0;
        ps.valid = true;
        level = 0;
    }

    /**
     * Rotation data is copied as a single TransformFunction or element by element for an array,
     * whose elements must be non-null; any other data type leaves the copy with its own default
     * rigid map. The plane is copied with copyFrom.
     */
    public ViewState copy() {
        ViewState view = new ViewState();
        view.primary = primary;
        view.kind = kind;
        view.scaleX = scaleX;
        view.scaleY = scaleY;
        view.skew = skew;
        MatrixHolder rot = view.rotationData;
        MatrixHolder source = rotationData;
        Object data = source.data;
        if (data instanceof TransformFunction) {
            rot.data = ((TransformFunction) data).copy();
        } else if (data instanceof TransformFunction[]) {
            TransformFunction[] items = (TransformFunction[]) data;
            TransformFunction[] itemsCopy = new TransformFunction[items.length];
            for (int i = 0; i < items.length; i++) {
                itemsCopy[i] = items[i].copy();
            }
            rot.data = itemsCopy;
        }
        view.transform.copyFrom(transform);
        view.level = level;
        return view;
    }
}
