/*
 * Spline entity that keeps its SplinePoint control points in the order added; the list starts
 * empty and only grows.
 */
package app.dxf.tabledata;

import app.model2.SplinePoint;

import java.util.ArrayList;
import java.util.List;

public class SplineEntity extends Entity {

   protected List controlPoints;


   public void addControlPoint(SplinePoint point) {
      this.controlPoints.add(point);
   }

   @Override
   public String typeName() {
      return "SPLINE";
   }

   public SplineEntity() {
      ArrayList list = new ArrayList();
      this.controlPoints = list;
   }
}
