/*
 * Wraps the CRtcm31Convert coordinate converter, mostly by delegating each call to the superclass,
 * and adds a bridge to this app's ProjectSettings. applyParameters loads the parameter groups of a
 * ProjectSettings into the converter, marking each valid, while exportParameters builds a
 * ProjectSettings from the converter's current groups. Seven-parameter values pass through
 * DatumTransformSettings in both directions, via applyTo on the way in and readFrom on the way
 * out. Raw bytes go in through Process or ProcessRTK, and coordinates are converted with BLHToxyh
 * and xyhToBLH.
 */
package com.bratania.cube;

import com.geo.coordconvert.BLHCoord;
import com.geo.coordconvert.CRtcm31Convert;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_SevenParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.geo.coordconvert.xyhCoord;

public class CoordConvertRtcm31 extends CRtcm31Convert
{
	
	/**
	 * Fills hcoord from blh using the parameters set on the converter and returns the superclass's
	 * success flag.
	 */
	public boolean BLHToxyh( BLHCoord blh, xyhCoord hcoord) {
		return super.BLHToxyh(blh, hcoord);
	}

	/**
	 * Hands the first iLength bytes of btByte to the superclass parser and returns its result.
	 */
	public boolean Process( byte btByte[ ], int iLength ) {
		return super.Process(btByte, iLength);
	}

	public boolean ProcessRTK( byte btByte[ ], int iLength ) {
		return super.ProcessRTK(btByte, iLength);
	}

	/**
	 * Each group is passed with valid set to true; the ellipsoid, seven-parameter and projection
	 * holders are cast to their wrapper types, so input must hold those types or a
	 * ClassCastException is thrown.
	 */
	public void applyParameters(ProjectSettings input) {

		super.setDestEllipsoid(true, (EllipsoidParameterWrapper) input.ellipsoidHolder);
		applySevenPar(true, (DatumTransformSettings) input.sevenParHolder);
		super.setProjectPar(true, ((ProjectParameterHolder) input.projectHolder).getParameter());
		super.setFourPar(true, input.getFourPar2());
		super.setHeightFittingPar(true, input.getHeightFittingPar2());
		super.setVerticalBalancingPar(true, input.getVerticalBalancingPar());
		super.setCorrectPar(true, input.getCorrectPar2());
		super.setGeoidPar(true, input.getGeoidPar2());

	}

	/**
	 * Builds a new DatumTransformSettings filled by readFrom from the converter's current
	 * seven-parameter object; exportParameters uses it for its seven-parameter holder.
	 */
	public DatumTransformSettings createSevenParHolder() {
		CoordinateSystem_SevenParameter seven = super.getSevenPar();
		DatumTransformSettings sevenParHolder = new DatumTransformSettings();
		sevenParHolder.readFrom(seven);
		return sevenParHolder;
	}

	/**
	 * Starts from the converter's current seven-parameter object, not a new one, lets holder write
	 * its values into it, then stores it back with the given validity.
	 */
	public void applySevenPar(boolean valid, DatumTransformSettings holder) {
		CoordinateSystem_SevenParameter seven = super.getSevenPar();
		holder.applyTo(seven);
		super.setSevenPar(valid, seven);
	}

	/**
	 * Synchronized on this instance, like delete, so the two cannot run at the same time on one
	 * converter.
	 */
	public synchronized void clear() {
		super.clear();
	}

	/**
	 * Mirrors applyParameters in reverse, reading the same eight groups from the converter into a
	 * new ProjectSettings named "*RTCM-RS*".
	 */
	public ProjectSettings exportParameters() {
		ProjectSettings settings = new ProjectSettings(0);
		settings.setStrName2("*RTCM-RS*");
		settings.setEllipsoidPar2(super.getDestinationEllipsoid());
		settings.setSevenParHolder(createSevenParHolder());
		settings.setProjectPar(super.getProjectionPar());
		settings.setFourPar2(super.getFourPar());
		settings.setHeightFittingPar2(super.getHeightFittingPar());
		settings.setVerticalBalancingPar(super.getVerticalBalancingPar());
		settings.setCorrectPar2(super.getCorrectPar());
		settings.setGeoidPar2(super.getGeoidPar());

		return settings;
	}

	public synchronized void delete() {
		super.delete();
	}

	protected void finalize() {
		super.finalize();
	}

	public CoordinateSystem_CorrectParameter getCorrectPar() {
		return super.getCorrectPar();
	}

	public CoordinateSystem_EllipsoidParameter getDestinationEllipsoid() {
		return super.getDestinationEllipsoid();
	}

	public CoordinateSystem_FourParameter getFourPar() {
		return super.getFourPar();
	}

	@Deprecated
	public CoordinateSystem_GeoidPar getGeoidPar() {
		return super.getGeoidPar();
	}

	public CoordinateSystem_HeightFittingParameter getHeightFittingPar() {
		return super.getHeightFittingPar();
	}

