/*
 * Ray entity with an origin point and a direction vector, both created in the constructor and
 * returned as live objects, so callers fill them in place.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.Vector3D;

public class RayEntity extends Entity {

   protected CircleGeometry origin;
   protected Vector3D direction;


   public CircleGeometry getOrigin() {
      return this.origin;
   }

   @Override
   public String typeName() {
      return "RAY";
   }

   public Vector3D getDirection() {
      return this.direction;
   }

   public RayEntity() {
      CircleGeometry point = new CircleGeometry();
      this.origin = point;
      Vector3D vector = new Vector3D();
      this.direction = vector;
   }
}
