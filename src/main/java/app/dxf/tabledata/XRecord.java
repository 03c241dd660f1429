/*
 * Named set of string pairs in a HashMap, where a repeated key replaces the earlier value. Drawing
 * files records by getName when they are added, so the name must be set before addXRecord.
 */
package app.dxf.tabledata;

import java.util.HashMap;

public class XRecord {

   private HashMap entries;
   private String name;


   public XRecord() {
      HashMap map = new HashMap();
      this.entries = map;
      this.name = "";
   }

   public String getName() {
      return this.name;
   }

   public void put(String key, String value) {
      this.entries.put(key, value);
   }

   public void setName(String name) {
      this.name = name;
   }

    /** The DIMSTYLE flags (DimStyleHandler). */
    private int flags;

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
