/*
 * Keeps the project's coordinate system settings in one lazily created instance. It compares two
 * settings sets group by group and returns a status code, which drives whether a UUID is kept or
 * regenerated before saving. It writes the RTK input parameter groups to the project manager as
 * pipe-separated strings and reads them back in the same field order. It projects between WGS84
 * latitude/longitude and a transverse Mercator grid, either through the shared converter held in
 * coordSystem or through proj4j. startConversion saves and exports the settings, notifies the
 * device manager, then converts records in the background once the geoid is prepared. Most public
 * methods are synchronized on the instance because configureGauss rewrites the one shared
 * converter on every call.
 */
package com.bratania.project;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.geo.coordconvert.xyhCoord;

import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.cube.GeoidCorrector;
import com.bratania.cube.ProjectSettings;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.ExtendedTaskCallbacks;
import app.activity.ParseStringList;
import app.project.MainController;
import app.project.RecordConverter;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.survey.db.CoordSystemExporter;
import app.geodesy.TransformType;
import model.Datum;
import model.Ellipsoid;
import model.Environment2;
import model.HorizontalAdjustment;
import model.JobFileModel;
import model.Projection2;
import model.VerticalAdjustment;
import localization.OnePointLocalization;
import coordsystem.type.ProjectionType;
import gnss.receiver.DeviceManager;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.PelveBexDatabase;
import app.pelvebex.StdPelveBexStore;
import app.pelvebex.UserPelveBexStore;
import app.util2.ConditionalTask;
import app.util2.ThreadUtils;
import text.StringFormat;
import unnamed.AntennaCodes;
import app.util.NumberFormats;

import java.util.Locale;
import java.util.UUID;

/**
 * CoordinateSystemManager class - coordinate system configuration manager
 */
public class CoordinateSystemManager extends CoordinateProject {
    /**
     * Singleton instance
     */
    private static CoordinateSystemManager theInstance = null;
    /**
     * Coordinate converter used for Gauss projections
     */
    private final com.bratania.cube.CoordinateConverter coordSystem = new com.bratania.cube.CoordinateConverter();

    /**
     * Constructor
     */
    private CoordinateSystemManager() {
    }

    /**
     * Compares with the stored file
     */
    private synchronized int compareWithStoredFile() {
        // Reads the stored coordinate system file named by the store into a separate object; an
        // invalid file yields 1, a code compareSystems itself never returns, so callers can tell
        // "no usable file" apart from every comparison result.
        com.bratania.cube.CoordinateSystemManager file = new com.bratania.cube.CoordinateSystemManager();
        file.setFileName(this.store.getFileName());
        if (!file.isFileValid()) return 1;

        return compareSystems(file.buildCoordinateSystem(), this.settings);
    }

