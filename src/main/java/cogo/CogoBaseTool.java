/*
 * Runs a step-by-step editing tool that inserts a new vertex into a side of an entity. The state
 * field drives every method: copy starts the process, onAction advances through side selection,
 * insertion point, coordinate confirmation and result, and drawOverlay draws aiming lines while
 * the insertion point is being chosen. Before each call to handleCogoRequest, the tool sets
 * commandCode and calls startAction. startAction sets the on-screen label from the message mapped
 * to the current state. For this reason, state must be updated before startAction for the label to
 * match the step.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.ScreenProjection;
import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.PointItem;
import cad.model.PointSource;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.CAD.ElementList;
import com.bratania.cube.v5.R;

import java.util.HashMap;

public class CogoBaseTool extends CadTool
{
    /**
     * Steps of the insertion process, in the order onAction moves through them.
     */
    protected static enum CogoBaseState {
        eUnknown,
        eSideSelect,
        eInsertPoint,
        eVerifyCoord,
        eShowResult,
        eEndProcess // process completed
    }

    /**
     * Message resource for each state. eVerifyCoord and eEndProcess have no entry, so startAction
     * leaves the label null in those states.
     */
    protected HashMap<CogoBaseState, Integer> messageIds
            = new HashMap<CogoBaseState, Integer>() {{
        put(CogoBaseState.eUnknown,       R.string.msg_cogo_base_invalid_operation);
        put(CogoBaseState.eSideSelect,    R.string.msg_cogo_insert_sel_side);
        put(CogoBaseState.eInsertPoint,   R.string.msg_cogo_insert_sel_vertex);
        put(CogoBaseState.eShowResult,    R.string.msg_cogo_insert_result);
    }};

    protected CogoBaseState state = CogoBaseState.eUnknown;

    /**
     * Set in the side-select step from the picked item's vertex list. Entries 0 and 1 are read as
     * the side's end vertices.
     */
    protected ElementList basePoints = null; // {p1, p2} vertices of the selected side

    public CogoBaseTool(Context mContext, EditorHost drawPanel) { super(mContext, drawPanel); }

    /**
     * Starts the tool with two requests. Code 13 is sent first, with the label of the current
     * state, which is eUnknown on a new tool. The state then becomes eSideSelect, and code 11 is
     * sent.
     */
    @Override
    public CadTool copy() {
        // start common process
        Object[] args = new Object[0];
        commandCode = 13;
        startAction();
        ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, args);
        // enter into internal tool loop
        state = CogoBaseState.eSideSelect;
        args = new Object[] { };
        commandCode = 11;
        startAction();
        ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, args);
        return this;
    }

    /**
     * Only the side-select step filters picks. The picked point must match the accessed item, and
     * the accessed item's target must qualify.
     */
    @Override
    public boolean canAcceptEntity(PointSource point, boolean vertexTargetOnly) {
        switch (state) {
            case eSideSelect: {
                PointItem entAc = getEntityAccess();
                if (entAc == null) return false;
                PointSource pacc = entAc.getData();
                // check if the picked point is the selected point
                boolean onCross = false;
                if (point != null) {
                    String n1 = pacc.nameOr(null), n2 = point.nameOr(null);
                    // When both points are named and the names differ, the point is rejected
                    // without comparing positions. When either is unnamed or the names match,
                    // positions decide.
                    if (n1 != null && n2 != null && !n1.contentEquals(n2)) onCross = false;
                    else onCross = pacc.asPoint().equalsPoint(point.asPoint());
                }
                if (onCross) {
                    Entity ent = entAc.getTarget();
                    // Only entities of type 2 whose mode is 0 or 1 qualify.
                    if (ent != null)
                        return ent.getType() == 2 && (ent.getMode() == 0 || ent.getMode() == 1);
                }
                return false;
            }
        }

        // Every other state accepts any pick.
        return true;
    }

    @Override
    public Action adjustAction(Action action) {
        switch (state) {
            case eSideSelect: {
                PointItem entAc = getEntityAccess();
                // The accessed item's own data is passed as the candidate point, so a missing
                // access or a failed check turns the action into eNoAction.
                if (entAc == null || !canAcceptEntity(entAc.getData(), true)) action = Action.eNoAction;
                else action = Action.eSelectionOK;
                break;
            }
        }
        return action;
    }

    @Override
    public void onAction(Action action, Object ... args) {
        switch (state) {
            case eSideSelect:
                PointItem entAc = getEntityAccess();
                // The picked item must carry an ElementList with at least two vertices. Otherwise
                // the state is unchanged, and the tool keeps waiting for a side.
                if (entAc != null && entAc.getUserData() instanceof ElementList) {
                    ElementList points = (ElementList) entAc.getUserData();
                    if (points.size() >= 2) {
                        basePoints = points; // save base sorting order
                        state = CogoBaseState.eInsertPoint;
                        // call to the caller with the selected line
                        Object[] impArgs = new Object[] {  };
                        commandCode = 6;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, impArgs);
                    }
                }
                break;
            case eInsertPoint: {
                // pick the insertion point
                state = CogoBaseState.eVerifyCoord;
                // The picked screen point becomes a 3D coordinate and is sent with code 15 for
                // confirmation. The reply returns to onAction in state eVerifyCoord.
                Point2D point = getPickedPoint(true);
                Object[] impArgs = new Object[] { point.toPoint3D() };
                commandCode = 15;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, impArgs);
                break;
            }
            case eVerifyCoord:
                // Only eMessageOK with a Point3D in args[0] inserts the vertex. Any other action
                // or payload leaves the state at eVerifyCoord.
                if (action == Action.eMessageOK) {
                    if (args.length > 0 && args[0] instanceof Point3D) {
                        Point3D coord = (Point3D)args[0];
                        // add pointInsert in the entity
                        CadVertex p1 = basePoints.get(0), p2 = basePoints.get(1), p3 = p1.getNext();
                        Entity ent = p1.getParent();
                        // find the insertion position
                        CadVertex pos = p1.getOrdering() < p2.getOrdering() ?
                                        ((ent.firstVertex().isEquivalent(p1) && ent.lastVertex().isEquivalent(p2)) ? p2 : p1)
                                        : ((ent.firstVertex().isEquivalent(p2) && ent.lastVertex().isEquivalent(p1)) ? p1 : p2);
                        // The new vertex goes after pos. If p1 has ordering 3 and p2 has ordering
                        // 4, pos is p1 and the vertex is inserted at 4, between them. On the
                        // closing side, where p1 is the first vertex and p2 the last, pos is p2,
                        // so the vertex is appended after the last one.
                        ent.insertAt(pos.getOrdering() + 1, coord);
                        // finalize
                        state = CogoBaseState.eShowResult;
                        // go to finalization stage
                        Object[] impArgs = new Object[] {  };
                        commandCode = 21;
                        startAction();
                        ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, impArgs);
                    }
                }
                break;
            // eShowResult, eUnknown and eEndProcess all end the process with code 22.
            default:
                // end the process and exit
                state = CogoBaseState.eEndProcess;
                Object[] impArgs = new Object[] { };
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, impArgs);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection pj) {
        switch (state) {
            case eInsertPoint: {
                // While the insertion point is being chosen, a line is drawn from each base vertex
                // to the picked position.
                if (basePoints != null) {
                    // prepare the aiming lines from base vertices to pointInsert
                    Paint paint = ((DrawPanelViewCAD)drawPanel).getCursorPaint(this);
                    ShapeRenderer renderer = new ShapeRenderer(canvas, pj, paint);
                    Point2D pos = getPickedPoint(true);
                    Point2D bp0 = basePoints.get(0).getPositionCopy();
                    renderer.drawLine(bp0, pos);
                    Point2D bp1 = basePoints.get(1).getPositionCopy();
                    renderer.drawLine(bp1, pos);
                }
                break;
            }
        }
    }

    /**
     * Looks up the current state's message. A missing entry, a zero id or a null context leaves
     * the label null.
     */
    @Override
    protected void startAction() {
        label = null;
        if (context != null) {
            Integer id = messageIds.get(state);
            if (id != null && id != 0) label = context.getString(id);
        }
    }

}
