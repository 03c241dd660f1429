/*
 * Circle entity with a center and a radius; unlike the other point entities here, the center is
 * null until setCenter is called.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

public class CircleEntity extends Entity {

   private CircleGeometry center;
   private double radius;


   public CircleGeometry getCenter() {
      return this.center;
   }

   public double getRadius() {
      return this.radius;
   }

   public void setCenter(CircleGeometry center) {
      this.center = center;
   }

   public void setRadius(double radius) {
      this.radius = radius;
   }

   @Override
   public String typeName() {
      return "CIRCLE";
   }
}