    /**
     * Compares two coordinate settings objects
     *
     * @param first  ProjectSettings object
     * @param second ProjectSettings object
     */
	public static int compareSystems(ProjectSettings first, ProjectSettings second) {
        // Returns the first difference found, in a fixed group order: 5 for any ellipsoid,
        // projection, seven-parameter, four-parameter, height fitting, correction, vertical
        // balancing, ITRF or localization mismatch; 6 for geoid; 4 for the parameter name; 3 for
        // the UUID; 2 when everything matches. Because the checks stop at the first mismatch, a
        // pair differing in both geoid and name returns 6, never 4. needsReset treats 2 and 4 as
        // "same system", so a renamed but otherwise identical system keeps its identity.
        EllipsoidParameterWrapper firstWrapper = first.getEllipsoidHolder();
        EllipsoidParameterWrapper secondWrapper = second.getEllipsoidHolder();
        String firstName = firstWrapper.getStrName();
        String secondName = secondWrapper.getStrName();
        double firstDa = firstWrapper.getDa();
        double secondDa = secondWrapper.getDa();
        double firstDf = firstWrapper.getDf();
        double secondDf = secondWrapper.getDf();
        // check ellipsoid parameters
        if (!firstName.equalsIgnoreCase(secondName)) return 5;
        // The semi-major axis is compared within 1E-5 and the next check compares Df, the inverse
        // flattening (importParameters stores 1/flattening there), within 1E-10; the name check
        // above ignores letter case.
        if (NumberFormats.isDifferent(firstDa, secondDa, 1E-5)) return 5;
        if (NumberFormats.isDifferent(firstDf, secondDf, 1E-10)) return 5;
        // check projection parameters
        CoordinateSystem_ProjectParameter firstProj = first.getProjectPar2();
        CoordinateSystem_ProjectParameter secondProj = second.getProjectPar2();
        // check projection/grid parameters
        if (NumberFormats.isDifferent(firstProj.getDCentralMeridian(), secondProj.getDCentralMeridian(), 1E-6)) return 5;
        if (firstProj.getBSouth() != secondProj.getBSouth()) return 5;
        if (NumberFormats.isDifferent(firstProj.getDAzimuth(), secondProj.getDAzimuth(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDGridAngle(), secondProj.getDGridAngle(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDParallel1(), secondProj.getDParallel1(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDParallel2(), secondProj.getDParallel2(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDProjectionHeight(), secondProj.getDProjectionHeight(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDReferenceLatitude(), secondProj.getDReferenceLatitude(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDTK(), secondProj.getDTK(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDTx(), secondProj.getDTx(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(firstProj.getDTy(), secondProj.getDTy(), 1E-8)) return 5;
        // The projection type code is compared with != because it is an int code, not a measured
        // value.
        if (firstProj.getNType() != secondProj.getNType()) return 5;
        // check seven parameter transformation
        DatumTransformSettings sevenFirst = first.getSevenParHolder();
        DatumTransformSettings sevenSecond = second.getSevenParHolder();
        // The use flag and mode are compared exactly before any number, so two sets that both have
        // the transform disabled still differ if their stored values differ.
        if (sevenFirst.getUse() != sevenSecond.getUse()) return 5;
        if (NumberFormats.isDifferent(sevenFirst.getDX(), sevenSecond.getDX(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(sevenFirst.getDY(), sevenSecond.getDY(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(sevenFirst.getDZ(), sevenSecond.getDZ(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(sevenFirst.getScale(), sevenSecond.getScale(), 1e-8)) return 5;
        if (NumberFormats.isDifferent(sevenFirst.getRX(), sevenSecond.getRX(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(sevenFirst.getRY(), sevenSecond.getRY(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(sevenFirst.getRZ(), sevenSecond.getRZ(), 1E-8)) return 5;
        if (sevenFirst.getMode() != sevenSecond.getMode()) return 5;
        // check four parameter transformation
        CoordinateSystem_FourParameter fourParRTKFirst = first.getFourPar2();
        CoordinateSystem_FourParameter fourParRTKSecond = second.getFourPar2();
        if (fourParRTKFirst.getBUse() != fourParRTKSecond.getBUse()) return 5;
        if (NumberFormats.isDifferent(fourParRTKFirst.getDCa(), fourParRTKSecond.getDCa(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fourParRTKFirst.getDCk(), fourParRTKSecond.getDCk(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fourParRTKFirst.getDCx(), fourParRTKSecond.getDCx(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fourParRTKFirst.getDCy(), fourParRTKSecond.getDCy(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fourParRTKFirst.getDOrgx(), fourParRTKSecond.getDOrgx(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fourParRTKFirst.getDOrgy(), fourParRTKSecond.getDOrgy(), 1E-8)) return 5;
        // height fitting
        CoordinateSystem_HeightFittingParameter fittingFirst = first.getHeightFittingPar2();
        // The height fitting group checks the flag and all eight coefficients and origin values at
        // the same 1E-8 tolerance.
        CoordinateSystem_HeightFittingParameter fittingSecond = second.getHeightFittingPar2();
        if (fittingFirst.getBUse() != fittingSecond.getBUse()) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getA0(), fittingSecond.getA0(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getA1(), fittingSecond.getA1(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getA2(), fittingSecond.getA2(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getA3(), fittingSecond.getA3(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getA4(), fittingSecond.getA4(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getA5(), fittingSecond.getA5(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getX0(), fittingSecond.getX0(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(fittingFirst.getY0(), fittingSecond.getY0(), 1E-8)) return 5;
        // correction
        CoordinateSystem_CorrectParameter correctFirst = first.getCorrectPar2();
        // The correction group checks its flag and the three shifts dx, dy and dh.
        CoordinateSystem_CorrectParameter correctSecond = second.getCorrectPar2();
        if (correctFirst.getBUse() != correctSecond.getBUse()) return 5;
        if (NumberFormats.isDifferent(correctFirst.getDdh(), correctSecond.getDdh(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(correctFirst.getDdx(), correctSecond.getDdx(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(correctFirst.getDdy(), correctSecond.getDdy(), 1E-8)) return 5;
        // vertical balancing
        CoordinateSystem_VerticalBalancingParameter verticalFirst = first.getVerticalBalancingPar();
        // The vertical balancing mode is an int, so it is compared exactly after the five values.
        CoordinateSystem_VerticalBalancingParameter verticalSecond = second.getVerticalBalancingPar();
        if (verticalFirst.getBUse() != verticalSecond.getBUse()) return 5;
        if (NumberFormats.isDifferent(verticalFirst.getDdH(), verticalSecond.getDdH(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(verticalFirst.getDEastSlope(), verticalSecond.getDEastSlope(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(verticalFirst.getDNorthSlope(), verticalSecond.getDNorthSlope(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(verticalFirst.getDOrgx(), verticalSecond.getDOrgx(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(verticalFirst.getDOrgy(), verticalSecond.getDOrgy(), 1E-8)) return 5;
        if (verticalFirst.getNMode() != verticalSecond.getNMode()) return 5;
        // check ITRF transformation
        int check = AppHelper.BRAND_COLOR;
        CoordinateSystem_ITRFParameter itrfFirst = first.getITRFPar2();
        CoordinateSystem_ITRFParameter itrfSecond = second.getITRFPar2();
        // The ITRF flag and type must match exactly; the value read through getDSrcEph tolerates
        // 1E-4, much looser than the velocities at 1E-8.
        if (itrfFirst.getBUse() != itrfSecond.getBUse()) return 5;
        if (itrfFirst.getNType() != itrfSecond.getNType()) return 5;
        if (NumberFormats.isDifferent(itrfFirst.getDSrcEph(), itrfSecond.getDSrcEph(), 1E-4)) return 5;
        if (NumberFormats.isDifferent(itrfFirst.getDVelocityX(), itrfSecond.getDVelocityX(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(itrfFirst.getDVelocityY(), itrfSecond.getDVelocityY(), 1E-8)) return 5;
        if (NumberFormats.isDifferent(itrfFirst.getDVelocityZ(), itrfSecond.getDVelocityZ(), 1E-8)) return 5;
        if (itrfFirst.getBInputVelocity() != itrfSecond.getBInputVelocity()) return 5;
        // check localization parameters
        OnePointLocalization localFirst = first.getCorrectSettings();
        OnePointLocalization localSecond = second.getCorrectSettings();
        // Enabled and height-adjust flags must match first; the full field comparison still runs
        // when both sides are disabled, so a disabled localization with a different origin still
        // yields 5.
        boolean ok = localFirst.enabled == localSecond.enabled && localFirst.adjustLocalHeights == localSecond.adjustLocalHeights;
        if (ok) {
            ok = localFirst.valid == localSecond.valid;
        }
        // Point names are compared case-sensitively, unlike the ellipsoid and geoid names; points
        // and the rotation use 1E-8 and 1E-6, while the three scales use the much tighter 1E-11.
        if (ok) {
            // every comparison is evaluated
            ok = localFirst.originName.equals(localSecond.originName)
                    & localFirst.originGeo.nearlyEquals(localSecond.originGeo, 1E-8)
                    & localFirst.originPt2.nearlyEquals(localSecond.originPt2, 1E-8)
                    & localFirst.originEnz.nearlyEquals(localSecond.originEnz, 1E-8)
                    & localFirst.dirName.equals(localSecond.dirName)
                    & localFirst.dirGeo.nearlyEquals(localSecond.dirGeo, 1E-8)
                    & localFirst.dirPt2.nearlyEquals(localSecond.dirPt2, 1E-8)
                    & localFirst.dirEnz.nearlyEquals(localSecond.dirEnz, 1E-8)
                    & Math.abs(localFirst.rotAngle - localSecond.rotAngle) < 1E-6
                    & Math.abs(localFirst.projectionScale - localSecond.projectionScale) < 1E-11
                    & Math.abs(localFirst.heightScale - localSecond.heightScale) < 1E-11
                    & Math.abs(localFirst.combinedScale - localSecond.combinedScale) < 1E-11;
        }

        // A localization mismatch maps to the same code 5 as the parameter groups above.
        if (!ok) return 5;
        // geoid parameters
        CoordinateSystem_GeoidPar geoidFirst = first.getGeoidPar2();
        CoordinateSystem_GeoidPar geoidSecond = second.getGeoidPar2();
        if (geoidFirst.getBUse() != geoidSecond.getBUse()) return 6;
        if (NumberFormats.isDifferent(geoidFirst.getDHeightOffset(), geoidSecond.getDHeightOffset(), 1E-8))
            return 6;
        if (geoidFirst.getNGeoidMode() != geoidSecond.getNGeoidMode()) return 6;
        // The geoid file name is compared ignoring case, so paths differing only in letter case
        // count as equal.
        if (!geoidFirst.getSzGeoidFile().equalsIgnoreCase(geoidSecond.getSzGeoidFile())) return 6;
        // parameter name
        if (!first.getParameterName().equalsIgnoreCase(second.getParameterName())) return 4;
        // check UUID
        if (!first.getUuid().equalsIgnoreCase(second.getUuid())) return 3;
        // all is the same
        return 2;
    }

    /**
     * Gets singleton instance
     */
    public static synchronized CoordinateSystemManager getInstance() {
        // The class-level lock of this synchronized static method makes the null check and
        // creation atomic, so concurrent first calls cannot build two instances.
        if (CoordinateSystemManager.theInstance == null)
            CoordinateSystemManager.theInstance = new CoordinateSystemManager();

        return CoordinateSystemManager.theInstance;
    }

    /**
     * Configures Gauss projection system
     *
     * @param longitude Central meridian
     */
    private synchronized com.bratania.cube.CoordinateConverter configureGauss(double longitude) {
        // configure projection parameters
        CoordinateSystem_ProjectParameter projectPar = this.coordSystem.getProjection();
        // Rewrites the one shared converter on every call, so a result from a previous call
        // reflects this call's meridian once it runs; callers use the returned converter
        // immediately inside their own synchronized method. Tx is the false northing (0) and Ty
        // the false easting (500000), the same order importParameters uses. The scale 0.9996
        // differs from the scale 1 used by blhToXyh, so grid values from the two paths are not
        // interchangeable: at the central meridian both give 500000 east, but northings differ by
        // that factor.
        projectPar.setNType(ProjectionType.ProjectType_GAUSS.getCode());
        projectPar.setDCentralMeridian(longitude);
        projectPar.setDTx(0.0D);
        projectPar.setDTy(500000.0D);
        projectPar.setDTK(0.9996D);
        projectPar.setDProjectionHeight(0.0D);
        projectPar.setDReferenceLatitude(0.0D);
        projectPar.setDParallel1(0.0D);
        projectPar.setDParallel2(0.0D);
        this.coordSystem.setProjection(projectPar);
        // configure source ellipsoid parameters
        CoordinateSystem_EllipsoidParameter ellipsoidWGS84 = new CoordinateSystem_EllipsoidParameter();
        // WGS84 values: semi-major axis 6378137 m and inverse flattening 298.257223563.
        ellipsoidWGS84.setDa(6378137);
        ellipsoidWGS84.setDf(298.257223563D);
        this.coordSystem.setSourceEllipsoid(ellipsoidWGS84);
        // set destination ellipsoid parameters
        // Now it is the same as source
        CoordinateSystem_EllipsoidParameter parEllipsoid = new CoordinateSystem_EllipsoidParameter();
        parEllipsoid.setDa(6378137);
        parEllipsoid.setDf(298.257223563D);
        this.coordSystem.setDestEllipsoid(parEllipsoid);
        // return object
        return this.coordSystem;
    }

    /**
     * Formats double value for export
     */
    private static String formatDouble(double value, int decimals) {
    	// The doubled percent sign escapes a literal '%', so decimals 4 builds the pattern "%.4f".
    	// Trailing zeros after the decimal point are then removed, and the point too when nothing
    	// is left after it: 12.5 with 4 decimals gives "12.5000" and then "12.5", and 3.0 gives
    	// "3". A result with no '.', such as 100 with 0 decimals, is kept whole, so zeros before
    	// the point survive. The trim loop always stops at the '.' at the latest, so pos never
    	// reaches 0 there; "-0.0000" becomes "-0".
    	String format = String.format(Locale.ENGLISH, "%%.%df", decimals);
        String result = StringFormat.formatWithLocale(Locale.ENGLISH, format, value);
        if(result.indexOf('.') > 0) {
            int pos = result.length();
            while(pos > 0) {
                if (result.charAt(pos - 1) != '0') break;
                pos -= 1;
            }
            if (result.charAt(pos - 1) == '.') pos -= 1;

            result = result.substring(0, pos);
        }

        return result;
    }

    @Override
    public synchronized void loadSettings(Context context, ProjectSettings settings) {
    	// The export reads this.settings after the superclass call, so it sees what that call
    	// stored; every reload through this method, including importParameters, revertChanges and
    	// startConversion with save, therefore triggers an export.
    	super.loadSettings(context, settings);
		MainController controller = MainController.getInstance();
		CoordSystemExporter.exportCoordinateSystem(context, controller, this.settings);
    }
    
    /**
     * Projects BLH to XYH
     *
     * @param dEastLat   East Latitude
     * @param dNorthLong North Longitude
     * @param dHeight    Altitude
     * @param dwgs84lg   Central meridian
     * @return Projection result
     */
    public synchronized xyhCoord toXyh(double dEastLat, double dNorthLong, double dHeight, double dwgs84lg) {
        // The first argument is written to latitude and the second to longitude; the pooled source
        // is recycled right after projecting and must not be used afterwards. Uses the 0.9996
        // Gauss setup of configureGauss.
        PooledBlhCoord source = BlhCoordPool.getInstance().obtain();
        source.setLatitude(dEastLat);
        source.setLongitude(dNorthLong);
        source.setAltitude(dHeight);
        CoordHolder destination = new CoordHolder();
        configureGauss(dwgs84lg).blhToXyh(source, destination);
        source.recycle();
        return destination.takeNative();
    }

    /**
     * Projects BLH to XYH
     *
     * @param source  BlhCoord object
     * @param dwgs84L Central meridian
     * @return projection result
     */
    public synchronized CoordHolder projectCoordinate(PooledBlhCoord source, double dwgs84L) {
    	// Unlike toXyh, the caller's pooled source is neither copied nor recycled here; the caller
    	// keeps ownership of it.
    	CoordHolder headingOut = new CoordHolder();
        configureGauss(dwgs84L).blhToXyh(source, headingOut);
        return headingOut;
    }

    protected boolean needsReset(PelveBexDatabase store, boolean defValue) {
		// Looks up the entry with the current UUID in the given store; when none exists, defValue
		// decides. When found, only codes 2 (identical) and 4 (name only) mean no reset, so codes
		// 3, 5 and 6 all ask for one.
		CoordSystemSettings coordSystemSettings = store.findPelveBex(this.settings.getUuid());
		boolean needReset = defValue;
		if(coordSystemSettings != null) {
			int code = compareSystems(coordSystemSettings.toCoordSystem(), this.settings);
			needReset = code != 2 && code != 4; 
		}
		return needReset;
    }

	/**
	 * Converts the project records in the background once the geoid is prepared
	 * @param callbacks Task callbacks
	 * @param start Start of the record range
	 * @param end End of the record range
	 * @param task Task run after the conversion, may be null
	 */
	public void runConversionAsync(final ExtendedTaskCallbacks callbacks, final int start, final int end,
			final ConditionalTask task) {
		// The work runs in the callback handed to GeoidCorrector.prepareGeoid, so no record is
		// converted before the geoid step. The range is split at start + (end - start) / 2, which
		// avoids the int overflow that (start + end) / 2 could hit: start 0 and end 10 give 5, so
		// records from 0 to 5 are converted and points from 5 to 10 are reloaded; end 7 gives 3 by
		// integer division. The optional task runs last, through ThreadUtils.
		GeoidCorrector.prepareGeoid(new ConditionalTask() {
			@Override
			public void run2() {
				RecordConverter converter = new RecordConverter();
				converter.convertRecords(callbacks, start, start + (end - start) / 2);
				PointLayer.getInstance().reloadPoints(callbacks, start + (end - start) / 2, end);
				if (task != null) {
					int check = AppHelper.BRAND_COLOR;
					ThreadUtils.runTask(task);
				}
			}
		}, callbacks);
	}
    
    public boolean importParameters(final Context context, JobFileModel model) {
		// The same Helmert mode is applied to both supported datum cases below.
		TransformType transformType = TransformType.Helmert;
    	Environment2 environment = model.getEnvironment();
        Ellipsoid ellipsoid = environment.getEllipsoid();
        Datum datum = environment.getDatum();
        Projection2 projection = environment.getProjection();
        HorizontalAdjustment horizontalAdjustment = environment.getHorizontalAdjustment();
        VerticalAdjustment verticalAdjustment = environment.getVerticalAdjustment();
        // Only a projection whose AntennaCodes ordinal is 1 is accepted; anything else returns
        // false before any state is touched.
        if(AntennaCodes.ordinal(projection.type) != 1) {
        	return false;
        }
        int type = ProjectionType.PRJ_TRANSVERSE_MERCATOR.getCode();
		// This field is set before the datum check, so a false return for an unsupported datum
		// still leaves it changed.
		coordSystemType = CoordinateConversionType.LocalCoordinateConversion;
    	// The new settings object starts with state 1 and the job's name, and replaces the current
    	// settings only through loadSettings at the end.
    	ProjectSettings settings = new ProjectSettings(0);
        settings.initialize();
        settings.setStrName2(model.getName());
    	settings.setState(1);
        /*
         * Ellipsoid settings
         */
        EllipsoidParameterWrapper ellipsoidHolder = settings.getEllipsoidHolder();
        ellipsoidHolder.Initialize();
        ellipsoidHolder.setDa(ellipsoid.earthRadius);
        // The model holds the flattening itself, while Df stores its inverse: a flattening of
        // 1/298.257223563 becomes 298.257223563.
        ellipsoidHolder.setDf(1.0 / ellipsoid.flattening);
        settings.setEllipsoidPar2(ellipsoidHolder);
        settings.applyEllipsoidFromCatalog();
        DatumTransformSettings datumTransformSettings = settings.getSevenParHolder();
        datumTransformSettings.setUse(false);
        // Ordinal 1 is a translation-only datum and ordinal 2 a full seven-parameter datum; any
        // other ordinal returns false without loading anything.
        switch(AntennaCodes.ordinal(datum.type)) {
            case 1: {
            	datumTransformSettings.setUse(true);
            	datumTransformSettings.setMode(transformType);
            	datumTransformSettings.setDX(datum.translation.xCoord);
            	datumTransformSettings.setDY(datum.translation.yCoord);
            	datumTransformSettings.setDZ(datum.translation.zCoord);
            	// With translation only, rotations are zero and the scale is zero because scale is
            	// stored as an offset from 1, as the other case shows.
            	datumTransformSettings.setRX(0.0);
            	datumTransformSettings.setRY(0.0);
            	datumTransformSettings.setRZ(0.0);
            	datumTransformSettings.setScale(0.0);
                break;
            }
            case 2: {
            	datumTransformSettings.setUse(true);
            	datumTransformSettings.setMode(transformType);
            	datumTransformSettings.setDX(datum.translation.xCoord);
            	datumTransformSettings.setDY(datum.translation.yCoord);
            	datumTransformSettings.setDZ(datum.translation.zCoord);
            	datumTransformSettings.setRX(datum.rotation.xCoord);
            	datumTransformSettings.setRY(datum.rotation.yCoord);
            	datumTransformSettings.setRZ(datum.rotation.zCoord);
            	// The model's scale is a factor near 1, so 1.000002 is stored as about 0.000002.
            	datumTransformSettings.setScale(datum.scale - 1.0);
                break;
            }
            default: {
            	return false;
            }
        }
    	settings.setSevenParHolder(datumTransformSettings);
        /*
         * Projection settings
         */
        CoordinateSystem_ProjectParameter projectParameter = settings.getProjectPar2();
        projectParameter.Initialize();
    	projectParameter.setNType(type);
    	projectParameter.setDCentralMeridian(projection.centralLongitude);
    	// Tx holds the false northing and Ty the false easting, the same axis order configureGauss
    	// uses with 500000 in Ty.
    	projectParameter.setDTx(projection.falseNorthing);
    	projectParameter.setDTy(projection.falseEasting);
    	projectParameter.setDTK(projection.scale);
    	projectParameter.setDReferenceLatitude(projection.centralLatitude);
    	projectParameter.setBSouth(projection.southAzimuth);
        settings.setProjectPar(projectParameter);
        /*
         * 2D adjustment
         */
        CoordinateSystem_FourParameter coordinateSystemFourParameter = settings.getFourPar2();
        coordinateSystemFourParameter.Initialize();
        // Left disabled with initialized values unless the model's adjustment ordinal is 1.
        if(AntennaCodes.ordinal(horizontalAdjustment.type) == 1) {
        	coordinateSystemFourParameter.setBUse(true);
        	// The parameter's x is the model's y and vice versa for both origin and translation,
        	// consistent with the north-first axes of the projection above; rotation and scale
        	// factor copy unchanged.
        	coordinateSystemFourParameter.setDOrgx(horizontalAdjustment.origin.yCoord);
        	coordinateSystemFourParameter.setDOrgy(horizontalAdjustment.origin.xCoord);
        	coordinateSystemFourParameter.setDCa(horizontalAdjustment.rotation);
        	coordinateSystemFourParameter.setDCx(horizontalAdjustment.translation.yCoord);
        	coordinateSystemFourParameter.setDCy(horizontalAdjustment.translation.xCoord);
        	coordinateSystemFourParameter.setDCk(horizontalAdjustment.scaleFactor);
        }
    	settings.setFourPar2(coordinateSystemFourParameter);
        /*
         * 1D adjustment
         */
        CoordinateSystem_VerticalBalancingParameter verticalBalancingParameter = settings.getVerticalBalancingPar();
        verticalBalancingParameter.Initialize();
        // As with the horizontal adjustment, only ordinal 1 enables the vertical adjustment.
        if(AntennaCodes.ordinal(verticalAdjustment.type) == 1) {
        	verticalBalancingParameter.setBUse(true);
        	verticalBalancingParameter.setNMode(2);
        	// Origin and slopes are again swapped between model x/y and parameter x/y: north slope
        	// from y, east slope from x.
        	verticalBalancingParameter.setDOrgx(verticalAdjustment.origin.yCoord);
        	verticalBalancingParameter.setDOrgy(verticalAdjustment.origin.xCoord);
        	verticalBalancingParameter.setDNorthSlope(verticalAdjustment.slope.yCoord);
        	verticalBalancingParameter.setDEastSlope(verticalAdjustment.slope.xCoord);
        	verticalBalancingParameter.setDdH(verticalAdjustment.constantAdjustment);
        }
    	settings.setVerticalBalancingPar(verticalBalancingParameter);
        // Goes through the exporting override, so an accepted import is also exported immediately.
        loadSettings(context, settings);
        return true;
    }

    /*
     *  ---------------------------------------------------------------------
     *  Storing RTK input coordinate parameters
     *  ---------------------------------------------------------------------
     */

    public synchronized void loadParameters() {
    	// Locks this and then the ProjectManager instance, the same order saveParameters uses, so
    	// the two cannot deadlock against each other. Each of the eight groups is a '|' separated
    	// string whose first field must be 1; otherwise the processor gets the group switched off
    	// with a default-constructed parameter object. saveParameters writes an empty string for a
    	// switched-off group, which lacks that leading 1. Missing numeric fields default to 0.0
    	// and missing ints to 0.
    	ProjectFile project = ProjectManager.getInstance();
    	synchronized (project) {
    		// LoadRTKInputEllipsoidPar
    		ParseStringList stringList = new ParseStringList();
    		// Layout "1|name|a|Df", the same order saveParameters writes, for example
    		// "1|WGS84|6378137|298.257223563".
    		stringList.split2(project.getRtcmInputEllipsoid(), '|');
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			CoordinateSystem_EllipsoidParameter ellipsoidParameter = new CoordinateSystem_EllipsoidParameter();
    			// name
    			ellipsoidParameter.setStrName(stringList.getParseString(1, false).asString());
    			// Da
    			double value = stringList.getDistance(2, 0.0);
    			ellipsoidParameter.setDa(value);
    			// Df
    			value = stringList.getDistance(3, 0.0);
    			ellipsoidParameter.setDf(value);
    			//
    			this.rtkProcessor.setDestEllipsoid(true, ellipsoidParameter);
    		}
    		else this.rtkProcessor.setDestEllipsoid(false, new CoordinateSystem_EllipsoidParameter());
    		// LoadRTKInputProjectPar
    		stringList.split2(project.getRtcmInputProjectPar(), '|');
    		// Layout
    		// "1|type|centralMeridian|Tx|Ty|TK|projectionHeight|referenceLatitude|parallel1|parallel2";
    		// field indices must stay in step with saveParameters.
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			CoordinateSystem_ProjectParameter projectParameter = new CoordinateSystem_ProjectParameter();
    			// type
    			int nType = stringList.getInt(1, 0);
    			projectParameter.setNType(nType);
    			// m_dCentralLongitude
    			double value = stringList.getDistance(2, 0.0);
    			projectParameter.setDCentralMeridian(value);
    			// m_dTx
    			value = stringList.getDistance(3, 0.0);
    			projectParameter.setDTx(value);
    			// m_dTy
    			value = stringList.getDistance(4, 0.0);
    			projectParameter.setDTy(value);
    			// m_dTK
    			value = stringList.getDistance(5, 0.0);
    			projectParameter.setDTK(value);
    			// m_dProjectionHeight
    			value = stringList.getDistance(6, 0.0);
    			projectParameter.setDProjectionHeight(value);
    			// m_dReferenceLatitude
    			value = stringList.getDistance(7, 0.0);
    			projectParameter.setDReferenceLatitude(value);
    			// m_dParallel1
    			value = stringList.getDistance(8, 0.0);
    			projectParameter.setDParallel1(value);
    			// m_dParallel2
    			value = stringList.getDistance(9, 0.0);
    			projectParameter.setDParallel2(value);
    			//
    			this.rtkProcessor.setProjectPar(true, projectParameter);
    		} 
    		else this.rtkProcessor.setProjectPar(false, new CoordinateSystem_ProjectParameter());
    		// LoadRTKInputSevenPar
    		boolean sevenPar = false;
    		// The one list is re-split for each group, so every index below refers to the current
    		// group's string only.
    		stringList.split2(project.getRtcmInputSevenPar(), '|');
    		DatumTransformSettings transformSettings = new DatumTransformSettings();
    		// Unlike the other groups, applySevenPar is called once after the block with the flag,
    		// so a missing group passes false with a default-constructed DatumTransformSettings.
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			sevenPar = true;
    			int tmp = stringList.getInt(1, 0);
    			transformSettings.setUse(tmp == 1);
    			// type
    			tmp = stringList.getInt(2, TransformType.BursaWolf.getCode());
    			transformSettings.setMode(TransformType.fromCode(tmp));
    			// m_dX
    			double value = stringList.getDistance(3, 0.0);
    			transformSettings.setDX(value);
    			// m_dY
    			value = stringList.getDistance(4, 0.0);
    			transformSettings.setDY(value);
    			// m_dZ
    			value = stringList.getDistance(5, 0.0);
    			transformSettings.setDZ(value);
    			// m_dRX
    			value = stringList.getDistance(6, 0.0);
    			transformSettings.setRX(value);
    			// m_dRY
    			value = stringList.getDistance(7, 0.0);					
    			transformSettings.setRY(value);
    			// m_dRZ
    			value = stringList.getDistance(8, 0.0);
    			transformSettings.setRZ(value);
    			// m_dScale
    			value = stringList.getDistance(9, 0.0);
    			transformSettings.setScale(value);
    		}
    		this.rtkProcessor.applySevenPar(sevenPar, transformSettings);
    		// LoadRTKInputFourPar
    		stringList.split2(project.getRtcmInputFourPar(), '|');
    		// Layout "1|use|Cx|Cy|Ca|Ck|Orgx|Orgy"; the second field is the group's own use flag,
    		// separate from the leading 1 that means the group was stored.
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			CoordinateSystem_FourParameter fourParameter = new CoordinateSystem_FourParameter();
    			// m_bUseFourPar
    			int tmp = stringList.getInt(1, 0);
    			fourParameter.setBUse(tmp == 1);
    			// m_dCx
    			double value = stringList.getDistance(2, 0.0);
    			fourParameter.setDCx(value);
    			// m_dCy
    			value = stringList.getDistance(3, 0.0);
    			fourParameter.setDCy(value);
    			// m_dCa
    			value = stringList.getDistance(4, 0.0);
    			fourParameter.setDCa(value);
    			// m_dCk
    			value = stringList.getDistance(5, 0.0);
    			fourParameter.setDCk(value);
    			// m_dOrgx
    			value = stringList.getDistance(6, 0.0);
    			fourParameter.setDOrgx(value);
    			// m_dOrgy
    			value = stringList.getDistance(7, 0.0);
    			fourParameter.setDOrgy(value);
    			//
    			this.rtkProcessor.setFourPar(true, fourParameter);
    		}
    		else this.rtkProcessor.setFourPar(false, new CoordinateSystem_FourParameter());
    		// LoadRTKInputHeightFittingPar
    		stringList.split2(project.getRtcmInputHeightFitting(), '|');
    		// Layout "1|use|A0..A5|X0|Y0", nine values after the marker.
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			CoordinateSystem_HeightFittingParameter heightFittingParameter = new CoordinateSystem_HeightFittingParameter();
    			// m_bUseHeightFittingPar
    			int tmp = stringList.getInt(1, 0);
    			heightFittingParameter.setBUse(tmp == 1);
    			// m_dA0
    			double value = stringList.getDistance(2, 0.0);
    			heightFittingParameter.setA0(value);
    			// m_dA1
    			value = stringList.getDistance(3, 0.0);
    			heightFittingParameter.setA1(value);
    			// m_dA2
    			value = stringList.getDistance(4, 0.0);
    			heightFittingParameter.setA2(value);
    			// m_dA3
    			value = stringList.getDistance(5, 0.0);
    			heightFittingParameter.setA3(value);
    			// m_dA4
    			value = stringList.getDistance(6, 0.0);
    			heightFittingParameter.setA4(value);
    			// m_dA5
    			value = stringList.getDistance(7, 0.0);
    			heightFittingParameter.setA5(value);
    			// m_dX0
    			value = stringList.getDistance(8, 0.0);
    			heightFittingParameter.setX0(value);
    			// m_dY0
    			value = stringList.getDistance(9, 0.0);
    			heightFittingParameter.setY0(value);
    			//
    			this.rtkProcessor.setHeightFittingPar(true, heightFittingParameter);
    		}
    		else this.rtkProcessor.setHeightFittingPar(false, new CoordinateSystem_HeightFittingParameter());
    		// LoadRTKInputVerticalPar
    		stringList.split2(project.getRtcmInputVerticalPar(), '|');
    		// Layout "1|use|dH|northSlope|eastSlope|Orgx|Orgy", matching the order saveParameters
    		// writes.
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			CoordinateSystem_VerticalBalancingParameter verticalBalancingParameter = new CoordinateSystem_VerticalBalancingParameter();
    			// m_bUseVerticalBalancingPar
    			int tmp = stringList.getInt(1, 0);
    			verticalBalancingParameter.setBUse(tmp == 1);
    			// m_dddH
    			double value = stringList.getDistance(2, 0.0);
    			verticalBalancingParameter.setDdH(value);
    			// m_dNorthSlope
    			value = stringList.getDistance(3, 0.0);
    			verticalBalancingParameter.setDNorthSlope(value);
    			// m_dEastSlope
    			value = stringList.getDistance(4, 0.0);
    			verticalBalancingParameter.setDEastSlope(value);
    			// m_dOrgx
    			value = stringList.getDistance(5, 0.0);
    			verticalBalancingParameter.setDOrgx(value);
    			// m_dOrgy
    			value = stringList.getDistance(6, 0.0);
    			verticalBalancingParameter.setDOrgy(value);
    			//
    			this.rtkProcessor.setVerticalBalancingPar(true, verticalBalancingParameter);
    		} 
    		else this.rtkProcessor.setVerticalBalancingPar(false, new CoordinateSystem_VerticalBalancingParameter());
    		// LoadRTKInputGeoidPar
    		stringList.split2(project.getRtcmInputGeoidPar(), '|');
    		// Layout "1|use|mode|file"; the file name is read back as text from field 3.
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			CoordinateSystem_GeoidPar geoidPar = new CoordinateSystem_GeoidPar();
    			// use
    			int tmp = stringList.getInt(1, 0);
    			geoidPar.setBUse(tmp == 1);
    			// mode
    			tmp = stringList.getInt(2, 0);
    			geoidPar.setNGeoidMode(tmp);
    			// file
    			geoidPar.setSzGeoidFile(stringList.getParseString(3, false).asString());
    			this.rtkProcessor.setGeoidPar(true, geoidPar);
    		} 
    		else this.rtkProcessor.setGeoidPar(false, new CoordinateSystem_GeoidPar());
    		// LoadRTKInputCorrectPar
    		stringList.split2(project.getRtcmInputCorrectPar(), '|');
    		// Layout "1|use|dx|dy|dh".
    		if (stringList.size() > 0 && stringList.getInt(0, 0) == 1)
    		{
    			CoordinateSystem_CorrectParameter correctParameter = new CoordinateSystem_CorrectParameter();
    			// use
    			int tmp = stringList.getInt(1, 0);
    			correctParameter.setBUse(tmp == 1);
    			// m_ddx
    			double value = stringList.getDistance(2, 0.0);
    			correctParameter.setDdx(value);
    			// m_ddy
    			value = stringList.getDistance(3, 0.0);
    			correctParameter.setDdy(value);
    			// m_ddh
    			value = stringList.getDistance(4, 0.0);
    			correctParameter.setDdh(value);
    			//
    			this.rtkProcessor.setCorrectPar(true, correctParameter);
    		} 
    		else this.rtkProcessor.setCorrectPar(false, new CoordinateSystem_CorrectParameter());;
    		//
    		stringList.reset();
		}
    }
    
    /**
     * Saves the RTK input coordinate parameters
     */
    public synchronized void saveParameters() {
    	// Each group becomes "1|..." when the processor reports that input as used, otherwise an
    	// empty string, which loadParameters reads back as switched off. Decimal counts differ per
    	// value: distances mostly 4 to 10, angles and scales up to 18, and formatDouble then drops
    	// trailing zeros. initProjectFiles runs only after all eight setters.
    	ProjectManager projectFile = ProjectManager.getInstance();
    	synchronized (projectFile) {
    		// SaveRTKInputEllipsoidPar
    		String ellipValue = "";
    		if(this.rtkProcessor.isUseInputDestEllipsoid()) {
    			CoordinateSystem_EllipsoidParameter ellipsoidParameter = this.rtkProcessor.getDestinationEllipsoid();
    			String ellipName = ellipsoidParameter.getStrName();
    			double dA = ellipsoidParameter.getDa();
    			double dF = ellipsoidParameter.getDf();
    			// An ellipsoid of 6378137.0 and 298.257223563 is written as
    			// "1|<name>|6378137|298.257223563" because formatDouble drops the trailing zeros.
    			ellipValue = StringFormat.format("1|%s|%s|%s", ellipName, formatDouble(dA, 4), formatDouble(dF, 9));
    		} 
    		projectFile.setRtcmInputEllipsoid(ellipValue);
    		// SaveRTKInputProjectPar
    		String projVal = "";
    		if(this.rtkProcessor.isUseInputProjectPar()) {
    			CoordinateSystem_ProjectParameter projectParameter = this.rtkProcessor.getProjectionPar();
    			projVal = StringFormat.format("1|%d|%s|%s|%s|%s|%s|%s|%s|%s", 
    					projectParameter.getNType(),
    					formatDouble(projectParameter.getDCentralMeridian(), 10),
    					formatDouble(projectParameter.getDTx(), 4),
    					formatDouble(projectParameter.getDTy(), 4),
    					formatDouble(projectParameter.getDTK(), 10),
    					formatDouble(projectParameter.getDProjectionHeight(), 4),
    					formatDouble(projectParameter.getDReferenceLatitude(), 9),
    					formatDouble(projectParameter.getDParallel1(), 10),
    					formatDouble(projectParameter.getDParallel2(), 10));
    		}
    		projectFile.setRtcmInputProjectPar(projVal);
    		// SaveRTKInputSevenPar
    		String sevenParValue = "";
    		if(this.rtkProcessor.isUseInputSevenPar()) {
    			DatumTransformSettings sevenParHolder = this.rtkProcessor.createSevenParHolder();
    			// Rotations and scale get 18 decimals, since they are small values (scale is an
    			// offset from 1).
    			sevenParValue = StringFormat.format("1|%d|%d|%s|%s|%s|%s|%s|%s|%s", 
    					sevenParHolder.getUse() ? 1 : 0,
    					sevenParHolder.getMode().getCode(),
    					formatDouble(sevenParHolder.getDX(), 10),
    					formatDouble(sevenParHolder.getDY(), 10),
    					formatDouble(sevenParHolder.getDZ(), 10),
    					formatDouble(sevenParHolder.getRX(), 18),
    					formatDouble(sevenParHolder.getRY(), 18),
    					formatDouble(sevenParHolder.getRZ(), 18),
    					formatDouble(sevenParHolder.getScale(), 18));
    		}
    		projectFile.setRtcmInputSevenPar(sevenParValue);
    		// SaveRTKInputFourPar
    		String fourParValue = "";
    		if (this.rtkProcessor.isUseInputFourPar()) {
    			CoordinateSystem_FourParameter fourParameter = this.rtkProcessor.getFourPar();
    			// The rotation keeps 12 decimals and the scale 18, while shifts and origin keep 6.
    			fourParValue = StringFormat.format("1|%d|%s|%s|%s|%s|%s|%s", 
    					fourParameter.getBUse() ? 1 : 0, 
    					formatDouble(fourParameter.getDCx(), 6),
    					formatDouble(fourParameter.getDCy(), 6),
    					formatDouble(fourParameter.getDCa(), 12),
    					formatDouble(fourParameter.getDCk(), 18),
    					formatDouble(fourParameter.getDOrgx(), 6),
    					formatDouble(fourParameter.getDOrgy(), 6));
    		}
    		projectFile.setRtcmInputFourPar(fourParValue);
    		// SaveRTKInputHeightFittingPar
    		String heightFittingParValue = "";
    		if(this.rtkProcessor.isUseInputHeightFittingPar()) {
    			CoordinateSystem_HeightFittingParameter heightFittingParameter = this.rtkProcessor.getHeightFittingPar();
    			heightFittingParValue = StringFormat.format("1|%d|%s|%s|%s|%s|%s|%s|%s|%s", 
    					heightFittingParameter.getBUse() ? 1 : 0,
    					formatDouble(heightFittingParameter.getA0(), 6),
    					formatDouble(heightFittingParameter.getA1(), 10),
    					formatDouble(heightFittingParameter.getA2(), 10),
    					formatDouble(heightFittingParameter.getA3(), 15),
    					formatDouble(heightFittingParameter.getA4(), 15),
    					formatDouble(heightFittingParameter.getA5(), 15),
    					formatDouble(heightFittingParameter.getX0(), 6),
    					formatDouble(heightFittingParameter.getY0(), 6));
    		}
    		projectFile.setRtcmInputHeightFitting(heightFittingParValue);
    		// SaveRTKInputVerticalPar
    		String verticalParValue = "";
    		if(this.rtkProcessor.isUseInputVerticalBalancingPar()) {
    			CoordinateSystem_VerticalBalancingParameter verticalBalancingParameter = this.rtkProcessor.getVerticalBalancingPar();
    			verticalParValue = StringFormat.format("1|%d|%s|%s|%s|%s|%s", 
    					verticalBalancingParameter.getBUse() ? 1 : 0,
    					formatDouble(verticalBalancingParameter.getDdH(), 6),
    					formatDouble(verticalBalancingParameter.getDNorthSlope(), 6),
    					formatDouble(verticalBalancingParameter.getDEastSlope(), 6),
    					formatDouble(verticalBalancingParameter.getDOrgx(), 6),
    					formatDouble(verticalBalancingParameter.getDOrgy(), 6));
    		}
    		projectFile.setRtcmInputVerticalPar(verticalParValue);
    		// SaveRTKInputGeoidPar
    		String geoidValue = "";
    		if(this.rtkProcessor.isUseInputGeoidPar()) {
    			CoordinateSystem_GeoidPar geoidPar = this.rtkProcessor.getGeoidPar();
    			// The geoid file name is written verbatim as the last field.
    			geoidValue = StringFormat.format("1|%d|%d|%s", 
    					geoidPar.getBUse() ? 1 : 0,
    					geoidPar.getNGeoidMode(),
    					geoidPar.getSzGeoidFile());
    		}
    		projectFile.setRtcmInputGeoidPar(geoidValue);
    		// SaveRTKInputCorrectPar
    		String correctValue = "";
    		if(this.rtkProcessor.isUseInputCorrectPar()) {
    			CoordinateSystem_CorrectParameter correctParameter = this.rtkProcessor.getCorrectPar();
    			correctValue = StringFormat.format("1|%d|%s|%s|%s",
    					correctParameter.getBUse() ? 1 : 0,
    					formatDouble(correctParameter.getDdx(), 6),
    					formatDouble(correctParameter.getDdy(), 6),
    					formatDouble(correctParameter.getDdh(), 6));
    		}
    		projectFile.setRtcmInputCorrectPar(correctValue);
    		// Runs after every group string is set on the project manager.
    		projectFile.initProjectFiles();
		}
    }
    
	/**
	 * Stores the current settings and starts the conversion
	 * @param context Context
	 * @param callbacks Task callbacks
	 * @param start Start of the record range
	 * @param end End of the record range
	 * @param save Save the settings into the user reference system store
	 * @param task Task run after the conversion, may be null
	 * @return Always true
	 */
	public synchronized boolean startConversion(Context context, final ExtendedTaskCallbacks callbacks, int start, int end, boolean save, final ConditionalTask task) {
		// Taken before anything is saved, so it compares the stored file with the settings as
		// edited; 2 here later skips the second export.
		final int fileState = compareWithStoredFile();
		boolean isAssigned = false;
		
		// A default UUID is replaced with regenerateUuid(false) and counts as assigned, so the
		// store checks below are skipped.
		if (this.settings.isDefaultUuid()) {
			this.settings.regenerateUuid(false);
			isAssigned = true;
		} 
		else if (!this.settings.isDefaultUuid()) {
			// needsReset is given false, so a store without an entry for this UUID never forces a
			// new one; the UUID is kept only when neither the standard nor the user store holds a
			// different system under it.
			boolean needsStdReset = needsReset(StdPelveBexStore.getInstance(), false);
			boolean needsUserReset = needsReset(UserPelveBexStore.getInstance(), false);

			if (!needsStdReset && !needsUserReset) {
				isAssigned = true;
			}
		}
		if (!isAssigned) {
			// Both identifiers change, so the edited system no longer matches the store entry that
			// differed.
			this.settings.regenerateUuid(true);
            this.settings.setSecondaryUuid(UUID.randomUUID().toString());
		}
		
		// A sequence stamped with the current time is set before the file object takes the
		// settings.
		final com.bratania.cube.CoordinateSystemManager file = new com.bratania.cube.CoordinateSystemManager();
		final ProjectSettings settings = getSettings();
		settings.setSequence(System.currentTimeMillis());
		file.setCoordinateSystem(settings);
		file.setFileName(this.store.getFileName());
		// After saving to the user store, the secondary UUID is copied back from the stored file
		// and the settings are reloaded, which exports once through the loadSettings override.
		if (save) {
			UserPelveBexStore.getInstance().savePelveBex(file);
			ProjectSettings projectSettings = file.buildCoordinateSystem();
            settings.setSecondaryUuid(projectSettings.getSecondaryUuid());
			loadSettings(context, settings);
		}
		// The file is written in every case, whether or not save was requested.
		file.saveFile();
		syncConverter();
		// Exports only when the file on disk differed or was invalid; with save set, this can be a
		// second export after the one in loadSettings.
		if(fileState != 2) {
			MainController controller = MainController.getInstance();
			CoordSystemExporter.exportCoordinateSystem(context, controller, settings);
		}
		
		// Devices are notified before the background conversion starts, and the method returns
		// true on every path.
		DeviceManager.getInstance().notifyCoordinateSystemChanged(true);

		runConversionAsync(callbacks, start, end, task);
		return true;
	}	
	
	public boolean isValid(int year, int month, int day) {
        // Delegates the date check to the store.
        return this.store.isWithinLimit(year, month, day);
    }
    
    public String getDescription() {
        return this.store.getLimitDateText();
    }

    /**
     * Cancels an edit of the coordinate system: the store and the project settings go back to the
     * store's snapshot (taken when the editor opened). Without a snapshot nothing changes.
     */
    public synchronized void revertChanges(Context context) {
        // Reloading goes through the exporting override, so a revert is exported too.
        ProjectSettings snapshot = store.getSnapshot();
        if (snapshot == null) return;
        store.setCoordinateSystem(snapshot);
        loadSettings(context, snapshot);
    }

    /**
     * Loads settings from the stored file
     */
    public synchronized boolean loadSettings(final Context context) {
        // An invalid file returns false and leaves the current settings untouched.
        com.bratania.cube.CoordinateSystemManager file = new com.bratania.cube.CoordinateSystemManager();
        file.setFileName(this.store.getFileName());
        if(!file.isFileValid()) return false;
        loadSettings(context, file.buildCoordinateSystem());
        return true;
    }

    /**
     * Converts the CoordHolder object into the BlhCoord object
     *
     * @param position Initial coordinates
     * @param dwgs84L  Central meridian
     * @param destination Conversion result
     */
    public synchronized void transformPoint(CoordHolder position, double dwgs84L, PooledBlhCoord destination) {
        // Inverse of projectCoordinate with the same 0.9996 Gauss setup, writing into the caller's
        // pooled coordinate.
        configureGauss(dwgs84L).xyhToBlh(position, destination);
    }

    /**
     * Sets the default lon0 parameter based on the last known position
     * The position must be already known by the device
     */
    @Override
    public synchronized void resetToWgs84(boolean forceSendMessage) {
        // The superclass is always called with true; forceSendMessage only reaches the final
        // notification. The central meridian is set from the passive provider's last known
        // location when one exists.
        super.resetToWgs84(true);
        CoordinateSystem_ProjectParameter gaussPar = this.settings.getProjectPar2();
        if(gaussPar != null) {
            LocationManager lm = (LocationManager) AppHelper.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if(lm != null) {
                //noinspection ResourceType
                try {
                    Location loc = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if(loc != null) {
                        double lon = loc.getLongitude();
                        // Longitudes above 180 are first brought into the -180..180 range.
                        if(lon > 180.0D) lon -= 360.0D;

                        lon += 180.0D;
                        // Shifts longitude to 0..360, takes 6-degree zone numbers 1..60, then the
                        // zone's central meridian: 13.4 gives 193.4 / 6 = 32.2, zone 33, meridian
                        // 6 * 33 - 183 = 15. Exactly 180 gives 360 / 6 = 60, wrapped by % 60 to
                        // zone 1, meridian -177.
                        int zone = (int) (Math.floor(lon / 6.0D) % 60.0D + 1.0D);
                        lon = (6.0D * zone) - 183.0D;
                        gaussPar.setDCentralMeridian(lon);
                        this.settings.setProjectPar(gaussPar);
                    }
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        pushSettings();
        DeviceManager.getInstance().notifyCoordinateSystemChanged(forceSendMessage);
    }

    /**
     * Grid coordinates (Dx north, Dy east, Dh = h) of a WGS84 position on a transverse Mercator
     * with the given central meridian (degrees), scale 1 and false easting 500000: a plane for
     * computations between nearby measured points, whatever the project's system. xyToBlh is its
     * inverse.
     */
    public xyhCoord blhToXyh(double lat, double lon, double h, double centralMeridian) {
        // proj4j takes x as longitude and y as latitude and returns x as easting and y as
        // northing; the result swaps them into north-first order. For a point on the central
        // meridian at the equator, out is (500000, 0) and the result is xyhCoord(0, 500000, h).
        // The height passes through unchanged.
        org.locationtech.proj4j.ProjCoordinate out = new org.locationtech.proj4j.ProjCoordinate();
        meridianTransform(centralMeridian, true).transform(new org.locationtech.proj4j.ProjCoordinate(lon, lat), out);
        return new xyhCoord(out.y, out.x, h);
    }

    /** The position of a grid point (X north, Y east, H) of blhToXyh's plane. */
    public void xyToBlh(CoordHolder xy, double centralMeridian, PooledBlhCoord blh) {
        // The grid point goes in as (Y east, X north); the output x is longitude and y latitude,
        // and the height is copied without change.
        org.locationtech.proj4j.ProjCoordinate out = new org.locationtech.proj4j.ProjCoordinate();
        meridianTransform(centralMeridian, false).transform(new org.locationtech.proj4j.ProjCoordinate(xy.getY(), xy.getX()), out);
        blh.setLatitude(out.y);
        blh.setLongitude(out.x);
        blh.setAltitude(xy.getH());
    }

    /**
     * Builds both reference systems from PROJ parameter strings on every call; toGrid picks the
     * direction, geographic to grid or grid to geographic. The meridian is concatenated as a Java
     * double, so 15 appears as "+lon_0=15.0".
     */
    private static org.locationtech.proj4j.CoordinateTransform meridianTransform(double centralMeridian, boolean toGrid) {
        org.locationtech.proj4j.CRSFactory factory = new org.locationtech.proj4j.CRSFactory();
        org.locationtech.proj4j.CoordinateReferenceSystem geographic =
                factory.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");
        org.locationtech.proj4j.CoordinateReferenceSystem grid = factory.createFromParameters("TM",
                "+proj=tmerc +lat_0=0 +lon_0=" + centralMeridian + " +k=1 +x_0=500000 +y_0=0 +datum=WGS84 +units=m +no_defs");
        return new org.locationtech.proj4j.CoordinateTransformFactory()
                .createTransform(toGrid ? geographic : grid, toGrid ? grid : geographic);
    }
}
