/*
 * Builds one Bounds box from three sources in turn: the X, Y and Z range of every project point,
 * the extent reported by the layer configuration, and the open drawing's bounding box. Each source
 * is folded in through Bounds.include, whose first call copies the box and whose later calls only
 * widen it. Points supply the only real Z range; the layers and the drawing reuse it, or use 0
 * when there are no points.
 */
package app.project;

import app.dxf.shapes.LayerConfigManager;
import app.files.Point3D;
import cad.model.CadDocument;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import geometry.BoundingBox;

/** Computes the combined extent of the project points, the layers and the open drawing. */
public class RangeCalculator {

    public static final class Bounds {
        public double minX, minY, minZ, maxX, maxY, maxZ;
        public boolean hasValue = false;

        /**
         * BoundingBox supplies only X and Y here, so the Z range comes from the two extra
         * arguments.
         */
        public void include(BoundingBox bb, double zmin, double zmax) {
            double bminx = bb.getMinX();
            double bminy = bb.getMinY();
            double bmaxx = bb.getMaxX();
            double bmaxy = bb.getMaxY();
            if (!hasValue) {
                minX = bminx; minY = bminy; minZ = zmin;
                maxX = bmaxx; maxY = bmaxy; maxZ = zmax;
            } else {
                minX = Math.min(minX, bminx);
                minY = Math.min(minY, bminy);
                minZ = Math.min(minZ, zmin);
                maxX = Math.max(maxX, bmaxx);
                maxY = Math.max(maxY, bmaxy);
                maxZ = Math.max(maxZ, zmax);
            }
            hasValue = true;
        }
    }

    /** Merges the extent of the points, the layers and the drawing into one result. */
    public static Bounds computeBounds() {
        Bounds bounds = new Bounds();
        BoundingBox bb = new BoundingBox();
        // One-element arrays act as mutable holders for the running Z minimum and maximum.
        double[] zmin = new double[1];
        double[] zmax = new double[1];

        boolean hasPoints = false;
        PointManager pm = PointLayer.getInstance();
        // The manager lock and the named list lock are both held while the points are read.
        synchronized (pm) {
            SyncPointList eslist = pm.getPointList();
            try {
                eslist.lock("getRange");
                for (int i = 0; i < eslist.size(); i++) {
                    SurveyPoint pt = eslist.getPoint(i);
                    Point3D p = pt.getCoordinates();
                    if (!hasPoints) {
                        // reset clears the box before the first point, so no earlier content is
                        // merged in.
                        bb.reset();
                        bb.extendTo(p);
                        zmin[0] = p.zCoord;
                        zmax[0] = p.zCoord;
                        hasPoints = true;
                    } else {
                        bb.extendTo(p);
                        zmin[0] = Math.min(zmin[0], p.zCoord);
                        zmax[0] = Math.max(zmax[0], p.zCoord);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                eslist.unlock("getRange");
            }
        }
        if (hasPoints) {
            bounds.include(bb, zmin[0], zmax[0]);
        }

        // The same box that holds the point extent is passed to the layer query, and its content
        // is included whenever the query returns true.
        if (LayerConfigManager.getInstance().queryLayers(bb)) {
            // Without points there is no Z range, so the layer extent gets a flat Z of 0.
            if (!hasPoints) { zmin[0] = 0.0; zmax[0] = 0.0; }
            bounds.include(bb, zmin[0], zmax[0]);
        }

        CadDocument doc = MainController.getInstance().getSession();
        if (doc != null) {
            BoundingBox dxfBounds = doc.getBounds();
            // A disabled or empty drawing box is left out.
            if (dxfBounds.isEnabled() && !dxfBounds.isEmpty()) {
                if (!hasPoints) { zmin[0] = 0.0; zmax[0] = 0.0; }
                bounds.include(dxfBounds, zmin[0], zmax[0]);
            }
        }

        // If no source contributed, hasValue stays false and every coordinate remains 0.
        return bounds;
    }
}
