/*
 * Runs a step-by-step editing tool that moves one vertex of an entity to a new position. copy
 * starts the process, and onAction moves the state field through vertex selection, new-position
 * picking, coordinate confirmation and result. drawOverlay draws lines from the vertex's
 * neighbours to the cursor while the new position is being chosen. Each request to
 * handleCogoRequest is preceded by setting commandCode and calling startAction, which reads the
 * label for the state current at that moment.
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
import com.bratania.cube.v5.R;
import com.bratania.project.data.SurveyPoint;

import java.util.HashMap;

/**
 * Moves a vertex of an entity to a new position
 */
public class MoveVertexTool extends CadTool {

    /**
     * Steps of the move process, in the order onAction moves through them.
     */
    protected static enum MoveVertexState {
        eUnknown,
        eSelectVertex,
        eMoveVertex,
        eVerifyCoord,
        eShowResult,
        eEndProcess // process completed
    }

    /**
     * Message resource for each state. eVerifyCoord and eEndProcess have no entry, so the label is
     * null there.
     */
    protected HashMap<MoveVertexState, Integer> messageIds
            = new HashMap<MoveVertexState, Integer>() {{
        put(MoveVertexState.eUnknown,       R.string.msg_cogo_base_invalid_operation);
        put(MoveVertexState.eSelectVertex,  R.string.msg_cogo_move_vertex_select_point);
        put(MoveVertexState.eMoveVertex,    R.string.msg_cogo_move_vertex_select_new_pos);
        put(MoveVertexState.eShowResult,    R.string.msg_cogo_move_vertex_result);
    }};

    protected MoveVertexState state = MoveVertexState.eUnknown;

    /**
     * Set in the vertex-selection step. The move, confirmation and overlay steps read it, and they
     * are only reached after it is set.
     */
    protected CadVertex movingVertex = null;

    public MoveVertexTool(Context mContext, EditorHost drawPanel) { super(mContext, drawPanel); }

