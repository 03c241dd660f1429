/*
 * Shared shape for solid-like faces and tolerance entities, selected by the final kind field. The
 * point fields are typed Object because their contents depend on kind: for kind 1, pointA and
 * pointB hold strings and pointC a Vector3D; for any other kind, all three hold CircleGeometry.
 * The getters cast, so callers must use the getter that matches the kind; e.g. getPointA on a kind
 * 1 face throws ClassCastException.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.Vector3D;

public class FaceEntity extends Entity {

   public final int kind;
   protected Object pointA;
   protected Object pointB;
   protected Object pointC;
   protected CircleGeometry position;


   public CircleGeometry getBasePoint() {
      return this.position;
   }

   public CircleGeometry getPointA() {
      return (CircleGeometry)this.pointA;
   }

   public CircleGeometry getPointB() {
      return (CircleGeometry)this.pointB;
   }

   public CircleGeometry getPointC() {
      return (CircleGeometry)this.pointC;
   }

   public Vector3D getPointC3() {
      return (Vector3D)this.pointC;
   }

   public CircleGeometry getPosition() {
      return this.position;
   }

   public void setPointAName(String name) {
      this.pointA = name;
   }

   public void setPointBName(String name) {
      this.pointB = name;
   }

   /**
    * Kind 0 gives SOLID and every other value, including 1, gives TOLERANCE; subclasses replace
    * this with their own names.
    */
   @Override
   public String typeName() {
      String name;
      switch(this.kind) {
      case 0:
         name = "SOLID";
         break;
      default:
         name = "TOLERANCE";
      }

      return name;
   }

   /**
    * For kind 1, pointB stays null until setPointBName is called.
    */
   public FaceEntity(int kind) {
      this.position = new CircleGeometry();
      this.pointA = "";
      this.pointC = new Vector3D();
      this.kind = kind;
      // kind 1 (tolerance) keeps the text fields and the direction vector
      if(kind != 1) {
         this.position = new CircleGeometry();
         this.pointA = new CircleGeometry();
         this.pointB = new CircleGeometry();
         this.pointC = new CircleGeometry();
      }
   }
}
