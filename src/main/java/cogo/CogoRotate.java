/*
 * Rotates the selected entities about a picked base point, run as a state machine in which each
 * call to onAction performs one step. It checks the selection, then takes a base point, a start
 * vertex and a destination vertex. The angle between the base-to-start and base-to-end directions
 * is offered through handleCogoRequest for confirmation. Each step sets state and commandCode,
 * refreshes the prompt label through startAction, and hands the code to the draw panel.
 * adjustAction refuses picks too close to earlier points, drawOverlay previews the rotated
 * selection while the destination is picked, and on confirmation an EntityTransform rotates the
 * whole selection.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.files.Line;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import cad.model.PointSource;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import java.util.HashMap;

import cad.model.Entity;

public class CogoRotate extends CadTool
{
    /**
     * Steps of the rotation dialogue; the current value decides what the next onAction call does
     * with the picked point or the returned message.
     */
    protected enum RotateState
    {
        eUnknown,
        eEntitiesSel,
        eBasePointSel,
        eStartPointSel,
        eDestPointSel,
        eInvalidAngle,
        eRotationAngle,
        eShowResult,
        eEndProcess
    }

    /**
     * basePoint is the pivot, and startPoint and endPoint fix the two directions whose difference
     * is the rotation angle; all three stay null until picked.
     */
    protected RotateState state = RotateState.eUnknown;
    protected Point2D basePoint;
    protected Point2D startPoint;
    protected Point2D endPoint;

    public CogoRotate(Context context, EditorHost drawPanel)
    {
        super(context, drawPanel);
    }

    /**
     * Inicia a operacao
     *
     * @return self instance
     */
    @Override
    public CadTool copy()
    {
        // Restarts the sequence. With nothing selected it sends code 10; otherwise it goes
        // straight on as if the selection were confirmed, which moves to base point picking.
        // eEntitiesSel has no prompt, so startAction here clears the label.
        basePoint = null;
        state = RotateState.eEntitiesSel;

        if (getTool().size() == 0)
        {
            Object[] args = new Object[0];
            commandCode = 10;
            startAction();
            ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
        } else {
            onAction(Action.eSelectionOK);
        }

        return this;
    }

    /**
     * Prompt string per state; states missing here (selection, invalid angle, angle confirmation,
     * end) leave the label null.
     */
    protected HashMap<RotateState, Integer> promptIds = new HashMap<RotateState, Integer>()
    {
        {
            put(RotateState.eUnknown, R.string.msg_cogo_base_invalid_operation);
            put(RotateState.eBasePointSel, R.string.msg_cogo_base_select_base_point);
            put(RotateState.eStartPointSel, R.string.msg_cogo_rotate_vertex1);
            put(RotateState.eDestPointSel, R.string.msg_cogo_rotate_vertex2);
            put(RotateState.eShowResult, R.string.msg_cogo_rotate_entities_result);
        }
    };

    @Override public PointSource getEntityFilter()
    {
        // Returns a PointSource at the base point, lifted to 3D, once that point exists, and null
        // before that.
        if (basePoint != null)
        {
            return new PointSource(basePoint.toPoint3D());
        } else {
            return null;
        }
    }

    @Override public void onAction(Action actionType, Object... args)
    {
        // Each case stores the point just picked, advances state and requests the next input.
        switch (state)
        {
            case eUnknown:
                state = RotateState.eEntitiesSel;
                args = new Object[0];
                commandCode = 10;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

            case eEntitiesSel:
                // An empty selection goes back to eUnknown and shows an error, so the next action
                // restarts selection.
                if (getTool().size() > 0)
                {
                    state = RotateState.eBasePointSel;
                    args = new Object[0];
                    commandCode = 2;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                } else {
                    state = RotateState.eUnknown;
                    showMessage(MessageKey.eMustSelectEntities);
                }
                break;

            case eBasePointSel:
                basePoint = getPickedPoint(true);
                state = RotateState.eStartPointSel;
                args = new Object[0];
                commandCode = 2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

            case eStartPointSel:
                startPoint = getPickedPoint(true);
                state = RotateState.eDestPointSel;
                args = new Object[0];
                commandCode = 2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

            case eDestPointSel:
                endPoint = getPickedPoint(true);
                // The angle is taken in degrees and negated before it is offered: if the start
                // direction gives 10° and the end gives 40°, the difference 30° is offered as -30.
                double angle = - getRotationAngle(true);

                // Equal directions give exactly zero; code 19 carries the message, and the next
                // action goes back to base point picking, keeping the selection.
                if (angle == 0)
                {
                    state = RotateState.eInvalidAngle;
                    args = new Object[] {"The Angle must not be zero! Restart by select Base Point"};
                    commandCode = 19;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                } else {
                    state = RotateState.eRotationAngle;
                    args = new Object[] {angle};
                    commandCode = 17;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                }
                break;

            case eInvalidAngle:
                state = RotateState.eBasePointSel;
                args = new Object[0];
                commandCode = 2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

            case eRotationAngle:
                // On eMessageOK, args[0] must hold the angle as a Double; any other action ends
                // with code 22 and leaves the entities unchanged.
                if (actionType == Action.eMessageOK)
                {
                    double rotAngle = (Double) args[0];
                    EntityTransform xform = new EntityTransform();
                    // The pivot must be set through setScaleCenter before the rotation is applied
                    // to the selection.
                    xform.setScaleCenter(basePoint);
                    xform.rotate(rotAngle, false);
                    xform.transformSelection(getTool());

                    state = RotateState.eShowResult;
                    args = new Object[0]; // no args at moment
                    commandCode = 21;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                } else {
                    state = RotateState.eEndProcess;
                    args = new Object[0]; // no args at moment
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                }
                break;

            default:
                state = RotateState.eEndProcess;
                args = new Object[0]; // no args at moment
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;
        }
    }

    @Override public Action adjustAction(Action actionType)
    {
        // Filters picks before onAction sees them. In the two vertex states, a point whose squared
        // distance to an earlier point is under 0.001 (about 0.0316 units) becomes eNoAction; an
        // offset of (0.02, 0.02) gives 0.0008 and is refused. Other states pass the action
        // through.
        Action adjustedAction = Action.eNoAction;
        Point2D point = getPickedPoint(true);

        switch (state)
        {
            case eStartPointSel:
                if (point.distanceSquaredTo(basePoint) >= 0.001) // vertices must be distinct
                {
                    return actionType;
                }
                break;

            case eDestPointSel:
                if (point.distanceSquaredTo(basePoint) >= 0.001 &&
                    point.distanceSquaredTo(startPoint) >= 0.001)
                {
                    return actionType;
                }
                break;

            default:
                adjustedAction = actionType;
                break;
        }

        return adjustedAction;
    }

    @Override public void drawOverlay(Canvas canvas, ScreenProjection projection)
    {
        // While the destination is picked, endPoint follows the cursor, so the preview angle is
        // recomputed in radians on each draw. Every selected entity is drawn rotated about
        // basePoint with the cursor paint.
        if (state == RotateState.eDestPointSel)
        {
            endPoint = getPickedPoint(true);
            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            ShapeRenderer renderer = new ShapeRenderer(canvas, projection, paint);
            renderer.setScaleCenter(basePoint);
            renderer.setRotationAngle(getRotationAngle(false), true);

            for (Entity entity: getTool())
            {
                renderer.entity = entity;
                renderer.drawEntity();
            }
        }

        // Draw the base point selection marker
        if (basePoint != null)
        {
            drawSelectionStart(canvas, projection, basePoint);
        }
    }

    /**
     * Version of startAction adapted to use promptIds[state]
     *
     */
    @Override protected void startAction()
    {
        label = null;

        if (context != null)
        {
            // For eShowResult the prompt is formatted with the selection size; other prompts take
            // no argument, and a missing or zero id leaves the label null.
            Integer promptId = promptIds.get(state);

            if ((promptId != null) && (promptId != 0))
            {
                if (state == RotateState.eShowResult)
                {
                    int eventCount = getTool().size();
                    label = context.getString(promptId, eventCount);
                } else {
                    label = context.getString(promptId);
                }
            }
        }
    }

    protected double getRotationAngle(boolean adjusted)
    {
        // Stays zero until all three points exist. The raw difference of two atan2Angle values can
        // fall anywhere in (-2π, 2π), so it is folded into [-π, π]: 170° to -170° gives -340°,
        // which becomes +20°. adjusted converts to degrees; the preview passes false and uses
        // radians.
        double angle = 0;

        if (basePoint != null && startPoint != null && endPoint != null)
        {
            Line startLine = new Line(basePoint, startPoint);
            Line endLine = new Line(basePoint, endPoint);

            angle = endLine.atan2Angle() - startLine.atan2Angle();
            if (angle > Math.PI)
            {
                angle -= 2 * Math.PI;
            }

            if (angle < -Math.PI)
            {
                angle += 2 * Math.PI;
            }

            if (adjusted)
            {
                angle = Math.toDegrees(angle);
            }
        }

        return angle;
    }
}
