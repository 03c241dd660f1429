/*
 * Turns the receiver's current local position into a teltanex result: offsets, indices and a
 * target point. The customization code chooses between a row/point grid laid off a base line, the
 * selected or nearest stored survey point, or a nearest-point position with a design-azimuth
 * check. calculate checks the incoming data, reuses one TeltanexState, dispatches through
 * calculateByCustomization and sets the result to null on any code other than SUCCEED. The
 * singleton shares that result, an optional selected point and two alignment states, while
 * nearest-point searches go through the static CubeNearestFinder.sharedState under its own
 * monitor. drawTeltanex later reads the stored result to set the map zoom.
 */
package com.bratania.survey.teltanex;

import static com.geo.roadlib.eStakeErrorType.ERROR_TYPE_LACK_ELEMENT;
import static com.geo.roadlib.eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
import static com.geo.roadlib.eStakeErrorType.SUCCEED;

import android.util.Log;

import gnss.receiver.DeviceManager;
import app.ralvelix.RalveLixConfig;
import app.files.GeoMath;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.coord.PooledBlhCoord;
import numeric.MathUtil;
import app.math.MultiplyUtil;
import app.project.CubeNearestFinder;
import app.project.SearchState;
import app.calribex.CalriBexSetup;
import app.survey2.ObservationStyle;
import app.survey2.ServiceSettings;
import app.survey2.SurveySettings;

import com.geo.roadlib.eStakeErrorType;
import com.bratania.cube.config.GpsConfig;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.WorkMode;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.GpsPosData;

import gnss.solution.HeadCorrector;
import gnss.solution.SolutionManager;

import java.util.Locale;

import text.StringFormat;
import unnamed.AntennaCodes;

/**
 * Process-wide singleton. All teltanex modes share one TeltanexState and one selected point
 * through it.
 */
public class StakeCalculator2 {
    private static StakeCalculator2 instance;

    /**
     * Creates the one instance on first use; the method lock keeps two concurrent first callers
     * from each building one. Although the constructor is protected, this method only ever builds
     * a StakeCalculator2.
     */
    public static synchronized StakeCalculator2 getInstance() {
        if (instance == null) {
            instance = new StakeCalculator2();
        }
        return instance;
    }

    protected StakeCalculator2() {

    }


    /**
     * Holds the last successful result, or null when there is none. calculate writes it and
     * applyZoomToDistance reads it under this object's monitor, while reset and getResult access
     * it without locking.
     */
    private TeltanexState result = null;


    /**
     * After this, the next successful calculate allocates a fresh TeltanexState.
     */
    public void reset() {
        result = null;
    }

    public TeltanexState getResult() {
        return result;
    }

    /**
     * While fixes stay valid, the same TeltanexState is handed to the mode method on each call, so
     * the returned reference stays the same across successes. After invalid data or a failure it
     * becomes null, and the next success allocates a new one. Callers get null rather than an
     * error code when there is no guidance.
     */
    public synchronized TeltanexState calculate(GpsPosData data) {

        if ((data == null) || (!data.isValid())) {
            result = null;
            return result;
        }

        if (result == null) {
            result = new TeltanexState();
        }

        // The mode methods reset the object and fill it in place, so a failure can leave it half
        // written; setting the field to null keeps callers from seeing that state.
        if (calculateByCustomization(data, result) != eStakeErrorType.SUCCEED) {
            result = null;
        }

        return result;
    }

    /**
     * Chooses the mode from the customization code. STD-ROOFTROLLEY, STD-BYPTS and STD-BYPTS-NOAB
     * all go to calculateByPts, which reads the code again to tell them apart. An unknown code is
     * logged and handled as STD-BYROWS. A null code makes the string switch throw
     * NullPointerException out of this method.
     */
    protected eStakeErrorType calculateByCustomization(GpsPosData data, TeltanexState out) {
        DeviceManager.getInstance();
        // This monitor is the same one calculate already holds, and Java monitors are re-entrant,
        // so the lock does not block that caller. hasSelectedPoint, called from calculateByPts,
        // takes it again the same way.
        synchronized (this) {
            eStakeErrorType result = eStakeErrorType.ERROR_TYPE_LACK_ELEMENT;
            String code = CustomizationManager.getInstance().getCode();

            switch (code) {
                case "STD-BYROWS":
                    result = calculateByRows(data, out);
                    break;
                case "STD-ROOFTROLLEY":
                case "STD-BYPTS":
                    result = calculateByPts(out);
                    break;
                case "STD-BYPTS-NOAB":
                    result = calculateByPts(out);
                    break;

                case "STD-POSINCAZMCHK":
                    result = calculatePosInclAndAzm(data, out);
                    break;

                default:

                    Log.d("com.bratania.survey.teltanex.c", "Unhandled customization code :" + code);
                    result = calculateByRows(data, out);
                    break;

            }
            return result;
        }

    }

