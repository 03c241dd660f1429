package cogo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.CAD.DrawPanelViewCAD;
import com.bratania.cube.v5.R;

import java.util.HashMap;
import java.util.Locale;

import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import cad.model.PointSource;

/**
 * Measures the angle at a picked center between two further points. The overlay computes the angle
 * while the second point follows the cursor. The result label shows its size, with the sign given
 * as direction.
 */
public class MeasureAngleTool extends CadTool
{
   protected enum AngleStep
   {
      eUnknown,
      eSelectCenter,
      eSelectPoint1,
      eSelectPoint2,
      eShowResult,
      eEndProcess
   }

   /**
    * eShowResult is formatted separately in startAction, and eEndProcess has no entry, so its
    * label stays null.
    */
   protected HashMap<AngleStep, Integer> messageIds =
      new HashMap<AngleStep, Integer>()
   {
      {
         put(AngleStep.eUnknown,      R.string.msg_cogo_base_invalid_operation);
         put(AngleStep.eSelectCenter, R.string.msg_cogo_measure_angle_center);
         put(AngleStep.eSelectPoint1, R.string.msg_cogo_measure_angle_vertex1);
         put(AngleStep.eSelectPoint2, R.string.msg_cogo_measure_angle_vertex2);
      }
   };


   protected AngleStep state = AngleStep.eUnknown;
   protected Point2D centerPoint = null;
   protected Point2D point1 = null;
   protected Point2D point2 = null;
   protected double angle = 0.0;


   public MeasureAngleTool(Context context, EditorHost host)
   {
      super(context, host);
   }


   @Override
   public CadTool copy()
   {
      state = AngleStep.eSelectCenter;

      commandCode = 2;
      startAction();
      ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);

      return this;
   }

   /**
    * Each picked point must lie apart from the points picked before it.
    */
   @Override
   public Action adjustAction(Action action)
   {
      Action result = Action.eNoAction;

      switch (state)
      {
         // Once the result is shown, any action moves on, and onAction then ends the tool.
         case eShowResult:
            result = Action.eSelectionOK;
            break;

         case eSelectPoint2:
            // Squared distances, so points closer than about 0.032 are refused.
            if ((getPickedPoint(true).distanceSquaredTo(centerPoint) > 0.001) &&
                  (getPickedPoint(true).distanceSquaredTo(point1) > 0.001))
            {
               result = Action.eSelectionOK;
            }
            break;

         case eSelectPoint1:
            if (getPickedPoint(true).distanceSquaredTo(centerPoint) > 0.001)
            {
               result = Action.eSelectionOK;
            }
            break;

         default:
            result = action;
            break;
      }

      return result;
   }

   /**
    * Returns a hit at the center point, or null before it is picked.
    */
   @Override
   public PointSource getEntityFilter()
   {
      PointSource result;

      if (centerPoint != null)
         result = new PointSource(centerPoint.toPoint3D());
      else
         result = null;

      return result;
   }


   @Override
   public void onAction(Action action, Object... data)
   {
      switch (state)
      {
         case eSelectCenter:
            centerPoint = getPickedPoint(true);
            state = AngleStep.eSelectPoint1;

            commandCode = 2;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            break;

         case eSelectPoint1:
            point1 = getPickedPoint(true);
            state = AngleStep.eSelectPoint2;

            commandCode = 3;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            break;

         // The overlay measures on screen, where y runs down, so its angle is the map angle with
         // the sign turned: from center to point1, then on to point2, within -180..180.
         case eSelectPoint2:
            point2 = getPickedPoint(true);
            angle = Math.toDegrees(Math.IEEEremainder(centerPoint.angleTo(point1) -
                  centerPoint.angleTo(point2), 2 * Math.PI));
            state = AngleStep.eShowResult;

            commandCode = 21;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            break;

         default:
            state = AngleStep.eEndProcess;

            commandCode = 22;
            startAction();
            ((DrawPanelViewCAD)drawPanel).handleCogoRequest(commandCode, new Object[0]);
            break;
      }
   }


   /**
    * The preview depends on the step: a segment from center to cursor, then the live angle, then
    * the frozen result. The center marker is drawn once a center exists.
    */
   @Override
   public void drawOverlay(Canvas canvas, ScreenProjection projection)
   {
      Paint brush = ((DrawPanelViewCAD)drawPanel).getCursorPaint(this);
      ShapeRenderer preview = new ShapeRenderer(canvas, projection, brush);

      switch (state)
      {
         case eSelectPoint1:
            preview.drawLine(centerPoint, getPickedPoint(true));
            break;

         case eSelectPoint2:
            // Recomputed every frame for the preview; onAction measures the tapped point.
            point2 = getPickedPoint(true);
            preview.setScaleCenter(centerPoint);
            angle = preview.drawAngle(point1, point2, true);
            break;

         case eShowResult:
            preview.setScaleCenter(centerPoint);
            preview.drawAngle(point1, point2, true);
            break;

         default:
            break;
      }

      if (centerPoint != null)
         drawSelectionStart(canvas, projection, centerPoint);
   }


   @Override
   protected void startAction()
   {
      String msg;
      label = null;

      if (context != null)
      {
         if (state == AngleStep.eShowResult)
         {
            // Zero and positive angles read as clockwise.
            String direction = resolveMessage(angle >= 0.0 ?
                  R.string.msg_cogo_angle_clockwise :
                  R.string.msg_cogo_angle_anticlockwise);

            String caption = resolveMessage(R.string.msg_cogo_angle);

            // Locale.US keeps the decimal point, so -45.26 prints as 45.3° followed by the
            // anticlockwise message.
            msg = String.format(Locale.US, "%s: %.1f°\n%s",
                  caption,
                  Math.abs(angle),
                  direction);

            label = msg;
         }
         else
         {
            Integer code = messageIds.get(state);

            if ((code != null) && (code != 0))
            {
               msg = context.getString(code);
               label = msg;
            }
         }
      }
   }
}
