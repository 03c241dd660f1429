/*
 * Moves a selection of local project points by an offset. The user picks the points, a base point
 * and a destination, then confirms the proposed offset. The selected points are translated and the
 * point layer is reloaded. The stage field drives adjustAction(), onAction() and drawOverlay().
 * Each stage change is followed by startAction() for the label and a handleCogoRequest call with
 * the current commandCode. The points to move are whatever getSnapper() holds, for both the
 * preview and the final transform.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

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

public class MovePointsTool extends CadTool {

    protected enum MoveStage {
        eUnknown,

        ePointsSel,

        eBasePointSel,

        eDestPointSel,

        eAskOffset,

        eShowResult,

        eEndProcess
    }

    /**
     * Only the base, destination and result stages carry a message. In the other stages
     * startAction() leaves the label null.
     */
    protected HashMap<MoveStage, Integer> stageMessages = new HashMap<MoveStage, Integer>() {{
        put(MoveStage.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(MoveStage.eBasePointSel, R.string.msg_cogo_base_select_base_point);
        put(MoveStage.eDestPointSel, R.string.msg_cogo_base_select_dest_point);
        put(MoveStage.eShowResult, R.string.msg_cogo_move_points_nodes_result);
    }};

    protected MoveStage stage = MoveStage.eUnknown;

    protected Point2D basePoint = null;

    /**
     * Counts the moved points, which startAction() uses to fill the result message.
     */
    protected int pointCount = 0;


    public MovePointsTool(Context context_, EditorHost drawPanel_) {
        super(context_, drawPanel_);
    }

    @Override
    public CadTool copy() {

        stage = MoveStage.ePointsSel;

        // When points are already selected, feeding eSelectionOK into onAction() skips selection
        // and goes straight to base point selection.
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
        switch (stage) {
            case eUnknown:
                break;
            case ePointsSel: {
                PointItem objectAccess = getEntityAccess();
                // A tap on an entity the tool cannot move becomes eInformation, so onAction()
                // shows a warning instead of accepting it.
                if ((objectAccess != null) && !canAcceptEntity(objectAccess.getData(), true)) {
                    result = Action.eInformation;
                }
            }
            break;
            case eBasePointSel:
                break;
            case eDestPointSel: {
                Point2D pickedPoint = getPickedPoint(true);
                // A destination within about 0.032 units of the base point (squared distance under
                // 0.001) is refused, so the default offset is never near zero.
                boolean tooClose = (basePoint.distanceSquaredTo(pickedPoint.toPoint3D()) < 0.001);
                if (tooClose)
                    result = Action.eNoAction;
            }
            break;
            case eAskOffset:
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
        // Returns true only in the selection stage and only for project points whose record source
        // is Local. Every other entity or stage yields false.
        if ((stage == MoveStage.ePointsSel) && entity.isProjectPoint()) {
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

            case ePointsSel:
                switch (action) {
                    case eSelectionOK:
                        commandCode = 2;
                        stage = MoveStage.eBasePointSel;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                        break;
                    case eInformation:
                        // The stage stays ePointsSel, so selection continues after the warning.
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
                stage = MoveStage.eDestPointSel;
                commandCode = 3;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;
            case eDestPointSel:
                Point2D destPoint = getPickedPoint(true);

                // The default offset is destination minus base: base (10,5) and destination (13,9)
                // give (3,4). It goes with request 14 so the user can confirm it.
                Point2D defOffset = new Point2D(destPoint);
                defOffset.subtract(basePoint);
                stage = MoveStage.eAskOffset;
                commandCode = 14;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, defOffset, R.string.msg_cogo_title_offset);
                break;
            case eAskOffset:
                // On eMessageOK the confirmed offset arrives as a Point2D in params[0]. Any other
                // action ends the tool without moving anything.
                if (action == Action.eMessageOK) {
                    Point2D offset = (Point2D) params[0];
                    EntityTransform transform = new EntityTransform();
                    transform.setTranslation(offset);
                    transform.transformProjects(getSnapper());
                    // Counted after the transform and before the stage becomes eShowResult, so the
                    // result label shows the number of moved points.
                    pointCount = getSnapper().size();

                    PointLayer.getInstance().reloadPoints(null, 0, 100);

                    // Request 13 is sent while the stage is still eAskOffset, which has no
                    // message, so its label is null. The result stage follows at once.
                    commandCode = 13;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                    stage = MoveStage.eShowResult;
                    commandCode = 21;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                } else {
                    stage = MoveStage.eEndProcess;
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                }
                break;
            case eUnknown:
            case eShowResult:
            case eEndProcess:
            default:
                stage = MoveStage.eEndProcess;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection projection) {

        if (stage == MoveStage.eDestPointSel) {

            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);

            drawSelectionStart(canvas, projection, basePoint);

            // Draw moved entities
            Point2D endPoint = getPickedPoint(true);
            // Recomputes the offset from base to cursor on every draw, so the preview circles
            // follow the cursor.
            Point2D offset = endPoint.copy();
            offset.subtract(basePoint);

            for (SurveyPoint project : getSnapper()) {
                Point2D viewPoint = new Point2D();
                viewPoint.copyFrom(project.copyOfCoordinates());
                if (offset != null)
                    viewPoint.add(offset);
                Point viewPoint1 = projection.toScreenPoint(viewPoint);
                // Draws each selected point as a circle of radius 12 at its would-be position.
                // Stored coordinates change only after the offset is confirmed.
                canvas.drawCircle(viewPoint1.x, viewPoint1.y, 12.0F, paint);
            }
        }
    }

    @Override
    protected void startAction() {
        String labelString = null;
        if (context != null) {
            Integer msgId = stageMessages.get(stage);
            if (msgId != null && msgId != 0) {
                if (stage == MoveStage.eShowResult) {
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
