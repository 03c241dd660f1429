/*
 * Scales the selected entities about a picked base point, getting the factor in one of three ways
 * chosen by the code AntennaCodes.getCode returns for scaleMode. Code 0 takes a typed factor. Code
 * 1 picks a reference point and takes a typed target length. Code 2 picks a reference point and
 * two destination points whose distance is the target length. onAction advances state, sets
 * commandCode and the label through startAction, and hands each request to the draw panel.
 * drawOverlay draws rubber-band lines for the reference and destination lengths, and scaleEntities
 * moves every vertex of the selection.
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
import com.bratania.cube.v5.R;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.AntennaCodes;
import cad.model.CadVertex;
import cad.model.Entity;

public class CogoScale extends CadTool
{
    /**
     * eSelBasePoint2 picks the reference point; eSelDestPoint and eSelDestPoint2 pick the two
     * points that give the target length.
     */
    protected enum ScaleState
    {
        eUnknown,
        eEntitiesSel,
        eSelBasePoint,
        eInsScale,
        eSelBasePoint2,
        eInsDistance,
        eSelDestPoint,
        eSelDestPoint2,
        eShowResult,
        eEndProcess
    }

    protected ScaleState state = ScaleState.eUnknown;
    /**
     * basePoint is the fixed centre and firstPoint ends the reference length from it; secondPoint
     * and thirdPoint end the target length in mode 2.
     */
    protected Point2D basePoint = null;
    protected Point2D firstPoint = null;
    protected Point2D secondPoint = null;
    protected Point2D thirdPoint = null;
    /**
     * Kept as given and passed through AntennaCodes.getCode at each branch.
     */
    protected final int scaleMode; 

    public CogoScale(Context context, EditorHost drawPanel, int scaleMode)
    {
        super(context, drawPanel);

        this.scaleMode = scaleMode;
    }

    /**
     * Inicia a operacao
     * 
     * @return self instance
     */
    @Override
    public CadTool copy()
    {
        // Clears earlier points. With a selection present, the call below jumps to base point
        // picking; otherwise eUnknown sends the selection request with code 10.
        state = ScaleState.eUnknown;
        basePoint = firstPoint = secondPoint = thirdPoint = null;
    
        if (getTool().size() != 0)
        {
            state = ScaleState.eEntitiesSel;
        }
        
        onAction(Action.eSelectionOK);
        return this;
    }
    
    /**
     * eShowResult's prompt is formatted with the selection size; eEndProcess has no entry, so its
     * label is null.
     */
    protected HashMap<ScaleState, Integer> promptIds = new HashMap<ScaleState, Integer>()
    {
        {
            put(ScaleState.eUnknown, R.string.msg_cogo_base_invalid_operation);
            put(ScaleState.eEntitiesSel, R.string.msg_cogo_base_must_selection_entities);
            put(ScaleState.eSelBasePoint, R.string.msg_cogo_scale_sel_base_point);
            put(ScaleState.eInsScale, R.string.msg_cogo_scale_ins_scale);
            put(ScaleState.eSelBasePoint2, R.string.msg_cogo_scale_sel_base_point2);
            put(ScaleState.eInsDistance, R.string.msg_cogo_scale_ins_length);
            put(ScaleState.eSelDestPoint, R.string.msg_cogo_scale_sel_dest_point);
            put(ScaleState.eSelDestPoint2, R.string.msg_cogo_scale_sel_dest_point2);
            put(ScaleState.eShowResult, R.string.msg_cogo_move_scale_result);
        }
    };

    @Override public void onAction(Action event, Object... args)
    {
        switch (state)
        {
            case eUnknown:
                state = ScaleState.eEntitiesSel;
                args = new Object[0]; // no args at moment
                commandCode = 10;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

            case eEntitiesSel:
                if (getTool().size() > 0)
                {
                    state = ScaleState.eSelBasePoint;
                    args = new Object[0]; // no args at moment
                    commandCode = 2;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                } else {
                    // The state stays eEntitiesSel, so the next action checks the selection again.
                    showMessage(MessageKey.eMustSelectEntities);
                }
                break;

            case eSelBasePoint:
                basePoint = getPickedPoint(true);

                // Code 0 asks for a factor with code 18; codes 1 and 2 first pick a reference
                // point.
                switch (AntennaCodes.getCode(scaleMode))
                {
                    case 0:
                        state = ScaleState.eInsScale;
                        args = new Object[0]; // no args at moment
                        commandCode = 18;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                        break;

                    case 1:
                    case 2:
                        state = ScaleState.eSelBasePoint2;
                        args = new Object[0]; // no args at moment
                        commandCode = 2;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                        break;
                }
                break;

            case eInsScale:
                // On eMessageOK, args[0] must be the factor as a Double and is used directly;
                // anything else ends with code 22 and leaves the entities unchanged.
                if (event == Action.eMessageOK)
                {
                    double scaleValue = (Double) args[0];
                    scaleEntities(scaleValue);

                    state = ScaleState.eShowResult;
                    args = new Object[0]; // no args at moment
                    commandCode = 21;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                } else {
                    state = ScaleState.eEndProcess;
                    args = new Object[0]; // no args at moment
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                }
                break;

            case eSelBasePoint2:
                firstPoint = getPickedPoint(true);

                switch (AntennaCodes.getCode(scaleMode))
                {
                    case 0:
                    case 1:
                        // The current reference length goes out along with code 16.
                        double rdist = basePoint.distanceTo(firstPoint);
                        state = ScaleState.eInsDistance;
                        args = new Object[] { rdist };
                        commandCode = 16;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                        break;

                    case 2:
                        state = ScaleState.eSelDestPoint;
                        args = new Object[0]; // no args at moment
                        commandCode = 3;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                        break;
                }
                break;

            case eInsDistance:
                if (event == Action.eMessageOK)
                {
                    // The typed value is a target length, so the factor is that value over the
                    // reference length: reference 4 and typed 10 give 2.5. A zero reference gives
                    // factor 0, which scaleEntities skips, though the result step still follows.
                    double scaleratio = (Double) args[0];
                    double rdist = basePoint.distanceTo(firstPoint);
                    scaleratio = (rdist != 0) ? scaleratio / rdist : 0;
                    scaleEntities(scaleratio);

                    state = ScaleState.eShowResult;
                    args = new Object[0]; // no args at moment
                    commandCode = 21;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                } else {
                    state = ScaleState.eEndProcess;
                    args = new Object[0]; // no args at moment
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                }
                break;

            case eSelDestPoint:
                secondPoint = getPickedPoint(true);
                state = ScaleState.eSelDestPoint2;
                args = new Object[0]; // no args at moment
                commandCode = 3;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

            case eSelDestPoint2:
                thirdPoint = getPickedPoint(true);
                double rdist = basePoint.distanceTo(firstPoint);
                // The factor is the destination length over the reference length: base-to-first 2
                // and second-to-third 6 give 3. A zero reference gives 0 and no change.
                double scaleratio = (rdist != 0) ? secondPoint.distanceTo(thirdPoint)/rdist : 0;
                scaleEntities(scaleratio);

                state = ScaleState.eShowResult;
                args = new Object[0]; // no args at moment
                commandCode = 21;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

            default:
                state = ScaleState.eEndProcess;
                args = new Object[0]; // no args at moment
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, args);
                break;

        }
    }

    @Override public void drawOverlay(Canvas canvas, ScreenProjection projection)
    {
        // Nothing is drawn once the result is shown.
        if(state != ScaleState.eShowResult)
        {
            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            ShapeRenderer renderer = new ShapeRenderer(canvas, projection, paint);

            Point2D rdp = null;
            Point2D ndp = null;

            // rdp ends the reference line from basePoint and follows the cursor only while the
            // reference point is picked; ndp ends the destination line from secondPoint and
            // follows the cursor during the last pick.
            switch (state)
            {
                case eSelBasePoint2:
                    rdp = getPickedPoint(true);
                    break;

                case eInsDistance:
                case eSelDestPoint:
                    rdp = firstPoint;
                    break;

                case eSelDestPoint2:
                    rdp = firstPoint;
                    ndp = getPickedPoint(true);
                    break;

                default:
                    break;
            }

            if (basePoint != null)
            {
                drawSelectionStart(canvas, projection, basePoint);
            }

            if (secondPoint != null)
            {
                drawSelectionStart(canvas, projection, secondPoint);
            }
            
            if(rdp != null)
            {
                renderer.drawLine(basePoint, rdp);
            }

            if(ndp != null)
            {
                renderer.drawLine(secondPoint, ndp);
            }
        }
    }

    /** Version of startAction adapted to use promptIds[state]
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
                if (state == ScaleState.eShowResult)
                {
                    int eventCount = getTool().size();
                    label = context.getString(promptId, eventCount);
                } else {
                    label = context.getString(promptId);
                }
            }
        }
    }

    protected void scaleEntities(double scale)
    {
        // A zero factor leaves every vertex untouched, which covers the zero ratios set for a zero
        // reference length. Each vertex is placed along the line from basePoint through it, at d
        // times scale from the base: base (0,0) and vertex (3,4) give d 5, and factor 2 gives 10,
        // so (6,8).
        if (scale != 0)
        {
            Iterator<Entity> selectionIterator = getTool().iterator();

            while (selectionIterator.hasNext())
            {
                Entity entity = selectionIterator.next();

                Iterator<CadVertex> veIterator = entity.iterator();

                while (veIterator.hasNext())
                {
                    CadVertex vertex = veIterator.next();
                    Point3D newPt = vertex.positionOrCopy(false);

                    Line line = new Line(basePoint, newPt);
                    double d = basePoint.distanceTo(newPt);

                    double newdist = d*scale;
                    line.translatePoint(basePoint, newdist, newPt);
                    vertex.setCoordinates(newPt);
                    vertex.insert();
                }
            }
        }
    }
}
