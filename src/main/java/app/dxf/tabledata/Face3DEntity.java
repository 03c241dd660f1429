/*
 * Face variant built with kind 0, so all its points are CircleGeometry objects; it reports the
 * type name 3DFACE.
 */
package app.dxf.tabledata;

public class Face3DEntity extends FaceEntity {

   public Face3DEntity() {
      super(0);
   }

   @Override
   public String typeName() {
      return "3DFACE";
   }
}
