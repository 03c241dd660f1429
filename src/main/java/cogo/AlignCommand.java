/*
 * Moves the current selection so that one picked line is turned onto another. The user picks four
 * points in turn: the first two form a source line and the last two a target line. An
 * EntityTransform built from the angle between the two lines is then applied to the selection.
 * onAction is a state machine that advances one step per call; each step stores the point just
 * picked, moves state forward, sets the prompt through startAction and sends a request code to the
 * draw panel. copy() starts the sequence, getEntityFilter and drawOverlay read the same state and
 * points, and two flags set before the last pick change how the translation is built.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.files.Line;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import java.util.HashMap;

import cad.model.PointSource;

/***********************************************************************************************************************
 *                                                                                                                     *
 *              ALIGN COMMAND                                                                                          *
 *                                                                                                                     *
 **********************************************************************************************************************/
public class AlignCommand extends CadTool{
    /**
     * Steps run in declaration order. Each onAction call moves state one entry forward until
     * eShowResult, and then to eEndProcess.
     */
    protected enum AlignStep {
        eUnknown,       // 0
        eSelectEntities,// 1
        eSelectBasePoint,       // 2
        eSelectDestPoint,   // 3
        eSelectRefPoint1,// 4
        eSelectRefPoint2,       // 5
        eShowResult,    // 6
        eEndProcess             // 7
    }

    //variables
    protected Point2D basePoint;
    /**
     * Points are filled in pick order (basePoint, refPoint1, refPoint2, destPoint) while onAction
     * handles eSelectBasePoint, eSelectDestPoint, eSelectRefPoint1 and eSelectRefPoint2
     * respectively, so each state name differs from the field it fills after the first.
     */
    protected Point2D refPoint1;
    protected Point2D refPoint2;
    protected Point2D destPoint;
    //HashMap to messages ID
    protected HashMap<AlignStep, Integer> messageIds2 = new HashMap<AlignStep, Integer>(){
        {
            // eSelectEntities and eEndProcess have no entry, so startAction leaves label null for
            // those steps.
            put(AlignStep.eUnknown, R.string.msg_cogo_base_invalid_operation);
            put(AlignStep.eSelectBasePoint, R.string.msg_cogo_align_sel_base_point);
            put(AlignStep.eSelectDestPoint, R.string.msg_cogo_align_sel_dest_point);
            put(AlignStep.eSelectRefPoint1, R.string.msg_cogo_align_set_ref_point1);
            put(AlignStep.eSelectRefPoint2, R.string.msg_cogo_align_sel_ref_point2);
            put(AlignStep.eShowResult, R.string.msg_cogo_align_show_result);
        }
    };
    //reflection vars
    protected boolean reflectFirst = false;
    protected boolean reflectSecond = false;
    //state variables
    protected AlignStep state = AlignStep.eUnknown;

    /***************************** CONSTRUCTOR ****************************************************************************************************/
    public AlignCommand(Context context, EditorHost drawPanel){
        super(context, drawPanel);
    }

    /**************** INITIALIZATION *****************************************************************************************************/
    @Override
    public CadTool copy(){
        //adjust state
        if(getTool().size() != 0){
            // With a selection present, skip object selection, so the onAction call below goes
            // straight to base-point picking (request 2). Without one, state is left as is: from a
            // fresh eUnknown it asks the panel to select objects (request 10).
            state = AlignStep.eSelectEntities;
        }
        onAction(Action.eSelectionOK);
        // Returns this same instance, now running, not a new tool.
        return this;
    }

    /***************************** GET ENTITY FILTER *****************************************************************************************/
    @Override
    public PointSource getEntityFilter(){
        // While the second point of each line is picked, returns a point source at that line's
        // first point (basePoint, then refPoint2). Every other step uses no filter.
        switch (state){
            case eSelectDestPoint:
                return new PointSource(basePoint.toPoint3D());
            case eSelectRefPoint2:
                return new PointSource(refPoint2.toPoint3D());
            default:
                return null;
        }
    }

