package app.dxf.tabledata;

/**
 * Drawing variables are keyed by this name. TextEntity reads the value as a fallback height.
 */
public class NamedValue {

   private String name;
   private double value;


   public NamedValue() {
      this.name = "";
      this.value = 0.0D;
   }

   public String getName() {
      return this.name;
   }

   public double getValue() {
      return this.value;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setValue(double value) {
      this.value = value;
   }
}
