/*
 * Converts a coordinate system between this class's inherited fields plus a keyed ParameterSet
 * (transformParams) and the converter library's ProjectSettings object. loadFromCoordSystem first
 * resets to defaults, copies the identity, ellipsoid, projection and seven-parameter datum values
 * into fields, then writes the four-parameter, height fitting, vertical balancing, correction,
 * geoid, localization-type and one-point localization blocks into transformParams as named
 * entries. toCoordSystem goes the other way, building a new ProjectSettings each call. Datum
 * rotations and scale are multiplied on load and divided on save, so the two directions undo each
 * other's unit change.
 */
package app.pelvebex;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.cube.ProjectSettings;

import app.geodesy.CoordSystem;
import app.geodesy.ParameterSet;
import app.geodesy.ParameterSet.CorrectionParams;
import app.geodesy.ParameterSet.FourParams;
import app.geodesy.ParameterSet.GeoidParams;
import app.geodesy.ParameterSet.HgtFitParams;
import app.geodesy.ParameterSet.ParamType;
import app.geodesy.ParameterSet.Entry;
import app.geodesy.ParameterSet.VertParams;
import localization.OnePointLocalization;
import unnamed.AntennaCodes;
import util.NumberParser;

public class CoordSystemSettings extends CoordSystem {
	/** Whether the system was edited since it was last stored (PelveBexDatabase clears it on save). */
	protected boolean changed = false;

	/**
	 * Leaves every inherited field at the value the superclass constructor gives it; nothing is
	 * loaded until loadFromCoordSystem is called.
	 */
	public CoordSystemSettings() {
		super();
	}

	/**
	 * Nothing in this class sets the flag itself, so callers that edit fields must mark the change
	 * through this setter.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Returns 1 when there are no transform entries; otherwise it reads the LocalizationType
	 * entry, which loadFromCoordSystem stores in encoded form, and decodes it before returning.
	 */
	public int getLocalizationType() {
		boolean hasTransformEntries = hasTransformEntries();
		int localizationType = 1;
		if (hasTransformEntries) {
			// The fallback is given in encoded form so that a missing or unparseable entry goes
			// through the same decode call as a stored value.
			int defaultType = AntennaCodes.encode(1);
			Entry entry = transformParams.findEntry(ParamType.LocalizationInfo, "LocalizationType");
			localizationType = AntennaCodes.decode(entry != null ? NumberParser.parseInt(entry.value, defaultType) : defaultType);
		}
		return localizationType;
	}