    /**
     * When set, calculateByPts uses this record as the target instead of searching for the nearest
     * point; the row modes and the azimuth-check mode ignore it.
     */
    private SurveyPoint selectedPoint = null;


    /**
     * Returns true only when the layer returns a non-null record for id. A null lookup leaves
     * selectedPoint null, and any exception from the lookup also clears the previous selection and
     * returns false.
     */
    public synchronized boolean loadSelectedPoint(long id) {
        boolean found = false;
        try {
            this.selectedPoint = PointLayer.getInstance().getPointById2(id);
            if (this.selectedPoint != null) {
                found = true;
            }
        } catch (Exception e) {
            this.selectedPoint = null;
        }
        return found;
    }

    public synchronized boolean hasSelectedPoint() {
        if (this.selectedPoint != null) {
            return true;
        }
        return false;
    }

    public synchronized void clearSelectedPoint() {
        this.selectedPoint = null;
    }

    /**
     * Guarded by their own monitors. runRalveLixTask and runCalriBexTask refresh them before the
     * offsets are read.
     */
    protected final RalveLixConfig.MachineState alignment = new RalveLixConfig.MachineState();
    /**
     * The field named ralveLix holds the CalriBexState filled by runCalriBexTask. calculateByPts
     * reads its valid flag, transform and inverseTransform on the path taken when the dual-antenna
     * test fails.
     */
    protected final CalriBexSetup.CalriBexState ralveLix = new CalriBexSetup.CalriBexState();

