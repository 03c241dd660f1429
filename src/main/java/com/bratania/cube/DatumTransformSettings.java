/*
 * Holds one set of seven-parameter datum-transform values: a use flag, a mode, origin offsets,
 * shifts, rotations and scale. It moves them to and from the library's SevenParameter object.
 * applyTo writes every field into the parameter and readFrom reads every field back, both
 * synchronized on this object. copyFrom duplicates another settings object field by field, and the
 * getters and setters give direct access in between.
 */
package com.bratania.cube;

import app.geodesy.TransformType;

import com.geo.coordconvert.CoordinateSystem_SevenParameter;

public class DatumTransformSettings {
   private boolean use = false;
   private TransformType mode;
   private double dx0;
   private double dy0;
   private double dz0;
   private double dx;
   private double dy;
   private double dz;
   private double rx;
   private double ry;
   private double rz;
   private double scale;

   /**
    * A fresh object has use false, mode BursaWolf and every number zero, so applyTo on it writes a
    * disabled BursaWolf transform with all values zero.
    */
   public DatumTransformSettings() {
      this.mode = TransformType.BursaWolf;
      this.dx0 = 0.0D;
      this.dy0 = 0.0D;
      this.dz0 = 0.0D;
      this.dx = 0.0D;
      this.dy = 0.0D;
      this.dz = 0.0D;
      this.rx = 0.0D;
      this.ry = 0.0D;
      this.rz = 0.0D;
      this.scale = 0.0D;
   }

   public void setMode(TransformType mode) {
      this.mode = mode;
   }

   public void copyFrom(DatumTransformSettings other) {
      // Copying onto itself is skipped. A null other throws NullPointerException at the first
      // field read.
      if (other != this) {
         this.use = other.use;
         this.mode = other.mode;
         this.dx0 = other.dx0;
         this.dy0 = other.dy0;
         this.dz0 = other.dz0;
         this.dx = other.dx;
         this.dy = other.dy;
         this.dz = other.dz;
         this.rx = other.rx;
         this.ry = other.ry;
         this.rz = other.rz;
         this.scale = other.scale;
      }

   }

   public synchronized void applyTo(CoordinateSystem_SevenParameter parameter) {
      parameter.setBUse(this.use);
      // The mode leaves as its int code and comes back through TransformType.fromCode in readFrom,
      // so an applyTo then readFrom round trip keeps the mode only while getCode and fromCode
      // agree.
      parameter.setNMode(this.mode.getCode());
      parameter.setDX0(this.dx0);
      parameter.setDY0(this.dy0);
      parameter.setDZ0(this.dz0);
      // The library names the shifts DdX, DdY and DdZ and the scale DK; here they map to dx, dy,
      // dz and scale.
      parameter.setDdX(this.dx);
      parameter.setDdY(this.dy);
      parameter.setDdZ(this.dz);
      parameter.setDRX(this.rx);
      parameter.setDRY(this.ry);
      parameter.setDRZ(this.rz);
      parameter.setDK(this.scale);
   }

   /**
    * All twelve fields are replaced, so any values set through setters since the last applyTo are
    * lost.
    */
   public synchronized void readFrom(CoordinateSystem_SevenParameter parameter) {
      this.use = parameter.getBUse();
      this.mode = TransformType.fromCode(parameter.getNMode());
      this.dx0 = parameter.getDX0();
      this.dy0 = parameter.getDY0();
      this.dz0 = parameter.getDZ0();
      this.dx = parameter.getDdX();
      this.dy = parameter.getDdY();
      this.dz = parameter.getDdZ();
      this.rx = parameter.getDRX();
      this.ry = parameter.getDRY();
      this.rz = parameter.getDRZ();
      this.scale = parameter.getDK();
   }


   public boolean getUse() {
      return this.use;
   }

   public double getScale() {
      return this.scale;
   }

   public double getRX() {
      return this.rx;
   }

   public double getRY() {
      return this.ry;
   }

   public double getRZ() {
      return this.rz;
   }

   public double getDX0() {
      return this.dx0;
   }

   public double getDY0() {
      return this.dy0;
   }

   public double getDZ0() {
      return this.dz0;
   }

   public double getDX() {
      return this.dx;
   }

   public double getDY() {
      return this.dy;
   }

   public double getDZ() {
      return this.dz;
   }

   public TransformType getMode() {
      return this.mode;
   }

   public void setUse(boolean use) {
      this.use = use;
   }

   public void setScale(double scale) {
      this.scale = scale;
   }

   public void setRX(double rx) {
      this.rx = rx;
   }

   public void setRY(double ry) {
      this.ry = ry;
   }

   public void setRZ(double rz) {
      this.rz = rz;
   }

   public void setDX0(double dx0) {
      this.dx0 = dx0;
   }

   public void setDY0(double dy0) {
      this.dy0 = dy0;
   }

   public void setDZ0(double dz0) {
      this.dz0 = dz0;
   }

   public void setDX(double dx) {
      this.dx = dx;
   }

   public void setDY(double dy) {
      this.dy = dy;
   }

   public void setDZ(double dz) {
      this.dz = dz;
   }
}
