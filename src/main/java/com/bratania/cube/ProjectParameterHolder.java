/*
 * Owns one CubeProjectParameter built from a native pointer and an ownership flag, and fills it
 * from any library projection parameter. copyFrom copies all twelve projection values while
 * holding this object's lock. The getters read single values back, and getCoordinateType turns the
 * int type code into a ProjectionType.
 */
package com.bratania.cube;

import coordsystem.type.ProjectionType;

import com.geo.coordconvert.CoordinateSystem_ProjectParameter;

public class ProjectParameterHolder {
   private final CubeProjectParameter project;

   public ProjectParameterHolder(long cPtr, boolean cMemoryOwn) {
      this.project = new CubeProjectParameter(cPtr, cMemoryOwn);
   }

   /**
    * Each of the twelve values is read from parameter and written into the held object; a null
    * parameter throws NullPointerException on the first read.
    */
   public synchronized void copyFrom(CoordinateSystem_ProjectParameter parameter) {
      this.project.setNType(parameter.getNType());
      this.project.setBSouth(parameter.getBSouth());
      this.project.setDCentralMeridian(parameter.getDCentralMeridian());
      this.project.setDTx(parameter.getDTx());
      this.project.setDTy(parameter.getDTy());
      this.project.setDTK(parameter.getDTK());
      this.project.setDProjectionHeight(parameter.getDProjectionHeight());
      this.project.setDReferenceLatitude(parameter.getDReferenceLatitude());
      this.project.setDParallel1(parameter.getDParallel1());
      this.project.setDParallel2(parameter.getDParallel2());
      this.project.setDAzimuth(parameter.getDAzimuth());
      this.project.setDGridAngle(parameter.getDGridAngle());
   }

   public double getCentralMeridian() {
      return this.project.getDCentralMeridian();
   }

   public double getProjectionHeight() {
      return this.project.getDProjectionHeight();
   }

   public double getReferenceLatitude() {
      return this.project.getDReferenceLatitude();
   }

   public double getTK() {
      return this.project.getDTK();
   }

   public double getTx() {
      return this.project.getDTx();
   }

   public double getTy() {
      return this.project.getDTy();
   }

   public ProjectionType getCoordinateType() {
      return ProjectionType.fromCode(this.project.getNType());
   }

   /**
    * Returns the held object itself, not a copy, so changes made through it show up in this
    * holder's getters.
    */
   public CubeProjectParameter getParameter() {
      return this.project;
   }
}
