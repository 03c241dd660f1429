/*
 * Arc entity defined by a center, a radius and start and end angles in degrees. The endpoint
 * getters compute a point on the circle and map it through an AffineMapper built from the
 * inherited extrusion.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.transform2.AffineMapper;

public class ArcEntity extends Entity {

   private double endAngle;
   private double radius;
   /**
    * There is no setter for the center, so callers fill this instance in place through getCenter.
    */
   private CircleGeometry center = new CircleGeometry();
   private double startAngle;


   public CircleGeometry getCenter() {
      return this.center;
   }

   public double getEndAngle() {
      return this.endAngle;
   }

   public CircleGeometry getEndPoint() {
      return this.pointAt(this.endAngle);
   }

   public double getStartAngle() {
      return this.startAngle;
   }

   public CircleGeometry getStartPoint() {
      return this.pointAt(this.startAngle);
   }

   /**
    * Offset is radius times cos and sin of the angle in degrees, added to the center's X and Y;
    * e.g. radius 2 at 90 degrees gives the center plus about (0, 2). The center's Z is not used.
    */
   public CircleGeometry pointAt(double angle) {
      double dx = this.radius * Math.cos(Math.toRadians(angle));
      double dy = this.radius * Math.sin(Math.toRadians(angle));
      CircleGeometry centerPoint = this.center;
      double x = centerPoint.getX() + dx;
      centerPoint = this.center;
      double y = centerPoint.getY() + dy;
      AffineMapper mapper = new AffineMapper(this.extrusion);
      return mapper.transform(x, y);
   }

   public void setEndAngle(double angle) {
      this.endAngle = angle;
   }

   public void setRadius(double radius) {
      this.radius = radius;
   }

   public void setStartAngle(double angle) {
      this.startAngle = angle;
   }

   @Override
   public String typeName() {
      return "ARC";
   }
}
