/*
 * Measures the plan distance between two selected entities through a small state machine: copy()
 * starts the selection, each onAction call moves state forward, showResult() computes the
 * distance, and startAction() and drawOverlay() read state, the two entities, the nearest points
 * and the distance to build the label and draw the joining line. Each entity is turned into a
 * point chain by outline(), and shortestDistance() compares every segment of one chain with every
 * segment of the other through segmentDistance(). Once the result is shown, adjustAction() makes
 * the next action end the tool.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.ScreenProjection;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cad.model.ArcShape;
import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.Polyline;
import text.StringFormat;
import unnamed.FileNameBuilder;

/**
 * Shortest plan distance between two entities: select the first entity, then the second; the
 * result label gives both names and the distance, and the overlay joins the two nearest points.
 * Outlines are taken as the shapefile export takes them (polygon vertices, sampled arcs and
 * circles); other entities by their vertices.
 */
public class DistanceEntitiesCommand extends CadTool {

    protected enum DistanceStep {
        eUnknown,
        eFirstEntitySel,
        eSecondEntitySel,
        eShowResult,
        eEndProcess
    }

    /**
     * eEndProcess has no entry, so startAction leaves the label null in that state.
     */
    protected HashMap<DistanceStep, Integer> stepMessages = new HashMap<DistanceStep, Integer>() {{
        put(DistanceStep.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(DistanceStep.eFirstEntitySel, R.string.msg_cogo_distance_entities_sel1);
        put(DistanceStep.eSecondEntitySel, R.string.msg_cogo_distance_entities_sel2);
        put(DistanceStep.eShowResult, R.string.msg_cogo_distance_entities_result);
    }};

    /**
     * Stays eUnknown until copy() runs; an action in eUnknown falls to the default branch and ends
     * the tool.
     */
    protected DistanceStep state = DistanceStep.eUnknown;
    protected Entity firstEntity = null;
    protected Entity secondEntity = null;
    /** The nearest points of the two entities, set with the result. */
    protected Point2D nearestOnFirst = null;
    protected Point2D nearestOnSecond = null;
    protected double distance = 0d;

    public DistanceEntitiesCommand(Context context, EditorHost drawPanel) {
        super(context, drawPanel);
    }

    @Override
    public CadTool copy() {
        // Clears the previous run so a reused tool never draws or labels old entities; distance
        // need not be reset because showResult overwrites it before eShowResult is reached.
        firstEntity = null;
        secondEntity = null;
        nearestOnFirst = nearestOnSecond = null;
        state = DistanceStep.eFirstEntitySel;
        return selectEntities(9);
    }

    @Override
    public Action adjustAction(Action action) {
        // In eShowResult every action becomes eSelectionOK, and onAction sends that state to its
        // default branch, so any action after the result ends the tool.
        if (state == DistanceStep.eShowResult) {
            action = Action.eSelectionOK;
        }
        return action;
    }

    @Override
    public void onAction(Action action, Object... params) {
        switch (state) {
            case eFirstEntitySel:
                if (getTool().size() == 0) {
                    state = DistanceStep.eEndProcess;
                    showMessage(MessageKey.eMustSelectEntities);
                    break;
                }
                firstEntity = getTool().get(0);
                // With two or more entities already selected, only the first two are measured and
                // the rest are ignored.
                if (getTool().size() > 1) {
                    // two entities already selected: measure them at once
                    secondEntity = getTool().get(1);
                    showResult();
                } else {
                    // the first entity is kept, the selection is cleared for the second one
                    state = DistanceStep.eSecondEntitySel;
                    request(13);
                    request(9);
                }
                break;

            case eSecondEntitySel:
                if (getTool().size() == 0) {
                    state = DistanceStep.eEndProcess;
                    showMessage(MessageKey.eMustSelectEntities);
                    break;
                }
                secondEntity = getTool().get(0);
                showResult();
                break;

            default:
                state = DistanceStep.eEndProcess;
                request(22);
                break;
        }
    }

    protected void showResult() {
        // Fresh points are created for each result, and shortestDistance fills them with the
        // nearest pair it finds.
        nearestOnFirst = new Point2D();
        nearestOnSecond = new Point2D();
        // Picking the same entity twice gives 0, because each segment is then compared with
        // itself.
        distance = shortestDistance(outline(firstEntity), outline(secondEntity),
                nearestOnFirst, nearestOnSecond);
        state = DistanceStep.eShowResult;
        request(21);
    }

    /** The entity's outline as a point chain; a single point for a point entity. */
    protected static List<Point2D> outline(Entity entity) {
        Point3D[] points = null;
        if (entity instanceof Polyline) {
            points = ((Polyline) entity).getPolygonVertices(true);
        } else if (entity instanceof ArcShape) {
            points = ((ArcShape) entity).getPolylinePoints(-1);
        } else if (entity instanceof CircleTool) {
            points = ((CircleTool) entity).getOutlinePoints(-1);
        }
        // Point3D values go straight into the Point2D chain; the distance helpers below read only
        // xCoord and yCoord.
        List<Point2D> chain = new ArrayList<>();
        if (points != null) {
            for (Point3D p : points) {
                chain.add(p);
            }
        } else {
            for (CadVertex v : entity) {
                chain.add(v.getPositionCopy());
            }
            // The first vertex is appended to close the ring, but only with three or more
            // vertices, since closing two vertices would just repeat the one segment.
            if (entity.isClosed() && chain.size() > 2) {
                chain.add(chain.get(0));
            }
        }
        return chain;
    }

    /**
     * The shortest distance between two point chains (segments between consecutive points), with
     * the nearest points in outA / outB; 0 where the chains cross, NaN when one is empty.
     */
    public static double shortestDistance(List<Point2D> a, List<Point2D> b, Point2D outA, Point2D outB) {
        double best = Double.NaN;
        if (a.isEmpty() || b.isEmpty()) {
            return best;
        }
        // A one-point chain still counts as one segment whose two ends are the same point (min(i +
        // 1, size - 1) = 0). For example, a point against a four-vertex polyline gives na = 1 and
        // nb = 3, so three segment pairs are compared.
        int na = Math.max(1, a.size() - 1);
        int nb = Math.max(1, b.size() - 1);
        Point2D pa = new Point2D();
        Point2D pb = new Point2D();
        for (int i = 0; i < na; i++) {
            Point2D a0 = a.get(i);
            Point2D a1 = a.get(Math.min(i + 1, a.size() - 1));
            for (int j = 0; j < nb; j++) {
                Point2D b0 = b.get(j);
                Point2D b1 = b.get(Math.min(j + 1, b.size() - 1));
                double d = segmentDistance(a0, a1, b0, b1, pa, pb);
                // The NaN test takes the first pair as the starting minimum, and the strict <
                // keeps the earliest pair when several are equally near.
                if (Double.isNaN(best) || d < best) {
                    best = d;
                    outA.copyFrom(pa);
                    outB.copyFrom(pb);
                }
            }
        }
        return best;
    }

    /** Distance between segments p0-p1 and q0-q1 (either may be a single point), nearest points out. */
    protected static double segmentDistance(Point2D p0, Point2D p1, Point2D q0, Point2D q1, Point2D outP, Point2D outQ) {
        Point2D crossing = new Point2D();
        // The crossing test runs only when both segments have length, because a single point
        // defines no line to intersect.
        if (p0.distanceSquaredTo(p1) > 0 && q0.distanceSquaredTo(q1) > 0
                && Line.intersect(p0, p1, q0, q1, crossing)
                && onSegment(crossing, p0, p1) && onSegment(crossing, q0, q1)) {
            outP.copyFrom(crossing);
            outQ.copyFrom(crossing);
            return 0;
        }
        // otherwise the minimum lies at an end point of one of the segments
        double best = Double.MAX_VALUE;
        Point2D foot = new Point2D();
        // Without a crossing, the nearest pair of two segments always includes an end point of one
        // of them, so four end point to segment projections cover every case. For example, with p0
        // (0,0), p1 (2,0), q0 (1,1) and q1 (1,3), the lines meet at (1,0), which is outside q's
        // range. Case k = 2 then projects q0 onto p, giving outP (1,0), outQ (1,1) and a distance
        // of 1.
        Point2D[][] cases = {{p0, q0, q1}, {p1, q0, q1}, {q0, p0, p1}, {q1, p0, p1}};
        for (int k = 0; k < cases.length; k++) {
            nearestOnSegment(cases[k][0], cases[k][1], cases[k][2], foot);
            double d = cases[k][0].distanceTo(foot);
            if (d < best) {
                best = d;
                // In the first two cases the end point belongs to p, so it goes to outP and the
                // foot goes to outQ; in the last two the roles swap.
                if (k < 2) {
                    outP.copyFrom(cases[k][0]);
                    outQ.copyFrom(foot);
                } else {
                    outP.copyFrom(foot);
                    outQ.copyFrom(cases[k][0]);
                }
            }
        }
        return best;
    }

    /** Whether p, a point of the segment's line, lies between its ends. */
    protected static boolean onSegment(Point2D p, Point2D s0, Point2D s1) {
        // The tolerance absorbs rounding in the computed crossing, so a crossing exactly at an end
        // point still counts.
        double eps = 1e-9;
        return p.xCoord >= Math.min(s0.xCoord, s1.xCoord) - eps && p.xCoord <= Math.max(s0.xCoord, s1.xCoord) + eps
                && p.yCoord >= Math.min(s0.yCoord, s1.yCoord) - eps && p.yCoord <= Math.max(s0.yCoord, s1.yCoord) + eps;
    }

    protected static void nearestOnSegment(Point2D p, Point2D s0, Point2D s1, Point2D out) {
        double dx = s1.xCoord - s0.xCoord;
        double dy = s1.yCoord - s0.yCoord;
        double len2 = dx * dx + dy * dy;
        // t is the projection of p along s0 to s1 as a fraction of the segment, clamped to the
        // ends. For example, p (3,1) on s0 (0,0), s1 (2,0) gives t = 6 / 4 = 1.5, clamped to 1, so
        // the result is (2,0). A zero-length segment gives t = 0, which is s0. Only xCoord and
        // yCoord of out are written.
        double t = (len2 > 0) ? ((p.xCoord - s0.xCoord) * dx + (p.yCoord - s0.yCoord) * dy) / len2 : 0;
        t = Math.max(0, Math.min(1, t));
        out.xCoord = s0.xCoord + t * dx;
        out.yCoord = s0.yCoord + t * dy;
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection proj) {
        // A NaN distance comes from an empty outline and leaves the nearest points unset, so
        // nothing is drawn then.
        if (state == DistanceStep.eShowResult && nearestOnFirst != null && !Double.isNaN(distance)) {
            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            new ShapeRenderer(canvas, proj, paint).drawLine(nearestOnFirst, nearestOnSecond);
        }
    }

    @Override
    protected void startAction() {
        label = null;
        if (context != null) {
            Integer msgId = stepMessages.get(state);
            // A message id of 0 is treated like a missing entry and leaves the label null.
            if (msgId != null && msgId != 0) {
                label = context.getString(msgId);
                if (state == DistanceStep.eShowResult) {
                    // first name, second name, distance with 4 digits, as MeasureDistanceTool
                    label = StringFormat.format(label,
                            FileNameBuilder.concat("'", firstEntity.getName(), "'"),
                            FileNameBuilder.concat("'", secondEntity.getName(), "'"),
                            UnitUtils.formatLengthDigits(distance, 4));
                }
            }
        }
    }
}
