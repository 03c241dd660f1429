/*
 * Mutable parameter set for a projection, with defaults of type 3, scale factor 1 and 0 for every
 * other value. copy returns a clone, which duplicates every field because all of them are
 * primitives.
 */
package geodesy2;

public class ProjectionParams implements Cloneable {
   public int type = 3;
   public double latOrigin = 0.0D;
   public double lonOrigin = 0.0D;
   public double stdParallel1 = 0.0D;
   public double stdParallel2 = 0.0D;
   public double falseEasting = 0.0D;
   public double falseNorthing = 0.0D;
   public double scaleFactor = 1.0D;
   public double rotation = 0.0D;
   public double gridScale = 0.0D;

   public ProjectionParams copy() {
      try {
         return (ProjectionParams) this.clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }
}
