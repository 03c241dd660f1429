/*
 * Point entity whose location is created with the object. The X, Y and Z setters change that
 * CircleGeometry in place, and getLocation returns the same live instance; VertexEntity builds on
 * this class.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

public class PointEntity extends Entity {

   protected CircleGeometry location = new CircleGeometry();


   public CircleGeometry getLocation() {
      return this.location;
   }

   public double getX() {
      return this.location.getX();
   }

   public double getY() {
      return this.location.getY();
   }

   public double getZ() {
      return this.location.getZ();
   }

   public void setX(double x) {
      this.location.setX(x);
   }

   public void setY(double y) {
      this.location.setY(y);
   }

   public void setZ(double z) {
      this.location.setZ(z);
   }

   @Override
   public String typeName() {
      return "POINT";
   }
}
