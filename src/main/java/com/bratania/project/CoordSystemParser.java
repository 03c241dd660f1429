/*
 * Turns a semicolon-separated coordinate system record into a ProjectSettings object and hands it
 * to the manager given at construction. parseCoordSystem splits the record on ';', checks that
 * field 0 is GEOCOORDSYSTEM, takes field 1 as the name and field 2 as the ellipsoid, and passes
 * fields 3 to 10 in turn to helpers that split them on '|'. Most helpers compare the field count
 * with a fixed minimum and either fill their parameter object from the fields or store one with
 * its use flag off. The manager receives the settings only after every section has been applied.
 */
package com.bratania.project;

import app.activity.AppHelper;
import app.activity.ParseStringList;
import app.geodesy.TransformType;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.ProjectSettings;

public class CoordSystemParser {
	/**
	 * Supplies the settings object each parse starts from and receives it again once it is filled.
	 */
	final private com.bratania.cube.CoordinateSystemManager store;
	
	public CoordSystemParser(final com.bratania.cube.CoordinateSystemManager store) {
		this.store = store;
	}

	/**
	 * Needs six '|' fields: Cx, Cy, Ca, Ck and the origin x and y, in that order, with 0.0 as the
	 * default given to getDistance for each. With fewer fields a parameter object with its use
	 * flag off is stored, so the section is replaced either way.
	 */
	private void parseFourParameter(final ProjectSettings ctm, final String s) {
		final ParseStringList psl = new ParseStringList();
		if (psl.split2(s, '|') < 6) {
			final CoordinateSystem_FourParameter par2 = new CoordinateSystem_FourParameter();
			par2.setBUse(false);
			ctm.setFourPar2(par2);
		} else {
			final CoordinateSystem_FourParameter par2 = new CoordinateSystem_FourParameter();
			par2.setBUse(true);
			par2.setDCx(psl.getDistance(0, 0.0));
			par2.setDCy(psl.getDistance(1, 0.0));
			par2.setDCa(psl.getDistance(2, 0.0));
			par2.setDCk(psl.getDistance(3, 0.0));
			par2.setDOrgx(psl.getDistance(4, 0.0));
			par2.setDOrgy(psl.getDistance(5, 0.0));
			ctm.setFourPar2(par2);
		}
	}

	/**
	 * Needs six fields: type, source epoch, velocity flag and three velocity components. The flag
	 * counts as set only when field 2 reads as the integer 1; any other value, including the
	 * default 0, leaves it off.
	 */
	private void parseItrfParameter(final ProjectSettings ctm, final String s) {
		final ParseStringList psl = new ParseStringList();
		final int size = psl.split2(s, '|');
		int mode = AppHelper.mode;
		if (size < 6) {
			final CoordinateSystem_ITRFParameter par2 = new CoordinateSystem_ITRFParameter();
			par2.setBUse(false);
			ctm.setITRFPar2(par2);
		} else {
			final CoordinateSystem_ITRFParameter par2 = new CoordinateSystem_ITRFParameter();
			par2.setBUse(true);
			par2.setNType(psl.getInt(0, 0));
			par2.setDSrcEph(psl.getDistance(1, 0.0));
			par2.setBInputVelocity(psl.getInt(2, 0) == 1);
			par2.setDVelocityX(psl.getDistance(3, 0.0));
			par2.setDVelocityY(psl.getDistance(4, 0.0));
			par2.setDVelocityZ(psl.getDistance(5, 0.0));
			ctm.setITRFPar2(par2);
		}
	}

	/**
	 * Needs eight fields: coefficients A0 to A5, then the origin X0 and Y0; seven fields are not
	 * enough and store a disabled height fit.
	 */
	private void parseHeightFittingParameter(final ProjectSettings ctm,
			final String s) {
		final ParseStringList psl = new ParseStringList();
		if (psl.split2(s, '|') < 8) {
			final CoordinateSystem_HeightFittingParameter par2 = new CoordinateSystem_HeightFittingParameter();
			par2.setBUse(false);
			ctm.setHeightFittingPar2(par2);
		} else {
			final CoordinateSystem_HeightFittingParameter par2 = new CoordinateSystem_HeightFittingParameter();
			par2.setBUse(true);
			par2.setA0(psl.getDistance(0, 0.0));
			par2.setA1(psl.getDistance(1, 0.0));
			par2.setA2(psl.getDistance(2, 0.0));
			par2.setA3(psl.getDistance(3, 0.0));
			par2.setA4(psl.getDistance(4, 0.0));
			par2.setA5(psl.getDistance(5, 0.0));
			par2.setX0(psl.getDistance(6, 0.0));
			par2.setY0(psl.getDistance(7, 0.0));
			ctm.setHeightFittingPar2(par2);
		}
	}

