/*
 * Deletes one vertex from an entity. copy() readies the tool and enters vertex selection.
 * adjustAction() previews whether a tap would delete, and onAction() removes the vertex and moves
 * to the result stage. Each stage change is followed by startAction(), which rebuilds the label,
 * and then a handleCogoRequest call with the current commandCode.
 */
package cogo;

import android.content.Context;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import java.util.HashMap;

import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.PointItem;

public class DeleteVertexTool extends CadTool {

    protected enum DeleteStage {
        eUnknown,

        eSelectVertex,

        eShowResult,

        eEndProcess
    }

    /**
     * Gives each stage a string resource for the label. eEndProcess has no entry, so startAction()
     * sets a null label once the tool ends.
     */
    protected HashMap<DeleteStage, Integer> stageMessages = new HashMap<DeleteStage, Integer>() {{
        put(DeleteStage.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(DeleteStage.eSelectVertex, R.string.msg_cogo_delete_sel_vertex);
        put(DeleteStage.eShowResult, R.string.msg_cogo_delete_vertex_result);
    }};

    protected DeleteStage stage = DeleteStage.eUnknown;


    public DeleteVertexTool(Context context_, EditorHost drawPanel_) {
        super(context_, drawPanel_);
    }

    @Override
    public CadTool copy() {

        // This runs while the stage is still eUnknown, so the first request carries the
        // invalid-operation label before the tool switches to vertex selection.
        commandCode = 13;
        startAction();
        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);

        stage = DeleteStage.eSelectVertex;
        commandCode = 4;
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

            case eSelectVertex:
            default: {
                PointItem pa = getEntityAccess();
                // A tap counts only if it resolves to a vertex reference whose parent passes
                // isDeletable(). Any other tap is reported as eNoAction.
                if ((pa != null) && pa.getData().hasRef(false)) {
                    CadVertex v = pa.getData().asRef();
                    Entity entity = (v != null) ? v.getParent() : null;

                    if (!isDeletable(entity)) {
                        result = Action.eNoAction;
                    } else {
                        result = Action.eObjectDelete;
                    }
                } else result = Action.eNoAction;
            }
            break;

            case eShowResult:
                break;
            case eEndProcess:
                break;

        }
        return result;
    }

    @Override
    public void onAction(Action action, Object... params) {
        switch (stage) {
            case eSelectVertex:
                PointItem pa = getEntityAccess();
                if ((pa != null) && pa.getData().hasRef(false)) {
                    CadVertex v = pa.getData().asRef();
                    if (v != null) {
                        Entity p = v.getParent();
                        // When the parent is refused, the stage stays eSelectVertex, so the tool
                        // keeps waiting for another tap.
                        if (isDeletable(p)) {
                            p.removeVertex(v);
                            stage = DeleteStage.eShowResult;
                            commandCode = 21;
                            startAction();
                            ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
                        }
                    }
                }
                break;

            case eUnknown:
            case eShowResult:
            case eEndProcess:
            // Any action outside vertex selection closes the tool with request 22.
            default:
                stage = DeleteStage.eEndProcess;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode);
        }
    }

    @Override
    protected void startAction() {

        String labelString = null;
        if (context != null) {
            Integer msgId = stageMessages.get(stage);
            if (msgId != null && msgId != 0) {
                labelString = context.getString(msgId);
            }
        }
        label = labelString;
    }

    /**
     * The entity needs more than two vertices, so a removal always leaves at least two. An entity
     * with 3 vertices qualifies and keeps 2; one with 2 is refused. The type must also be 2 and
     * the mode 0 or 1.
     */
    protected boolean isDeletable(Entity entity) {
        return ((entity != null) && (entity.getVertexCount() > 2) && (entity.getType() == 2) &&
                ((entity.getMode() == 0) || (entity.getMode() == 1)));
    }

}
