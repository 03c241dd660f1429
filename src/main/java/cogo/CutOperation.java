/*
 * Cuts existing drawing entities along a line the user draws. The tool moves through four stages:
 * picking a base point, picking a destination point, selecting the entities the line crosses, and
 * showing a count of the pieces made. onAction is a state machine driven by the step field. Each
 * transition sets step and commandCode, calls startAction to rebuild the prompt label from step,
 * and then passes the command to the draw panel, so step must change before startAction runs.
 * Circles, polylines and arcs that the line crosses are replaced by new committed pieces, and the
 * originals are deleted from their document.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import app.files.Interval;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.files.Segment;
import app.graphics.ArcTracker;
import app.map.overlay.ScreenProjection;

import cad.model.ArcShape;
import cad.model.CadDataExchange;
import cad.model.CadDocument;
import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.PointItem;
import cad.model.PointList;
import cad.model.Polyline;
import cad.model.SnapType;

import java.util.ArrayList;
import java.util.HashMap;

public class CutOperation extends CadTool
{
    /**
     * Stages of the cut, in the order onAction moves through them. eEndProcess has no prompt text,
     * so reaching it clears the label.
     */
    protected static enum CutStep
    {
        eUnknown,
        eBasePointSel,
        eDestPointSel,
        eEntitiesSel,
        eShowResult,
        eEndProcess
    }

    /**
     * Start of the cut line. It is set from the picked point when the first stage completes and is
     * read by adjustAction, drawOverlay and the cut-line construction.
     */
    protected Point2D                  basePoint;
    protected Point2D                  destPoint;
    /**
     * Prompt string resource for each stage; a stage missing from the map (eEndProcess) leaves the
     * label null in startAction.
     */
    protected HashMap<CutStep, Integer> messageIds4 = new HashMap<CutStep, Integer>() {
        {
            put(CutStep.eUnknown, R.string.msg_cogo_base_invalid_operation);
            put(CutStep.eBasePointSel, R.string.msg_cogo_cut_select_first_point);
            put(CutStep.eDestPointSel, R.string.msg_cogo_cut_select_second_point);
            put(CutStep.eEntitiesSel, R.string.msg_cogo_cut_select_entities);
            put(CutStep.eShowResult, R.string.msg_cogo_cut_show_result);
        }
    };
    protected CutStep                  step          = CutStep.eUnknown;
    /**
     * The cut line as a two-vertex Polyline with no document, used only as the left-hand operand
     * of intersect() against the user's entities.
     */
    protected Entity                   workEntity    = null;
    /**
     * The same cut line as a Segment, which the polyline branch intersects with each polyline
     * segment.
     */
    protected Segment segment = null;
    /**
     * Pieces created over the whole run, summed across every selected entity and shown in the
     * result message; it is set only at construction and only incremented afterwards.
     */
    protected int                      resultCount   = 0;
    // buffers for routines
    protected final CadDataExchange pickOptions = new CadDataExchange();

    public CutOperation(Context context, EditorHost host) {
        super(context, host);
    }

    /**
     * Starts the tool: pickOptions is set up once here for intersection-only queries, and then the
     * first stage is entered. The method returns the same instance.
     */
    @Override
    public CadTool copy() {
        pickOptions.copyFrom(true, ((DrawPanelViewCAD) drawPanel).buildSnapQuery(true));
        pickOptions.mode = SnapType.eIntersection.getBit();
        pickOptions.frozen = false;
        pickOptions.lastPoint = getPickedPoint(false).toPoint3D();
        // find all possible intersections between segments ...
        pickOptions.nearRadius = 1.e9;
        // With radius and distance limits this large no candidate is excluded by distance, so the
        // query is bounded only by maxCount, at most 11 collected points.
        pickOptions.minDistance = 1.e9;
        pickOptions.maxCount = 11;

        // Step must be set before startAction, which picks the prompt string from it.
        step = CutStep.eBasePointSel;
        commandCode = 2;
        startAction();
        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
        return this;
    }

    /**
     * Rejects a destination pick closer than 0.001 to the base point, so the cut line can never be
     * zero-length; other stages pass the action through unchanged.
     */
    @Override
    public Action adjustAction(Action action) {
        if(step == CutStep.eDestPointSel) {
            Point2D dest = getPickedPoint(true);
            if(dest.distanceTo(basePoint) < 0.001) {
                action = Action.eNoAction;
            }
        }

        return action;
    }

    /**
     * While entities are being selected, only entities the cut line actually intersects can be
     * chosen; in every other stage every entity is selectable.
     */
    @Override
    public boolean canSelect(Entity entity, boolean filteredSet) {
        boolean result = true;

        if(step == CutStep.eEntitiesSel) {
            // The output buffer is shared with onAction, so it must be cleared before each query
            // or a previous entity's points would make this one look intersected.
            pickOptions.clearOutput(true);
            workEntity.intersect(entity, pickOptions);
            if(pickOptions.nearestPoint == null) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onAction(Action action, Object ... args) {
        // eEndProcess is the target for the failure path and for the final stage.
        CutStep nextStep = CutStep.eEndProcess;
        switch(step) {
            case eUnknown:
                break;
            case eBasePointSel:
                basePoint = getPickedPoint(true);
                step = CutStep.eDestPointSel;
                commandCode = 3;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                break;
            // Builds the cut line from the two picked points; any exception while creating the
            // vertices ends the process with an error message instead of entering entity
            // selection.
            case eDestPointSel: {
                destPoint = getPickedPoint(true);
                boolean ok = false;
                try {
                    workEntity = new Polyline(null);
                    CadVertex v1 = workEntity.newVertexFor(basePoint);
                    CadVertex v2 = workEntity.newVertexFor(destPoint);
                    workEntity.addVertex(v1);
                    workEntity.addVertex(v2);
                    // The Segment takes its ends from the vertex positions, so it matches the
                    // polyline exactly.
                    segment = new Segment(v1.positionOrCopy(false), v2.positionOrCopy(false));
                    ok = true;
                }
                catch(Exception e) {
                }
                if(ok) {
                    step = CutStep.eEntitiesSel;
                    commandCode = 10;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                }
                else {
                    step = nextStep;
                    commandCode = 19;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[] { "INTERNAL ERROR!" });
                }
                break;
            }
            case eEntitiesSel:
                // Each selected entity is intersected afresh with the cut line; the points found
                // in outputPoints decide how it is split, and added counts the pieces it yields.
                for(Entity entity : getTool()) {
                    pickOptions.clearOutput(true);
                    workEntity.intersect(entity, pickOptions);
                    // analyze the result
                    int added = 0;
                    PointList pointList = pickOptions.outputPoints;
                    switch(entity.getType()) {
                        // A circle is only cut when exactly two crossing points are found; with
                        // one or none it is left untouched and adds nothing.
                        case 3: // circle
                            CircleTool circle = (CircleTool) entity;
                            CadDocument document = circle.getDocument();
                            if(document != null) {
                                if(pointList.size() == 2) {
                                    PointItem p1 = pointList.getAt(0);
                                    PointItem p2 = pointList.getAt(1);
                                    if(p1 != null && p2 != null) {
                                        Point3D startPoint = p1.getPoint();
                                        Point3D endPoint = p2.getPoint();
                                        // The center passed to makeOffsetLine and the point the
                                        // radius is measured from are the same freshly constructed
                                        // Point3D.
                                        Point3D center = new Point3D();
                                        double radius = circle.getDistanceTo(center);
                                        // The two arcs between the crossing points run in opposite
                                        // directions (clockwise false, then true), so together
                                        // they cover the whole circle.
                                        cleanUp(makeOffsetLine(document, startPoint, endPoint, center, radius, false));
                                        cleanUp(makeOffsetLine(document, startPoint, endPoint, center, radius, true));
                                        // The circle is deleted only after both replacement arcs
                                        // are committed, giving two pieces.
                                        document.deleteEntity(circle);
                                        added += 2;
                                    }
                                }
                            }
                            break;
                        // The polyline is rebuilt segment by segment: points are appended to the
                        // current target, and each crossing with the cut segment closes that
                        // target at the crossing point and starts a new one there. For example,
                        // with an open A-B-C crossed at X on AB, the pieces are A-X and X-B-C, and
                        // added becomes 2.
                        case 2: // polyline
                            Polyline poly = (Polyline) entity;
                            document = poly.getDocument();
                            if(document != null) {
                                ArrayList<Segment> segments = poly.getSegmentList();
                                // firstTarget is remembered so that, on closed outlines, it can
                                // later be merged into the last piece.
                                Polyline firstTarget = new Polyline(document);
                                Polyline target = firstTarget;
                                for(Segment segm : segments) {
                                    Point3D v1Coord = segm.getStart();
                                    Point3D v2Coord = segm.getEnd();
                                    if(target == firstTarget && target.getOutlineVertices().isEmpty()) { // first segment ever, the first point is important!!
                                        target.appendPoint(v1Coord);
                                    }
                                    // The second argument is false here, while ExtendOperation
                                    // passes true for the same call.
                                    Interval coord = segm.intersection(segment, false);
                                    if(coord != null) { // split point!
                                        // finish current segment
                                        Point3D splitPoint = coord.toPoint3D();
                                        // The current piece is closed by moving the vertex
                                        // returned by detachAt(0) to the split point and adding it
                                        // as the last vertex; the piece is then numbered,
                                        // registered and saved as a finished entity.
                                        CadVertex detached = target.detachAt(0);
                                        detached.setCoordinates(splitPoint);
                                        target.addVertex(detached);
                                        target.renumberVertices();
                                        target.register();
                                        target.saveToDatabase();
                                        ++added;
                                        // start another one
                                        target = new Polyline(document);
                                        // The new piece begins at the same split point, so
                                        // neighbouring pieces share an end coordinate.
                                        splitPoint = coord.toPoint3D();
                                        detached = target.detachAt(0);
                                        detached.setCoordinates(splitPoint);
                                        target.addVertex(detached);
                                    }
                                    // continue with actual expanding
                                    target.appendPoint(v2Coord);
                                }
                                // join the first piece to the last one and remove the first piece
                                // (closed outlines only: isSelectable is false for open ones)
                                if(target != firstTarget && poly.isSelectable()) {
                                    // On a closed outline the last piece ends where the first
                                    // piece starts, so the first vertex of firstTarget is skipped
                                    // to avoid a duplicate point when its vertices are copied onto
                                    // the end of target.
                                    ArrayList<CadVertex> pseudoList = firstTarget.getOutlineVertices();
                                    CadVertex pseudoFirst = pseudoList.isEmpty() ? null : pseudoList.get(0);
                                    for(CadVertex vertex : firstTarget) {
                                        if(vertex != pseudoFirst) {
                                            vertex = vertex.copyFor(target);
                                            target.addVertex(vertex);
                                        }
                                    }
                                    // firstTarget was already saved and counted when the first
                                    // split closed it, so deleting it is paired with the decrement
                                    // of added.
                                    document.deleteEntity(firstTarget);
                                    --added;
                                }
                                // The last piece is committed in every case. When nothing was
                                // crossed, target is still firstTarget, so the original is
                                // replaced by one rebuilt copy and added is 1.
                                target.renumberVertices();
                                target.register();
                                target.saveToDatabase();
                                ++added;
                                // The original polyline is removed only after its replacement
                                // pieces exist.
                                document.deleteEntity(poly);
                            }
                        break;
                        // An arc is split at the first crossing point into two arcs on the same
                        // circle and in the same direction. With a second crossing point,
                        // whichever of those two pieces contains that point is split again, giving
                        // three pieces.
                        case 4: // arc
                            ArcShape arc = (ArcShape) entity;
                            document = arc.getDocument();
                            if(document != null && pointList.size() >= 1) {
                                ArcTracker tracker = arc.createPath();
                                // normally completed through the if, but in case of errors
                                // added is left at zero
                                PointItem p1;
                                Point3D startPoint;
                                Point3D center;
                                Point3D arcEnd;
                                Point3D intersection;
                                ArcShape seg1;
                                ArcShape seg2;
                                p1 = pointList.getAt(0);
                                // getAt(1) is read even when the list holds a single point; p2 is
                                // only used in the branch where size is greater than 1.
                                PointItem p2 = pointList.getAt(1);
                                if(tracker != null && p1 != null) {
                                    double radius = tracker.radius;
                                    center = tracker.center.toPoint3D();
                                    startPoint = tracker.first.toPoint3D();
                                    arcEnd = tracker.third.toPoint3D();
                                    intersection = p1.getPoint();
                                    // split the arc at the first cut point
                                    seg1 = makeOffsetLine(document, startPoint, intersection, center, radius, tracker.clockwise);
                                    // seg1 and seg2 are built but not yet committed; only pieces
                                    // passed to cleanUp are inserted and saved, so a piece that is
                                    // split again never reaches the database.
                                    seg2 = makeOffsetLine(document, intersection, arcEnd, center, radius, tracker.clockwise);
                                    if(pointList.size() == 1) { // single cut point
                                        added += 2;
                                        cleanUp(seg1);
                                        cleanUp(seg2);
                                        document.deleteEntity(arc);
                                    }
                                    else { // second cut point
                                        intersection = p2.getPoint();
                                        tracker = seg1.createPath();
                                        ArcTracker tracker2 = seg2.createPath();
                                        if(tracker != null && tracker2 != null) {
                                            // The 0.001 tolerance decides which piece holds the
                                            // second crossing point; when it is not on seg1 it is
                                            // assumed to be on seg2.
                                            boolean thirdOnSeg1 = tracker.contains(intersection, 0.001);
                                            if(thirdOnSeg1) { // the second cut point lies on the first piece
                                                // seg2 is kept as it is and committed now; seg1 is
                                                // then replaced by its two halves.
                                                cleanUp(seg2);
                                                startPoint = tracker.first.toPoint3D();
                                                arcEnd = tracker.third.toPoint3D();
                                                // split the first piece
                                                seg1 = makeOffsetLine(document, startPoint, intersection, center, radius, tracker.clockwise);
                                                seg2 = makeOffsetLine(document, intersection, arcEnd, center, radius, tracker.clockwise);
                                            }
                                            else {
                                                // Mirror case: seg1 is kept and committed, and seg2
                                                // is split at the second crossing point.
                                                cleanUp(seg1);
                                                startPoint = tracker2.first.toPoint3D();
                                                arcEnd = tracker2.third.toPoint3D();
                                                // split the second piece
                                                seg1 = makeOffsetLine(document, startPoint, intersection, center, radius, tracker2.clockwise);
                                                seg2 = makeOffsetLine(document, intersection, arcEnd, center, radius, tracker2.clockwise);
                                            }
                                            cleanUp(seg1);
                                            cleanUp(seg2);
                                            document.deleteEntity(arc);
                                            // Three pieces in total: the untouched half plus the
                                            // two parts of the half that was split again.
                                            added += 3;
                                        }
                                    }
                                }
                            }
                        break;
                    }
                    // If no branch matched (another entity type or too few points), added stays 0
                    // and the entity is left unchanged.
                    resultCount += added;
                }

                // The result stage is entered once, after every selected entity has been
                // processed, so the message reports the final resultCount.
                step = CutStep.eShowResult;
                commandCode = 21;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                break;
            case eShowResult:
            default:
                // startAction runs first while step is still eShowResult, so the result label is
                // rebuilt for command 13. It runs again after step becomes eEndProcess, which
                // clears the label.
                commandCode = 13;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                step = nextStep;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                break;
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection screenProject) {
        // During destination picking the line follows the current pointer position; afterwards it
        // uses the stored destPoint. Before the base point is chosen destPoint is null, so nothing
        // is drawn.
        Point2D dest = step == CutStep.eDestPointSel ? getPickedPoint(true) : destPoint;
        if(dest != null) {
            Paint painter = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            ShapeRenderer renderer = new ShapeRenderer(canvas, screenProject, painter);
            renderer.drawLine(basePoint, dest);
        }
    }

    @Override
    protected void startAction() {
        label = null;
        if(context != null) {
            Integer resId = messageIds4.get(step);
            if(resId != null && resId != 0) {
                // The result string is formatted with two arguments: the number of selected
                // entities and the number of pieces created.
                if(step == CutStep.eShowResult) {
                    int count = getTool().size();
                    label = context.getString(resId, count, resultCount);
                } else {
                    label = context.getString(resId);
                } 
            }
        }
    }

    /**
     * Builds an uncommitted three-point ArcShape (start, middle, end) on the circle of the given
     * center and radius between p1 and p2. When clockwise is true the endpoints are swapped, so
     * the arc is always stored from arcStart to arcEnd going counter-clockwise. Callers must pass
     * the result to cleanUp to insert and save it.
     */
    protected ArcShape makeOffsetLine(CadDocument document, Point3D p1, Point3D p2, Point3D center, double radius, boolean clockwise) {
        Point3D arcStart = clockwise ? p2 : p1;
        Point3D arcEnd = clockwise ? p1 : p2;
        Line vectorStart = new Line(center, arcStart);
        Line vectorEnd = new Line(center, arcEnd);
        // Both angles are moved into [0, 2π) so that the difference taken next is measured in one
        // direction.
        double startAngle = normalizeAngle(vectorStart.angleRadians());
        double endAngle = normalizeAngle(vectorEnd.angleRadians());
        // Counter-clockwise sweep from start to end. Example: start 3π/2 and end π/2 give −π,
        // normalised to π, so the middle lies at 3π/2 + π/2, on the positive x side of the center.
        double centerAngle = normalizeAngle(endAngle - startAngle);
        // Turning the start vector by half the sweep gives the direction of the arc's midpoint.
        Line vectorCenter = vectorStart.rotateAround(center, centerAngle/2.0);
        // middle point of the arc
        Point3D midPoint = new Point3D(
            center.xCoord+vectorCenter.coefB*radius,
            center.yCoord-vectorCenter.coefA*radius,
            center.zCoord
        );
        ArcShape ret = new ArcShape(document);
        ret.appendPoint(arcStart);
        // The vertex returned by detachAt(0) is moved to the midpoint and added between the two
        // appended endpoints, giving the start-middle-end vertex order.
        CadVertex middle = ret.detachAt(0);
        middle.setCoordinates(midPoint);
        ret.addVertex(middle);
        ret.appendPoint(arcEnd);
        return ret;
    }

    /**
     * Commits a shape built by makeOffsetLine: every vertex is inserted, then the shape is
     * registered and saved. The same instance is returned.
     */
    protected ArcShape cleanUp(ArcShape shape) {
        for(CadVertex vertex : shape) {
            vertex.insert();
        }
        shape.register();
        shape.saveToDatabase();

        return shape;
    }

    protected double normalizeAngle(double angle) {
        // Written as !(angle >= 0) so NaN also takes this branch, though it stays NaN. Only one
        // turn is added, so −π/2 becomes 3π/2, while values of 2π or more are returned unchanged.
        if(!(angle >= 0.0)) {
            angle += 2.0*Math.PI;
        }
        return angle;
    }
}
