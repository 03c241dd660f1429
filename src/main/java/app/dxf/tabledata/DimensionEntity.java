/*
 * Dimension entity holding seven reference points: definition, text middle, two extension points,
 * dimension line, leader and origin. All are created in the constructor and returned as live
 * objects, so callers fill them in place instead of replacing them.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

public class DimensionEntity extends Entity {

   protected CircleGeometry definitionPoint;
   protected CircleGeometry textMidPoint;
   protected CircleGeometry firstExtPoint;
   protected CircleGeometry secondExtPoint;
   protected CircleGeometry dimLinePoint;
   protected CircleGeometry leaderPoint;
   protected CircleGeometry origin;


   public CircleGeometry getFirstExtPoint() {
      return this.firstExtPoint;
   }

   public CircleGeometry getDefinitionPoint() {
      return this.definitionPoint;
   }

   public CircleGeometry getSecondExtPoint() {
      return this.secondExtPoint;
   }

   public CircleGeometry getDimLinePoint() {
      return this.dimLinePoint;
   }

   public CircleGeometry getLeaderPoint() {
      return this.leaderPoint;
   }

   public CircleGeometry getOrigin() {
      return this.origin;
   }

   public CircleGeometry getTextMidPoint() {
      return this.textMidPoint;
   }

   @Override
   public String typeName() {
      return "DIMENSION";
   }

   /**
    * Each point gets its own CircleGeometry; sharing one instance would make writing one point
    * change every other point, and creating them here means no getter returns null.
    */
   public DimensionEntity() {
      CircleGeometry definition = new CircleGeometry();
      this.definitionPoint = definition;
      CircleGeometry textMid = new CircleGeometry();
      this.textMidPoint = textMid;
      CircleGeometry firstExt = new CircleGeometry();
      this.firstExtPoint = firstExt;
      CircleGeometry secondExt = new CircleGeometry();
      this.secondExtPoint = secondExt;
      CircleGeometry dimLine = new CircleGeometry();
      this.dimLinePoint = dimLine;
      CircleGeometry leader = new CircleGeometry();
      this.leaderPoint = leader;
      CircleGeometry originPoint = new CircleGeometry();
      this.origin = originPoint;
   }
}