    /**
     * Starts the tool. Code 13 is sent with the label of the current state, then the state becomes
     * eSelectVertex and code 4 is sent.
     */
    @Override
    public CadTool copy() {
        // call common start
        Object[] args = new Object[0];
        commandCode = 13;
        startAction();
        ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, args);
        // call specific process
        state = MoveVertexState.eSelectVertex;
        args = new Object[] { };
        commandCode = 4;
        startAction();
        ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, args);
        return this;
    }

    @Override
    public Action adjustAction(Action action) {
        switch (state) {
            // A pick is accepted only when the accessed item's data has a reference, which
            // onAction then takes as the vertex to move.
            case eSelectVertex: {
                action = Action.eNoAction;
                PointItem ac = getEntityAccess();
                if (ac != null) {
                    PointSource ps = ac.getData();
                    if (ps.hasRef(false)) action = Action.eSelectionOK;
                }
            } break;
            case eMoveVertex: {
                action = Action.eNoAction;
                Point2D pickedPoint = getPickedPoint(true);
                // The squared-distance limit of 0.001 means the new position must lie more than
                // about 0.0316 units from the vertex's current position.
                if (pickedPoint.distanceSquaredTo(movingVertex.getPositionCopy()) > 0.001) {
                    action = Action.eSelectionOK;
                }
            } break;
        }
        return action;
    }

    @Override
    public void onAction(Action action, Object... args) {
        // This local variable shadows the field and holds the state the move step switches to.
        MoveVertexState state = MoveVertexState.eVerifyCoord;
        switch (this.state) {
            case eSelectVertex: {
                PointItem entAc = getEntityAccess();
                if (entAc != null) {
                    PointSource vpoint = entAc.getData();
                    if (vpoint.hasRef(false)) {
                        movingVertex = vpoint.asRef();
                        // wait for a new position of the pointInsert
                        this.state = MoveVertexState.eMoveVertex;
                        Object[] impArgs = new Object[] { };
                        commandCode = 6;
                        startAction();
                        ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, impArgs);
                    }
                }
                break;
            }
            case eMoveVertex: {
                // When the pick hits an existing point, its coordinates are used directly. The
                // state is set first, so that the recursive call takes the eVerifyCoord branch and
                // skips the confirmation dialog.
                PointItem ep = getEntityAccess();
                if (ep != null) {
                    // use the pointInsert coordinates
                    Point3D stc = ep.getPoint();
                    this.state = state;
                    onAction(Action.eMessageOK, stc);
                } else {
                    // prepare the confirm dialog
                    Point2D npos = getPickedPoint(true);
                    // A free position keeps the vertex's current elevation and is sent with code
                    // 15 for confirmation.
                    Point3D newCoord = npos.withZ(movingVertex.getElevation());
                    this.state = state;
                    Object[] impArgs = new Object[]{ newCoord };
                    commandCode = 15;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, impArgs);
                }
                break;
            }
            case eVerifyCoord:
                if (action == Action.eMessageOK) {
                    if (args.length > 0 && args[0] instanceof Point3D) {
                        Point3D coord = (Point3D) args[0];
                        boolean result = true;
                        // A null or non-finite coordinate sets result to false. No request is sent
                        // in that case, and the state stays at eVerifyCoord.
                        if (coord != null && coord.isFinite3D()) {
                            // The id stays -1 unless the accessed item is a project point with a
                            // survey point available. In that case, that point's row id is kept on
                            // the vertex.
                            long oldPointId = -1;
                            // keep the id of the picked project point
                            PointItem ac = getEntityAccess();
                            if (ac != null && ac.isProjectPoint()) {
                                PointSource ps = ac.getData();
                                SurveyPoint sp = ps.getOrCreateProjectPoint(false, false);
                                if (sp != null) oldPointId = sp.getRowId();
                            }
                            // The coordinates and point id are set before insert, which stores the
                            // changed vertex.
                            movingVertex.setCoordinates(coord);
                            movingVertex.setPointId(oldPointId);
                            // store the changes
                            movingVertex.insert();
                        } else {
                            result = false;
                        }
                        if (result) {
                            // finalize
                            this.state = MoveVertexState.eShowResult;
                            Object[] impArgs = new Object[] { };
                            commandCode = 21;
                            startAction();
                            ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, impArgs);
                        }
                    }
                } else {
                    // the dialog was dismissed: end the process and exit
                    this.state = MoveVertexState.eEndProcess;
                    Object[] impArgs = new Object[] { };
                    commandCode = 22;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, impArgs);
                }
                break;
            default:
                // end the process and exit
                this.state = MoveVertexState.eEndProcess;
                Object[] impArgs = new Object[] { };
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, impArgs);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection pj) {
        switch (state) {
            case eMoveVertex: {
                // prepare the aiming lines from the neighbour vertices to pointInsert
                Point2D pos = getPickedPoint(true);
                Entity ent = movingVertex.getParent();
                // find the neighbour vertices
                CadVertex bp0 = movingVertex.getPrevious();
                CadVertex bp1 = movingVertex.getNext();
                // For type-2 entities in mode 1, the first and last vertices count as neighbours,
                // so the lines wrap around the ends.
                if (ent.getType() == 2 && ent.getMode() == 1) {
                    // in this mode the first and last vertices are adjacent
                    if (ent.firstVertex().isEquivalent(movingVertex)) bp0 = ent.lastVertex();
                    if (ent.lastVertex().isEquivalent(movingVertex)) bp1 = ent.firstVertex();
                }
                // draw the aiming lines to the available neighbours
                Paint paint = ((DrawPanelViewCAD)drawPanel).getCursorPaint(this);
                ShapeRenderer renderer = new ShapeRenderer(canvas, pj, paint);
                // A neighbour can be null at an end of an open entity, and then only one line is
                // drawn.
                if (bp0 != null) {
                    Point2D bpos = bp0.getPositionCopy();
                    renderer.drawLine(pos, bpos);
                }
                if (bp1 != null) {
                    Point2D bpos = bp1.getPositionCopy();
                    renderer.drawLine(pos, bpos);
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
