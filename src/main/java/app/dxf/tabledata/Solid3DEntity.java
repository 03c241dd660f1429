/*
 * Region variant whose only difference is the type name 3DSOLID.
 */
package app.dxf.tabledata;

public class Solid3DEntity extends RegionEntity {

   @Override
   public String typeName() {
      return "3DSOLID";
   }
}
