/*
 * Creates offset copies of one selected polyline, driven as a step machine through onAction: pick
 * the entity, pick a side with the cursor, confirm distance, height step and repeat count on a
 * keypad, then write the new polylines. While the side is being picked, drawOverlay snaps the
 * cursor to the polyline, derives offsetNegative and offsetDistance from where it sits, and
 * previews the result with buildOffsetPolyline. Those fields persist after the pick: the keypad
 * shows the measured distance as its default, and the write loop keeps the previewed side while
 * replacing the distance with the keypad value. pickEntity caches its snap result in
 * selectionState and only reruns the query when the cursor moves.
 */
package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.CAD.ElementList;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.ScreenProjection;
import app.project.BaseSurveyController;
import cad.model.CadDataExchange;
import cad.model.CadDocument;
import cad.model.CadVertex;
import cad.model.DrawState;
import cad.model.Entity;
import cad.model.PointSource;
import cad.model.PointItem;
import cad.model.Polyline;
import cad.model.SnapType;
import survey.keypad.MultiFieldKeypad;

public class OffsetTool extends CadTool
{
   protected enum OffsetStep
   {
      eUnknown,
      eSelectEntity,
      eSelectSideAndDistance,
      eVerifyDistance,
      eShowResult,
      eEndProcess
   }


   /**
    * Prompt per step, read by startAction; eVerifyDistance and eEndProcess have no entry, so their
    * label stays null.
    */
   protected HashMap<OffsetStep, Integer> messageIds =
   new HashMap<OffsetStep, Integer>()
   {
      {
         put(OffsetStep.eUnknown,                  R.string.msg_cogo_base_invalid_operation);
         put(OffsetStep.eSelectEntity,             R.string.msg_cogo_offset_select_entity);
         put(OffsetStep.eSelectSideAndDistance,    R.string.msg_cogo_offset_select_side);
         put(OffsetStep.eShowResult,               R.string.msg_cogo_offset_result);
      }
   };


   protected OffsetStep state = OffsetStep.eUnknown;
   /**
    * Snap query and result reused across pickEntity calls; its lastPoint is the cache key.
    */
   protected final CadDataExchange selectionState = new CadDataExchange();

   protected Entity sourcePolyline = null;
   protected ShapeRenderer preview = null;
   /**
    * Outline vertices of sourcePolyline, read once when the entity is accepted and then shared by
    * the preview and by buildOffsetPolyline, which works on a copy.
    */
   protected ElementList polylineNodes = null;
   protected Point2D basePoint = null;

   /**
    * Side of the offset; set by drawOverlay, and buildOffsetPolyline negates offsetDistance when
    * it is true.
    */
   protected boolean offsetNegative = true;
   /**
    * Measured by drawOverlay for the preview and shown as the keypad default; when the result is
    * written it is overwritten with the keypad distance times the copy number.
    */
   protected double  offsetDistance = 0.0;
   /**
    * Height added to the z of every offset vertex relative to its source node; zero during the
    * preview unless left over from a previous write.
    */
   protected double  quotaStep      = 0.0;




   public OffsetTool(Context context, EditorHost host)
   {
      super(context, host);
   }


   @Override
   public CadTool copy()
   {
      state = OffsetStep.eSelectEntity;
      // getTool() is the current selection, which onAction also reads in eSelectEntity.
      int selCount = getTool().size();

      switch (selCount)
      {
         // With nothing selected the request is sent and the entity arrives through onAction
         // later, while state is still eSelectEntity.
         case 0:
            commandCode = 9;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            break;

         case 1:
            // A single selected object is handled at once, as if the selection had been confirmed.
            onAction(Action.eSelectionOK);
            break;

         default:
            // Several selected objects send the same two requests, 13 then 9, that onAction sends
            // when the selection is not a polyline.
            commandCode = 13;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);

            commandCode = 9;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            break;
      }

