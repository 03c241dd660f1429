/*
 * Copies the current selection by an offset confirmed in an input box. The user picks a base point
 * and a destination point, and their difference is proposed as the offset; on confirmation each
 * selected entity is copied, shifted and saved while the originals stay in place. onAction is a
 * state machine that advances one step per call, adjustAction can rewrite an incoming action
 * depending on state, and startAction sets the prompt for the step now awaited. copy() resets the
 * counters and starts the sequence, getEntityFilter anchors picking at the base point once it
 * exists, and drawOverlay previews the shifted selection while the destination is picked.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.files.Point2D;
import app.map.overlay.ScreenProjection;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import java.util.HashMap;

import cad.model.Entity;
import cad.model.PointItem;
import cad.model.PointSource;

/***********************************************************************************************************************
 *                                                                                                                     *
 *              COPY COMMAND                                                                                           *
 *                                                                                                                     *
 ***********************************************************************************************************************/
public class CopyCommand extends CadTool{

    //enumeration for copy actions
    protected enum CopyStep {
        eUnknown, //0
        eEntitiesSel, //1
        eBasePointSel,//2
        eDestPointSel,//3
        eAskOffset,     // 4
        eShowResult,    // 5
        eEndProcess //6
    }

    // messages IDs
    protected HashMap<CopyStep, Integer> messageIds3 = new HashMap<CopyStep, Integer>(){
        {
            // eAskOffset and eEndProcess have no entry, so those steps leave label null.
            put(CopyStep.eUnknown, R.string.msg_cogo_base_invalid_operation);
            put(CopyStep.eEntitiesSel, R.string.msg_cogo_base_must_selection_entities);
            put(CopyStep.eBasePointSel, R.string.msg_cogo_base_select_base_point);
            put(CopyStep.eDestPointSel, R.string.msg_cogo_base_select_dest_point);
            put(CopyStep.eShowResult, R.string.msg_cogo_copy_show_result);
        }
    };

    // variables
    protected CopyStep state = CopyStep.eUnknown;
    protected Point2D basePoint = null;
    /**
     * Counts copies saved in this run. It is reset only by copy() and is the format argument of
     * the result message.
     */
    protected int copiedCount = 0;

    /**
     * Constructor
     * @param context
     * @param drawPanel
     */
    public CopyCommand(Context context, EditorHost drawPanel){
        super(context, drawPanel);
    }

    /***************************** INITIALIZATION ***********************************************************************************************/
    @Override
    public CadTool copy(){
        //adjust variables
        basePoint = null;
        copiedCount = 0;
        //adjust state
        state = CopyStep.eEntitiesSel;
        //there is no selection?
        if(getTool().size() == 0) {
            //send the corresponding message
            commandCode = 10;
            // With nothing selected, asks the panel to select objects (request 10) while staying
            // in eEntitiesSel, so the next onAction call moves on to base-point picking.
            startAction();
            ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
        }else //start with a selected entity
            onAction(Action.eSelectionOK);
        // Returns this same instance, not a new tool.
        return this;
    }

    /***************************** PRE-PROCESS ACTION ************************************************************************************************/
    @Override
    public Action adjustAction(Action fromAction){
        // In eDestPointSel, a snapped point whose squared distance to basePoint is below 0.001 (a
        // distance under about 0.0316) becomes eNoAction, so a destination on the base is ignored.
        // For example, (0.02, 0.02) from base (0,0) gives 0.0008. In eShowResult, any action
        // becomes eSelectionOK.
        switch(state){
            case eDestPointSel:{
                // This local shadows the field; this.basePoint below is the picked base.
                PointItem basePoint = getEntityAccess();
                if((basePoint != null) && (this.basePoint.distanceSquaredTo(basePoint.getPoint()) < 0.001))
                    fromAction = Action.eNoAction;
                break;
            }
            case eShowResult:
                fromAction = CadTool.Action.eSelectionOK;
                break;
            default: break;
        }
        return fromAction;
    }

