/*
 * Deletes one entity from the list activity's document and redraws the list.
 */
package com.bratania.cube;

import cad.model.Entity;

class EntityListRefreshRunnable implements Runnable {
   final CADEntityListActivity activity;
   final Entity entity;

   EntityListRefreshRunnable(CADEntityListActivity activity, Entity entity) {
      this.activity = activity;
      this.entity = entity;
   }

   @Override
   public void run() {
      this.activity.getSelectedIndex();
      // The row selection is cleared with -1 before the delete, and refresh runs after it, so the
      // list redraws from a document that no longer holds the entity.
      this.activity.selectRow(-1);
      this.activity.document.deleteEntity(this.entity);
      this.activity.refresh();
   }
}