      return this;
   }


   @Override
   public Action adjustAction(Action action)
   {
      Action result = Action.eNoAction;

      switch (state)
      {
         case eSelectSideAndDistance:
            // The snap weight is the value drawOverlay takes the square root of as the offset
            // distance, so a cursor lying on the polyline itself, with zero offset, is refused as
            // eNoAction.
            PointItem item = pickEntity(getPickedPoint(true).toPoint3D());

            if ((item != null) && (item.getWeight() > 0.001))
            {
               result = Action.eSelectionOK;
            }
            break;

         // Taps are ignored while the keypad is open; its values reach onAction directly through
         // OffsetListener.
         case eVerifyDistance:
            break;

         default:
            result = action;
            break;
      }

      return result;
   }


   /**
    * Returns a hit at the picked base point, or null before one is picked.
    */
   @Override
   public PointSource getEntityFilter()
   {
      PointSource result;

      if (basePoint != null)
         result = new PointSource(basePoint.toPoint3D());
      else
         result = null;

      return result;
   }


   @Override
   public void onAction(Action action, Object... data)
   {
      ArrayList<?> selection;
      CadDocument document;
      BaseSurveyController controller;
      int mode;
      double distance;
      double quota;
      double repeat;
      ElementList offset;
      CadVertex node;
      PointSource pickState;
      int index;

      switch (state)
      {
         case eSelectEntity:
            selection = getTool();

            if (selection.size() > 0)
            {
               Object object = selection.get(0);

               // Only the first selected object is examined, and it must be a Polyline; anything
               // else sends a request carrying an error message and leaves the state unchanged.
               if (object instanceof Polyline)
               {
                  sourcePolyline = (Polyline)object;
                  polylineNodes = ((Polyline)sourcePolyline).getOutlineVertices();

                  state = OffsetStep.eSelectSideAndDistance;

                  commandCode = 6;
                  startAction();
                  ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
               }
               else
               {
                  commandCode = 13;
                  startAction();
                  ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);

                  String msg = "Must select only one Polyline entity";
                  commandCode = 19;
                  startAction();
                  ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[] { msg });
               }
            }
            break;

         case eVerifyDistance:
            if (action == Action.eMessageOK)
            {
               // Boxed in the order OffsetListener passes them: distance, height step, repeat.
               distance = (Double)data[0];
               quota    = (Double)data[1];
               repeat   = (Double)data[2];

               document = sourcePolyline.getDocument();
               controller = ((DrawPanelViewCAD)drawPanel).getRecordSink(this);

               if ((document != null) && (controller != null))
               {
                  // Any nonzero mode becomes 1; it is then used as the count of trailing vertices
                  // not stored, because a wrapped offset list ends on a repeat of its first
                  // vertex.
                  mode = sourcePolyline.getMode();

                  if (mode != 0)
                     mode = 1;
                  else
                     mode = 0;

                  // Copies step outward in multiples: distance 2, height step 0.5 and repeat 3
                  // give offsets 2, 4 and 6 raised by 0.5, 1.0 and 1.5, each with its own undo
                  // checkpoint.
                  for (int step = 1; step <= repeat; step++)
                  {
                     offsetDistance = distance * step;
                     quotaStep = quota * step;
                     offset = buildOffsetPolyline();

                     if (offset != null)
                     {
                        controller.setEntityType(2, mode);

                        // Example: a four-node polyline with nonzero mode yields five offset
                        // vertices, the last equal to the first, and only the first four are
                        // stored.
                        for (index = 0; index < (offset.size() - mode); index++)
                        {
                           node = offset.get(index);

                           pickState = new PointSource(node);
                           // Each vertex is wrapped as a point hit, turned into a record by the
                           // draw panel and stored in order.
                           controller.storeRecord(((DrawPanelViewCAD)drawPanel).getRecordFor(this, pickState), true);
                        }
                     }

                     // Reached for every step, including one where buildOffsetPolyline returned
                     // null.
                     document.checkpointUndo();
                  }
               }

               // The result step is entered even when the document or the controller was missing
               // and nothing was written.
               state = OffsetStep.eShowResult;

               this.commandCode = 21;
               startAction();
               ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            }
            else
            {
               // Any other action from the keypad, such as the cancel that OffsetListener sends,
               // ends the tool.
               state = OffsetStep.eEndProcess;

               commandCode = 22;
               startAction();
               ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            }
            break;

         case eSelectSideAndDistance:
            // offsetNegative and offsetDistance already hold the values drawOverlay computed for
            // this cursor position.
            basePoint = getPickedPoint(true);
            state = OffsetStep.eVerifyDistance;

            commandCode = 1;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);

            DrawState snapSettings = ((DrawPanelViewCAD)drawPanel).getSnapSettings(this);

            if ((context != null) && (snapSettings != null))
            {
               // The keypad answers through OffsetListener, which re-enters onAction in
               // eVerifyDistance.
               MultiFieldKeypad prompt = new MultiFieldKeypad(context, new OffsetListener(this));

               prompt.setFieldCount(3);
               prompt.setTitleFromResource(0, R.string.prompt_minicad_new_entity_offset_distance);
               // The keypad opens showing the distance measured in the preview; the repeat field
               // is limited to 1 through 100.
               prompt.setValue(0, UnitUtils.toDisplayLength(offsetDistance));
               prompt.setUnitText(0, snapSettings.note);
               prompt.setMinValue(0, UnitUtils.toDisplayLength(0.01));
               prompt.setTitleFromResource(1, R.string.prompt_minicad_new_entity_offset_delta_quota);
               prompt.setValue(1, UnitUtils.toDisplayLength(0.0));
               prompt.setUnitText(1, snapSettings.note);
               prompt.setTitleFromResource(2, R.string.prompt_minicad_new_entity_offset_repeat);
               prompt.setValue(2, 1.0);
               prompt.setMinValue(2, 1.0);
               prompt.setMaxValue(2, 100.0);
               prompt.setTitle(R.string.title_minicad_new_entity_offset);
               prompt.enableBackPress();
            }
            break;

         default:
            this.state = OffsetStep.eEndProcess;
            this.commandCode = 22;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(this.commandCode, new Object[0]);
            break;
      }
   }


   @Override
   public void drawOverlay(Canvas canvas, ScreenProjection projection)
   {
      // Only the side-picking step draws anything; the renderer is rebuilt every frame and stored
      // so other members can reach it.
      if (state == OffsetStep.eSelectSideAndDistance)
      {
         Paint brush = ((DrawPanelViewCAD)drawPanel).getCursorPaint(this);
         PointItem pointItem;
         ElementList offset;

         preview = new ShapeRenderer(canvas, projection, brush);
         preview.entity = sourcePolyline;

         // basePoint follows the cursor every frame, so the tap in onAction keeps the last drawn
         // position.
         basePoint = getPickedPoint(true);
         pointItem = pickEntity(basePoint.toPoint3D());

         if (pointItem != null)
         {
            Point2D geoPos;
            SnapType  source = pointItem.getSource();
            Object    ud = pointItem.getUserData();
            Point screenPos = preview.view.toScreenPoint(pointItem.getPoint());
            final float MARK_SIZE = 20;

            // A circle with a fixed radius of 20 screen units marks the snapped point.
            preview.canvas.drawCircle(screenPos.x, screenPos.y, MARK_SIZE, preview.paint);

            if (polylineNodes != null)
            {
               geoPos = pointItem.getPoint();

               // At an end-point snap the side and distance come from the node's neighbours; a
               // near-line snap, handled below, gives them from the segment.
               if (source == SnapType.eEndPoint)
               {
                  CadVertex node = null;
                  CadVertex   p1 = null;
                  CadVertex   p2 = null;
                  int      index = 0;

                  // An end-point snap must carry a vertex reference; any other case throws.
                  if (!pointItem.getData().hasRef(true))
                     throw new RuntimeException("ERROR");

                  node = pointItem.getData().asRef();

                  // p2 is the node before the snapped one, p1 the node after it
                  while (index < polylineNodes.size())
                  {
                     if (polylineNodes.get(index).isEquivalent(node))
                     {
                        if (index < (polylineNodes.size() - 1))
                        {
                           p1 = polylineNodes.get(index + 1);
                        }

                        break;
                     }
                     else
                     {
                        p2 = polylineNodes.get(index);
                     }

                     index++;
                  }

                  // With a nonzero mode, a first node borrows the node two from the end as its
                  // previous neighbour and a last node borrows the first node as its next, so both
                  // edges are known at a corner.
                  if (sourcePolyline.getMode() != 0)
                  {
                     if (p2 == null)
                     {
                        p2 = polylineNodes.get(polylineNodes.size() - 2);
                     }

                     if (p1 == null)
                     {
                        p1 = polylineNodes.get(0);
                     }
                  }

                  // At an inner corner, isReflex at the snapped node picks the side, and the
                  // distance is the larger of the cursor's distances to the lines of the two edges
                  // that meet there.
                  if ((p2 != null) && (p1 != null))
                  {
                     Point2D pos1 = p2.getPositionCopy();
                     Point2D pos2 = p1.getPositionCopy();
                     Line offsetBase1;
                     Line offsetBase2;

                     offsetNegative = !geoPos.isReflex(pos1, pos2);
                     offsetBase1 = new Line(pos1, geoPos);
                     offsetBase2 = new Line(geoPos, pos2);
                     offsetDistance = Math.max(offsetBase1.distanceToPoint(basePoint),
                                               offsetBase2.distanceToPoint(basePoint));
                  }
                  else if (p1 != null)
                  {
                     Point2D pos2 = p1.getPositionCopy();
                     Line offsetBase;

                     offsetNegative = geoPos.isReflex(basePoint, pos2);
                     offsetBase = new Line(geoPos, pos2);
                     offsetDistance = offsetBase.distanceToPoint(basePoint);
                  }
                  else if (p2 != null)
                  {
                     Point2D pos1 = p2.getPositionCopy();
                     Line offsetBase;

                     offsetNegative = geoPos.isReflex(pos1, basePoint);
                     offsetBase = new Line(pos1, geoPos);
                     offsetDistance = offsetBase.distanceToPoint(basePoint);
                  }
                  else
                     throw new RuntimeException("ERROR");
               }
               else if (ud instanceof ArrayList<?>)
               {
                  ArrayList<?> source1 = (ArrayList<?>)ud;
                  Object o1;
                  Object o2;
                  Point3D pos1;

                  if (source1.size() < 2)
                     throw new RuntimeException("ERROR");

                  o1 = source1.get(0);
                  o2 = source1.get(1);

                  if ((o1 instanceof CadVertex) && (o2 instanceof CadVertex))
                  {
                     pos1 = ((CadVertex)o1).positionOrCopy(false);

                     offsetNegative = geoPos.isReflex(pos1, basePoint);
                     offsetDistance = Math.sqrt(pointItem.getWeight());
                  }
                  else
                     throw new RuntimeException("ERROR");
               }
               else
                  throw new RuntimeException("ERROR");

               // The preview uses the same builder as the final write, so what is drawn matches
               // what is stored for a single copy with no height step.
               offset = buildOffsetPolyline();
               if (offset != null)
                  preview.drawPolyline(offset);
            }
         }
      }
   }


   @Override
   protected void startAction()
   {
      String msg;
      // Cleared first so a step without a message leaves no old label.
      label = null;

      if (context != null)
      {
         Integer code = messageIds.get(state);

         // A null from the map or a zero id leaves the label null.
         if ((code != null) && (code != 0))
         {
            msg = context.getString(code);
            label = msg;
         }
      }
   }


   /**
    * Builds each offset vertex as the crossing of two consecutive shifted edges, with the two ends
    * projected perpendicularly; returns null when there are fewer than two nodes.
    */
   protected ElementList buildOffsetPolyline()
   {
      // Works on a copy so the wrapping below never changes polylineNodes.
      ElementList        nodes = new ElementList(polylineNodes);
      ElementList offsetPolyline;
      double          d = 0;
      CadVertex        node0 = null;
      CadVertex        node1 = null;
      Point3D            p0 = null;
      Point3D            p1 = null;
      Point3D            p2 = null;
      Point3D            p3 = null;
      Line            edge1 = null;
      Line            edge2 = null;
      Line    offsetProjection = null;
      int                   i = 0;

      d = (offsetNegative ? -offsetDistance : offsetDistance);

      if (nodes.size() >= 2)
      {
         offsetPolyline = new ElementList();

         if (sourcePolyline.getMode() != 0)
         {
            // Wrap the node list around, so that the end nodes have neighbours on both sides.

            if (!nodes.get(nodes.size() - 1).isEquivalent(nodes.get(0)))
               nodes.add(nodes.get(0));

            // Example with nodes A,B,C,D: A is appended, then D prepended and B appended, giving
            // D,A,B,C,D,A,B; the corners built are D',A',B',C',D',A',B', and trimming both ends
            // leaves A',B',C',D',A'.
            nodes.add(0, nodes.get(nodes.size() - 2));
            nodes.add(nodes.get(2));
         }

         // Offset of the first node...
         node0 = nodes.get(0);
         node1 = nodes.get(1);

         p0 = node0.positionOrCopy(false);
         p1 = node1.positionOrCopy(false);
         edge1 = new Line(p0, p1);
         // The shifted copy of the first edge places the first vertex and is the line the next
         // edge is intersected with.
         edge2 = new Line(edge1);
         edge2.shift(d);
         offsetProjection = edge2;

         p2 = new Point3D();

         // The first vertex is the foot of the first node on the shifted edge, raised by
         // quotaStep.
         edge2.projectPoint(p0, p2);
         p2.zCoord = p0.zCoord + quotaStep;
         offsetPolyline.add(CadVertex.newCadVertex(sourcePolyline, p2));

         p3 = new Point3D();

         // Include remaining offset points...
         for (i = 2; i < nodes.size(); i++)
         {
            node0 = nodes.get(i);
            p0 = node0.positionOrCopy(false);

            // A node too close to the previous one is skipped.
            if (p1.distanceSquaredTo(p0) < 0.001)
            {
               continue;
            }

            // Edge ending at the current node, shifted by the same signed distance as the first
            // edge.
            edge1 = new Line(p1, p0);
            edge2 = new Line(edge1);
            edge2.shift(d);

            // When intersectWith reports no crossing, the corner becomes the foot of the shared
            // node on the previous shifted edge.
            if (!offsetProjection.intersectWith(edge2, p3))
            {
               offsetProjection.projectPoint(p1, p3);
            }

            p3.zCoord = p1.zCoord + quotaStep;
            offsetPolyline.add(CadVertex.newCadVertex(sourcePolyline, p3.copy()));
            p2.copyFrom(p3);
            p2.zCoord = p3.zCoord;
            // Only accepted nodes advance the previous node and the previous shifted edge, so a
            // skipped node leaves both unchanged.
            p1 = p0;
            offsetProjection = edge2;
         }

         // The last vertex is the foot of the last kept node on the last shifted edge.
         offsetProjection.projectPoint(p1, p3);
         p3.zCoord = p1.zCoord + quotaStep;
         offsetPolyline.add(CadVertex.newCadVertex(sourcePolyline, p3.copy()));

         if (sourcePolyline.getMode() != 0)
         {
            // Remove first and last points to keep the correct results...
            offsetPolyline.remove(0);
            offsetPolyline.remove(offsetPolyline.size() - 1);
         }

         return offsetPolyline;
      }
      else
      {
         return null;
      }
   }


   protected PointItem pickEntity(Point3D pickPos)
   {
      SnapType[] allowed;
      int mask = 0;

      // The snap query only reruns when the cursor has moved, so drawOverlay and adjustAction can
      // call this for the same point without repeating it.
      if (!pickPos.equalsPoint(selectionState.lastPoint))
      {
         selectionState.clearOutput(true);
         selectionState.copyFrom(true, ((DrawPanelViewCAD)drawPanel).buildSnapQuery(true));

         // Snap only to end points and to the nearest point on a line.
         allowed = new SnapType[] { SnapType.eEndPoint, SnapType.eNearLine };

         for (SnapType type : allowed)
            mask += type.getBit();

         selectionState.mode = mask;
         // Very large limits let the snap find the nearest point on the polyline wherever the
         // cursor is.
         selectionState.minDistance = 1E09;
         selectionState.nearRadius = 1E09;
         selectionState.lastPoint = pickPos;

         // Only sourcePolyline is queried, so snaps never land on other entities; the hit is left
         // in nearestPoint, which may be null.
         sourcePolyline.expandBounds(selectionState);
      }

      return selectionState.nearestPoint;
   }


}
