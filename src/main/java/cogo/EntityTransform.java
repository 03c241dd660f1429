package cogo;

import app.files.Point2D;
import app.files.Point3D;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.util.Interpolator2;
import cad.model.CadVertex;
import cad.model.Entity;
import com.bratania.CAD.EntityList;
import com.bratania.CAD.ProjectDataList;
import com.bratania.project.data.SurveyPoint;

/**
 * Applies scale, then rotation, both about scaleCenter, then translation. Without a scale center
 * neither scaling nor rotation happens, but translation still applies.
 */
public class EntityTransform
{
   protected boolean enabled = true;
   protected Point2D translation = null;
   protected Point2D scaleCenter = null;
   protected double  rotationAngle = 0.0;
   protected double  scale = 1.0;




   /**
    * Transforms the specified point.
    * The result of the operation is always a new point, which is not related in
    * any way to the original point that is passed as an argument.
    *
    * @param position Point to transform.
    *
    */
   public Point2D transformPoint(Point2D position)
   {
      Point2D result = new Point2D();
      double  offsetX;
      double  offsetY;

      result.copyFrom(position);

      if (scaleCenter != null)
      {
         offsetX = scaleCenter.xCoord;
         offsetY = scaleCenter.yCoord;

         // Scaling about the center: with center (10,10) and scale 2, x 12 becomes 14.
         result.xCoord = (result.xCoord - offsetX) * scale + offsetX;
         result.yCoord = Interpolator2.interpolate(result.yCoord, offsetY, scale, offsetY);
         result.rotate(scaleCenter, rotationAngle);
      }

      if (translation != null)
         result.add(translation);

      return result;
   }


   /**
    * Same order as transformPoint, and the height is kept unchanged. Scaling is skipped at scale 1
    * and rotation at angle 0, and both need a scale center. The result is a new point.
    */
   public Point3D transformLine(Point3D position)
   {
      Point3D result = new Point3D();
      double  offsetX;
      double  offsetY;

      result.copyFrom(position);
      result.zCoord = position.zCoord;

      if (scale != 1.0)
      {
         if (scaleCenter != null)
         {
            offsetX = scaleCenter.xCoord;
            offsetY = scaleCenter.yCoord;

            result.xCoord = Interpolator2.interpolate(result.xCoord, offsetX, scale, offsetX);
            result.yCoord = Interpolator2.interpolate(result.yCoord, offsetY, scale, offsetY);
         }
      }

      if (rotationAngle != 0.0)
      {
         if (scaleCenter != null)
            result.rotate(scaleCenter, rotationAngle);
      }

      if (translation != null)
         result.add(translation);

      return result;
   }


   protected EntityTransform transformSelection(EntityList entities)
   {
      if (entities != null)
      {
         for (Entity element : entities)
            transformPolyline(element);
      }

      return this;
   }


   /**
    * Every vertex of the entity is rewritten in place with its transformed position.
    */
   protected EntityTransform transformPolyline(Entity polyline)
   {
      if (polyline != null)
      {
         for (CadVertex node : polyline)
         {
            node.setCoordinates(transformLine(node.positionOrCopy(false)));
            node.insert();
         }
      }

      return this;
   }


   /**
    * Survey points receive new coordinates and are written back one at a time, each update holding
    * the controller's lock.
    */
   protected EntityTransform transformProjects(ProjectDataList points)
   {
      Point3D surveyPos = null;

      if (points != null)
      {
         for (SurveyPoint point : points)
         {
            if (point != null)
            {
               surveyPos = point.copyOfCoordinates();
               surveyPos = transformLine(surveyPos);
               point.setCoordinates(surveyPos, true);

               BaseSurveyController controller = MainController.getInstance();

               synchronized (controller)
               {
                  controller.updatePointPosition(point.getRowId(), point);
               }
            }
         }
      }

      return this;
   }


   /**
    * Sets the rotation angle in degrees.
    *
    * @param degrees Angle for rotation (will be converted to radians).
    */
   public EntityTransform rotate(double degrees, boolean clockwise)
   {
      // 90 degrees clockwise stores π/2, and anticlockwise stores -π/2.
      setRotationAngle(Math.toRadians(degrees), clockwise);

      return this;
   }


   /**
    * Sets the rotation angle for the transformation, negated unless clockwise is set.
    *
    * @param angle New rotation angle (radians).
    */
   public EntityTransform setRotationAngle(double angle, boolean clockwise)
   {
      if (clockwise)
         rotationAngle = angle;
      else
         rotationAngle = -angle;

      return this;
   }


   /**
    * Sets the center of scale and rotation.
    * @param center Center of scale and rotation (can be null).
    */
   public EntityTransform setScaleCenter (Point2D center)
   {
      if (center != null)
         scaleCenter = center.copy();
      else
         scaleCenter = null;

      return this;
   }


   /**
    * Sets the translation for the coordinates.
    *
    * @param vector Translation vector.
    */
   public EntityTransform setTranslation(Point2D vector)
   {
      if (vector != null)
         translation = vector.copy();
      else
         translation = null;

      return this;
   }

   /**
    * Sets the translation as the displacement from point1 to point2.
    * The translation is cleared if either point is null.
    *
    * @param point1 Start of the displacement (may be null).
    * @param point2 End of the displacement (may be null).
    */
   public EntityTransform setDisplacement(Point2D point1, Point2D point2)
   {
      if ((point1 != null) && (point2 != null))
         translation = new Point2D(point2.xCoord - point1.xCoord, point2.yCoord - point1.yCoord);
      else
         translation = null;

      return this;
   }
}
