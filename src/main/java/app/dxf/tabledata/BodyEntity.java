/*
 * Region variant that differs only in reporting the type name BODY.
 */
package app.dxf.tabledata;

public class BodyEntity extends RegionEntity {

   @Override
   public String typeName() {
      return "BODY";
   }
}
