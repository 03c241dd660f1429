/*
 * Face variant built with kind 0, so its points are CircleGeometry objects; it reports the type
 * name TRACE.
 */
package app.dxf.tabledata;

public class TraceEntity extends FaceEntity {

   public TraceEntity() {
      super(0);
   }

   @Override
   public String typeName() {
      return "TRACE";
   }
}
