/*
 * Named container of entities with a base point; when a Drawing adds the block, attach gives each
 * stored entity that drawing.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

import java.util.ArrayList;
import java.util.Iterator;

public class Block {

   private ArrayList entities;
   private CircleGeometry basePoint;
   private String name;


   public Block() {
      String emptyName = "";
      this.name = emptyName;
      ArrayList list = new ArrayList();
      this.entities = list;
      CircleGeometry point = new CircleGeometry();
      this.basePoint = point;
   }

   public void addEntity(Entity entity) {
      this.entities.add(entity);
   }

   /**
    * Only entities already in the list get setLayer; entities added after this call are not
    * attached by it.
    */
   public void attach(Drawing drawing) {
      Iterator iterator = this.entities.iterator();

      while(iterator.hasNext()) {
         Entity entity = (Entity)iterator.next();
         entity.setLayer(drawing);
      }

   }

   public Iterator entityIterator() {
      return this.entities.iterator();
   }

   /**
    * Returns the live point; with no setter, callers change the base point in place.
    */
   public CircleGeometry getBasePoint() {
      return this.basePoint;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
