/*
 * Runs a mirror command as a step machine that moves from entity selection, through two picked
 * points, to a result step and then an end step. onAction advances the state once for each
 * confirmed input. copy() resets the fields so each run starts at eEntitiesSel, and adjustAction
 * checks or replaces each incoming action before it is handled. While the second point is pending,
 * drawOverlay previews the mirror line. On the second pick, every vertex of each selected entity
 * is overwritten with the output of mirror, and startAction labels the current step from
 * stepMessages with the count of mirrored entities.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.ScreenProjection;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import java.util.HashMap;

import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.PointSource;

/**
 * Mirrors the selected entities about a line: select entities, pick the first and the second
 * point of the mirror line, then every vertex is replaced by its reflection (heights kept).
 */
public class MirrorCommand extends CadTool {

    protected enum MirrorStep {
        eUnknown,
        eEntitiesSel,
        eFirstPointSel,
        eSecondPointSel,
        eShowResult,
        eEndProcess
    }

    /**
     * Maps each step to a string resource for startAction; eEndProcess has no entry, so its lookup
     * yields null.
     */
    protected HashMap<MirrorStep, Integer> stepMessages = new HashMap<MirrorStep, Integer>() {{
        put(MirrorStep.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(MirrorStep.eEntitiesSel, R.string.msg_cogo_base_must_selection_entities);
        put(MirrorStep.eFirstPointSel, R.string.msg_cogo_mirror_sel_point1);
        put(MirrorStep.eSecondPointSel, R.string.msg_cogo_mirror_sel_point2);
        put(MirrorStep.eShowResult, R.string.msg_cogo_mirror_show_result);
    }};

    protected MirrorStep state = MirrorStep.eUnknown;
    protected Point2D firstPoint = null;
    protected Point2D secondPoint = null;
    /**
     * Counts entities, not vertices; it is shown only as part of the result step's label.
     */
    protected int mirroredCount = 0;

    public MirrorCommand(Context context, EditorHost drawPanel) {
        super(context, drawPanel);
    }

    @Override
    public CadTool copy() {
        // Clears the previous run's points and count so a reused command starts fresh at entity
        // selection.
        firstPoint = null;
        secondPoint = null;
        mirroredCount = 0;
        state = MirrorStep.eEntitiesSel;
        return selectEntities(10);
    }

    @Override
    public Action adjustAction(Action action) {
        switch (state) {
            case eSecondPointSel:
                // the two points of the mirror line must be distinct
                if (getPickedPoint(true).distanceSquaredTo(firstPoint) < 0.001) {
                    action = Action.eNoAction;
                }
                break;
            // On the result step, any incoming action is replaced by eSelectionOK.
            case eShowResult:
                action = Action.eSelectionOK;
                break;
            default:
                break;
        }
        return action;
    }

    @Override
    public PointSource getEntityFilter() {
        // Null until the first point is picked; after that, a point source built from the first
        // point.
        if (firstPoint != null) {
            return new PointSource(firstPoint.toPoint3D());
        }
        return null;
    }

    @Override
    public void onAction(Action action, Object... params) {
        switch (state) {
            case eEntitiesSel:
                // An empty selection goes to eUnknown with a message instead of asking for points.
                if (getTool().size() > 0) {
                    state = MirrorStep.eFirstPointSel;
                    request(2);
                } else {
                    state = MirrorStep.eUnknown;
                    showMessage(MessageKey.eMustSelectEntities);
                }
                break;

            case eFirstPointSel:
                firstPoint = getPickedPoint(true);
                state = MirrorStep.eSecondPointSel;
                request(3);
                break;

            case eSecondPointSel:
                secondPoint = getPickedPoint(true);
                // Vertices are rewritten in place; the mirror line is the same for all of them, so
                // visiting order does not change the result.
                for (Entity entity : getTool()) {
                    for (CadVertex node : entity) {
                        node.setCoordinates(mirror(node.positionOrCopy(false), firstPoint, secondPoint));
                        node.insert();
                    }
                    // Counted once per entity, whatever its vertex count.
                    mirroredCount++;
                }
                state = MirrorStep.eShowResult;
                request(21);
                break;

            // eShowResult and every other unhandled step end up here and move to eEndProcess.
            default:
                state = MirrorStep.eEndProcess;
                request(22);
                break;
        }
    }

    /**
     * The reflection of position about the line through a and b, as a new point with the same
     * height. For example (3, 1) about the line (0,0)-(1,1) gives (1, 3).
     */
    public static Point3D mirror(Point3D position, Point2D a, Point2D b) {
        double dx = b.xCoord - a.xCoord;
        double dy = b.yCoord - a.yCoord;
        double len2 = dx * dx + dy * dy;
        // t is the dot product of (position - a) with (b - a) divided by len2, so t is 0 at a and
        // 1 at b. In the documented example, t = (2 + 2)... more precisely (3·1 + 1·1)/2 = 2, so
        // the foot is (2, 2). len2 is zero when a equals b; adjustAction turns a second pick
        // within 0.001 squared distance of the first into eNoAction.
        double t = ((position.xCoord - a.xCoord) * dx + (position.yCoord - a.yCoord) * dy) / len2;
        double footX = a.xCoord + t * dx;
        double footY = a.yCoord + t * dy;
        // The reflection is twice the foot minus the position: (4 - 3, 4 - 1) = (1, 3) in the
        // example. z is copied unchanged.
        return new Point3D(2 * footX - position.xCoord, 2 * footY - position.yCoord, position.zCoord);
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection proj) {
        if (state == MirrorStep.eSecondPointSel) {
            // the mirror line follows the cursor
            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            ShapeRenderer renderer = new ShapeRenderer(canvas, proj, paint);
            // Until the second point is confirmed, getPickedPoint(true) stands in for it, so the
            // line follows the cursor.
            renderer.drawLine(firstPoint, getPickedPoint(true));
            drawSelectionStart(canvas, proj, firstPoint);
        }
    }

    @Override
    protected void startAction() {
        // The count is 0 until the mirror step has run.
        setStepLabel(stepMessages.get(state), state == MirrorStep.eShowResult, mirroredCount);
    }
}
