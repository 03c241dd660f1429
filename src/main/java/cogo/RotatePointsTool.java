/*
 * Rotates a selection of local project points about a base point. After choosing the points, the
 * user picks the base, a start point and a destination, and confirms the angle between them. Each
 * selected point is then rotated by that angle and the point layer reloaded. drawOverlay()
 * measures the angle while the destination is picked, and onAction() reads it, so a draw must
 * happen before the destination tap. A zero angle sends the tool back to base point selection.
 * Each stage change is followed by startAction() and a handleCogoRequest call.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.LocationSource;

import java.util.HashMap;

import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import cad.model.PointItem;
import cad.model.PointSource;

public class RotatePointsTool extends CadTool {

    protected enum RotateStage {
        eUnknown,

        ePointsSel,

        eBasePointSel,

        eStartPointSel,

        eDestPointSel,

        eInvalidAngle,

        eRotationAngle,

        eShowResult,

        eEndProcess
    }

    /**
     * eInvalidAngle and eRotationAngle have no entry, so they get a null label.
     */
    protected HashMap<RotateStage, Integer> stageMessages = new HashMap<RotateStage, Integer>() {{
        put(RotateStage.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(RotateStage.eBasePointSel, R.string.msg_cogo_base_select_base_point);
        put(RotateStage.eStartPointSel, R.string.msg_cogo_rotate_vertex1);
        put(RotateStage.eDestPointSel, R.string.msg_cogo_rotate_vertex2);
        put(RotateStage.eShowResult, R.string.msg_cogo_rotate_point_nodes_result);
    }};

    protected RotateStage stage = RotateStage.eUnknown;

    protected Point2D basePoint = null;
    /**
     * Holds the start point of the rotation, picked in eStartPointSel.
     */
    protected Point2D destPoint = null;
    /**
     * Marks the end of the angle: the cursor while the destination is picked, then the rotated
     * start point once the rotation is applied.
     */
    protected Point2D resultObject = null;
    /**
     * Set from the drawn angle during destination selection, then replaced by the confirmed value
     * in eRotationAngle.
     */
    protected double angle = 0;
    protected int pointCount = 0;


    public RotatePointsTool(Context context_, EditorHost drawPanel_) {
        super(context_, drawPanel_);
    }

    @Override
    public CadTool copy() {

        stage = RotateStage.ePointsSel;

        // When points are already selected, onAction(eSelectionOK) skips selection and goes
        // straight to base point selection.
        if (getSnapper().size() == 0) {
            commandCode = 8;
            startAction();
            ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
        } else {
            onAction(Action.eSelectionOK);
        }

        return this;
    }

    @Override
    public Action adjustAction(Action action) {

        Action result = action;

        Point2D pickedPoint = getPickedPoint(true);

        switch (stage) {
            case eUnknown:
                break;

            case ePointsSel: {
                PointItem objectAccess = getEntityAccess();
                if ((objectAccess != null) && !canAcceptEntity(objectAccess.getData(), true)) {
                    result = Action.eInformation;
                }
            }
            break;

            case eBasePointSel:
                break;

            case eStartPointSel: {
                // A start point within about 0.032 units of the base (squared distance under
                // 0.001) gives no direction, so it is refused.
                boolean tooClose = (pickedPoint.distanceSquaredTo(basePoint) < 0.001);
                if (tooClose)
                    result = Action.eNoAction;
            }
            break;
            case eDestPointSel: {
                // The destination must also be clear of the start point held in destPoint.
                // Otherwise the measured angle would be about zero.
                boolean tooClose = (pickedPoint.distanceSquaredTo(basePoint) < 0.001) ||
                        (pickedPoint.distanceSquaredTo(destPoint) < 0.001);
                if (tooClose)
                    result = Action.eNoAction;
            }
            break;

            case eInvalidAngle:
                break;

            case eRotationAngle:
                break;
            case eShowResult:
                break;

            case eEndProcess:
                break;
        }
        return result;
    }

    @Override
    public PointSource getEntityFilter() {
        if (basePoint != null) {
            return new PointSource(basePoint.toPoint3D());
        }
        return null;
    }

    @Override
    public boolean canAcceptEntity(PointSource entity, boolean nearestPoint) {
        boolean result = false;
        // Accepts only project points with a Local record source, and only while points are being
        // selected.
        if ((stage == RotateStage.ePointsSel) && entity.isProjectPoint()) {
            SurveyPoint p = entity.getOrCreateProjectPoint(false, false);
            if ((p != null) && (p.getRecordSource() == LocationSource.Local)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onAction(Action action, Object... params) {
        switch (stage) {

            // If the stage is still at its initial eUnknown, any action starts point selection
            // with request 8.
            case eUnknown:
                stage = RotateStage.ePointsSel;
                commandCode = 8;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;
            case ePointsSel:
                switch (action) {
                    case eSelectionOK:
                        commandCode = 2;
                        stage = RotateStage.eBasePointSel;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                        break;
                    case eInformation:
                        commandCode = 19;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, R.string.msg_cogo_point_cant_gps, R.string.dialog_title_attention);
                        break;
                    default:
                        break;
                }
                break;
            case eBasePointSel:
                basePoint = getPickedPoint(true);
                stage = RotateStage.eStartPointSel;
                commandCode = 2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;

            case eStartPointSel:
                destPoint = getPickedPoint(true);
                stage = RotateStage.eDestPointSel;
                commandCode = 2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;

            case eDestPointSel:
                // drawOverlay() updates the angle as the cursor moves. A non-zero value is offered
                // for confirmation with request 17, and zero leads to a warning with request 19.
                if (angle != 0) {
                    stage = RotateStage.eRotationAngle;
                    commandCode = 17;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, angle);
                } else {
                    stage = RotateStage.eInvalidAngle;
                    String message = "The Angle must not be zero! Restart by select Base Point";
                    commandCode = 19;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, message);
                }
                break;
            // Any action after the zero-angle warning clears the picked points and resultObject,
            // then restarts from base point selection. The selected points are kept.
            case eInvalidAngle:
                basePoint = null;
                destPoint = null;
                resultObject = null;
                stage = RotateStage.eBasePointSel;
                commandCode = 2;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;

            case eRotationAngle:
                if (action == Action.eMessageOK) {
                    // The confirmed angle arrives as a Double in params[0]. Any other action ends
                    // the tool without rotating.
                    angle = (Double) params[0];

                    EntityTransform transform = new EntityTransform();
                    transform.setScaleCenter(basePoint);
                    // Builds the rotation about basePoint and applies it to every selected point.
                    // It then applies it to the start point, so the overlay can show where the
                    // start point landed.
                    transform.rotate(angle, false);

                    transform.transformProjects(getSnapper());
                    resultObject = transform.transformPoint(destPoint);
                    // Counted before the result stage so startAction() can put the count in the
                    // message.
                    pointCount = getSnapper().size();

                    PointLayer.getInstance().reloadPoints(null, 0, 100);

                    commandCode = 13;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                    stage = RotateStage.eShowResult;
                    commandCode = 21;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                } else {
                    stage = RotateStage.eEndProcess;
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                }
                break;
            case eShowResult:
            case eEndProcess:
            default:
                stage = RotateStage.eEndProcess;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection projection) {

        Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
        ShapeRenderer shape = new ShapeRenderer(canvas, projection, paint);

        Point2D endPoint = getPickedPoint(true);

        switch (stage) {
            case eStartPointSel:
                // Until a start point is stored, the line runs from the base to the cursor.
                Point2D endObject = destPoint;
                if (endObject == null)
                    endObject = endPoint;

                shape.drawLine(basePoint, endObject);
                drawSelectionStart(canvas, projection, basePoint);
                break;

            case eDestPointSel:
            case eInvalidAngle:
            case eRotationAngle:
            case eShowResult:
            case eEndProcess:
                shape.scaleCenter = basePoint;
                // While picking the destination the angle follows the cursor
                if (stage == RotateStage.eDestPointSel)
                    resultObject = endPoint;
                // drawAngle measures the angle swept from the start point to resultObject around
                // scaleCenter. In the destination stage that value becomes the tool's angle.
                double currentAngle = shape.drawAngle(destPoint, resultObject, true);
                if (stage == RotateStage.eDestPointSel)
                    angle = currentAngle;
                // In the result stage the points already hold their rotated coordinates.
                shape.setRotationAngle((stage == RotateStage.eShowResult) ? 0 : angle, false);

                // Draws each selected point at radius 12 through the renderer, using the rotation
                // set just above.
                for (SurveyPoint project : getSnapper()) {
                    shape.drawPoint(project.copyOfCoordinates(), 12.0F);
                }

                drawSelectionStart(canvas, projection, basePoint);
                break;

            default:
                break;
        }
    }

    @Override
    protected void startAction() {
        String labelString = null;
        if (context != null) {
            Integer msgId = stageMessages.get(stage);
            if (msgId != null && msgId != 0) {
                if (stage == RotateStage.eShowResult) {
                    // Formats the result message with pointCount as its argument.
                    labelString = context.getString(msgId, pointCount);
                } else {
                    labelString = context.getString(msgId);
                }
            }
        }
        label = labelString;
    }

}