	public CoordinateSystem_ProjectParameter getProjectionPar() {
		return super.getProjectionPar();
	}

	/**
	 * Within this class, seven-parameter access goes through createSevenParHolder and
	 * applySevenPar.
	 */
	@Deprecated
	public CoordinateSystem_SevenParameter getSevenPar() {
		return super.getSevenPar();
	}

	/**
	 * applyParameters sets only the destination ellipsoid, and this class has no setter for the
	 * source one, so it can only be read here.
	 */
	public CoordinateSystem_EllipsoidParameter getSouceEllipsoid() {
		return super.getSouceEllipsoid();
	}

	public CoordinateSystem_VerticalBalancingParameter getVerticalBalancingPar() {
		return super.getVerticalBalancingPar();
	}

	public boolean isPasswordError() {
		return super.isPasswordError();
	}

	public boolean isUseInputCorrectPar() {
		return super.isUseInputCorrectPar();
	}

	public boolean isUseInputDestEllipsoid() {
		return super.isUseInputDestEllipsoid();
	}

	public boolean isUseInputFourPar() {
		return super.isUseInputFourPar();
	}

	public boolean isUseInputGeoidPar() {
		return super.isUseInputGeoidPar();
	}

	public boolean isUseInputHeightFittingPar() {
		return super.isUseInputHeightFittingPar();
	}

	public boolean isUseInputProjectPar() {
		return super.isUseInputProjectPar();
	}

	public boolean isUseInputSevenPar() {
		return super.isUseInputSevenPar();
	}

	public boolean isUseInputVerticalBalancingPar() {
		return super.isUseInputVerticalBalancingPar();
	}


	public boolean isValidCorrectPar() {
		return super.isValidCorrectPar();
	}

	public boolean isValidEllipsoid() {
		return super.isValidEllipsoid();
	}

	public boolean isValidFourPar() {
		return super.isValidFourPar();
	}

	public boolean isValidGeoidPar() {
		return super.isValidGeoidPar();
	}

	public boolean isValidHeightFittingPar() {
		return super.isValidHeightFittingPar();
	}

	public boolean isValidProjectPar() {
		return super.isValidProjectPar();
	}

	/**
	 * This method and the others below through isValidRtcm4068 each pass on the superclass's flag
	 * for the RTCM message type in its name.
	 */
	public boolean isValidRtcm1021() {
		return super.isValidRtcm1021();
	}

	public boolean isValidRtcm1022() {
		return super.isValidRtcm1022();
	}

	public boolean isValidRtcm1023() {
		return super.isValidRtcm1023();
	}

	public boolean isValidRtcm1024() {
		return super.isValidRtcm1024();
	}

	public boolean isValidRtcm1025() {
		return super.isValidRtcm1025();
	}
	public boolean isValidRtcm1026() {
		return super.isValidRtcm1026();
	}

	public boolean isValidRtcm1027() {
		return super.isValidRtcm1027();
	}

	public boolean isValidRtcm4068() {
		return super.isValidRtcm4068();
	}

	public boolean isValidSevenPar() {
		return super.isValidSevenPar();
	}

	public boolean isValidVerticalBalancingPar() {
		return super.isValidVerticalBalancingPar();
	}

	public void setCorrectPar(boolean valid, CoordinateSystem_CorrectParameter corr) {
		super.setCorrectPar(valid, corr);
	}

	public void setDestEllipsoid(boolean valid, CoordinateSystem_EllipsoidParameter ellip) {
		super.setDestEllipsoid(valid, ellip);
	}

	public void setFourPar(boolean valid, CoordinateSystem_FourParameter four) {
		super.setFourPar(valid, four);
	}

	public void setGeoidPar(boolean valid, CoordinateSystem_GeoidPar geoid) {
		super.setGeoidPar(valid, geoid);
	}

	public void setHeightFittingPar(boolean valid, CoordinateSystem_HeightFittingParameter height) {
		super.setHeightFittingPar(valid, height);
	}

	public void setPassword(String pw) {
		super.setPassword(pw);
	}

	public void setProjectPar(boolean valid, CoordinateSystem_ProjectParameter proj) {
		super.setProjectPar(valid, proj);
	}

	@Deprecated
	public void setSevenPar(boolean valid, CoordinateSystem_SevenParameter seven) {
		super.setSevenPar(valid, seven);
	}

	public void setVerticalBalancingPar(boolean valid, CoordinateSystem_VerticalBalancingParameter vBalancing) {
		super.setVerticalBalancingPar(valid, vBalancing);
	}


	/**
	 * Inverse of BLHToxyh: fills blh from the grid coordinate and returns the superclass's success
	 * flag.
	 */
	public boolean xyhToBLH(xyhCoord coord, BLHCoord blh) {
		return super.xyhToBLH(coord, blh);
	}

}
