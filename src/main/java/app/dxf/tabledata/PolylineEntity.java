/*
 * Polyline entity that keeps its VertexEntity objects in the order they were added, and reads
 * whether it is closed from the lowest bit of the inherited colorIndex.
 */
package app.dxf.tabledata;

import java.util.ArrayList;

public class PolylineEntity extends Entity {

   protected ArrayList vertices = new ArrayList();


   static {
      Math.tan(0.39269908169872414D);
   }

   public void addVertex(VertexEntity vertex) {
      this.vertices.add(vertex);
      vertex.isStraight();
   }

   /**
    * Index is zero-based in insertion order; an index outside the range throws
    * IndexOutOfBoundsException from ArrayList.
    */
   public VertexEntity getVertex(int index) {
      return (VertexEntity)this.vertices.get(index);
   }

   public int getVertexCount() {
      return this.vertices.size();
   }

   /**
    * Example: colorIndex 5 (binary 101) has bit 1 set, so the polyline is closed; 4 (binary 100)
    * is not.
    */
   public boolean isClosed() {
      boolean closed;
      if((1 & this.colorIndex) == 1) {
         closed = true;
      } else {
         closed = false;
      }

      return closed;
   }

   @Override
   public String typeName() {
      return "POLYLINE";
   }
}
