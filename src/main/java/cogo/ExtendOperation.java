/*
 * Extends open polylines to a boundary line the user picks. The first onAction call asks for the
 * boundary. The next one reads the picked element, from which the boundary Segment is built, and
 * moves to entity selection, where only polylines with mode 0 can be chosen. The last working
 * stage tries to move each selected polyline's start vertex onto the boundary and, if that fails,
 * its end vertex. It then shows how many endpoints were moved, and a further action ends the
 * process. startAction rebuilds the prompt label from step, so each transition sets step first.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.CAD.ElementList;
import com.bratania.cube.v5.R;

import app.files.Interval;
import app.files.Point3D;
import app.files.Segment;
import app.map.overlay.ScreenProjection;

import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.PointItem;
import cad.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtendOperation extends CadTool
{
    protected static enum ExtendStep
    {
        eUnknown,
        eSelectSide,
        eEntitiesSel,
        eShowResult,
        eEndProcess
    }

    /**
     * Only the boundary prompt and the result message have strings; every other stage leaves the
     * label null.
     */
    protected HashMap<ExtendStep, Integer> messageIds6 = new HashMap<ExtendStep, Integer>() {
        {
            put(ExtendStep.eSelectSide, R.string.msg_cogo_extend_select_border);
            put(ExtendStep.eShowResult, R.string.msg_cogo_extend_show_result);
        }
    };
    protected ExtendStep                   step            = ExtendStep.eUnknown;
    /**
     * The picked item holding the boundary; its user data is expected to be an ElementList of
     * vertices.
     */
    protected PointItem                    selectedEntity  = null;
    protected Segment                      segment         = null;
    /**
     * Number of polyline endpoints moved onto the boundary, shown in the result message.
     */
    protected int                          extendedCount   = 0;

    public ExtendOperation(Context context, EditorHost host) {
        super(context, host);
    }

    /**
     * Starting the tool just runs the first transition from eUnknown, which asks for the boundary.
     */
    @Override
    public CadTool copy() {
        onAction(Action.eSelectionOK);
        return this;
    }

    @Override
    public boolean canSelect(Entity entity, boolean filteredSet) {
        boolean result = true;

        if(step == ExtendStep.eEntitiesSel) {
            // Only type 2 entities with mode 0 are selectable here, which is what lets onAction
            // cast every selected entity to Polyline.
            result = entity.getType() == 2 && entity.getMode() == 0;
        }

        return result;
    }

    @Override
    public void onAction(Action action, Object ... args) {
        boolean ok;
        ExtendStep nextStep = ExtendStep.eShowResult;
        switch(step) {
            case eUnknown:
                step = ExtendStep.eSelectSide;
                commandCode = 11;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                break;
            case eSelectSide:
                // The boundary runs from the first vertex of the picked element to its second
                // vertex, or to the picked point itself when the element has only one vertex. Any
                // missing piece leaves ok false and jumps straight to the result stage with an
                // error message.
                selectedEntity = getEntityAccess();
                ok = false;
                CadVertex originVertex;
                CadVertex endVertex = null;
                if(selectedEntity != null) {
                    Object usrData = selectedEntity.getUserData();
                    if(usrData instanceof ElementList) {
                        ElementList selSegment = (ElementList) usrData;
                        if(selSegment.size() >= 1) {
                            originVertex = selSegment.get(0);
                            if(originVertex != null) {
                                Point3D base = originVertex.positionOrCopy(false);
                                Point3D end = null;
                                if(selSegment.size() >= 2) {
                                    endVertex = selSegment.get(1);
                                    if(endVertex != null) {
                                        end = endVertex.positionOrCopy(false);
                                    }
                                }
                                else {
                                    end = selectedEntity.getPoint();
                                }
                                if(end != null) {
                                    segment = new Segment(base, end);
                                    ok = true;
                                }
                            }
                        }
                    }
                }
                if(ok) {
                    step = ExtendStep.eEntitiesSel;
                    commandCode = 10;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                }
                else {
                    step = nextStep;
                    commandCode = 19;
                    startAction();
                    ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[] { "Invalid operation!" });
                }
                break;
            case eEntitiesSel:
                // Each polyline is changed at one end at most: the end is only tried when the
                // start could not be moved.
                for(Entity entity : getTool()) {
                    Polyline poly = (Polyline) entity;
                    if(!trimAt(poly, true)) {
                        trimAt(poly, false);
                    }
                }
                // nextStep is eShowResult, so after the loop the result message shows the final
                // extendedCount.
                step = nextStep;
                commandCode = 21;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                break;
            case eShowResult:
            default:
                // Any action after the result ends the process; eEndProcess has no message, so the
                // label is cleared.
                step = ExtendStep.eEndProcess;
                commandCode = 22;
                startAction();
                ((DrawPanelViewCAD) drawPanel).handleCogoRequest(commandCode, new Object[0]);
                break;
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, ScreenProjection screenProject) {
        if(segment != null) {
            Paint painter = ((DrawPanelViewCAD) drawPanel).getCursorPaint(this);
            ShapeRenderer renderer = new ShapeRenderer(canvas, screenProject, painter);

            Segment workSeg = segment;
            if(workSeg != null) {
                renderer.drawLine(workSeg.getStart().toPoint3D(), workSeg.getEnd().toPoint3D());
            }
        }
    }

    @Override
    protected void startAction() {
        label = null;
        if(context != null) {
            Integer resId = messageIds6.get(step);
            if(resId != null && resId != 0) {
                if(step == ExtendStep.eShowResult) {
                    label = context.getString(resId, extendedCount);
                } else {
                    label = context.getString(resId);
                } 
            }
        }
    }

    /**
     * Builds a segment from the chosen end vertex to its neighbour (indices 0 and 1 for the start;
     * for a 5-vertex line, indices 4 and 3 for the end) and intersects it with the boundary. A
     * polyline with fewer than 2 vertices returns false.
     */
    protected boolean trimAt(Polyline pline, boolean start) {
        boolean ok = false;
        
        ArrayList<CadVertex> vertices = pline.getOutlineVertices();
        if(vertices.size() >= 2) {
            int vN = start ? 0 : vertices.size()-1;
            int vNm = start ? 1 : vertices.size()-2;
            CadVertex v1 = vertices.get(vN);
            CadVertex v2 = vertices.get(vNm);
            if(v1 != null && v2 != null) {
                Point3D p1 = v1.positionOrCopy(false);
                Point3D p2 = v2.positionOrCopy(false);
                Segment shape = new Segment(p1, p2);
                Interval intersect = shape.intersection(segment, true);
                // The move is accepted only when the Interval has flag 1 set, flag 2 clear, and
                // value 1 equal to the end vertex itself. The end vertex is then moved to the
                // intersection point and inserted, and the count grows.
                if(intersect != null && intersect.getFlag(1)) {
                    if(!intersect.getFlag(2)) {
                        Point3D origin = (Point3D) intersect.getValue(1);
                        if(p1.equalsPoint(origin)) {
                            Point3D newPos = intersect.toPoint3D();
                            v1.setCoordinates(newPos);
                            v1.insert();
                            ok = true;
                            ++extendedCount;
                        }
                    }
                }
            }
        }

        return ok;
    }
}
