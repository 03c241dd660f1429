/*
 * Measures the straight-line distance between two picked points. The first pick stores a point and
 * any entity under it, the second computes the distance, and a later action ends the tool.
 * adjustAction() filters taps, onAction() stores picks and advances the stage, and drawOverlay()
 * draws a rubber-band line from the first point. startAction() fills the result label with both
 * names and the distance. So distance and both picked objects must be set before the stage becomes
 * eShowResult.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.HashMap;

import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import cad.model.PointItem;
import cad.model.PointSource;
import text.StringFormat;
import unnamed.FileNameBuilder;

public class MeasureDistanceTool extends CadTool {

    protected enum MeasureStage {
        eUnknown,

        eSelectPoint1,

        eSelectPoint2,

        eShowResult,

        eEndProcess
    }

    protected HashMap<MeasureStage, Integer> stageMessages = new HashMap<MeasureStage, Integer>() {{
        put(MeasureStage.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(MeasureStage.eSelectPoint1, R.string.msg_cogo_measure_distance1);
        put(MeasureStage.eSelectPoint2, R.string.msg_cogo_measure_distance2);
        put(MeasureStage.eShowResult, R.string.msg_cogo_distance);
    }};

    protected MeasureStage stage = MeasureStage.eUnknown;

    /**
     * Filled by the two pick stages. adjustAction(), getEntityFilter() and drawOverlay() read
     * firstPoint once the second stage begins.
     */
    protected Point2D firstPoint = null;
    protected Point2D secondPoint = null;

    /**
     * Holds the entity under each pick, or null when the pick hit none. Their names label the
     * result.
     */
    protected PointItem firstObject = null;
    protected PointItem secondObject = null;

    protected double distance = 0d;

    public MeasureDistanceTool(Context context_, EditorHost drawPanel_) {
        super(context_, drawPanel_);
    }


    @Override
    public CadTool copy() {
        stage = MeasureStage.eSelectPoint1;
        commandCode = 2;
        startAction();
        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);

        return this;
    }

    @Override
    public Action adjustAction(Action action) {
        Action result = action;
        switch (stage) {
            case eUnknown:
                break;
            case eSelectPoint1:
                break;
            case eSelectPoint2:
                // A second pick is accepted only when its squared distance from the first exceeds
                // 0.001, about 0.032 units. Picks 0.02 apart give 0.0004 and are refused.
                boolean enableTap = getPickedPoint(true).distanceSquaredTo(firstPoint) > 0.001;
                if (!enableTap) {
                    result = Action.eNoAction;
                } else {
                    result = Action.eSelectionOK;
                }
                break;
            case eShowResult:
                // In the result stage any action is passed on as eSelectionOK, and onAction()
                // treats it as the end of the tool.
                result = Action.eSelectionOK;
                break;
            case eEndProcess:
                break;
        }
        return result;
    }

    @Override
    public PointSource getEntityFilter() {
        // Returns no filter before the first pick. After it, the first entity's data is preferred
        // over a source built from the bare point.
        if (firstObject != null)
            return firstObject.getData();
        if (firstPoint != null)
            return new PointSource(firstPoint.toPoint3D());
        return null;
    }

    @Override
    public void onAction(Action action, Object... params) {
        switch (stage) {
            case eSelectPoint1:
                firstPoint = getPickedPoint(true);
                firstObject = getEntityAccess();
                stage = MeasureStage.eSelectPoint2;
                commandCode = 3;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;
            case eSelectPoint2:
                secondPoint = getPickedPoint(true);
                secondObject = getEntityAccess();
                // Uses Euclidean distance: picks (0,0) and (3,4) give 5.
                distance = secondPoint.distanceTo(firstPoint);
                stage = MeasureStage.eShowResult;
                commandCode = 21;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;
            case eShowResult:
            case eEndProcess:
            default:
                stage = MeasureStage.eEndProcess;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                break;
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection projection) {

        if((stage == MeasureStage.eSelectPoint2) || (stage == MeasureStage.eShowResult)) {
            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            ShapeRenderer renderer = new ShapeRenderer(canvas, projection, paint);
            // While the second point is chosen the line follows the cursor. In the result stage it
            // is fixed to the stored second point.
            Point2D endPoint = (stage == MeasureStage.eSelectPoint2) ? getPickedPoint(true) : secondPoint;
            renderer.drawLine(firstPoint, endPoint);
        }
    }

    @Override
    protected void startAction() {

        String labelString = null;
        if (context != null) {
            Integer msgId = stageMessages.get(stage);
            if (msgId != null && msgId != 0) {
                if (stage != MeasureStage.eShowResult) {
                    labelString = context.getString(msgId);
                } else {
                    labelString = context.getString(msgId);
                    String name1 = "";
                    if (firstObject != null) {
                        name1 = firstObject.resolveName("");
                    }
                    String name2 = "";
                    if (secondObject != null) {
                        name2 = secondObject.resolveName("");
                    }
                    // Fills the message with the first name, the second name and the distance at 4
                    // digits. A pick with no named entity shows a placeholder symbol instead of a
                    // quoted name.
                    labelString = StringFormat.format(labelString,
                            (name1 != null && !name1.isEmpty()) ? FileNameBuilder.concat("'", name1, "'") : "\u25CF",
                            (name2 != null && !name2.isEmpty()) ? FileNameBuilder.concat("'", name2, "'") : "\u25CF",
                            UnitUtils.formatLengthDigits(distance, 4)
                    );
                }
            }
        }
        label = labelString;
    }

}