    /***************************** GET ENTITY FILTER *****************************************************************************************/
    @Override
    public PointSource getEntityFilter(){
        // Null until the base point is picked; afterwards, picking is anchored at it.
        if(basePoint != null){
            return new PointSource(basePoint.toPoint3D()); //base must be a mathXYZ point
        }else
            return null;
    }

    /***************************** ON ACTION ******************************************************************************************************/
    //request codes sent to the draw panel: 10 select objects, 2 / 3 pick points, 14 ask offset, 21 show result, 22 end
    @Override
    public void onAction(Action fromAction, Object... data){
        // The cancel path and the default case both end in eEndProcess.
        CopyStep nextState = CopyStep.eEndProcess;
        switch (state){
            case eEntitiesSel:
                state = CopyStep.eBasePointSel;
                commandCode = 2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            case eBasePointSel:
                // Stored for the offset calculation, the filter, adjustAction and the overlay
                // preview.
                basePoint = getPickedPoint(true);
                state = CopyStep.eDestPointSel;
                commandCode = 3;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            case eDestPointSel:
                Point2D sel = getPickedPoint(true);
                //calculate the difference
                Point2D diff = new Point2D(sel);
                diff.subtract(basePoint);

                //display input box asking the value of the offset
                state = CopyStep.eAskOffset;
                // The varargs array is replaced to hand the proposed offset and the input box
                // title id to the panel with request 14.
                data = new Object[2];
                data[0] = diff;
                data[1] = R.string.msg_cogo_title_offset;
                commandCode = 14;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , data);
                break;

            case eAskOffset:
                // Only eMessageOK applies the copy. Any other action ends with request 22 and
                // nothing is saved.
                if(fromAction == Action.eMessageOK){    //apply action
                    // The offset applied is the Point2D that arrives in data[0] with this call,
                    // not the stored diff. A null value skips copying but still reports the result
                    // with copiedCount unchanged.
                    Point2D selPt = (Point2D) data[0];
                    if(selPt != null){
                        EntityTransform trans = new EntityTransform();
                        trans.setTranslation(selPt);
                        for(Entity e : getTool()){
                            // Only the copy is translated and saved. A null copy is skipped and
                            // not counted.
                            Entity eCopy = e.copy();
                            if(eCopy != null){
                                trans.transformPolyline(eCopy);
                                eCopy.saveToDatabase();
                                copiedCount++;
                            }
                        }
                    }
                    //adjust state
                    state = CopyStep.eShowResult;
                    commandCode = 21;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                }else{
                    //cancelled
                    state = nextState;
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                }
                break;
            default:
                // Reached from eUnknown, eShowResult or eEndProcess, and ends the command with
                // request 22.
                state = nextState;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
        }
    }

    /********************************** DRAW OVER LAY ********************************************************************************************************************/
    //draw overlay at the current position of the cursor.
    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection proj){
        // The preview is drawn only while the destination point is being picked.
        if(state == CopyStep.eDestPointSel){
            //get the paint from the current draw panel
            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            //create a shape renderer
            ShapeRenderer renderer = new ShapeRenderer(canvas, proj, paint);
            //get the origin
            renderer.translation = getPickedPoint(true).copy();
            //subtract the base point
            renderer.translation.subtract(basePoint);
            //draw selected entities
            for(Entity e : getTool()){
                // Every selected entity is drawn with the renderer's translation of cursor minus
                // basePoint. For example, base (2,3) and cursor (5,7) draw the selection shifted
                // by (3,4).
                renderer.entity = e;
                renderer.drawEntity();
            }
        }
    }

    /**
     * Clears label, then sets it from messageIds3 for the current state. eShowResult formats with
     * copiedCount, so two saved copies fill its placeholder with 2.
     */
    @Override
    protected void startAction(){
        Integer msgID;
        label = null;
        if(context != null){
            msgID = messageIds3.get(state);
            if(msgID != null && msgID != 0){
                if(state == CopyStep.eShowResult){
                    label = context.getString(msgID, copiedCount);
                }else
                    label = context.getString(msgID);
            }
        }
    }

}
