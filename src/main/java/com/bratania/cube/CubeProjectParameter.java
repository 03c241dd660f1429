/*
 * Subclasses the coordinate-conversion library's projection parameter class without changing its
 * behaviour. Every override, finalize included, forwards to the superclass with the same arguments
 * and returns its result as is. The constructor hands the native pointer and ownership flag
 * straight up, so memory handling follows the base class. ProjectParameterHolder keeps one of
 * these, while all storing and reading of projection values happens in the base.
 */
package com.bratania.cube;

import com.geo.coordconvert.CoordinateSystem_ProjectParameter;

public class CubeProjectParameter extends CoordinateSystem_ProjectParameter {
   /**
    * Both arguments go unchanged to the base constructor, which decides what they mean.
    */
   public CubeProjectParameter(long cPtr, boolean cMemoryOwn) {
      super(cPtr, cMemoryOwn);
   }

   @Override
   public boolean Decode(String strBin) {
      // Decode's boolean result is passed back untouched, so the caller has to check it.
      return super.Decode(strBin);
   }

   @Override
   public String GetString() {
      return super.GetString();
   }

   @Override
   public void Initialize() {
      super.Initialize();
   }

   @Override
   protected void finalize() {
      // The super call keeps the base class cleanup; without it, whatever the base releases on
      // finalization would be skipped.
      super.finalize();
   }

   @Override
   public boolean getBSouth() {
      return super.getBSouth();
   }

   @Override
   public double getDAzimuth() {
      return super.getDAzimuth();
   }

   @Override
   public double getDCentralMeridian() {
      return super.getDCentralMeridian();
   }

   @Override
   public double getDGridAngle() {
      return super.getDGridAngle();
   }

   @Override
   public double getDParallel1() {
      return super.getDParallel1();
   }

   @Override
   public double getDParallel2() {
      return super.getDParallel2();
   }

   @Override
   public double getDProjectionHeight() {
      return super.getDProjectionHeight();
   }

   @Override
   public double getDReferenceLatitude() {
      return super.getDReferenceLatitude();
   }

   @Override
   public double getDTK() {
      return super.getDTK();
   }

   @Override
   public double getDTx() {
      return super.getDTx();
   }

   @Override
   public double getDTy() {
      return super.getDTy();
   }

   @Override
   public int getNType() {
      // getNType returns the raw int code; ProjectParameterHolder.getCoordinateType turns it into
      // a ProjectionType with fromCode.
      return super.getNType();
   }

   @Override
   public void setBSouth(boolean bSouth) {
      super.setBSouth(bSouth);
   }

   @Override
   public void setDAzimuth(double dAzimuthLng) {
      super.setDAzimuth(dAzimuthLng);
   }

   @Override
   public void setDCentralMeridian(double dB0) {
      super.setDCentralMeridian(dB0);
   }

   @Override
   public void setDGridAngle(double dGridAngleLng) {
      super.setDGridAngle(dGridAngleLng);
   }

   @Override
   public void setDParallel1(double dL1) {
      super.setDParallel1(dL1);
   }

   @Override
   public void setDParallel2(double dL2) {
      super.setDParallel2(dL2);
   }

   @Override
   public void setDProjectionHeight(double dProjectionHeight) {
      super.setDProjectionHeight(dProjectionHeight);
   }

   @Override
   public void setDReferenceLatitude(double dB) {
      super.setDReferenceLatitude(dB);
   }

   @Override
   public void setDTK(double dTK) {
      super.setDTK(dTK);
   }

   @Override
   public void setDTx(double dTx) {
      super.setDTx(dTx);
   }

   @Override
   public void setDTy(double dTy) {
      super.setDTy(dTy);
   }

   @Override
   public void setNType(int nType) {
      super.setNType(nType);
   }
}
