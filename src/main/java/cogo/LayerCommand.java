/*
 * Moves the selected entities to a chosen layer through a step machine driven by onAction. copy()
 * resets the count and starts entity selection, and the eLayerSel step applies the id handed back
 * with eMessageOK. adjustAction() turns any action after the result into eSelectionOK, which ends
 * the tool through the default branch.
 */
package cogo;

import android.content.Context;

import com.bratania.cube.v5.R;

import java.util.HashMap;

import cad.model.Entity;

/**
 * Assigns a layer to the selected entities: select entities, choose the layer in the layer list
 * (request 12 opens CADLayersActivity; ActivityNewCAD.openLayers hands the chosen id back with
 * eMessageOK), then every selected entity is moved to that layer and stored.
 */
public class LayerCommand extends CadTool {

    protected enum LayerStep {
        eUnknown,
        eEntitiesSel,
        eLayerSel,
        eShowResult,
        eEndProcess
    }

    protected HashMap<LayerStep, Integer> stepMessages = new HashMap<LayerStep, Integer>() {{
        put(LayerStep.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(LayerStep.eEntitiesSel, R.string.msg_cogo_base_must_selection_entities);
        put(LayerStep.eLayerSel, R.string.msg_cogo_layer_select_layer);
        put(LayerStep.eShowResult, R.string.msg_cogo_layer_show_result);
    }};

    protected LayerStep state = LayerStep.eUnknown;
    /**
     * The number of entities stored with the new layer, shown in the result label; it is reset
     * only in copy().
     */
    protected int changedCount = 0;

    public LayerCommand(Context context, EditorHost drawPanel) {
        super(context, drawPanel);
    }

    @Override
    public CadTool copy() {
        changedCount = 0;
        state = LayerStep.eEntitiesSel;
        return selectEntities(10);
    }

    @Override
    public Action adjustAction(Action action) {
        if (state == LayerStep.eShowResult) {
            action = Action.eSelectionOK;
        }
        return action;
    }

    @Override
    public void onAction(Action action, Object... params) {
        switch (state) {
            case eEntitiesSel:
                if (getTool().size() > 0) {
                    state = LayerStep.eLayerSel;
                    request(12);
                } else {
                    // An empty selection goes to eUnknown, whose message is the invalid-operation
                    // text, and the next action then ends the tool through the default branch.
                    state = LayerStep.eUnknown;
                    showMessage(MessageKey.eMustSelectEntities);
                }
                break;

            case eLayerSel:
                // Any other action, a missing id, or an id that is not a Long ends the tool and
                // leaves every entity unchanged.
                if (action == Action.eMessageOK && params.length > 0 && params[0] instanceof Long) {
                    long layerId = (Long) params[0];
                    for (Entity entity : getTool()) {
                        // Each entity is written right after its layer id is set, so changedCount
                        // matches the number of saves made.
                        entity.setLayerId(layerId);
                        entity.saveToDatabase();
                        changedCount++;
                    }
                    state = LayerStep.eShowResult;
                    request(21);
                } else {
                    state = LayerStep.eEndProcess;
                    request(22);
                }
                break;

            default:
                state = LayerStep.eEndProcess;
                request(22);
                break;
        }
    }

    @Override
    protected void startAction() {
        setStepLabel(stepMessages.get(state), state == LayerStep.eShowResult, changedCount);
    }
}
