/*
 * Runs a move command as a step machine: entity selection, base point, destination, offset
 * confirmation, then result and end. onAction advances the state once for each confirmed input and
 * keeps basePoint across steps. The offset actually applied is the one returned with the
 * confirmation, not the picked difference itself. adjustAction checks the destination against the
 * snapped point, and drawOverlay draws the selection shifted by the live offset while the
 * destination is pending. startAction labels each step from stepMessages together with the moved
 * count.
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

/**
 * Moves the selected entities: select entities, pick a base point, pick a destination, confirm
 * the offset (destination minus base) in the keypad, then translate every vertex by it. The same
 * steps as CopyCommand, but the entities themselves are moved.
 */
public class MoveEntitiesCommand extends CadTool {

    protected enum MoveStep {
        eUnknown,
        eEntitiesSel,
        eBasePointSel,
        eDestPointSel,
        eAskOffset,
        eShowResult,
        eEndProcess
    }

    /**
     * eAskOffset and eEndProcess have no entry, so their lookup yields null.
     */
    protected HashMap<MoveStep, Integer> stepMessages = new HashMap<MoveStep, Integer>() {{
        put(MoveStep.eUnknown, R.string.msg_cogo_base_invalid_operation);
        put(MoveStep.eEntitiesSel, R.string.msg_cogo_base_must_selection_entities);
        put(MoveStep.eBasePointSel, R.string.msg_cogo_base_select_base_point);
        put(MoveStep.eDestPointSel, R.string.msg_cogo_base_select_dest_point);
        put(MoveStep.eShowResult, R.string.msg_cogo_move_entities_result);
    }};

    protected MoveStep state = MoveStep.eUnknown;
    protected Point2D basePoint = null;
    /**
     * Set to the selection size once the translation has been applied.
     */
    protected int movedCount = 0;

    public MoveEntitiesCommand(Context context, EditorHost drawPanel) {
        super(context, drawPanel);
    }

    @Override
    public CadTool copy() {
        // Clears the last run's base point and count so a reused command restarts at entity
        // selection.
        basePoint = null;
        movedCount = 0;
        state = MoveStep.eEntitiesSel;
        return selectEntities(10);
    }

    @Override
    public Action adjustAction(Action action) {
        switch (state) {
            case eDestPointSel: {
                // a destination on the base point gives no offset
                PointItem snapped = getEntityAccess();
                // Only a snapped point is checked; with no snap, the action passes through
                // unchanged. A squared distance below 0.001 means the two points are closer than
                // about 0.0316 apart.
                if ((snapped != null) && (basePoint.distanceSquaredTo(snapped.getPoint()) < 0.001)) {
                    action = Action.eNoAction;
                }
                break;
            }
            case eShowResult:
                action = Action.eSelectionOK;
                break;
            default:
                break;
        }
        return action;
    }

    @Override
    public PointSource getEntityFilter() {
        if (basePoint != null) {
            return new PointSource(basePoint.toPoint3D());
        }
        return null;
    }

    @Override
    public void onAction(Action action, Object... params) {
        switch (state) {
            case eEntitiesSel:
                // With nothing selected, the command goes to eUnknown and shows a message instead
                // of asking for a base point.
                if (getTool().size() > 0) {
                    state = MoveStep.eBasePointSel;
                    request(2);
                } else {
                    state = MoveStep.eUnknown;
                    showMessage(MessageKey.eMustSelectEntities);
                }
                break;

            case eBasePointSel:
                basePoint = getPickedPoint(true);
                state = MoveStep.eDestPointSel;
                request(3);
                break;

            case eDestPointSel: {
                // destination minus base is the keypad's default; the offset applied comes back
                // with the confirmation
                Point2D diff = new Point2D(getPickedPoint(true));
                // For example, base (10, 5) and pick (13, 9) give a proposed offset of (3, 4).
                // subtract works on diff, so basePoint keeps its value for the next step.
                diff.subtract(basePoint);
                state = MoveStep.eAskOffset;
                request(14, diff, R.string.msg_cogo_title_offset);
                break;
            }

            case eAskOffset:
                // Only an eMessageOK whose first parameter is a Point2D moves anything; any other
                // reply, or a missing parameter, ends the command with no change.
                if (action == Action.eMessageOK && params.length > 0 && params[0] instanceof Point2D) {
                    EntityTransform transform = new EntityTransform();
                    transform.setTranslation((Point2D) params[0]);
                    transform.transformSelection(getTool());
                    // Counts the whole selection, since transformSelection receives all of it.
                    movedCount = getTool().size();
                    state = MoveStep.eShowResult;
                    request(21);
                } else {
                    state = MoveStep.eEndProcess;
                    request(22);
                }
                break;

            // eShowResult and every other step finish here by moving to eEndProcess.
            default:
                state = MoveStep.eEndProcess;
                request(22);
                break;
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection proj) {
        if (state == MoveStep.eDestPointSel) {
            // the selection follows the cursor
            Paint paint = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            ShapeRenderer renderer = new ShapeRenderer(canvas, proj, paint);
            // The translation is the current pick minus the base, which is the same offset the
            // destination step proposes, so the preview matches the default.
            renderer.translation = getPickedPoint(true).copy();
            renderer.translation.subtract(basePoint);
            // Each selected entity is drawn through one renderer, shifted by that translation.
            for (Entity e : getTool()) {
                renderer.entity = e;
                renderer.drawEntity();
            }
            drawSelectionStart(canvas, proj, basePoint);
        }
    }

    @Override
    protected void startAction() {
        setStepLabel(stepMessages.get(state), state == MoveStep.eShowResult, movedCount);
    }
}
