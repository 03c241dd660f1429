/*
 * Generates the requested number of random points and stores each one as a point record through
 * PointLayer, then shows a count and closes the calling screen. run reads the mode, count, first
 * name and options from the activity's state. Mode 1 draws inside the bounds returned by
 * RangeCalculator.computeBounds. Mode 2 draws inside a circle at the center point's elevation. Any
 * other mode draws inside a polygon taken from a drawing entity or a shape. Each point gets the
 * next numbered name, and progress is reported in steps of at least 5 percent.
 */
package com.bratania.tools;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;

import cad.model.CadDocument;
import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.EntityCursor;
import app.files.IdPoint3D;
import app.files.NoiseGenerator;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import naming.NameGenerator;
import app.project.MainController;
import app.project.RangeCalculator;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.Shape;
import text.StringFormat;

import java.util.Locale;

// Background task that generates random points
class AddRandomPointsTask extends LongOpDialog.ProgressCallback {
    /**
     * Screen whose state, symbol checkbox, string resources and toast the task reads and uses.
     */
    final ToolsAddRandomPointsActivity activity;

    AddRandomPointsTask(ToolsAddRandomPointsActivity a) { super(); activity = a; }

    @Override
    public void run() {
        try {
            PointLayer pl = PointLayer.getInstance();
            SqliteHelper db = MainController.getInstance().getDatabase();
            // Seeded from the current time in milliseconds, so each run draws a different
            // sequence.
            NoiseGenerator rng = new NoiseGenerator(System.currentTimeMillis());
            // prevPct is the last percentage passed to reportProgress, and cur is the latest one
            // computed.
            int prevPct;
            int cur;

            int mode = activity.state.mode;

            if (mode == 1) {
                // Inside a bounding box
                RangeCalculator.Bounds bounds = RangeCalculator.computeBounds();
                cur = 0; prevPct = 0;
                int remaining = activity.state.numPoints;
                String nameBase = activity.state.firstPtName;
                // The post-decrement runs the body exactly numPoints times; a count of zero or
                // less creates nothing.
                while (remaining-- > 0) {
                    double x = rng.nextInRange(bounds.minX, bounds.maxX);
                    double y = rng.nextInRange(bounds.minY, bounds.maxY);
                    double z = rng.nextInRange(bounds.minZ, bounds.maxZ);
                    // The returned name becomes the base for the next call, so the names follow on
                    // from firstPtName.
                    nameBase = NameGenerator.numberedName(db, nameBase, false, 1);
                    // The random symbol also draws from rng, so checking the box changes the
                    // coordinates drawn for later points.
                    pl.createPointRecord(true, nameBase, x, y, z, "RandomPoint",
                            activity.cbSymbolActive.isChecked() ?
                                    PointSymbol.createRandom(4, rng) : null);
                    // remaining has already been decremented, so after the first of 40 points this
                    // gives (40-39)*100/40 = 2.5, floored to 2.
                    double pct = (activity.state.numPoints - remaining) * 100.0 / activity.state.numPoints;
                    cur = (int) Math.floor(pct);
                    // A percentage is reported only when it is at least 5 above the last one
                    // reported. With 25 points the reports are 8, 16, ..., 96, and the final 100
                    // goes unreported.
                    if (cur - prevPct >= 5) { reportProgress(cur); prevPct = cur; }
                }
            } else if (mode == 2) {
                // Inside circle
                cur = 0; prevPct = 0;
                int remaining = activity.state.numPoints;
                String nameBase = activity.state.firstPtName;
                while (remaining-- > 0) {
                    // The angle is drawn over a full turn of 2π radians.
                    double teta = rng.nextInRange(0.0, 6.283185307179586);
                    double rad = rng.nextInRange(0.001, activity.state.radius);
                    double x = activity.state.centerPt.xCoord + Math.cos(teta) * rad;
                    double y = activity.state.centerPt.yCoord + Math.sin(teta) * rad;
                    // Circle mode keeps every point at the center's elevation.
                    double z = activity.state.centerPt.zCoord;
                    nameBase = NameGenerator.numberedName(db, nameBase, false, 1);
                    pl.createPointRecord(true, nameBase, x, y, z, "RandomPoint",
                            activity.cbSymbolActive.isChecked() ?
                                    PointSymbol.createRandom(4, rng) : null);
                    double pct = (activity.state.numPoints - remaining) * 100.0 / activity.state.numPoints;
                    cur = (int) Math.floor(pct);
                    if (cur - prevPct >= 5) { reportProgress(cur); prevPct = cur; }
                }
            } else {
                // Inside polygon: a shape or a drawing entity
                Shape polygon = null;
                CadDocument doc = null;
                Entity entity = null;
                // Closed ring: each vertex in order, plus a copy of the first vertex at the end.
                Point3D[] polyVerts;

                // Kind 4 means the key names a drawing entity in the session; any other kind is
                // looked up as a shape.
                if (activity.state.selectedShape.kind == 4) {
                    // Vertices of a drawing entity
                    doc = MainController.getInstance().getSession();
                    entity = doc.getEntityById(activity.state.selectedShape.key);
                    int nv = entity.getVertexCount();
                    Point3D[] pts = new Point3D[nv + 1];
                    int i = 0;
                    for (EntityCursor cur2 = new EntityCursor(entity, true); i < nv; i++) {
                        CadVertex v = cur2.next();
                        pts[i] = new Point3D(v.getEasting(), v.getNorthing(), v.getElevation());
                    }
                    // After the loop i equals nv, so this slot closes the ring with a copy of the
                    // first vertex.
                    pts[i] = new Point3D(pts[0]);
                    polyVerts = pts;
                } else {
                    polygon = LayerConfigManager.getInstance().findItem(activity.state.selectedShape);
                    int n = polygon.size();
                    Point3D[] pts = new Point3D[n + 1];
                    for (int i = 0; i < n; i++) {
                        IdPoint3D ip = polygon.getPoint(i);
                        pts[i] = new Point3D(ip.xCoord, ip.yCoord, ip.zCoord);
                    }
                    // Closes the shape's ring the same way as the entity branch.
                    pts[n] = new Point3D(pts[0]);
                    polyVerts = pts;
                }

                // Compute bounds of polygon
                double minX = polyVerts[0].xCoord, minY = polyVerts[0].yCoord, minZ = polyVerts[0].zCoord;
                double maxX = polyVerts[0].xCoord, maxY = polyVerts[0].yCoord, maxZ = polyVerts[0].zCoord;
                // Including the closing copy of the first vertex cannot change the bounds.
                for (int i = 1; i < polyVerts.length; i++) {
                    minX = Math.min(minX, polyVerts[i].xCoord);
                    minY = Math.min(minY, polyVerts[i].yCoord);
                    minZ = Math.min(minZ, polyVerts[i].zCoord);
                    maxX = Math.max(maxX, polyVerts[i].xCoord);
                    maxY = Math.max(maxY, polyVerts[i].yCoord);
                    maxZ = Math.max(maxZ, polyVerts[i].zCoord);
                }

                // Signed area of the closed ring; a ring with no area has no inside point to draw.
                double area = 0;
                // Shoelace sum, twice the signed area; only the zero test uses it. Unit square
                // (0,0),(1,0),(1,1),(0,1),(0,0): terms 0, 1, 1, 0, sum 2.
                for (int i = 0; i + 1 < polyVerts.length; i++) {
                    area += polyVerts[i].xCoord * polyVerts[i + 1].yCoord - polyVerts[i + 1].xCoord * polyVerts[i].yCoord;
                }

                cur = 0; prevPct = 0;
                int remaining = activity.state.numPoints;
                String nameBase = activity.state.firstPtName;

                // area is tested first, so a ring with zero area creates no points and leaves
                // remaining untouched.
                while (area != 0 && remaining-- > 0) {
                    double x;
                    double y;
                    double z;
                    boolean inside;
                    // Draw again until the point falls inside the polygon
                    do {
                        // Redraws have no cap, so this loop ends only when a draw passes the test.
                        // z is drawn in the vertex elevation range and is not tested.
                        x = rng.nextInRange(minX, maxX);
                        y = rng.nextInRange(minY, maxY);
                        z = rng.nextInRange(minZ, maxZ);

                        // Point-in-polygon test (ray casting)
                        inside = false;
                        // Only x and y of the 3D vertices take part in the ray test.
                        Point2D[] v2 = polyVerts;
                        int n = v2.length;
                        // n counts the closing copy. Rings with fewer than three entries have zero
                        // area and never reach this test.
                        if (n >= 3) {
                            Point2D ip = v2[0];
                            int crossings = 0;
                            for (int i = 0; i < n; ) {
                                // i is pre-incremented, so the edges run from v[k] to v[k+1]. The
                                // last edge joins the closing copy to v[0] and has zero length.
                                Point2D ij = v2[++i % n];
                                double minYIJ = Math.min(ip.yCoord, ij.yCoord), maxYIJ = Math.max(ip.yCoord, ij.yCoord);
                                // An edge counts only when y lies in (minY, maxY]. This half-open
                                // range counts a vertex shared by two edges once.
                                if (y > minYIJ) { if (y > maxYIJ) { } else {
                                    double maxXIJ = Math.max(ip.xCoord, ij.xCoord);
                                    // Points right of the whole edge cannot cross a ray cast
                                    // toward +x. Horizontal edges, including the zero-length
                                    // closing one, are skipped, so the slope division never
                                    // divides by zero.
                                    if (x > maxXIJ) { } else if (ip.yCoord != ij.yCoord) {
                                        double xInt = ip.xCoord;
                                        // X of the edge at the point's y. A vertical edge keeps
                                        // ip.xCoord.
                                        if (ip.xCoord != ij.xCoord) xInt += (y - ip.yCoord) * (ij.xCoord - ip.xCoord) / (ij.yCoord - ip.yCoord);
                                        // Unit square, point (0.5,0.5): the edge (1,0)-(1,1) gives
                                        // xInt 1 and counts. The edge (0,1)-(0,0) is skipped
                                        // because x > 0. The horizontal edges are skipped, so
                                        // crossings = 1.
                                        if (x <= xInt) crossings++;
                                    }
                                }}
                                ip = ij;
                            }
                            // An odd number of crossings means the point is inside.
                            inside = (crossings & 1) == 1;
                        }
                    } while (!inside);

                    nameBase = NameGenerator.numberedName(db, nameBase, false, 1);
                    pl.createPointRecord(true, nameBase, x, y, z, "RandomPoint",
                            activity.cbSymbolActive.isChecked() ?
                                    PointSymbol.createRandom(4, rng) : null);
                    double pct = (activity.state.numPoints - remaining) * 100.0 / activity.state.numPoints;
                    cur = (int) Math.floor(pct);
                    if (cur - prevPct >= 5) { reportProgress(cur); prevPct = cur; }
                }
            }
        } catch (Exception e) {
            // Any exception stops generation and is printed without being rethrown; later points
            // are not created.
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        // Formats state.numPoints into the string resource with English number formatting.
        String msg = StringFormat.formatWithLocale(Locale.ENGLISH,
                activity.getString(R.string.totpointscreated), activity.state.numPoints);
        activity.showToastText(msg, false);
        // The screen is closed right after the toast is shown.
        activity.finish();
    }

    /**
     * Nothing is done when the task starts.
     */
    @Override
    public void onStart() {}

    /**
     * Nothing is done on error.
     */
    @Override
    public void onError() {}
}