	public void loadFromCoordSystem(ProjectSettings settings) {
		// Runs before any assignment, so the values copied below are not overwritten by the reset.
		resetToDefaults();

		code = settings.getParameterName();
		name = settings.getLabel();
		key = settings.getUuid();

		EllipsoidParameterWrapper ellipsoid = settings.getEllipsoidHolder();
		// The ellipsoid's Da and Df values are held in falseEasting and falseNorthing here, and
		// toCoordSystem writes them back from those same fields.
		description = ellipsoid.getStrName();
		falseEasting = ellipsoid.getDa();
		falseNorthing = ellipsoid.getDf();

		CoordinateSystem_ProjectParameter projectPar = settings.getProjectPar2();
		projectType = projectPar.getNType();
		standardParallel = projectPar.getDTx();
		scaleFactor = projectPar.getDTy();
		centralMeridian = projectPar.getDCentralMeridian();
		latitudeOfOrigin = projectPar.getDReferenceLatitude();
		standardParallel2 = projectPar.getDProjectionHeight();
		standardParallel1 = projectPar.getDTK();
		longitudeOfOrigin = projectPar.getDParallel1();
		northing = projectPar.getDParallel2();
		offsetX = projectPar.getDAzimuth();
		offsetY = projectPar.getDGridAngle();
		useGeoid = projectPar.getBSouth();

		DatumTransformSettings datumTransformParams = settings.getSevenParHolder();
		useTransform = datumTransformParams.getUse();
		transformType = datumTransformParams.getMode();
		// Both fields get the same mode on load, but only defaultTransformType is written back in
		// toCoordSystem.
		defaultTransformType = datumTransformParams.getMode();
		dx = datumTransformParams.getDX();
		dy = datumTransformParams.getDY();
		dz = datumTransformParams.getDZ();
		// Rotations are held here as the library value times 3600, and scale as the library value
		// times 1E6: a library rotation of 0.001 becomes 3.6, and a scale of 2.5E-6 becomes 2.5.
		// toCoordSystem divides by the same factors.
		rx = datumTransformParams.getRX() * 3600.0;
		ry = datumTransformParams.getRY() * 3600.0;
		rz = datumTransformParams.getRZ() * 3600.0;
		ds = datumTransformParams.getScale() * 1E6;

		/* Collect the remaining values */
		uuid = settings.getSecondaryUuid();
		// These four assignments pair fields and getters whose names differ (remarks from
		// getUniqueId, lastModified from getSequence); toCoordSystem uses the matching setters, so
		// the pairing holds in both directions.
		remarks = settings.getUniqueId();
		source = settings.getDescription();
		lastModified = settings.getSequence();

		/* Store all transform parameters into the parameter set */
		getOrCreateTransformParams(true, true);

		/* 4-parameter */
		final CoordinateSystem_FourParameter fourPar = settings.getFourPar2();
		// The library's y-named members (DOrgy, DCy) go to the E keys and its x-named members to
		// the N keys. toCoordSystem maps them back the same way, so this pairing must change in
		// both methods together.
		transformParams.setBoolean(ParamType.FourPar, "flgUse", fourPar.getBUse());
		transformParams.setDouble(ParamType.FourPar, "centerE", fourPar.getDOrgy());
		transformParams.setDouble(ParamType.FourPar, "centerN", fourPar.getDOrgx());
		transformParams.setDouble(ParamType.FourPar, "rotAngle", fourPar.getDCa());
		transformParams.setDouble(ParamType.FourPar, "scaleFactor", fourPar.getDCk());
		transformParams.setDouble(ParamType.FourPar, "shiftE", fourPar.getDCy());
		transformParams.setDouble(ParamType.FourPar, "shiftN", fourPar.getDCx());

		/* Height fitting */
		final CoordinateSystem_HeightFittingParameter hgtFitPar = settings.getHeightFittingPar2();
		transformParams.setBoolean(ParamType.HgtFit, "flgUse", hgtFitPar.getBUse());
		transformParams.setDouble(ParamType.HgtFit, "A0", hgtFitPar.getA0());
		transformParams.setDouble(ParamType.HgtFit, "A1", hgtFitPar.getA1());
		transformParams.setDouble(ParamType.HgtFit, "A2", hgtFitPar.getA2());
		transformParams.setDouble(ParamType.HgtFit, "A3", hgtFitPar.getA3());
		transformParams.setDouble(ParamType.HgtFit, "A4", hgtFitPar.getA4());
		transformParams.setDouble(ParamType.HgtFit, "A5", hgtFitPar.getA5());
		transformParams.setDouble(ParamType.HgtFit, "originE", hgtFitPar.getY0());
		transformParams.setDouble(ParamType.HgtFit, "originN", hgtFitPar.getX0());

		/* Vertical Balancing */
		final CoordinateSystem_VerticalBalancingParameter vbPar = settings.getVerticalBalancingPar();
		transformParams.setBoolean(ParamType.VertPar, "flgUse", vbPar.getBUse());
		// The mode entry is always written as 0 rather than read from the library object, and
		// toCoordSystem writes no mode back.
		transformParams.setInt(ParamType.VertPar, "mode", 0);
		transformParams.setDouble(ParamType.VertPar, "originE", vbPar.getDOrgy());
		transformParams.setDouble(ParamType.VertPar, "originN", vbPar.getDOrgx());
		transformParams.setDouble(ParamType.VertPar, "deltaH", vbPar.getDdH());
		transformParams.setDouble(ParamType.VertPar, "eastSlope", vbPar.getDEastSlope());
		transformParams.setDouble(ParamType.VertPar, "northSlope", vbPar.getDNorthSlope());

		/* Correction Parameters */
		final CoordinateSystem_CorrectParameter corrPar = settings.getCorrectPar2();
		transformParams.setBoolean(ParamType.Corr, "flgUse", corrPar.getBUse());
		transformParams.setDouble(ParamType.Corr, "deltaE", corrPar.getDdy());
		transformParams.setDouble(ParamType.Corr, "deltaN", corrPar.getDdx());
		transformParams.setDouble(ParamType.Corr, "deltaH", corrPar.getDdh());

		/* Geoid Parameters */
		final CoordinateSystem_GeoidPar geoidPar = settings.getGeoidPar2();
		transformParams.setBoolean(ParamType.Geoid, "flgUse", geoidPar.getBUse());
		transformParams.setInt(ParamType.Geoid, "interpMode", geoidPar.getNGeoidMode());
		// Holds the library's geoid file path and interpolation mode as they are. toCoordSystem
		// restores them only when transform entries exist.
		transformParams.setString(ParamType.Geoid, "filePath", geoidPar.getSzGeoidFile());

		/* Localization Type */
		transformParams.setInt(ParamType.LocalizationInfo, "LocalizationType", AntennaCodes.encode(settings.getState()));

		/* One point localization parameters */
		final OnePointLocalization op = settings.getCorrectSettings();

		// Every nested point object (originGeo, originEnz, originPt2, dirGeo, dirEnz, dirPt2) is
		// dereferenced, so a null one throws NullPointerException partway through. The block
		// entries written before it stay set.
		transformParams.setBoolean(ParamType.OnePtLocalization, "flgUse", op.enabled);
		transformParams.setBoolean(ParamType.OnePtLocalization, "flgAdjustHeightsToLocal", op.adjustLocalHeights);
		transformParams.setString(ParamType.OnePtLocalization, "gblRefPointName", op.originName);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblRefPointLat", op.originGeo.latitude);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblRefPointLon", op.originGeo.longitude);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblRefPointHeight", op.originGeo.height);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblRefPointE", op.originEnz.east);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblRefPointN", op.originEnz.north);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblRefPointZ", op.originEnz.height);
		transformParams.setDouble(ParamType.OnePtLocalization, "lclRefPointE", op.originPt2.east);
		transformParams.setDouble(ParamType.OnePtLocalization, "lclRefPointN", op.originPt2.north);
		transformParams.setDouble(ParamType.OnePtLocalization, "lclRefPointZ", op.originPt2.height);
		transformParams.setString(ParamType.OnePtLocalization, "gblDirPointName", op.dirName);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblDirPointLat", op.dirGeo.latitude);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblDirPointLon", op.dirGeo.longitude);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblDirPointHeight", op.dirGeo.height);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblDirPointE", op.dirEnz.east);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblDirPointN", op.dirEnz.north);
		transformParams.setDouble(ParamType.OnePtLocalization, "gblDirPointZ", op.dirEnz.height);
		transformParams.setDouble(ParamType.OnePtLocalization, "lclDirPointE", op.dirPt2.east);
		transformParams.setDouble(ParamType.OnePtLocalization, "lclDirPointN", op.dirPt2.north);
		transformParams.setDouble(ParamType.OnePtLocalization, "lclDirPointZ", op.dirPt2.height);
		transformParams.setBoolean(ParamType.OnePtLocalization, "flgComputed", op.valid);
		transformParams.setDouble(ParamType.OnePtLocalization, "earthRadius", op.earthRadius);
		transformParams.setDouble(ParamType.OnePtLocalization, "gridScaleFactor", op.projectionScale);
		transformParams.setDouble(ParamType.OnePtLocalization, "heightScaleFactor", op.heightScale);
		transformParams.setDouble(ParamType.OnePtLocalization, "combinedScaleFactor", op.combinedScale);
		// The rotation angle and its cosine and sine are stored as three separate entries exactly
		// as op holds them; nothing here recomputes rotCos or rotSin from rotAngleCWRad.
		transformParams.setDouble(ParamType.OnePtLocalization, "rotAngleCWRad", op.rotAngle);
		transformParams.setDouble(ParamType.OnePtLocalization, "rotCos", op.rotCos);
		transformParams.setDouble(ParamType.OnePtLocalization, "rotSin", op.rotSin);
	}

	/**
	 * Each call builds a new ProjectSettings(0) and fills it from the current fields and
	 * transformParams. Blocks are read from their holder, edited, and passed back through the
	 * matching setter.
	 */
	public ProjectSettings toCoordSystem() {
		/* Store base preferences */
		ProjectSettings settings = new ProjectSettings(0);
		settings.setStrName2(code);
		settings.setLabel(name);
		settings.setUuid(key);
		settings.setSecondaryUuid(uuid);
		settings.setUniqueId(remarks, false);
		settings.setDescription(source);
		settings.setSequence(lastModified);
		// Writes the decoded localization type; loadFromCoordSystem encodes getState() on the way
		// in.
		settings.setState(getLocalizationType());

		/* Ellipsoid Parameters */
		EllipsoidParameterWrapper ellipsoid = settings.getEllipsoidHolder();

		/* Map ellipsoid names to the names the converter expects */
		if (description.equals("WGS84") || description.equals("WGS_1984")) {
			description = "WGS-84";
		} else if (description.equals("GRS 1980") || description.equals("GRS_1980")) {
			description = "GRS80";
		} else if (description.equals("Everest 1830 (1937 Adjustment)")) {
			description = "Everest-1830(1937 Adjustment)";
		} else if (description.equals("Everest 1830_1975 Definition")) {
			description = "Everest-1830(1975 Definition)";
		} else if (description.equals("Clarke 1866")) {
			description = "clarke66";
		}

		// description is reassigned on this object itself, so after one call it keeps the
		// converter's spelling, for example "WGS_1984" becomes "WGS-84". Names not listed pass
		// through unchanged, and a null description throws at the first equals check.
		ellipsoid.setStrName(description);
		ellipsoid.setDa(falseEasting);
		ellipsoid.setDf(falseNorthing);

		// The ellipsoid holder is passed back through its setter after editing, following the same
		// get, edit, set pattern as every block below.
		settings.setEllipsoidPar2(ellipsoid);

		// Projection Parameters
		CoordinateSystem_ProjectParameter projectPar = settings.getProjectPar2();
		projectPar.setNType(projectType);
		projectPar.setDTx(standardParallel);
		projectPar.setDTy(scaleFactor);
		projectPar.setDCentralMeridian(centralMeridian);
		projectPar.setDReferenceLatitude(latitudeOfOrigin);
		projectPar.setDProjectionHeight(standardParallel2);
		projectPar.setDTK(standardParallel1);
		projectPar.setDParallel1(longitudeOfOrigin);
		projectPar.setDParallel2(northing);
		projectPar.setDAzimuth(offsetX);
		projectPar.setDGridAngle(offsetY);
		projectPar.setBSouth(useGeoid);

		// Projection values go back in the same field-to-setter pairing that loadFromCoordSystem
		// used on the way in, so the two methods must change together.
		settings.setProjectPar(projectPar);

		DatumTransformSettings datumTransformParams = settings.getSevenParHolder();
		datumTransformParams.setUse(useTransform);
		// Writes defaultTransformType; a transformType changed after loading does not reach the
		// library object.
		datumTransformParams.setMode(defaultTransformType);
		datumTransformParams.setDX(dx);
		datumTransformParams.setDY(dy);
		datumTransformParams.setDZ(dz);
		// Reverses the load-time unit change, e.g. rx 3.6 gives 0.001 and ds 2.5 gives 2.5E-6.
		datumTransformParams.setRX(rx / 3600.0);
		datumTransformParams.setRY(ry / 3600.0);
		datumTransformParams.setRZ(rz / 3600.0);
		datumTransformParams.setScale(ds / 1E6);
		
		settings.setSevenParHolder(datumTransformParams);

		/* Save all Transform parameters */
		boolean hasTransformEntries = hasTransformEntries();

		// 4-par
		final CoordinateSystem_FourParameter fourPar = settings.getFourPar2();

		// With no transform entries only the use flag is cleared; the other four-parameter values
		// stay as the new ProjectSettings created them.
		if (!hasTransformEntries) {
			fourPar.setBUse(false);
		} else {
			final FourParams par = transformParams.getFourParams();
			fourPar.setBUse(par.useFlag);
			fourPar.setDOrgy(par.centerE);
			fourPar.setDOrgx(par.centerN);
			fourPar.setDCa(par.rotAngle);
			fourPar.setDCk(par.scaleFactor);
			fourPar.setDCy(par.shiftE);
			fourPar.setDCx(par.shiftN);
		}

		settings.setFourPar2(fourPar);

		// Height fitting
		final CoordinateSystem_HeightFittingParameter hgtFitPar = settings.getHeightFittingPar2();

		// The same rule applies to every block from here to the geoid block: no entries means the
		// block is only switched off, and entries mean every value is copied from the typed
		// ParameterSet getter.
		if (!hasTransformEntries) {
			hgtFitPar.setBUse(false);
		} else {
			final HgtFitParams params = transformParams.getHgtFitParams();
			hgtFitPar.setBUse(params.useFlag);
			hgtFitPar.setA0(params.a0);
			hgtFitPar.setA1(params.a1);
			hgtFitPar.setA2(params.a2);
			hgtFitPar.setA3(params.a3);
			hgtFitPar.setA4(params.a4);
			hgtFitPar.setA5(params.a5);
			hgtFitPar.setY0(params.originE);
			hgtFitPar.setX0(params.originN);
		}

		settings.setHeightFittingPar2(hgtFitPar);

		// Vertical Balancing
		final CoordinateSystem_VerticalBalancingParameter vbPar = settings.getVerticalBalancingPar();

		if (!hasTransformEntries) {
			vbPar.setBUse(false);
		} else {
			// No mode is copied to the library object, matching the constant 0 stored on load.
			final VertParams params = transformParams.getVertParams();
			vbPar.setBUse(params.useFlag);
			vbPar.setDOrgy(params.originE);
			vbPar.setDOrgx(params.originN);
			vbPar.setDdH(params.deltaH);
			vbPar.setDEastSlope(params.eastSlope);
			vbPar.setDNorthSlope(params.northSlope);
		}

		settings.setVerticalBalancingPar(vbPar);

		// Correction Parameters
		final CoordinateSystem_CorrectParameter corrPar = settings.getCorrectPar2();

		if (!hasTransformEntries) {
			corrPar.setBUse(false);
		} else {
			// deltaE goes to Ddy and deltaN to Ddx, the reverse of the pairing used when loading.
			final CorrectionParams params = transformParams.getCorrectionParams();
			corrPar.setBUse(params.useFlag);
			corrPar.setDdy(params.deltaE);
			corrPar.setDdx(params.deltaN);
			corrPar.setDdh(params.deltaH);
		}

		settings.setCorrectPar2(corrPar);

		// Geoid Parameters
		final CoordinateSystem_GeoidPar geoidPar = settings.getGeoidPar2();

		if (!hasTransformEntries) {
			geoidPar.setBUse(false);
		} else {
			final GeoidParams params = transformParams.getGeoidParams();
			geoidPar.setBUse(params.useFlag);
			// Copies the geoid path and interpolation mode straight from the typed geoid
			// parameters.
			geoidPar.setNGeoidMode(params.interpMode);
			geoidPar.setSzGeoidFile(params.filePath);
		}

		settings.setGeoidPar2(geoidPar);

		/* Initialize the one point localization settings with all the parameters */
		if (hasTransformEntries) {
			// One-point localization is only initialized when entries exist; otherwise the
			// settings keep what ProjectSettings(0) gave them.
			final ParameterSet op = transformParams;
			settings.initCorrectSettings(op.getOnePointLocalizationParams());
		}

		// The caller receives a new object each time; later changes to this instance's fields do
		// not reach it.
		return settings;
	}

	/**
	 * Builds a fully loaded instance in one step, equivalent to the no-argument constructor
	 * followed by loadFromCoordSystem.
	 */
	public CoordSystemSettings(ProjectSettings settings) {
		super();

		loadFromCoordSystem(settings);
	}
}
