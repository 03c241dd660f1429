/*
 * Deletes the selected entities after the user confirms. copy resets the run; with nothing
 * selected it prompts for a selection, otherwise it goes straight to the confirmation request.
 * onAction then deletes only on eMessageOK, reports how many entities were removed, and ends on
 * the next action; any other answer ends the process without deleting. startAction rebuilds the
 * label from step, so step is set before each call.
 */
package cogo;

import android.content.Context;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import cad.model.CadDocument;
import cad.model.Entity;

import java.util.HashMap;

public class TrashOperation extends CadTool
{
    protected static enum TrashStep
    {
        eUnknown,
        eSelectEntities,
        eRequestConfirm,
        eTrashEntities,
        eShowResult,
        eEndProcess
    }

    /**
     * Only the result stage has a message; every other stage clears the label.
     */
    protected HashMap<TrashStep, Integer> messageIds5 = new HashMap<TrashStep, Integer>() {
        {
            put(TrashStep.eShowResult, R.string.msg_cogo_trash_result);
        }
    };
    protected TrashStep                   step           = TrashStep.eUnknown;
    protected int                         trashedCount   = 0;

    public TrashOperation(Context context, EditorHost host) {
        super(context, host);
    }

    /**
     * copy must reset step and trashedCount because the same instance is returned and reused.
     */
    @Override
    public CadTool copy() {
        step = TrashStep.eSelectEntities;
        trashedCount = 0;
        // With an empty selection the tool waits in eSelectEntities; the next onAction then moves
        // it to the confirmation request.
        if(getTool().size() == 0) {
            commandCode = 10;
            startAction();
            ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
        }
        else {
            onAction(Action.eSelectionOK);
        }
        return this;
    }

    @Override 
    public void onAction(Action action, Object ... args) {
        TrashStep nextStep = TrashStep.eEndProcess;
        switch(step) {
            case eSelectEntities:
                step = TrashStep.eRequestConfirm;
                // The confirmation question and title are resolved to text here and passed as the
                // two request arguments.
                Object[] confirmArgs = {
                    resolveMessage(R.string.cad_delete_op_confirm_question),
                    resolveMessage(R.string.cad_delete_op_confirm_title)
                };
                commandCode = 20;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, confirmArgs);
                break;
            case eRequestConfirm:
                // Only an explicit confirmation deletes anything. An entity with no document is
                // skipped and not counted.
                if(action == Action.eMessageOK) {
                    for(Entity entity : getTool()) {
                        CadDocument document = entity.getDocument();
                        if(document != null) {
                            document.deleteEntity(entity);
                            ++trashedCount;
                        }
                    }
                    // Command 13 is sent while step is still eRequestConfirm, which has no
                    // message, so its label is null.
                    commandCode = 13;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                    step = TrashStep.eShowResult;
                    commandCode = 21;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                }
                else {
                    step = nextStep;
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                }
                break;
            case eShowResult:
            // eUnknown also lands here, so onAction before copy simply ends the process.
            default:
                step = nextStep;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                break;
        }
    }

    @Override
    protected void startAction() {
        label = null;
        if(context != null) {
            Integer resId = messageIds5.get(step);
            if(resId != null && resId != 0) {
                if(step == TrashStep.eShowResult) {
                    // trashedCount is reset each time the tool starts, so it covers only the
                    // deletions made in the current run.
                    label = context.getString(resId, trashedCount);
                } else {
                    label = context.getString(resId);
                } 
            }
        }
    }
}
