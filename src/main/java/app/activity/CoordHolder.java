/*
 * Wraps a native xyhCoord and exposes its three components as X, Y and H through paired getters,
 * setters and copy methods. Each holder owns its own xyhCoord: every constructor builds a fresh
 * one, and dispose, also run from finalize, releases it with delete. takeNative hands the object
 * to the caller and clears the field, so the holder no longer deletes it, and any later getter or
 * setter throws NullPointerException.
 */
package app.activity;

import com.geo.coordconvert.xyhCoord;

import app.files.Point3D;

public class CoordHolder {
   private xyhCoord coord;

   @Override
   protected void finalize() throws Throwable {
      this.dispose();
      super.finalize();
   }

   public CoordHolder(xyhCoord source) {
      this.coord = new xyhCoord(source.getDx(), source.getDy(), source.getDh());
   }

   public CoordHolder(CoordHolder other) {
      this.coord = new xyhCoord(other.getX(), other.getY(), other.getH());
   }

   /**
    * Arguments arrive as (y, x, h) but xyhCoord takes (x, y, h); clone passes getY, getX, getH in
    * that order, so the copy keeps the same values.
    */
   public CoordHolder(double y, double x, double h) {
      this.coord = new xyhCoord(x, y, h);
   }

   public CoordHolder() {
      this.coord = new xyhCoord(0.0D, 0.0D, 0.0D);
   }

   /**
    * The null check plus clearing the field make a second call, or finalize after an explicit
    * dispose, do nothing instead of deleting twice.
    */
   public void dispose() {
      xyhCoord current = this.coord;
      if(current != null) {
         current.delete();
         this.coord = null;
      }

   }

   public CoordHolder setFrom(Point3D point) {
      this.coord.setDx(point.xCoord);
      this.coord.setDy(point.yCoord);
      this.coord.setDh(point.zCoord);
      return this;
   }

   public CoordHolder assignFrom(CoordHolder other) {
      this.coord.setDx(other.getX());
      this.coord.setDy(other.getY());
      this.coord.setDh(other.getH());
      return this;
   }

   @Override
   @Deprecated
   public Object clone() {
      return new CoordHolder(this.getY(), this.getX(), this.getH());
   }

   public double getH() {
      return this.coord.getDh();
   }

   public double getX() {
      return this.coord.getDx();
   }

   public double getXValue() {
      return this.getX();
   }

   public double getY() {
      return this.coord.getDy();
   }

   public double getYValue() {
      return this.getY();
   }

   public void reset() {
      this.coord.setDy(0.0D);
      this.coord.setDx(0.0D);
      this.coord.setDh(0.0D);
   }

   public void setH(double h) {
      this.coord.setDh(h);
   }

   public void setHCoord(double h) {
      this.coord.setDh(h);
   }

   public void setX(double x) {
      this.coord.setDx(x);
   }

   public void setXCoord(double x) {
      this.coord.setDx(x);
   }

   public void setY(double y) {
      this.coord.setDy(y);
   }

   public void setYCoord(double y) {
      this.coord.setDy(y);
   }

   /**
    * Ownership moves to the caller: dispose and finalize then find null and skip delete.
    */
   public synchronized xyhCoord takeNative() {
      xyhCoord taken = this.coord;
      this.coord = null;
      return taken;
   }

   public Point3D toCoord3() {
      return new Point3D(this.getY(), this.getX(), this.getH());
   }
}