	/**
	 * Needs eleven fields: projection type, central meridian, two offsets, scale, projection
	 * height, reference latitude, two parallels, azimuth and grid angle. Unlike the other sections
	 * there is no disabled form: with fewer fields the method returns at once and the settings
	 * keep whatever projection buildCoordinateSystem gave them.
	 */
	private void parseProjectParameter(final ProjectSettings ctm,
			final String s) {
		final ParseStringList psl = new ParseStringList();
		if (psl.split2(s, '|') < 11) {
			return;
		}
		final CoordinateSystem_ProjectParameter par2 = new CoordinateSystem_ProjectParameter();
		par2.setNType(psl.getInt(0, 0));
		par2.setDCentralMeridian(psl.getDistance(1, 0.0));
		par2.setDTx(psl.getDistance(2, 0.0));
		par2.setDTy(psl.getDistance(3, 0.0));
		par2.setDTK(psl.getDistance(4, 0.0));
		par2.setDProjectionHeight(psl.getDistance(5, 0.0));
		par2.setDReferenceLatitude(psl.getDistance(6, 0.0));
		par2.setDParallel1(psl.getDistance(7, 0.0));
		par2.setDParallel2(psl.getDistance(8, 0.0));
		par2.setDAzimuth(psl.getDistance(9, 0.0));
		par2.setDGridAngle(psl.getDistance(10, 0.0));
		ctm.setProjectPar(par2);
	}

	/**
	 * Needs eight fields: the transform mode code, three shifts, three rotations and the scale.
	 * One DatumTransformSettings is built in both cases and stored at the end, with use off when
	 * the count is short.
	 */
	private void parseDatumParameter(final ProjectSettings ctm, final String s) {
		final ParseStringList psl = new ParseStringList();
		int size = psl.split2(s, '|');
		final DatumTransformSettings par2 = new DatumTransformSettings();
		if (size < 8) {
			par2.setUse(false);
		} else {
			par2.setUse(true);
			// The mode is stored as a numeric code; BursaWolf's code is the default handed to
			// getInt, and fromCode turns the number back into a TransformType, the reverse of
			// getMode().getCode() on the writing side.
			par2.setMode(TransformType.fromCode(psl.getInt(0, TransformType.BursaWolf.getCode())));
			par2.setDX(psl.getDistance(1, 0.0));
			par2.setDY(psl.getDistance(2, 0.0));
			par2.setDZ(psl.getDistance(3, 0.0));
			par2.setRX(psl.getDistance(4, 0.0));
			par2.setRY(psl.getDistance(5, 0.0));
			par2.setRZ(psl.getDistance(6, 0.0));
			par2.setScale(psl.getDistance(7, 0.0));
		}
		ctm.setSevenParHolder(par2);
	}

	/**
	 * Needs five fields: height shift, north slope, east slope and the origin x and y.
	 */
	private void parseVerticalBalancingParameter(final ProjectSettings ctm, final String s) {
		final ParseStringList psl = new ParseStringList();
		int size = psl.split2(s, '|');
		if (size < 5) {
			final CoordinateSystem_VerticalBalancingParameter par2 = new CoordinateSystem_VerticalBalancingParameter();
			par2.setBUse(false);
			ctm.setVerticalBalancingPar(par2);
		} else {
			final CoordinateSystem_VerticalBalancingParameter par2 = new CoordinateSystem_VerticalBalancingParameter();
			par2.setBUse(true);
			par2.setDdH(psl.getDistance(0, 0.0));
			par2.setDNorthSlope(psl.getDistance(1, 0.0));
			par2.setDEastSlope(psl.getDistance(2, 0.0));
			par2.setDOrgx(psl.getDistance(3, 0.0));
			par2.setDOrgy(psl.getDistance(4, 0.0));
			ctm.setVerticalBalancingPar(par2);
		}
	}