    /**
     * Point-target mode. After a fresh-fix check it reads the local position, refreshes whichever
     * alignment state applies and takes a target, either the selected point or the nearest
     * accepted point. It then turns the target's coordinates into offsetX and offsetY. It returns
     * LENGTH_INVALID for a stale fix or any exception, LACK_ELEMENT when no target is found or the
     * dual-antenna alignment is invalid, and SUCCEED otherwise. The grid fields get NaN or -1
     * because no row grid is computed here.
     */
    protected eStakeErrorType calculateByPts(TeltanexState output) {
        eStakeErrorType error = ERROR_TYPE_LACK_ELEMENT;

        // Clearing first means every early return leaves an emptied state rather than the previous
        // target.
        output.reset();

        try {
            SolutionManager solCache = SolutionManager.getInstance();

            // if there's no valid/fresh receiver position/solution, don't calculate teltanex points!
            if (!solCache.isFreshLocked(2000L)) {
                // A stale fix is reported with the same code the catch block uses for exceptions,
                // so callers cannot tell the two cases apart.
                return ERROR_TYPE_LENGTH_INVALID;
            }

            SolutionManager shared = (SolutionManager) SolutionManager.getSharedInstance();
            Point3D receiverPos;

            // get position
            try {
                // Only the local position is used in this mode, and the copyPosition result is
                // discarded. The finally block closes the profiler section under the same name
                // even if reading throws.
                SolutionManager locked = shared.lockWithTrace("GPSStakeCalculate_StxStd_ByPts");
                locked.copyPosition(null);
                receiverPos = locked.getLocalPosition();
            } finally {
                shared.profiler.end("GPSStakeCalculate_StxStd_ByPts");
            }

            ServiceSettings settings = ServiceSettings.getInstance();
            int gpsType = settings.getGpsType();

            GpsConfig gpsConfig = GpsConfig.getInstance();
            boolean ralveLixEnabled = gpsConfig.getDeviceModel().hasDualAntenna();

            ObservationStyle style = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
            SurveySettings stakeoutconf = ProjectManager.getInstance().getTeltanexConfig(false);
            PointLayer points = PointLayer.getInstance();
            // Because && binds tighter than ||, the dual-antenna path is taken for any gpsType
            // that isRalveLixType accepts. An optional type takes it only when the device model
            // has a dual antenna.
            boolean useRalveLix = AntennaCodes.isOptionalRalveLixType(gpsType) && ralveLixEnabled || AntennaCodes.isRalveLixType(gpsType);

            // Exactly one of the two alignment states is refreshed per call, each under its own
            // monitor; the row modes take the alignment monitor the same way before refreshing it.
            if (useRalveLix) {
                synchronized (alignment) {
                    HeadCorrector.runRalveLixTask(alignment);
                }
            } else {
                synchronized (ralveLix) {
                    // refresh alignment values
                    HeadCorrector.runCalriBexTask(ralveLix);
                }
            }

            // prepare search state
            SearchState state = CubeNearestFinder.sharedState;

            synchronized (state) {
                state.metric = receiverPos;
                // The limit is squared: symbolSizeX 2 gives (0.25 × 2)² = 0.25.
                state.minDistance = Math.pow(0.25 * style.symbolSizeX, 2.0);
                state.maxDistance = 1.0E300;

                String code = CustomizationManager.getInstance().getCode();
                if (!code.equals("STD-ROOFTROLLEY")) {
                    // For every code except STD-ROOFTROLLEY, this filter rejects records whose
                    // status has its lowest bit set. The row modes test the same bit when stepping
                    // past occupied slots.
                    state.filter = new SearchState.RecordFilter() {

                        @Override
                        public boolean accept(SurveyPoint record) {
                            int quality = record.getFixQuality();
                            int status = record.getStatus();
                            if ((quality & 0x00) != 0 || (status & 1) != 0) {
                                return false;
                            }


                            return true;
                        }

                    };
                } else {
                    // the teltanex config decides whether points created by teltanex are targets or are skipped
                    state.filter = new SearchState.RecordFilter() {

                        @Override
                        public boolean accept(SurveyPoint record) {
                            // A getPtSet of 1 excludes points of type CREATEDBYSTAKEOUT, and any
                            // other value accepts only those points. The setting is read on every
                            // accept call, not once when the filter is built.
                            if (stakeoutconf.getPtSet() == 1) {
                                return record.getPointType() != PointType.POINT_TYPE_CREATEDBYSTAKEOUT;
                            }
                            return record.getPointType() == PointType.POINT_TYPE_CREATEDBYSTAKEOUT;
                        }

                    };
                }

                boolean found;
                // A selected point skips both the search and the filter, so it is used even when
                // the filter would reject it.
                if (hasSelectedPoint()) {
                    state.nearest = selectedPoint;
                    found = true;
                } else {

                    found = CubeNearestFinder.findNearestPointInCube(points, state);
                }

                if (found) {

                    // 999 marks offsets that could not be computed. On the dual-antenna path they
                    // never reach output, because an invalid alignment leaves error at
                    // LACK_ELEMENT with output still reset.
                    double x = 999;
                    double y = 999;
                    if (useRalveLix) {
                        double targetEast = state.nearest.getCoordEasting();
                        double targetNorth = state.nearest.getCoordNorthing();
                        state.nearest.getCoordElevation();
                        boolean haveAlignment = false;
                        if (alignment.valid) {
                            // Both offsets are the negated signed distances from the target
                            // coordinates to the alignment's rotX and rotY lines.
                            x = -alignment.rotX.signedDistanceToCoords(targetEast, targetNorth);
                            y = -alignment.rotY.signedDistanceToCoords(targetEast, targetNorth);

                            haveAlignment = true;
                        }

                        if (haveAlignment) {
                            output.crossDistance = Double.NaN;
                            output.rowIndex = -1;

                            output.offsetX = x;
                            output.referenceCoord.setNaN();
                            output.alongDistance = Double.NaN;
                            output.pointIndex = state.index;
                            output.offsetY = y;

                            output.targetPoint.setCoords3D(state.nearest.getCoordEasting(),
                                    state.nearest.getCoordNorthing(),
                                    state.nearest.getCoordElevation());

                            output.targetName = state.nearest.getPointName();
                            output.targetRecord = state.nearest;

                            // Receiver minus target: a receiver z of 105.2 over a target at 104.0
                            // gives 1.2, so the value is positive when the receiver's z exceeds
                            // the target's.
                            output.heightDifference = receiverPos.zCoord - output.targetPoint.zCoord;

                            error = SUCCEED;
                        }
                    } else {

                        double targetEast = state.nearest.getCoordEasting();
                        double targetNorth = state.nearest.getCoordNorthing();
                        state.nearest.getCoordElevation();

                        if (ralveLix.valid) {
                            // The code is read again here rather than passed in. Only
                            // STD-BYPTS-NOAB gets plain differences, while STD-BYPTS and
                            // STD-ROOFTROLLEY use the transforms.
                            switch (CustomizationManager.getInstance().getCode()) {
                                case "STD-BYPTS-NOAB":

                                    // Plain receiver-minus-target differences. The alignment
                                    // transform is not used, but ralveLix.valid is still required.
                                    x = receiverPos.xCoord - targetEast;
                                    y = receiverPos.yCoord - targetNorth;

                                    break;
                                default:

                                    // x comes from the forward transform and y from the inverse
                                    // one, and each is negated like the dual-antenna offsets.
                                    x = -ralveLix.transform.signedDistanceToCoords(targetEast, targetNorth);
                                    y = -ralveLix.inverseTransform.signedDistanceToCoords(targetEast, targetNorth);

                                    break;
                            }
                        }

                        // without alignment values X,Y stay 999 (undefined)

                        output.crossDistance = Double.NaN;
                        output.rowIndex = -1;

                        output.offsetX = x;
                        output.referenceCoord.setNaN();
                        output.alongDistance = Double.NaN;
                        output.pointIndex = state.index;
                        output.offsetY = y;

                        output.targetPoint.setCoords3D(state.nearest.getCoordEasting(),
                                state.nearest.getCoordNorthing(),
                                state.nearest.getCoordElevation());

                        output.targetName = state.nearest.getPointName();
                        output.targetRecord = state.nearest;

                        output.heightDifference = receiverPos.zCoord - output.targetPoint.zCoord;

                        // Unlike the dual-antenna branch, this branch reports SUCCEED once any
                        // target exists, even when ralveLix.valid is false and both offsets remain
                        // 999.
                        error = SUCCEED;
                    }
                }

                // finalize results
                if (error == SUCCEED) {
                    // touch runs only on success and while the search-state lock is still held.
                    output.touch();
                }
            }
        } catch (Exception exception) {
            // Any exception becomes LENGTH_INVALID after its stack trace is printed. Fields
            // written before the exception stay in output.
            exception.printStackTrace();
            error = ERROR_TYPE_LENGTH_INVALID;
        }

        return error;
    }


