/*
 * Text entity with insert and align points, height, justification, generation, the text string and
 * a layout ItemCollection. setValueWithStyle rebuilds the layout from the whole entity through
 * TextLayoutFactory.create, so fields changed after that call are not reflected in the layout
 * until the text is set again. getHeight can fall back to a drawing variable, which needs the
 * drawing to have been supplied through setLayer first.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.ItemCollection;
import app.model2.TextLayoutFactory;

public class TextEntity extends Entity {

   protected double height = 0.0D;
   protected int generation = 0;
   protected int justification = 0;
   protected String value = "";
   protected String styleName2 = "";
   protected ItemCollection style;
   protected CircleGeometry insertPoint;
   protected CircleGeometry alignPoint;


   /**
    * The layout starts as an empty collection, so it is non-null before any text is set.
    */
   public TextEntity() {
      ItemCollection layout = new ItemCollection();
      this.style = layout;
      CircleGeometry insert = new CircleGeometry();
      this.insertPoint = insert;
      CircleGeometry align = new CircleGeometry();
      this.alignPoint = align;
   }

   public int getGeneration() {
      return this.generation;
   }

   public CircleGeometry getAlignPoint() {
      return this.alignPoint;
   }

   /**
    * Example: own height 3.0 is returned as is. With height 0 and styleName2 "X", a drawing
    * variable "X" of 2.5 gives 2.5, and a missing variable gives 0. If no drawing has been set,
    * the lookup throws NullPointerException.
    */
   public double getHeight() {
      double ownHeight = this.height;
      double zero = 0.0D;
      double result = ownHeight;
      // without an own height the drawing variable named by styleName2 is used
      if(ownHeight == zero) {
         Drawing drawing = this.layer;
         String variableName = this.styleName2;
         if(drawing.getVariable(variableName) != null) {
            drawing = this.layer;
            variableName = this.styleName2;
            result = drawing.getVariable(variableName).getValue();
         } else {
            result = zero;
         }
      }

      return result;
   }

   public CircleGeometry getInsertPoint() {
      return this.insertPoint;
   }

   public int getJustification() {
      return this.justification;
   }

   public void setAlignX(double x) {
      this.alignPoint.setX(x);
   }

   public void setAlignY(double y) {
      this.alignPoint.setY(y);
   }

   public void setAlignZ(double z) {
      this.alignPoint.setZ(z);
   }

   public void setGeneration(int generation) {
      this.generation = generation;
   }

   public void setHeight(double height) {
      this.height = height;
   }

   public void setInsertX(double x) {
      this.insertPoint.setX(x);
   }

   public void setInsertY(double y) {
      this.insertPoint.setY(y);
   }

   public void setInsertZ(double z) {
      this.insertPoint.setZ(z);
   }

   public void setJustification(int justification) {
      this.justification = justification;
   }

   /**
    * Only stores the drawing; getHeight reads it for the variable lookup.
    */
   @Override
   public void setLayer(Drawing drawing) {
      this.layer = drawing;
   }

   public void setStyleName2(String name) {
      this.styleName2 = name;
   }

   public String getValue() {
      return this.value;
   }

   public void setValueWithStyle(String value) {
      this.value = value;
      this.style = TextLayoutFactory.create(this);
   }

   @Override
   public String typeName() {
      return "TEXT";
   }
}
