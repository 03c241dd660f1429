/*
 * Holds a name and a table of string pairs filled through put, where a repeated key replaces the
 * earlier value.
 */
package app.dxf.tabledata;

import java.util.Hashtable;

public class AppData {

   private String name;
   private Hashtable values;


   public AppData(String name) {
      Hashtable table = new Hashtable();
      this.values = table;
      this.name = "";
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void put(String key, String value) {
      this.values.put(key, value);
   }
}