    /**************************** ON ACTION **********************************************************************************************/
    //request codes sent to the draw panel: 10 select objects, 2 / 3 pick points, 21 show result, 22 end
    @Override
    public void onAction(Action fromAction, Object... data){
        // Each call performs one step from state alone; fromAction and data are never read.
        // startAction runs after state changes, so the label matches the step now awaited.
        switch(state){
            case eUnknown:
                // Only basePoint is cleared here. The other points keep any earlier values until
                // overwritten.
                basePoint = null;
                state = AlignStep.eSelectEntities;
                commandCode =  10;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            case eSelectEntities:
                state = AlignStep.eSelectBasePoint;
                commandCode =  2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            case eSelectBasePoint:
                // Each pick step stores getPickedPoint(true) for the step just finished before
                // requesting the next pick.
                basePoint = getPickedPoint(true);
                state = AlignStep.eSelectDestPoint;
                commandCode =  3;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            case eSelectDestPoint:
                // Second pick closes the source line from basePoint.
                refPoint1 = getPickedPoint(true);
                state = AlignStep.eSelectRefPoint1;
                commandCode =  2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            case eSelectRefPoint1:
                // Third pick starts the target line.
                refPoint2 = getPickedPoint(true);
                state = AlignStep.eSelectRefPoint2;
                commandCode =  3;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            case eSelectRefPoint2:
                destPoint = getPickedPoint(true);
                // Source line runs from the first to the second pick, target line from the third
                // to the fourth.
                Line base = new Line(basePoint, refPoint1);
                Line dest = new Line(refPoint2, destPoint);
                //get transformation
                EntityTransform trans = new EntityTransform();
                trans.setScaleCenter(basePoint);
                // Rotation is target angle minus source angle. For example, a source angle of 0
                // and a target angle of π/2 give rotAngle π/2.
                double rotAngle = dest.atan2Angle() - base.atan2Angle();
                trans.setRotationAngle(rotAngle, true);
                // The both-flags case is handled here, so at most one of the two projection blocks
                // in the else branch runs.
                if(reflectFirst && reflectSecond)
                    trans.setDisplacement(basePoint, refPoint2);
                else{
                    if(reflectFirst){
                        // Moves the target line through basePoint before its coefficients are
                        // read. Only this branch does so; the reflectSecond branch uses the line
                        // through refPoint2 and destPoint.
                        dest.setThroughPoint(basePoint);
                        double x, y;
                        try{
                            // Has the form of the foot of the perpendicular from refPoint2 onto
                            // coefA·x + coefB·y + offset = 0 for unit (coefA, coefB). For example,
                            // coefA 0, coefB 1, offset -2 (the line y = 2) and refPoint2 (3,5)
                            // give (3,2).
                            x = refPoint2.xCoord *dest.coefB* dest.coefB - dest.coefA *dest.coefB*refPoint2.yCoord -dest.coefA*dest.offset;
                            y= refPoint2.yCoord *dest.coefA* dest.coefA - dest.coefA *dest.coefB*refPoint2.xCoord -dest.coefB*dest.offset;
                        }catch (Exception e){
                            // Any exception, such as a null refPoint2, falls back to the origin,
                            // which makes the translation the negated basePoint.
                            e.printStackTrace();
                            x= y = 0;
                        }
                        // The translation carries basePoint to the computed point: basePoint (1,1)
                        // with the example result (3,2) gives (2,1).
                        if(basePoint != null)
                            trans.translation = new Point2D(x - basePoint.xCoord, y - basePoint.yCoord);
                        else
                            trans.translation = null;
                    }
                    if(reflectSecond){
                        double x, y;
                        try{
                            // Same projection applied to basePoint, but x receives the foot's
                            // y-coordinate and y its x-coordinate. That is why the translation
                            // below subtracts xCoord from y and yCoord from x.
                            x = basePoint.yCoord *dest.coefA* dest.coefA - dest.coefA *dest.coefB*basePoint.xCoord -dest.coefB*dest.offset;
                            y = basePoint.xCoord *dest.coefB* dest.coefB - dest.coefA *dest.coefB*basePoint.yCoord-dest.coefA*dest.offset;
                        }catch (Exception e){
                            e.printStackTrace();
                            x = y = 0;
                        }
                        if(basePoint != null)
                            trans.translation = new Point2D(y - basePoint.xCoord, x - basePoint.yCoord);
                        else
                            trans.translation = null;
                    }
                }
                //transform selection
                trans.transformSelection(getTool());
                //adjust status and finish
                state = AlignStep.eShowResult;
                // Request 21 shows the result. startAction formats the eShowResult message with
                // the selection size.
                commandCode =  21;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;

            default:
                // Reached from eShowResult or eEndProcess, and ends the command with request 22.
                state = AlignStep.eEndProcess;
                commandCode =  22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode , new Object[0]);
                break;
        }
    }

    /******************************* DRAW OVERLAY ********************************************************************************/
    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection proj){
        //get the paint from the current draw panel
        Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
        //create a shape renderer
        ShapeRenderer renderer = new ShapeRenderer(canvas, proj, paint);
        //variables to draw
        Point2D line1 = null, line2 = null;
        //line1
        switch (state){
            // The source line is drawn from the second pick onward and in eEndProcess, but not in
            // eShowResult. While refPoint1 is null, it trails to the live picked point.
            case eSelectDestPoint:
            case eSelectRefPoint1:
            case eSelectRefPoint2:
            case eEndProcess:
                line1 = refPoint1;
                if(line1 == null)
                    line1 = getPickedPoint(true);
                break;
            default: break;
        }
        //line 2
        switch (state){
            // The target line appears only while the fourth point is picked or at eEndProcess.
            // While destPoint is null, it trails to the live picked point.
            case eSelectRefPoint2:
            case eEndProcess:
                line2 = destPoint;
                if(line2 == null)
                    line2 = getPickedPoint(true);
                break;
            default: break;
        }
        //draw lines
        if(line2 != null){
            // The target line is drawn first, so the source line paints over it where they cross.
            renderer.drawLine(refPoint2, line2);
            drawSelectionStart(canvas, proj, refPoint2);
        }
        if(line1 != null) {
            renderer.drawLine(basePoint, line1);
            drawSelectionStart(canvas, proj, basePoint);
        }
    }

    /**************** END OF ACTION *****************************************************************************************************/
    @Override
    protected void startAction(){
        // Clears label, then sets it from messageIds2 for the current state. The eShowResult
        // message takes the current selection size as its format argument. A null context or a
        // missing map entry leaves label null.
        Integer msgID;
        label = null;
        if(context != null){
            msgID = messageIds2.get(state);
            if(msgID != null && msgID != 0){
                if(state == AlignStep.eShowResult){
                    int ents = getTool().size();
                    label = context.getString(msgID, ents);
                }else
                    label = context.getString(msgID);
            }
        }
    }

    /******************************* REFLECTION SETTERS ****************************************************************************/
    /**
     * @param reflectSecond the reflectSecond to set
     * @return this command
     */
    public AlignCommand setReflectSecond(boolean reflectSecond) {
        // Returns this so both flag setters can be chained.
        this.reflectSecond = reflectSecond;
        return this;
    }

    /**
     * @param reflectFirst the reflectFirst to set
     * @return this command
     */
    public AlignCommand setReflectFirst(boolean reflectFirst) {
        // Takes effect only if set before the final pick step reads it.
        this.reflectFirst = reflectFirst;
        return this;
    }
}
