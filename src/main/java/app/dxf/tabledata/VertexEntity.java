/*
 * Polyline vertex: a point plus a bulge and start and end values, all starting at 0.
 */
package app.dxf.tabledata;

public class VertexEntity extends PointEntity {

   private double bulgeValue;
   private double endValue;
   private double startValue;


   public VertexEntity() {
      this.startValue = 0.0D;
      this.endValue = 0.0D;
      this.bulgeValue = 0.0D;
   }

   public double getBulge() {
      return this.bulgeValue;
   }

   /**
    * Uses exact double equality, so the defaults 0 and 0 give true; e.g. start 1.5 and end 2.0
    * give false.
    */
   public boolean isStraight() {
      boolean straight;
      if(this.endValue == this.startValue) {
         straight = true;
      } else {
         straight = false;
      }

      return straight;
   }

   public void setBulge(double bulge) {
      this.bulgeValue = bulge;
   }

   public void setEndValue(double value) {
      this.endValue = value;
   }

   public void setStartValue(double value) {
      this.startValue = value;
   }

   @Override
   public String typeName() {
      return "VERTEX";
   }
}