	/**
	 * Returns false when the record has fewer than three ';' fields or a first field other than
	 * GEOCOORDSYSTEM, and true once a record has been stored. For example 'GEOCOORDSYSTEM;Site'
	 * has only two fields and returns false without touching the store. The method is
	 * synchronized, so two threads sharing this parser apply their records one at a time.
	 */
	public synchronized boolean parseCoordSystem(final String s) {
		final ParseStringList psl = new ParseStringList();
		if (psl.split2(s, ';') < 3) {
			// reset is called on this early exit as well as before the final return, so both ways
			// out end the same way.
			psl.reset();
			return false;
		}
		boolean ret = true;
		final String cmt = psl.getParseString(0, false).asString();
		switch (cmt) {
		case "GEOCOORDSYSTEM":
			final ProjectSettings ctm = store.buildCoordinateSystem();
			ctm.setStrName2(psl.getItem(1, false).asString());

			String subString = psl.getItem(2, false).asString();
			final ParseStringList psl2 = new ParseStringList();
			// The ellipsoid needs a name and the two values set as Da and Df; with fewer than
			// three parts no ellipsoid is set at all, unlike the sections below that store a
			// disabled object.
			if (psl2.split2(subString, '|') >= 3) {
				final CoordinateSystem_EllipsoidParameter par2 = new CoordinateSystem_EllipsoidParameter();
				par2.setStrName(psl2.getItem(0, false).asString());
				par2.setDa(psl2.getDistance(1, 0.0));
				par2.setDf(psl2.getDistance(2, 0.0));
				ctm.setEllipsoidPar2(par2);
			}
			// Fields 3 to 10 are read by fixed position, and each helper decides from its own
			// field count whether its section is used.
			subString = psl.getItem(3, false).asString();
			parseProjectParameter(ctm, subString);

			subString = psl.getItem(4, false).asString();
			parseDatumParameter(ctm, subString);

			subString = psl.getItem(5, false).asString();
			parseFourParameter(ctm, subString);

			subString = psl.getItem(6, false).asString();
			parseHeightFittingParameter(ctm, subString);

			subString = psl.getItem(7, false).asString();
			parseVerticalBalancingParameter(ctm, subString);

			subString = psl.getItem(8, false).asString();
			final ParseStringList psl3 = new ParseStringList();
			int size = psl3.split2(subString, '|');
			final CoordinateSystem_GeoidPar par3 = new CoordinateSystem_GeoidPar();
			// The geoid needs a mode and a file name; the name is kept as text, not parsed as a
			// number.
			if (size < 2) {
				par3.setBUse(false);
			} else {
				par3.setBUse(true);
				par3.setNGeoidMode(psl3.getInt(0, 0));
				par3.setSzGeoidFile(psl3.getItem(1, false).asString());
			}
			ctm.setGeoidPar2(par3);

			subString = psl.getItem(9, false).asString();
			final ParseStringList psl4 = new ParseStringList();
			size = psl4.split2(subString, '|');
			final CoordinateSystem_CorrectParameter par4 = new CoordinateSystem_CorrectParameter();
			// The correction needs three values, set as Ddx, Ddy and Ddh.
			if (size < 3) {
				par4.setBUse(false);
			} else {
				par4.setBUse(true);
				par4.setDdx(psl4.getDistance(0, 0.0));
				par4.setDdy(psl4.getDistance(1, 0.0));
				par4.setDdh(psl4.getDistance(2, 0.0));
			}
			ctm.setCorrectPar2(par4);

			subString = psl.getItem(10, false).asString();
			parseItrfParameter(ctm, subString);

			// The settings are installed only after every section has been applied, so this method
			// never hands the manager a half-filled object.
			store.setCoordinateSystem(ctm);

			break;
		default:
			ret = false;
			break;
		}
		psl.reset();

		return ret;
	}
}