    /**
     * Nearest-point mode with a heading check. It builds a base line from the style's start and
     * end points, then measures the receiver against that line and against a copy passing through
     * the nearest stored point. It then compares the heading from data with a design azimuth
     * interpolated along the base line. data must be non-null here, which calculate guarantees
     * before dispatching.
     */
    protected eStakeErrorType calculatePosInclAndAzm(GpsPosData data, TeltanexState out) {
        eStakeErrorType result = ERROR_TYPE_LACK_ELEMENT;
        out.reset();
        PooledBlhCoord blh;
        Point3D receiverPos;
        try {
            SolutionManager solMan = SolutionManager.getInstance();
            if (!solMan.isFreshLocked(2000L)) {
                return ERROR_TYPE_LENGTH_INVALID;
            }
            SolutionManager shared = (SolutionManager) SolutionManager.getSharedInstance();
            try {
                SolutionManager locked = shared.lockWithTrace("GPSStakeCalculate_StxStd_PosInclAndAzmCheck");
                blh = locked.copyPosition(null);
                receiverPos = locked.getLocalPosition();
            } finally {
                shared.profiler.end("GPSStakeCalculate_StxStd_PosInclAndAzmCheck");
            }

            ServiceSettings.getInstance();
            ObservationStyle style = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
            PointLayer myPoints = PointLayer.getInstance();
            SearchState state = CubeNearestFinder.sharedState;
            synchronized (state) {
                state.metric = receiverPos;
                state.minDistance = Math.pow(0.25d * style.symbolSizeX, 2.0d);
                state.maxDistance = 1.0E300d;
                if (CubeNearestFinder.findNearestPointInCube(myPoints, state)) {
                    // Both ends are converted at the receiver's own altitude, so no stored height
                    // of the style points enters the base line.
                    Point2D ocannonXYZ = CoordinateSystemManager.getInstance().blhToXyz(style.startPoint.latitude, style.startPoint.longitude, blh.getAltitude(), null);
                    Point2D pCannonXYZ = CoordinateSystemManager.getInstance().blhToXyz(style.endPoint.latitude, style.endPoint.longitude, blh.getAltitude(), null);
                    Line baseLine = new Line();
                    // When setFromPoints reports failure, the end point is replaced by one 10
                    // units along +y from the start and the line is rebuilt, so the distances
                    // below always have a line to work on.
                    if (!baseLine.setFromPoints(ocannonXYZ, pCannonXYZ)) {
                        pCannonXYZ.yCoord = ocannonXYZ.yCoord + 10.0d;
                        baseLine.setFromPoints(ocannonXYZ, pCannonXYZ);
                    }
                    // A copy of the base line moved through the nearest point's coordinates.
                    // offsetX is the receiver's signed distance from this copy, and crossDistance
                    // is its signed distance from the base line.
                    Line perpendicular = new Line(baseLine);
                    perpendicular.setThroughCoords(state.nearest.getCoordEasting(), state.nearest.getCoordNorthing());
                    out.crossDistance = baseLine.signedDistanceToPoint(receiverPos);
                    Point2D q = new Point2D();
                    baseLine.projectPoint(receiverPos, q);
                    // Fixed negative values are written to both grid indices, since no grid is
                    // computed in this mode.
                    out.rowIndex = -9999999;
                    out.offsetX = perpendicular.signedDistanceToPoint(receiverPos);
                    Point2D p = new Point2D();
                    perpendicular.projectPoint(receiverPos, p);
                    double[] baseFrac = {0.0};
                    // alongDistance is the parameter of the receiver's projection q measured from
                    // the start point along the base line, and it drives the azimuth interpolation
                    // below.
                    baseLine.parameterFromPoints(ocannonXYZ, q, baseFrac);
                    out.alongDistance = baseFrac[0];
                    out.pointIndex = -999999;
                    double[] perpFrac = {0.0};
                    // offsetY is the parameter solved for the target coordinates relative to the
                    // receiver's projection p on the copied line.
                    perpendicular.solveForPoint(state.nearest.getCoordEasting(), state.nearest.getCoordNorthing(), p, perpFrac);
                    out.offsetY = perpFrac[0];
                    out.targetPoint.setCoords3D(state.nearest.getCoordEasting(), state.nearest.getCoordNorthing(), state.nearest.getCoordElevation());
                    out.targetName = state.nearest.getPointName();
                    out.targetRecord = state.nearest;
                    double baseLen2 = pCannonXYZ.distanceSquaredTo(ocannonXYZ);
                    // The style's offsetX and offsetY fields serve as the design azimuths at the
                    // start and end of the base line.
                    double azimuth = style.offsetX;
                    double azimuthAtEnd = style.offsetY;
                    // interpolate the design azimuth between start and end along the base line
                    if (!(Math.abs(baseLen2) < 0.01d) && !(Math.abs(out.alongDistance) < 0.01d)) {
                        double deltaAz = azimuthAtEnd - azimuth;
                        // Takes the shorter way round: a start of 350 and an end of 10 give
                        // deltaAz -340, which becomes +20, so the azimuth turns 20 degrees rather
                        // than 340 back.
                        if (Math.abs(deltaAz) > 180.0d) {
                            if (deltaAz < 0.0d) {
                                deltaAz += 360.0d;
                            } else {
                                deltaAz -= 360.0d;
                            }
                        }
                        // For example, deltaAz = 20, baseLen2 = 100 (length 10) and alongDistance
                        // = 0.5 give 20 / 10 * 0.5 + 350 = 351.
                        azimuth = GeoMath.wrapDegrees(deltaAz / Math.sqrt(baseLen2) * out.alongDistance + azimuth);
                    }
                    out.designAzimuth = azimuth;
                    double elevMask = data.getElevationMask();
                    // The heading is taken from data.getElevationMask. A value at or below -9999
                    // is treated as missing, and both the heading and the deviation become NaN.
                    out.measuredHeading = elevMask;
                    if (elevMask <= -9999.0d) {
                        out.measuredHeading = Double.NaN;
                        out.headingDeviation = Double.NaN;
                    } else {
                        out.headingDeviation = GeoMath.wrapDegreesSigned(elevMask - azimuth);
                    }
                    // verticalLimit2 takes the horizontal limit and verticalLimit the vertical
                    // one, and each becomes NaN when it is at or below -9999.
                    out.verticalLimit2 = data.getHorizontalLimit();
                    out.verticalLimit = data.getVerticalLimit();
                    if (out.verticalLimit2 <= -9999.0d) {
                        out.verticalLimit2 = Double.NaN;
                    }
                    if (out.verticalLimit <= -9999.0d) {
                        out.verticalLimit = Double.NaN;
                    }
                    out.heightDifference = receiverPos.zCoord - out.targetPoint.zCoord;
                    result = SUCCEED;
                }
            }
            // Here touch runs after the search lock is released, unlike in calculateByPts.
            if (result == SUCCEED) {
                out.touch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_TYPE_LENGTH_INVALID;
        }
        return result;
    }

    /**
     * Row-grid teltanex for dual-head receivers. It computes the grid slot as in calculateByRows.
     * When the alignment is valid, it then replaces the offsets with alignment offsets at the
     * slot's target point.
     */
    protected eStakeErrorType calculateByRowsRalveLix(TeltanexState out) {
        // result starts as SUCCEED. When the alignment is not valid, the grid offsets are kept and
        // SUCCEED is still returned.
        eStakeErrorType result = SUCCEED;
        out.reset();
        ObservationStyle style;
        SurveySettings stakeoutconf;
        PooledBlhCoord pos;
        Point3D receiverPos;
        Line base;
        try {
            SolutionManager solMan = SolutionManager.getInstance();
            if (!solMan.isFreshLocked(2000L)) {
                return ERROR_TYPE_LENGTH_INVALID;
            }
            SolutionManager shared = (SolutionManager) SolutionManager.getSharedInstance();
            try {
                SolutionManager locked = shared.lockWithTrace("GPSStakeCalculate_StxStd_ByRows_RalveLix");
                pos = locked.copyPosition(null);
                receiverPos = locked.getLocalPosition();
            } finally {
                shared.profiler.end("GPSStakeCalculate_StxStd_ByRows_RalveLix");
            }
            ProjectManager manager = ProjectManager.getInstance();
            style = (ObservationStyle) manager.getSurveyConfig(false);
            stakeoutconf = manager.getTeltanexConfig(false);
            // calculateByRows already holds this monitor when it calls here. Java monitors are
            // re-entrant, so the refresh runs again without blocking.
            synchronized (this.alignment) {
                HeadCorrector.runRalveLixTask(this.alignment);
            }
            Point2D ocannonXYZ = CoordinateSystemManager.getInstance().blhToXyz(style.startPoint.latitude, style.startPoint.longitude, pos.getAltitude(), null);
            Point2D pCannonXYZ = CoordinateSystemManager.getInstance().blhToXyz(style.endPoint.latitude, style.endPoint.longitude, pos.getAltitude(), null);
            base = new Line();
            if (!base.setFromPoints(ocannonXYZ, pCannonXYZ)) {
                pCannonXYZ.yCoord = ocannonXYZ.yCoord + 10.0d;
                base.setFromPoints(ocannonXYZ, pCannonXYZ);
            }
            Point2D origin = new Point2D();
            // origin is the start point moved by style.shiftX through shiftAndProject, then by
            // style.shiftY through translatePoint. The same Point2D serves as both input and
            // output of the second call.
            base.shiftAndProject(style.shiftX, ocannonXYZ, origin);
            base.translatePoint(origin, style.shiftY, origin);
            double dist = base.signedDistanceToPoint(receiverPos);
            out.crossDistance = dist;
            // Rounds the cross distance to the nearest row of spacing radiusX, sending exact
            // halves toward row 0 on both sides. With radiusX 2, dist 2.9 gives floor(3.898/2) = 1
            // and offsetX 0.9, dist 3.1 gives row 2 and offsetX -0.9, dist 1.0 gives
            // floor(1.998/2) = 0, and dist -2.9 gives ceil(-1.949) = -1 and offsetX -0.9. With
            // radiusX 0, the int cast turns ±Infinity or NaN into Integer.MAX_VALUE, MIN_VALUE or
            // 0, and offsetX equals dist.
            out.rowIndex = dist >= 0.0d ? (int) Math.floor(((style.radiusX * 0.499d) + dist) / style.radiusX) : (int) Math.ceil((dist - (style.radiusX * 0.499d)) / style.radiusX);
            double dist2 = out.crossDistance;
            double d = out.rowIndex;
            double d2 = style.radiusX;
            out.offsetX = dist2 - (d * d2);
            // pl is a copy of the base line for the chosen row. cannonCoord is filled by
            // shiftAndProject from origin and the row offset, and serves as the reference point
            // from which alongDistance is measured along that row.
            Line pl = new Line(base);
            Point2D cannonCoord = new Point2D();
            double rowIndex = out.rowIndex;
            double offsetToPlantline = MathUtil.scale(rowIndex, rowIndex, rowIndex, style.radiusX);
            pl.shiftAndProject(offsetToPlantline, origin, cannonCoord);
            Point2D p = new Point2D();
            pl.projectPoint(receiverPos, p);
            double[] param = {0.0};
            pl.parameterFromPoints(cannonCoord, p, param);
            double slidesTablePrecisionPosition = param[0];
            out.alongDistance = slidesTablePrecisionPosition;
            // Uses the same nearest-slot rounding as rowIndex, with the point spacing radiusY
            // along the row.
            out.pointIndex = slidesTablePrecisionPosition >= 0.0d ? (int) Math.floor(((style.radiusY * 0.499d) + slidesTablePrecisionPosition) / style.radiusY) : (int) Math.ceil((slidesTablePrecisionPosition - (style.radiusY * 0.499d)) / style.radiusY);
            int found = 0;
            // step along the row while the target slot is already occupied by a flagged point
            while (found == 0) {
                double plantlineDistance = out.pointIndex;
                double offsetOnPlantline = MathUtil.scale(plantlineDistance, plantlineDistance, style.radiusY, plantlineDistance);
                double dy = out.alongDistance - offsetOnPlantline;
                out.offsetY = dy;
                // offsetY, targetPoint and targetName are recomputed on every pass, so after
                // stepping they describe the final slot, while alongDistance stays the receiver's
                // own parameter.
                pl.translatePoint(cannonCoord, offsetOnPlantline, out.targetPoint);
                out.targetName = StringFormat.formatWithLocale(Locale.ENGLISH, "L%+d/P%+d", out.rowIndex, out.pointIndex);
                PointLayer myPoints = PointLayer.getInstance();
                SearchState state = CubeNearestFinder.sharedState;
                synchronized (state) {
                    // The search is centred on the output's targetPoint object itself, with
                    // squared limits (0.25·symbolSizeX)² and symbolSizeX²: a symbolSizeX of 2
                    // gives 0.25 and 4. The filter is cleared so that a previous caller's filter
                    // does not apply.
                    state.metric = out.targetPoint;
                    state.minDistance = Math.pow(0.25d * style.symbolSizeX, 2.0d);
                    state.maxDistance = Math.pow(style.symbolSizeX, 2.0d);
                    state.filter = null;
                    // The loop stops on an empty search or when the nearest point's lowest status
                    // bit is clear. Otherwise pointIndex moves one slot, backward when
                    // stepDirection returns 2 and forward for any other value.
                    if (!CubeNearestFinder.findNearestPointInCube(myPoints, state) || (state.nearest.getStatus() & 1) == 0) {
                        found = 1;
                    } else if (AntennaCodes.stepDirection(stakeoutconf.getPtSetTotal()) != 2) {
                        out.pointIndex++;
                    } else {
                        out.pointIndex--;
                    }
                }
            }
            // When the alignment is valid, the grid offsets are replaced with the negated signed
            // distances from the slot's target point to the rotX and rotY lines. targetPoint, the
            // indices and the name keep their grid values.
            if (this.alignment.valid) {
                Point2D target = out.targetPoint;
                double coordEasting = target.xCoord;
                double coordNorthing = target.yCoord;
                double x;
                double y;
                boolean hit;
                if (this.alignment.valid) {
                    x = -this.alignment.rotX.signedDistanceToCoords(coordEasting, coordNorthing);
                    y = -this.alignment.rotY.signedDistanceToCoords(coordEasting, coordNorthing);
                    hit = true;
                } else {
                    x = 0.0d;
                    y = 0.0d;
                    hit = false;
                }
                if (hit) {
                    out.offsetX = x;
                    out.offsetY = y;
                } else {
                    result = ERROR_TYPE_LACK_ELEMENT;
                }
            }
            if (result == SUCCEED) {
                out.touch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_TYPE_LENGTH_INVALID;
        }
        return result;
    }

    /**
     * Row-grid teltanex. Dual-head receivers are handed to calculateByRowsRalveLix. Otherwise it
     * always returns SUCCEED unless an exception occurs or the fix is stale.
     */
    protected eStakeErrorType calculateByRows(GpsPosData data, TeltanexState out) {
        ServiceSettings settings = ServiceSettings.getInstance();
        int gpsType = settings.getGpsType();
        GpsConfig gpsConfig = GpsConfig.getInstance();
        boolean ralveLixEnabled = gpsConfig.getDeviceModel().hasDualAntenna();
        // Uses the same dual-antenna test as calculateByPts. On a match, the alignment is
        // refreshed here and again inside calculateByRowsRalveLix, all under the alignment
        // monitor, and that method's code is returned without running the code below.
        if ((AntennaCodes.isOptionalRalveLixType(gpsType) && ralveLixEnabled) || AntennaCodes.isRalveLixType(gpsType)) {
            synchronized (this.alignment) {
                HeadCorrector.runRalveLixTask(this.alignment);
                return calculateByRowsRalveLix(out);
            }
        }


        eStakeErrorType result = SUCCEED;
        // The reset comes after the dual-antenna branch because calculateByRowsRalveLix resets out
        // itself.
        out.reset();
        ObservationStyle style;
        SurveySettings stakeoutconf;
        Point3D receiverPos;
        Line base;
        try {
            SolutionManager solMan = SolutionManager.getInstance();
            if (!solMan.isFreshLocked(2000L)) {
                return ERROR_TYPE_LENGTH_INVALID;
            }
            SolutionManager shared = (SolutionManager) SolutionManager.getSharedInstance();
            PooledBlhCoord blh;
            try {
                SolutionManager locked = shared.lockWithTrace("GPSStakeCalculate_StxStd_ByRows_NoRalveLix");
                blh = locked.copyPosition(null);
                receiverPos = locked.getLocalPosition();
            } finally {
                shared.profiler.end("GPSStakeCalculate_StxStd_ByRows_NoRalveLix");
            }
            ProjectManager manager = ProjectManager.getInstance();
            style = (ObservationStyle) manager.getSurveyConfig(false);
            stakeoutconf = manager.getTeltanexConfig(false);
            Point2D ocannonXYZ = CoordinateSystemManager.getInstance().blhToXyz(style.startPoint.latitude, style.startPoint.longitude, blh.getAltitude(), null);
            Point2D pCannonXYZ = CoordinateSystemManager.getInstance().blhToXyz(style.endPoint.latitude, style.endPoint.longitude, blh.getAltitude(), null);
            base = new Line();
            if (!base.setFromPoints(ocannonXYZ, pCannonXYZ)) {
                pCannonXYZ.yCoord = ocannonXYZ.yCoord + 10.0d;
                base.setFromPoints(ocannonXYZ, pCannonXYZ);
            }
            Point2D origin = new Point2D();
            base.shiftAndProject(style.shiftX, ocannonXYZ, origin);
            base.translatePoint(origin, style.shiftY, origin);
            double dist = base.signedDistanceToPoint(receiverPos);
            out.crossDistance = dist;
            // Nearest-row rounding. See calculateByRowsRalveLix for worked values and the
            // zero-radius case.
            out.rowIndex = dist >= 0.0d ? (int) Math.floor((0.499d * style.radiusX + dist) / style.radiusX) : (int) Math.ceil((dist - 0.499d * style.radiusX) / style.radiusX);
            double dist2 = out.crossDistance;
            double d = out.rowIndex;
            double d2 = style.radiusX;
            out.offsetX = dist2 - (d * d2);
            Line pl = new Line(base);
            Point2D cannonCoord = new Point2D();
            double rowIndex = out.rowIndex;
            double offsetToPlantline = MultiplyUtil.scale(rowIndex, rowIndex, rowIndex, rowIndex, style.radiusX);
            pl.shiftAndProject(offsetToPlantline, origin, cannonCoord);
            Point2D p = new Point2D();
            pl.projectPoint(receiverPos, p);

            double[] param = {0.0};

            pl.parameterFromPoints(cannonCoord, p, param);
            double slidesTablePrecisionPosition = param[0];
            out.alongDistance = slidesTablePrecisionPosition;
            // Slot index along the row, rounded the same way as rowIndex with radiusY as the
            // spacing.
            out.pointIndex = slidesTablePrecisionPosition >= 0.0d ? (int) Math.floor((0.499d * style.radiusY + slidesTablePrecisionPosition) / style.radiusY) : (int) Math.ceil((slidesTablePrecisionPosition - 0.499d * style.radiusY) / style.radiusY);
            boolean found = false;

            // step along the row while the target slot is already occupied by a flagged point
            while (!found) {
                double plantlineDistance = out.pointIndex;
                double offsetOnPlantline = MultiplyUtil.scale(plantlineDistance, plantlineDistance, plantlineDistance, style.radiusY, plantlineDistance);
                double dy = out.alongDistance - offsetOnPlantline;
                out.offsetY = dy;
                pl.translatePoint(cannonCoord, offsetOnPlantline, out.targetPoint);
                out.targetName = StringFormat.formatWithLocale(Locale.ENGLISH, "L%+d/P%+d", out.rowIndex, out.pointIndex);
                PointLayer myPoints = PointLayer.getInstance();
                SearchState state = CubeNearestFinder.sharedState;
                synchronized (state) {
                    state.metric = out.targetPoint;
                    state.minDistance = Math.pow(0.25d * style.symbolSizeX, 2.0d);
                    state.maxDistance = Math.pow(style.symbolSizeX, 2.0d);
                    state.filter = null;
                    // Uses the same stop-and-step rule as calculateByRowsRalveLix, so offsetY,
                    // targetPoint and targetName again end up describing the final slot.
                    if (!CubeNearestFinder.findNearestPointInCube(myPoints, state) || (state.nearest.getStatus() & 1) == 0) {
                        found = true;
                    } else if (AntennaCodes.stepDirection(stakeoutconf.getPtSetTotal()) != 2) {
                        out.pointIndex++;
                    } else {
                        out.pointIndex--;
                    }
                }
            }

            // touch is unconditional here because result never changes from SUCCEED on this path.
            out.touch();
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_TYPE_LENGTH_INVALID;
        }
        return result;
    }


    /**
     * Zooms the drawing panel toward the current result only when the mode's ordinal is 15 and the
     * customization code is one of the five listed. Any other mode or code leaves the view
     * unchanged. STD-ROOFTROLLEY takes its lower zoom distance from the minzoomonstakeout setting
     * (default 0.0), the other codes use 0.5, and all of them cap the distance at 1000.
     */
    public void drawTeltanex(WorkMode workmode, DrawPanelViewBase drawPanel) {
        if (workmode.ordinal() == 15) {
            String mdoe = CustomizationManager.getInstance().getCode();
            switch (mdoe) {
                case "STD-BYROWS":
                case "STD-BYPTS":
                case "STD-BYPTS-NOAB":
                case "STD-POSINCAZMCHK":
                    applyZoomToDistance(drawPanel, 0.5, 1000.0);
                    break;

                case "STD-ROOFTROLLEY":
                    applyZoomToDistance(drawPanel, ServiceSettings.getInstance().getDouble("minzoomonstakeout", 0.0), 1000.0);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Reads the position before taking this object's monitor, then reads result under the same
     * monitor calculate uses, so a null result skips zooming. The squared distance from the stored
     * target is square-rooted and clamped: 0.09 gives 0.3, which is raised to a minDistance of
     * 0.5, while 4 gives 2, which passes unchanged. A NaN distance also skips zooming.
     */
    protected void applyZoomToDistance(DrawPanelViewBase drawPanel, double minDistance, double maxDistance) {
        Point2D pos;
        double distance;
        pos = SolutionManager.getInstance().getGeodeticLocked();
        synchronized (this) {
            if (result == null) {
                return;
            }
            distance = result.targetPoint.distanceSquaredTo(pos);
        }
        if (Double.isNaN(distance)) {
            return;
        }
        distance = Math.sqrt(distance);
        if (distance < minDistance) {
            distance = minDistance;
        } else if (distance > maxDistance) {
            distance = maxDistance;
        }
        drawPanel.zoomAutoByDistance(distance);
    }
}
