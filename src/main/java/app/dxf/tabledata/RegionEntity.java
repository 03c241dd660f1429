/*
 * Entity that keeps the text lines given to addLine, in order; BodyEntity and Solid3DEntity reuse
 * it under other type names.
 */
package app.dxf.tabledata;

import java.util.ArrayList;
import java.util.List;

public class RegionEntity extends Entity {

   protected List lines;


   public void addLine(String line) {
      this.lines.add(line);
   }

   @Override
   public String typeName() {
      return "REGION";
   }

   public RegionEntity() {
      ArrayList list = new ArrayList();
      this.lines = list;
   }
}
