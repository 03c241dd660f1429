/*
 * Keeps one shared list of stake points, tracks which one is selected, and works out and draws how
 * far the current station position is from it. The selection methods (next, previous, nearest,
 * farthest, by name, by index) set selectedIndex and then call selectAndNotify. selectAndNotify
 * copies the point, moves the map onto it and recomputes the result. The station position comes
 * from a GPS reference record, a data store or the station settings, and is kept in the target
 * fields. fillStakeResult then gives the deltas, distance and azimuth, and a reference line chosen
 * by the configured orientation adds the along-line and cross-line offsets. draw reads the cached
 * stakeResult and the selection on every frame to show points, arrows, range rings and a target
 * icon, while list access goes through synchronized methods.
 */
package com.bratania.survey.teltanex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;
import app.activity.LicenseState;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.geo.sun.SunPosition;
import app.gnss2.GnssTime;
import app.map.overlay.ScreenProjection;
import app.store.DataStore;
import app.store.StationSettings;
import com.geo.roadlib.eStakeErrorType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.GpsPosData;
import geodesy3.LocalTransform;
import geometry.BoundingBox;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import numeric.SignProduct;
import numeric.SignScale;
import maps.delegate.StreetViewPanorama;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Locale;

public class TeltanexManager implements TeltanexRenderer, TeltanexOverlay {

    /**
     * Lazily created by getInstance; every caller shares its point list, selection, station
     * position and reference points.
     */
    private static TeltanexManager instance;

    /**
     * Pooled paint reused every frame.
     */
    private final Paint paint = new Paint();
    /**
     * Cached bitmap for target point icon.
     */
    private Bitmap targetBitmap = null;
    /**
     * Cached scaled bitmap for current zoom level.
     */
    private Bitmap scaledBitmap = null;
    /**
     * Scale of currently cached scaledBitmap.
     */
    private float bitmapScale = 1.0f;

    /**
     * Index of the selected point in points, or -1 when nothing is selected; selectAndNotify
     * treats any value outside 0..count-1 as no selection and clears selectedPoint.
     */
    private int selectedIndex = -1;
    /**
     * Currently selected stake point.
     */
    private StakeNodeWrapper selectedPoint = null;
    /**
     * Cached stake result for current selection.
     */
    protected TeltaNexResult stakeResult = null;
    /**
     * Northing of the current station position.
     */
    private double targetNorthing = 0.0;
    /**
     * Easting of the current station position.
     */
    private double targetEasting = 0.0;
    /**
     * Elevation of the current station position.
     */
    private double targetElevation = 0.0;
    /**
     * Reference GPS record.
     */
    private GpsPosData referenceRecord = new GpsPosData();
    /**
     * Set while inside three times the prompt range but outside the record range.
     */
    private boolean inRange = false;
    /**
     * Reference line point A.
     */
    private ReferencePoint refPointA = null;
    /**
     * Reference line point B.
     */
    private ReferencePoint refPointB = null;
    /**
     * Stake point list.
     */
    private final ArrayList<StakeNodeWrapper> points = new ArrayList<>(64);

    /**
     * Holds one reference point; x is easting and y is northing, as setRefPointByName fills them
     * and as the reference lines read them.
     */
    public static final class ReferencePoint {
        /**
         * Reference point coordinates.
         */
        public Point3D point = new Point3D();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TeltanexManager getInstance() {
        if (instance == null) {
            instance = new TeltanexManager();
        }
        return instance;
    }

    /**
     * Rebuilds the selection from selectedIndex. The old result and the range flag are always
     * dropped first, so a stale result never outlives a change of point. An out-of-range index
     * leaves selectedPoint null. Otherwise the point is copied into a fresh wrapper and the map is
     * moved onto it when a projection is given. The result is recomputed only once a station
     * position is known.
     */
    private void selectAndNotify(ScreenProjection projection) {
        inRange = false;
        stakeResult = null;
        if (selectedIndex < 0 || selectedIndex >= getPointCount()) {
            selectedPoint = null;
            return;
        }

        selectedPoint = new StakeNodeWrapper();
        copyPoint(selectedIndex, selectedPoint);

        if (projection != null) {
            Point2D target = new Point2D();
            target.yCoord = selectedPoint.getNorth();
            target.xCoord = selectedPoint.getEast();
            projection.moveTo(target, true);
        }

        // The station counts as unset while |E|+|N| stays at or below 0.005; for example E=0.003
        // and N=0.001 sum to 0.004, so no result is computed and stakeResult stays null.
        if (Math.abs(targetEasting) + Math.abs(targetNorthing) > 0.005) {
            updateStakeResult();
        }
    }

    /**
     * Fills the name and the plain station-to-point differences that both survey paths share; the
     * callers add the line offsets afterwards. An out-of-range index returns
     * ERROR_TYPE_LACK_ELEMENT without touching the result.
     */
    private eStakeErrorType fillStakeResult(int gi, double northing, double easting, double elevation, TeltaNexResult result) {
        StakeNodeWrapper point = new StakeNodeWrapper();
        if (!copyPoint(gi, point)) {
            return eStakeErrorType.ERROR_TYPE_LACK_ELEMENT;
        }
        String name = point.getName();
        String code = point.getCode();
        double east = point.getEast();
        double north = point.getNorth();
        double gh = point.getHeight();
        // Name and code are joined with a § separator, so P12 and KERB give P12§KERB.
        result.setName(StringFormat.format("%s§%s", name, code));
        // Any NaN plan coordinate sets the horizontal values to the sentinel 9999 and the azimuth
        // to 0 instead of letting NaN spread into the result.
        if (Double.isNaN(easting) || Double.isNaN(east) || Double.isNaN(northing) || Double.isNaN(north)) {
            result.setDetalE(9999.0);
            result.setDetalN(9999.0);
            result.setDistance(9999.0);
            result.setAzimuth(0.0);
        } else {
            // Differences run from the station to the point: a point at E=105, N=210 seen from
            // E=100, N=200 gives dE=5, dN=10 and a distance of sqrt(125), about 11.18.
            double deltaEast = east - easting;
            double deltaNorth = north - northing;
            double distance2D = Math.sqrt(deltaNorth * deltaNorth + deltaEast * deltaEast);
            double az = GeoMath.bearingDegrees(deltaEast, deltaNorth);
            result.setDetalE(deltaEast);
            result.setDetalN(deltaNorth);
            result.setDistance(distance2D);
            result.setAzimuth(az);
        }

        // Height is handled on its own, so a NaN height sets only the height difference to 9999
        // while the horizontal values stay valid.
        if (Double.isNaN(elevation) || Double.isNaN(gh)) {
            result.setDetalH(9999.0);
        } else {
            double dh = gh - elevation;
            result.setDetalH(dh);
        }
        return eStakeErrorType.SUCCEED;
    }

    /**
     * Recomputes stakeResult for the current selection from whichever station source the license
     * state selects; any other state leaves the result untouched.
     */
    private void updateStakeResult() {
        switch (LicenseState.currentState()) {
            case 2:
                // State 2 re-runs the GPS path with the record already held, which also refreshes
                // the station fields from that record.
                setReferenceRecord(referenceRecord);
                break;

            case 3:
                // State 3 reads the station position from the stored keys, and each missing key
                // defaults to 0.0.
                DataStore dataStore = StationSettings.getInstance();
                targetNorthing = dataStore.getDouble("dbl.tgt.n", 0.0);
                targetEasting = dataStore.getDouble("dbl.tgt.e", 0.0);
                targetElevation = dataStore.getDouble("dbl.tgt.z", 0.0);
                if (getPointCount() > 0) {
                    if (stakeResult == null) {
                        stakeResult = new TeltaNexResult(SurveyDeviceType.TPS, 1);
                    }
                    // A failed computation drops the result, so callers and draw see null rather
                    // than half-filled values.
                    if (eStakeErrorType.SUCCEED != computeTpsStake(selectedIndex, stakeResult)) {
                        stakeResult = null;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Marks the current point as staked, then selects the point closest to the current solution
     * position. When the solution is invalid or the list is empty, nothing changes apart from that
     * mark.
     */
    public void selectNearest(ScreenProjection projection) {
        setPointFlag(selectedIndex, true);

        CoordHolder coord;
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        try {
            // The solution manager is locked only while the coordinate is read, and the finally
            // block releases it even if reading throws.
            SolutionManager solutionManager = ((SolutionManager) sessionHandle).lockWithTrace("StakeLeastPoint()");
            if (solutionManager.isSolutionValid()) {
                coord = solutionManager.getXyzCoordinate();
            } else {
                coord = null;
            }
        } finally {
            ((SolutionManager) sessionHandle).profiler.unlockWithTrace("StakeLeastPoint()");
        }
        if (coord != null) {
            double baseX = coord.getX();
            double baseY = coord.getY();
            StakeNodeWrapper pt = new StakeNodeWrapper();
            // find nearest point
            double minD = 0;
            int minIndex = -1;
            for (int i = 0; i < getPointCount(); i++) {
                copyPoint(i, pt);
                double d = UnitUtils.planarDistance(pt.getNorth(), pt.getEast(), baseX, baseY);
                // i == 0 seeds the minimum with the first point. Because the test uses <=, a later
                // point at the same distance wins a tie: two points both 3.0 away select the
                // higher index.
                if (i == 0 || Math.abs(d) <= Math.abs(minD)) {
                    minD = d;
                    minIndex = i;
                }
            } // for
            if (minIndex >= 0) {
                selectedIndex = minIndex;
                selectAndNotify(projection);
            }
        } // if
    }

    /**
     * Steps forward and wraps past the end to 0; with an empty list the index becomes 0 and
     * selectAndNotify clears the selection.
     */
    public void selectNext(ScreenProjection projection) {
        ++selectedIndex;
        if (selectedIndex >= getPointCount()) {
            selectedIndex = 0;
        }
        selectAndNotify(projection);
    }

    /**
     * Steps back and wraps below 0 to the last index. From -1 (nothing selected) it lands on
     * count-1, so a first call picks the last point; with an empty list it stays at -1.
     */
    public void selectPrevious(ScreenProjection projection) {
        --selectedIndex;
        if (selectedIndex < 0) {
            selectedIndex = getPointCount() - 1;
        }
        selectAndNotify(projection);
    }

    /**
     * Takes the station position from the data store and recomputes the stake result.
     *
     * @param dataStore source of the station position.
     * @return stake result.
     */
    public TeltaNexResult computeStakeResult(DataStore dataStore) {
        // getTarget(null) supplies the station; its y is stored as northing and its x as easting,
        // matching the Point2D(east, north) order used throughout.
        Point3D target = dataStore.getTarget(null);
        double northing = target.yCoord;
        double easting = target.xCoord;
        double elevation = target.zCoord;

        targetNorthing = northing;
        targetEasting = easting;
        targetElevation = elevation;

        // The station fields are updated even when there are no points; only the result is
        // skipped, and null is returned.
        if (getPointCount() <= 0) {
            return null;
        }
        // The result object is reused across calls and reset inside the computation, so a caller
        // still holding an earlier reference sees it overwritten.
        if (stakeResult == null) {
            stakeResult = new TeltaNexResult(SurveyDeviceType.TPS, 1);
        }

        if (eStakeErrorType.SUCCEED != computeStakeResultForMode(selectedIndex, stakeResult)) {
            stakeResult = null;
        }
        return stakeResult;
    }

    /**
     * Total station teltanex calculate.
     *
     * @param gi     the global index of the point.
     * @param result teltanex result.
     * @return result.
     */
    protected eStakeErrorType computeTpsStake(int gi, TeltaNexResult result) {
        // The total-station orientation setting chooses the reference line below and is passed to
        // result.reset together with the device type.
        int orien = SystemConfig.getInstance().getTeltanexReferenceTs();
        result.reset(SurveyDeviceType.TPS, orien);

        double STNorth = this.targetNorthing;
        double STEast = this.targetEasting;
        double STHeight = this.targetElevation;

        // Latitude and longitude are needed only by the sun-position branch. The pooled object is
        // recycled after the try/catch, so it is returned both on success and on a caught failure.
        PooledBlhCoord mBlhResult = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(STNorth, STEast, STHeight, mBlhResult, null);
        double STLatitude = mBlhResult.getLatitude();
        double STLongitude = mBlhResult.getLongitude();

        eStakeErrorType result_type;
        try {
            result_type = fillStakeResult(gi, STNorth, STEast, STHeight, result);
            if (result_type == eStakeErrorType.SUCCEED) {
                Line ReferenceLine = null;
                boolean bSapcialStake = false;    // true when the offsets are measured against a line through the reference points
                boolean bIsNS = false;            // true when the offset signs are negated
                // Each branch builds a reference line and stores its start, end and Line in the
                // result; the later offsets are measured along and across that line.
                switch (AntennaCodes.indexOf(orien)) {

                    // Sun branch: the line starts at the station and points in a direction derived
                    // from the sun's azimuth at the reference record's fixed epoch.
                    case 3:
                    case 4: {
                        bIsNS = (orien == 5);
                        GnssTime mTime = referenceRecord.getFixedEpochs();

                        // Set date and time
                        final SunPosition.DateTime time = new SunPosition.DateTime();
                        time.year = mTime.getYear();
                        time.month = mTime.getMonth();
                        time.day = mTime.getDay();
                        time.hour = mTime.getHour();
                        time.minute = mTime.getMinute();
                        time.second = mTime.getSecond();

                        // Set location
                        final SunPosition.Observer observer = new SunPosition.Observer();
                        observer.latitude = STLatitude;
                        observer.longitude = STLongitude;

                        // Compute the sun's position
                        final SunPosition.AzEl result1 = new SunPosition.AzEl();
                        if (!SunPosition.compute(time, observer, result1)) {
                            result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
                            break;
                        }
                        // The sun azimuth is stored in radians as the stake mileage, which draw
                        // later passes to drawCompass.
                        double mileage = Math.toRadians(result1.azimuth);
                        result.setStakeMileage(mileage);
                        CubeApplication.getInstance().getCompassManager().getAzimuthRadians();

                        // π/2 minus the azimuth turns the compass bearing into a mathematical
                        // angle. An azimuth of 90° gives 0, so cx=1 and sx=0 feed the 1000-unit
                        // rotation.
                        double dMileage = Math.PI / 2.0 - mileage;

                        double cx = Math.cos(dMileage);
                        double sx = Math.sin(dMileage);

                        Point2D hStakePoint = new Point2D(STEast, STNorth);
                        Point2D hStakeEndPoint = new Point2D(hStakePoint.xCoord + GeoMath.rotateX(1000.0, 0.0, 0.0, 0.0, cx, sx),
                                hStakePoint.yCoord + GeoMath.rotateY(1000.0, 0.0, 0.0, 0.0, cx, sx));
                        ReferenceLine = new Line();
                        if (!ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint)) {
                            result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
                            break;
                        }
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                        break;
                    }

                    case 5:
                    case 7:
                    case 8: {
                        if (refPointA != null) {
                            Point2D hStakePoint = new Point2D(STEast, STNorth);
                            Point2D hStakeEndPoint = new Point2D(refPointA.point.xCoord, refPointA.point.yCoord);
                            ReferenceLine = new Line();
                            ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                            result.setStakePoint(hStakePoint);
                            result.setStakeEndPoint(hStakeEndPoint);
                            result.setStakeLine(ReferenceLine);
                        } else {
                            Point2D hStakePoint = new Point2D(STEast, STNorth);
                            Point2D hStakeEndPoint = new Point2D(STEast, STNorth + 1000.0);
                            ReferenceLine = new Line();
                            ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                            result.setStakePoint(hStakePoint);
                            result.setStakeEndPoint(hStakeEndPoint);
                            result.setStakeLine(ReferenceLine);
                        }
                        break;
                    }

                    // Special-offset branch: depending on which points are set, the line runs from
                    // A to B, north through A, or north ending at B. With neither point set it
                    // falls back to a north line through the station, and the break there skips
                    // the flag, so plain offsets are used.
                    case 6: {
                        if (refPointA != null && refPointB != null) {
                            Point2D hStakePoint = new Point2D(refPointA.point.xCoord, refPointA.point.yCoord);
                            Point2D hStakeEndPoint = new Point2D(refPointB.point.xCoord, refPointB.point.yCoord);
                            ReferenceLine = new Line();
                            ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                            result.setStakePoint(hStakePoint);
                            result.setStakeEndPoint(hStakeEndPoint);
                            result.setStakeLine(ReferenceLine);
                        } else if (refPointA != null) {
                            // Only point A: north-pointing line through A
                            Point2D hStakePoint = new Point2D(refPointA.point.xCoord, refPointA.point.yCoord);
                            Point2D hStakeEndPoint = new Point2D(hStakePoint.xCoord, hStakePoint.yCoord + 1000.0);
                            ReferenceLine = new Line();
                            ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                            result.setStakePoint(hStakePoint);
                            result.setStakeEndPoint(hStakeEndPoint);
                            result.setStakeLine(ReferenceLine);
                        } else if (refPointB == null) {
                            Point2D hStakePoint = new Point2D(STEast, STNorth);
                            Point2D hStakeEndPoint = new Point2D(STEast, 1000.0 + STNorth);
                            ReferenceLine = new Line();
                            ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                            result.setStakePoint(hStakePoint);
                            result.setStakeEndPoint(hStakeEndPoint);
                            result.setStakeLine(ReferenceLine);
                            break;
                        } else {
                            // Only point B: north-pointing line ending at B
                            Point2D hStakeEndPoint = new Point2D(refPointB.point.xCoord, refPointB.point.yCoord);
                            Point2D hStakePoint = new Point2D(hStakeEndPoint.xCoord, hStakeEndPoint.yCoord - 1000.0);
                            ReferenceLine = new Line();
                            ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                            result.setStakePoint(hStakePoint);
                            result.setStakeEndPoint(hStakeEndPoint);
                            result.setStakeLine(ReferenceLine);
                        }
                        bSapcialStake = true;
                        break;
                    }

                    // Any other orientation uses a north line through the station.
                    default: {
                        bIsNS = (orien == 3);
                        Point2D hStakePoint = new Point2D(STEast, STNorth);
                        Point2D hStakeEndPoint = new Point2D(STEast, STNorth + 1000.0);
                        ReferenceLine = new Line();
                        if (!ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint)) {
                            result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
                            break;
                        }
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                        break;
                    }

                }//Switch(orien)

                // Offsets are computed only when a line was built without error; a failing branch
                // sets result_type before its break, so this block is skipped.
                if (result_type == eStakeErrorType.SUCCEED && ReferenceLine != null) {
                    double mSign = bIsNS ? -1 : 1;
                    // Special offsets use a copy of the line moved through the station, so the
                    // reference line stored in the result stays where it was.
                    if (bSapcialStake) {
                        Point2D hEndPoint = new Point2D(STEast, STNorth);
                        Line hLine = new Line(ReferenceLine);
                        hLine.setThroughPoint(hEndPoint);
                        Point2D hRulsltPoint = new Point2D(selectedPoint.getEast(), selectedPoint.getNorth());

                        Point2D ResultPoint = new Point2D();
                        Point2D TargetPoint = new Point2D();
                        // Both the stake point and the station are projected onto the moved line;
                        // if either projection fails, the whole result is marked invalid.
                        if (!hLine.projectPoint(hRulsltPoint, ResultPoint) || !hLine.projectPoint(hEndPoint, TargetPoint)) {
                            result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
                        } else {
                            double dx = TargetPoint.xCoord - ResultPoint.xCoord;
                            double dy = TargetPoint.yCoord - ResultPoint.yCoord;
                            double crossLength = Math.sqrt(dy * dy + dx * dx);
                            // Below 0.001 the along-line offset keeps its unsigned length, because
                            // no sign is taken from the line parameter for such a short gap.
                            if (crossLength > 0.001) {
                                double[] mParam = {0.0};
                                if (hLine.parameterFromPoints(TargetPoint, ResultPoint, mParam)) {
                                    crossLength *= (mParam[0] >= 0.0) ? 1.0 : -1.0;
                                }
                            }
                            result.setLineOffset(SignScale.apply(mSign, mSign, crossLength, mSign));

                            double[] mSide = {0.0};
                            // sideOfPoint fills the distance from the line; a return value of 3
                            // makes that distance negative, so the cross offset carries the side.
                            if (hLine.sideOfPoint(hRulsltPoint, mSide) == 3) {
                                mSide[0] *= -1.0;
                            } else {
                                mSide[0] *= 1.0;
                            }
                            result.setCrossOffset(SignScale.apply(mSign, mSign, mSide[0], mSign));
                            // The azimuth here is the bearing from the station to the stake point,
                            // replacing the one that fillStakeResult set.
                            result.setAzimuth(GeoMath.bearing(hEndPoint, hRulsltPoint));
                        }
                    } else {
                        Point2D hRulsltPoint = new Point2D(selectedPoint.getEast(), selectedPoint.getNorth());

                        // Foot of the stake point on the reference line
                        double resultX = ReferenceLine.coefB * ReferenceLine.coefB * hRulsltPoint.xCoord - ReferenceLine.coefA * ReferenceLine.coefB * hRulsltPoint.yCoord - ReferenceLine.coefA * ReferenceLine.offset;
                        double resultY = ReferenceLine.coefA * ReferenceLine.coefA * hRulsltPoint.yCoord - ReferenceLine.coefA * ReferenceLine.coefB * hRulsltPoint.xCoord - ReferenceLine.coefB * ReferenceLine.offset;

                        // Foot of the station on the reference line
                        double targetX = ReferenceLine.coefB * ReferenceLine.coefB * STEast - ReferenceLine.coefA * ReferenceLine.coefB * STNorth - ReferenceLine.coefA * ReferenceLine.offset;
                        double targetY = ReferenceLine.coefA * ReferenceLine.coefA * STNorth - ReferenceLine.coefA * ReferenceLine.coefB * STEast - ReferenceLine.coefB * ReferenceLine.offset;

                        // The along-line offset is the gap between the two feet. Continuing the
                        // example, a station at (100, 200) has its foot at (100, 200), so the
                        // length is 10.
                        double dx = targetX - resultX;
                        double dy = targetY - resultY;
                        double crossLength = Math.sqrt(dy * dy + dx * dx);
                        if (crossLength > 0.001) {
                            double[] mParam = {0.0};
                            boolean bValid;
                            double absA = Math.abs(ReferenceLine.coefA);
                            double absB = Math.abs(ReferenceLine.coefB);
                            // The sign comes from dividing by the coefficient with the larger
                            // magnitude, which avoids dividing by a tiny number. In the example
                            // |coefA| > |coefB|, so the parameter is -(210−200)/1 = −10 and the
                            // offset becomes −10. Equal magnitudes prefer coefB, and when both are
                            // zero the length stays unsigned.
                            if (absA > absB) {
                                mParam[0] = -(resultY - targetY) / ReferenceLine.coefA;
                                bValid = true;
                            } else if (absB > absA) {
                                mParam[0] = (resultX - targetX) / ReferenceLine.coefB;
                                bValid = true;
                            } else if (ReferenceLine.coefB != 0.0) {
                                mParam[0] = (resultX - targetX) / ReferenceLine.coefB;
                                bValid = true;
                            } else if (ReferenceLine.coefA == 0.0) {
                                mParam[0] = 0.0;
                                bValid = false;
                            } else {
                                mParam[0] = -(resultY - targetY) / ReferenceLine.coefA;
                                bValid = true;
                            }
                            // If valid compute if it is forward
                            if (bValid) {
                                crossLength *= (mParam[0] >= 0.0) ? 1.0 : -1.0;
                            }
                        }
                        result.setLineOffset(SignScale.apply(mSign, mSign, crossLength, mSign));

                        double[] mSide = {0.0};
                        // The cross offset is the stake point's distance from the line, made
                        // negative when sideOfPoint reports side 3.
                        if (ReferenceLine.sideOfPoint(hRulsltPoint, mSide) == 3) {
                            mSide[0] *= -1.0;
                        } else {
                            mSide[0] *= 1.0;
                        }
                        result.setCrossOffset(SignScale.apply(mSign, mSign, mSide[0], mSign));

                        double dEast = hRulsltPoint.xCoord - STEast;
                        double dNorth = hRulsltPoint.yCoord - STNorth;
                        // When the point lies due north or south of the station, atan2 is skipped
                        // and the azimuth is 0 or π; otherwise the math angle from atan2 goes
                        // through GeoMath.compassToMath.
                        result.setAzimuth(dEast == 0.0 ? (dNorth < 0.0 ? Math.PI : 0.0) : GeoMath.compassToMath(Math.atan2(dNorth, dEast)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
        }
        mBlhResult.recycle();
        return result_type;
    }

    /**
     * Returns the name (strings[0]) and code (strings[1]) of a point.
     *
     * @param index   point index
     * @param wrap    wrap index
     * @param strings point names
     * @return true if index valid.
     */
    public boolean getPointNames(int index, boolean wrap, String[] strings) {
        int total = getPointCount();
        // Wrapping needs at least two points. A negative index is shifted by the count only once,
        // and larger indexes are reduced modulo the count. With 5 points, −1 becomes 4, 7 becomes
        // 2, and −7 becomes −2, which then fails the range check.
        if (wrap && total > 1) {
            if (index < 0) {
                index += total;
            } else {
                index %= total;
            }
        }
        boolean ret;
        // An out-of-range index still writes empty strings, so the array never keeps old names;
        // strings must have room for two entries.
        if (index < 0 || index >= total) {
            strings[0] = "";
            strings[1] = "";
            ret = false;
        } else {
            StakeNodeWrapper pt = new StakeNodeWrapper();
            copyPoint(index, pt);
            strings[0] = pt.getName();
            strings[1] = pt.getCode();
            ret = true;
        }
        return ret;
    }

    /**
     * Returns the current stake result.
     *
     * @return stake result
     */
    public TeltaNexResult getStakeResult() {
        return stakeResult;
    }

    /**
     * Returns the selected stake point.
     *
     * @return stake point
     */
    public StakeNodeWrapper getTargetPoint() {
        return selectedPoint;
    }

    /**
     * Clears the selection, the result and the point list, but keeps the station position and the
     * reference points for the next list.
     */
    public void reset() {
        selectedIndex = -1;
        selectedPoint = null;
        stakeResult = null;
        clearPoints();
    }

    /**
     * Renders the stake view each frame and does nothing while no point is selected. It draws the
     * other points, then the selected point, the direction arrow, the distance line and label, the
     * range rings and the target icon, in that order. All of these share one Paint, and each step
     * sets the style, color, alpha and width it needs.
     */
    @Override
    public void draw(DrawContext c) {
        if (selectedPoint == null) {
            return;
        }
        // A non-positive text scale is replaced by canvas width / 240 and written back into the
        // context, so later frames reuse it; a 1080-pixel-wide canvas gives 4.5.
        if (c.textScale <= 0.0f) {
            c.textScale = (float) (c.canvas.getWidth() / 240.0);
        }
        SurveyDeviceType devType = SystemConfig.getInstance().getActiveSurveyDevType();
        WorkMode workMode = WorkModeManager.getInstance().getActiveMode();
        Rect screen = c.canvas.getClipBounds();
        c.transform.setViewSize(screen);
        BoundingBox viewBox = new BoundingBox();
        // The visible map rectangle is computed once so that off-screen points can be skipped
        // cheaply.
        c.transform.projectRect(screen, viewBox);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(c.textScale);
        paint.setFakeBoldText(true);

        // normal points
        if (workMode != WorkMode.WORK_MODE_TELTANEX_POINT &&
                workMode != WorkMode.WORK_MODE_CUBESP_TELTANEX) {
            // Other points are drawn only outside the two point-stake work modes. The selected
            // index is skipped here because it gets its own marker.
            int showPointInfoType = TeltanexPointConfig.getInstance().getShowInfo();
            Point pos;
            StakeNodeWrapper pt = new StakeNodeWrapper();
            for (int gi = 0; gi < getPointCount(); ++gi) {
                if (gi != selectedIndex) {
                    if (!copyPoint(gi, pt)) {
                        return;
                    }
                    if (viewBox.contains(pt.getEast(), pt.getNorth())) {
                        // toScreenPoint takes northing first and easting second, while the box
                        // test takes easting first.
                        pos = c.transform.toScreenPoint(pt.getNorth(), pt.getEast());

                        c.canvas.drawCircle(pos.x, pos.y, c.textScale * 0.1f, paint);

                        // Setting 1 labels each dot with its name and setting 2 with its code; any
                        // other value draws the dots alone.
                        switch (showPointInfoType) {
                            case 1:      // Displays name
                                c.canvas.drawText(pt.getName(), pos.x + c.textScale * 0.2f, pos.y, paint);
                                break;

                            case 2:      // Display code
                                c.canvas.drawText(pt.getCode(), pos.x + c.textScale * 0.2f, pos.y, paint);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }

        //draw the selected point.
        Point pos = c.transform.toScreenPoint(selectedPoint.getNorth(), selectedPoint.getEast());
        // The selected point gets an outlined circle whose radius equals the text scale.
        paint.setStyle(Paint.Style.STROKE);
        c.canvas.drawCircle(pos.x, pos.y, c.textScale, paint);

        paint.setColor(Color.rgb(255, 0, 0));
        Context appConTxt = AppHelper.getAppContext();

        if (stakeResult != null) {
            int sorien;
            // GPS and total station keep separate orientation settings; the one for the active
            // device decides which arrow and compass appear.
            if (devType == SurveyDeviceType.GPS) {
                sorien = SystemConfig.getInstance().getTeltanexReference();
            } else {
                sorien = SystemConfig.getInstance().getTeltanexReferenceTs();
            }

            Point2D hStakePoint = stakeResult.getStakePoint();
            Point2D hStakeEndPoint = stakeResult.getStakeEndPoint();
            Line hLine = stakeResult.getStakeLine();

            if (hStakePoint != null && hLine != null) {
                // Orientation 4 rotates the stake line around its start point by the negated map
                // rotation and draws it with no end point. Orientations 2 and 3 draw no arrow, and
                // any other value draws from start to end.
                switch (sorien) {
                    case 4: {
                        double roataion = 0;
                        if (!Double.isNaN(c.rotation)) roataion = -c.rotation + roataion;
                        Line line = hLine.rotateAround(hStakePoint, roataion);
                        c.projection.drawArrowLine(c.transform, c.canvas, hStakePoint, null, line, true, true);
                    }
                    break;
                    case 2:
                    case 3:
                        break;
                    default: {
                        c.projection.drawArrowLine(c.transform, c.canvas, hStakePoint, hStakeEndPoint, hLine, true, true);
                    }
                    break;
                }
            }

            // Orientations 4 and 5 also draw a compass from the stored mileage, of kind 2 or 3
            // respectively, but only when both angles are numbers.
            if (sorien == 4 || sorien == 5) {
                double mileage = stakeResult.getStakeMileage();
                if (!Double.isNaN(mileage) && !Double.isNaN(c.rotation)) {
                    int skind = 2;
                    if (sorien == 5) {
                        skind = 3;
                    }
                    c.projection.drawCompass(c.canvas, mileage, c.rotation, skind);
                }
            }

            paint.setColor(Color.rgb(255, 0, 255));
            // fillStakeResult set the deltas as point minus station, so subtracting them from the
            // point gives back the station position. This magenta line therefore joins the station
            // and the target.
            Point pt2 = c.transform.toScreenPoint(selectedPoint.getNorth() - stakeResult.getDetalN(), selectedPoint.getEast() - stakeResult.getDetalE());
            paint.setStrokeWidth(3);
            c.canvas.drawLine(pt2.x, pt2.y, pos.x, pos.y, paint);

            double dist2D = stakeResult.getDistance();
            if (!Double.isNaN(dist2D)) {
                try {
                    float dx = pos.x - pt2.x;
                    float dy = pos.y - pt2.y;
                    double polySize = Math.sqrt(dy * dy + dx * dx);
                    double display = UnitUtils.toDisplayLength(dist2D);
                    // The English locale keeps the decimal point as '.' whatever the device
                    // language.
                    String text = StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", display);
                    float textLength = paint.measureText(text);
                    // The label is drawn along the line only when the line is more than twice as
                    // long as the text, so a 40-pixel label needs over 80 pixels. Any drawing
                    // exception is swallowed so that one bad label does not stop the rest of the
                    // frame.
                    if (polySize > textLength * 2) {
                        Path path = new Path();
                        path.moveTo(pt2.x, pt2.y);
                        path.lineTo(pt2.x + dx, pt2.y + dy);
                        c.canvas.drawTextOnPath(text, path, c.textScale, -c.textScale * 0.5f, paint);
                    }
                } catch (Exception e) {
                    //Do nothing
                }
            }

            if (devType == SurveyDeviceType.GPS) {
                c.projection.drawDirectionMarker(c.view, c.transform, c.canvas, c.origin);
            }

            double mStakePromptRange = TeltanexPointConfig.getInstance().getPromptRange();

            // The 0.0001 margin makes this test distance < 3 × prompt range. With a prompt range
            // of 0.5, a distance of 1.2 passes, which draws rings at 0.5, 1.0 and 1.5 on the map
            // scale plus a cross through the point.
            if (3 * mStakePromptRange - stakeResult.getDistance() > 0.0001) {
                //distance < mStakePromptRange * 3, enter stake range which is 3x of PromptRange.
                float radius = (float) c.transform.toScreenLength(mStakePromptRange);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setAlpha(64);
                c.canvas.drawCircle(pos.x, pos.y, radius, paint);
                c.canvas.drawCircle(pos.x, pos.y, radius * 2, paint);
                c.canvas.drawCircle(pos.x, pos.y, radius * 3, paint);
                paint.setStrokeWidth(1);
                //draw cross
                c.canvas.drawLine(pos.x - radius * 3, pos.y, pos.x + radius * 3, pos.y, paint);
                c.canvas.drawLine(pos.x, pos.y - radius * 3, pos.x, pos.y + radius * 3, paint);

                double mTeltanexRecordRange2D = TeltanexPointConfig.getInstance().getTeltanexRecordRange2D();
                Point screenCoord = c.transform.toScreenPoint(selectedPoint.getNorth() + mTeltanexRecordRange2D,
                        selectedPoint.getEast() + mTeltanexRecordRange2D);
                // The record range is turned into pixels by offsetting the point diagonally by
                // that range and taking the larger screen-axis difference; a result of zero pixels
                // skips the filled rings.
                int RecordRange2D = Math.max(Math.abs(screenCoord.x - pos.x), Math.abs(screenCoord.y - pos.y));
                if (RecordRange2D > 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.rgb(255, 165, 0));
                    paint.setAlpha(64);
                    // Filled rings at three, two and one times that radius, in orange, yellow and
                    // green, are drawn largest first so the smaller ones sit on top.
                    c.canvas.drawCircle(pos.x, pos.y, RecordRange2D * 3, paint);
                    //Draw the orange circle

                    paint.setColor(Color.YELLOW);
                    paint.setAlpha(64);
                    c.canvas.drawCircle(pos.x, pos.y, RecordRange2D * 2, paint);
                    //Draw the inside yellow circle

                    paint.setColor(Color.GREEN);
                    paint.setAlpha(64);
                    c.canvas.drawCircle(pos.x, pos.y, RecordRange2D, paint);
                }

                // Alpha is restored because the shared paint is reused by the icon below and on
                // the next frame.
                paint.setAlpha(255);

                // Inside the record range the notifier is called on each draw. Otherwise inRange
                // is raised once, and leaving the threefold range lowers it again.
                if (stakeResult.getDistance() <= mTeltanexRecordRange2D) {
                    SurveyNotifier.getInstance().notifyTeltanexMode5(10);
                } else if (!inRange) {
                    inRange = true;
                }
            } else if (inRange) {
                inRange = false;
            }
        }

        //draw the target point.
        Resources res = appConTxt.getResources();
        float size = c.textScale;
        // The icon is decoded once and then scaled to four times the text scale: a text scale of
        // 4.5 with a 64-pixel-wide source gives a scale of 0.28125, about 18 pixels.
        if (targetBitmap == null) {
            targetBitmap = BitmapFactory.decodeResource(res, R.drawable.stk_target_pt_64);
        }
        float scale = size * 4.0f / targetBitmap.getWidth();
        // The scaled copy is rebuilt only when the scale moves by more than 0.01. Each side is
        // floored at 1 pixel so that createScaledBitmap never gets a zero size.
        if (scaledBitmap == null || Math.abs(scale - bitmapScale) > 0.01) {
            int width = Math.max(1, (int) (targetBitmap.getWidth() * scale));
            int height = Math.max(1, (int) (targetBitmap.getHeight() * scale));
            scaledBitmap = Bitmap.createScaledBitmap(targetBitmap, width, height, true);
            bitmapScale = scale;
        }
        Bitmap bm = scaledBitmap;
        if (bm != null && !bm.isRecycled()) {
            // The icon is centred on the selected point's screen position.
            c.canvas.drawBitmap(bm, pos.x - bm.getWidth() * 0.5f, pos.y - bm.getHeight() * 0.5f, paint);
        }
    }

    /**
     * Inserts a point ordered by mileage; returns the index of an equal point if one exists.
     */
    public int insertSorted(StakeNodeWrapper point) {
        // Scans the points, which are kept in ascending mileage. A point matching an existing one
        // within 0.0001 in mileage, northing and easting is not added, and that point's index is
        // returned. Otherwise the new point goes after the last point with a smaller mileage. With
        // mileages 10, 20 and 30, a new 25 lands at index 2, and a new 20 at another position
        // lands at index 1, before the existing 20. An empty list gives index 0.
        int insertIndex = -1;
        StakeNodeWrapper pt = new StakeNodeWrapper();
        for (int i = 0; i < getPointCount(); ++i) {
            copyPoint(i, pt);
            if (Math.abs(pt.getMileage() - point.getMileage()) < 0.0001 &&
                    Math.abs(pt.getNorth() - point.getNorth()) < 0.0001 &&
                    Math.abs(pt.getEast() - point.getEast()) < 0.0001) {
                return i;
            }
            if (pt.getMileage() < point.getMileage()) {
                insertIndex = i;
            } else {
                break;
            } // if
        } // for i
        ++insertIndex;
        insertPoint(point, insertIndex);
        return insertIndex;
    }

    /**
     * Appends without the mileage ordering or the duplicate check that insertSorted applies.
     */
    public synchronized boolean addPoint(StakeNodeWrapper point) {
        return points.add(point);
    }

    /**
     * Accepts any index from 0 up to the count inclusive, so index == count appends; any other
     * index returns false and leaves the list unchanged.
     */
    public synchronized boolean insertPoint(StakeNodeWrapper point, int index) {
        boolean result = false;
        if (index >= 0 && index <= getPointCount()) {
            points.add(index, point);
            result = true;
        }
        return result;
    }

    public synchronized void clearPoints() {
        points.clear();
    }

    /**
     * The old record is notified before it is replaced, if it has an owner. The new record's
     * position becomes the station, with getX taken as northing and getY as easting, and the GPS
     * result is then computed for the selection. A null record returns null and keeps the previous
     * station fields.
     */
    public TeltaNexResult setReferenceRecord(GpsPosData referenceRec) {
        if (referenceRecord != null && referenceRecord.hasOwner()) {
            referenceRecord.notifyStatus("PointTeltanexManage.GPSStakeCalculate");
        }
        TeltaNexResult ret = null;
        referenceRecord = referenceRec;
        if (referenceRecord != null) {
            CoordHolder neh = referenceRecord.getPosition();
            final double northing = neh.getX();
            final double easting = neh.getY();
            final double elevation = neh.getH();
            targetNorthing = northing;
            targetEasting = easting;
            targetElevation = elevation;
            if (getPointCount() > 0) {
                if (stakeResult == null) {
                    stakeResult = new TeltaNexResult(SurveyDeviceType.GPS, 1);
                }
                ret = stakeResult;
                if (eStakeErrorType.SUCCEED != computeStakeResultForMode(selectedIndex, ret)) {
                    stakeResult = null;
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Compares squared distances, so no square root is needed. A point within squared distance
     * 0.001 (about 0.0316) is returned at once. Otherwise the strict comparison keeps the first of
     * equally distant points, and an empty list returns -1.
     */
    public synchronized int findNearestPointIndex(double targetNorth, double targetEast) {
        int count = getPointCount();
        double minDis = 1e30;
        int minIndex = -1;
        for (int i = 0; i < count; ++i) {
            StakeNodeWrapper pt1 = points.get(i);
            double dEast = pt1.getEast() - targetEast;
            double dNorth = pt1.getNorth() - targetNorth;
            double dist = dNorth * dNorth + dEast * dEast;
            if (dist < minDis) {
                if (dist < 0.001) {
                    return i;
                }
                minDis = dist;
                minIndex = i;
            }
        }
        return minIndex;
    }

    /**
     * Extends the bounds with all stake points; returns false when there are none.
     */
    public boolean fillPolyline(BoundingBox bounds, boolean expand) {
        // With expand false the bounds are reset first; an empty list returns false and leaves the
        // bounds untouched in both cases.
        boolean ret = false;
        final int count = getPointCount();
        if (count != 0) {
            ret = true;
            if (!expand) {
                bounds.reset();
            }
            for (int i = 0; i < count; ++i) {
                StakeNodeWrapper pt = points.get(i);
                bounds.extend(pt.getEast(), pt.getNorth());
            }
        }
        return ret;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public synchronized int getPointCount() {
        return points.size();
    }

    /**
     * Copies every field into the caller's wrapper, so the caller works on its own snapshot
     * instead of the stored point. An out-of-range index returns false and leaves the wrapper
     * unchanged.
     */
    public boolean copyPoint(int index, StakeNodeWrapper point) {
        boolean ret = false;
        if (index >= 0 && index < getPointCount()) {
            StakeNodeWrapper pt1 = points.get(index);
            point.setIndex(pt1.getIndex());
            point.setType(pt1.getType());
            point.setName(pt1.getName());
            point.setCode(pt1.getCode());
            point.setStakeMark(pt1.getStakeMark());
            point.setAfterMileage(pt1.getAfterMileage());
            point.setMileage(pt1.getMileage());
            point.setOffset(pt1.getOffset());
            point.setNorth(pt1.getNorth());
            point.setEast(pt1.getEast());
            point.setHeight(pt1.getHeight());
            point.setAzimuth(pt1.getAzimuth());
            ret = true;
        }
        return ret;
    }

    public void clearStakeResult() {
        stakeResult = null;
    }

    public boolean hasTarget() {
        return selectedPoint != null;
    }

    /**
     * Auto zoom for teltanex.
     *
     * @param workMode work mode
     * @param mapView  map view
     */
    public void autoZoom(WorkMode workMode, DrawPanelViewBase mapView) {
        // Auto zoom needs license version 5 or later, one of the work-mode ordinals 3, 10 or 11,
        // and an existing result.
        if (!License.isVersionAtLeast(5)) {
            return;
        }
        int ordinal = workMode.ordinal();
        if ((ordinal == 3 || ordinal == 10 || ordinal == 11) && stakeResult != null) {
            Point2D neh;
            SessionHandle sessionHandle = SolutionManager.getSharedInstance();
            try {
                SolutionManager solutionManager = ((SolutionManager) sessionHandle).lockWithTrace("PerformAutoZooming_StkPointMode()");
                // The ENU coordinate serves only as a check that the solution is valid; the zoom
                // itself depends only on the stake distance.
                neh = solutionManager.isSolutionValid() ? solutionManager.getEnuCoordinate() : null;
            } finally {
                ((SolutionManager) sessionHandle).profiler.unlockWithTrace("PerformAutoZooming_StkPointMode()");
            }

            if (neh != null) {
                double distance = stakeResult.getDistance();
                if (!Double.isNaN(distance)) {
                    // The distance is clamped to 0.5..1000 before zooming, so 0.2 becomes 0.5 and
                    // 2500 becomes 1000.
                    if (distance < 0.5) {
                        distance = 0.5;
                    } else if (distance > 1000.0) {
                        distance = 1000.0;
                    }
                    mapView.zoomAutoByDistance(distance);
                }
            }
        }
    }

    /**
     * Check if reference points are ready.
     *
     * @return true if ready
     */
    public boolean hasRefPoints() {
        // Both A and B must be set here, although the line-building code also works with only one
        // of them.
        return refPointA != null && refPointB != null;
    }

    /**
     * Sets the stake mark of a point.
     *
     * @param index point index
     * @param flag  flag
     */
    public boolean setPointFlag(int index, boolean flag) {
        // Only the stored point's stake mark changes; an out-of-range index, including -1, returns
        // false.
        boolean ret = false;
        if (index >= 0 && index < getPointCount()) {
            StakeNodeWrapper pt = points.get(index);
            pt.setStakeMark(flag);
            ret = true;
        }
        return ret;
    }

    /**
     * Passing null clears point A.
     */
    public void setRefPointA(ReferencePoint point, boolean bUpdateTeltanexMearesult) {
        refPointA = point;
        if (bUpdateTeltanexMearesult) {    //recompute the stake result.
            updateStakeResult();
        }
    }

    public void setRefPointB(ReferencePoint point, boolean bUpdateTeltanexMearesult) {
        refPointB = point;
        if (bUpdateTeltanexMearesult) {    //recompute the stake result.
            updateStakeResult();
        }
    }

    /**
     * Selects a stake point by name.
     *
     * @param pointName point name
     * @return true if success
     */
    public synchronized boolean selectByName(String pointName, ScreenProjection projection) {
        // The first point whose name matches, ignoring case, is selected. With no match the
        // selection is left as it was and false is returned.
        boolean ret = false;
        StakeNodeWrapper pt = new StakeNodeWrapper();
        int count = getPointCount();
        for (int i = 0; i < count; ++i) {
            copyPoint(i, pt);
            if (pointName.equalsIgnoreCase(pt.getName())) {
                selectedIndex = i;
                ret = true;
                selectAndNotify(projection);
                break;
            }
        }
        return ret;
    }

    public void selectIndex(int index, ScreenProjection projection) {
        // Any value is accepted; an out-of-range index ends up clearing the selection in
        // selectAndNotify.
        this.selectedIndex = index;
        selectAndNotify(projection);
    }

    /**
     * idx 1 sets point A and any other value sets point B; the method always returns true.
     */
    public synchronized boolean setRefPoint(int idx, ReferencePoint pt, boolean recompute) {
        if (idx == 1) {
            refPointA = pt;
        } else {
            refPointB = pt;
        }
        if (recompute) {
            updateStakeResult();
        }
        return true;
    }

    public synchronized boolean setRefPointByName(int idx, String name, boolean recompute) {
        boolean ret = false;
        // The snapshot is bracketed by begin and end, and end runs in finally so the list is
        // released even if reading a point throws.
        SyncPointList list = PointLayer.getInstance().snapshot();

        try {
            list.begin("SetStakeRefPtByPointNameAndId");
            for (int i = 0; i < list.size(); ++i) {
                SurveyPoint point = list.getPoint(i);
                String pointName = point.getPointName();
                // The first name match, ignoring case, wins. Its easting goes to x and its
                // northing to y of the reference point, matching how the reference lines read
                // them.
                if (pointName.equalsIgnoreCase(name)) {
                    ReferencePoint refPoint = new ReferencePoint();
                    refPoint.point.xCoord = point.getCoordEasting();
                    refPoint.point.yCoord = point.getCoordNorthing();
                    refPoint.point.zCoord = point.getCoordElevation();
                    if (idx == 1) {
                        refPointA = refPoint;
                    } else {
                        refPointB = refPoint;
                    }
                    if (recompute) {
                        updateStakeResult();
                    }
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            list.end("SetStakeRefPtByPointNameAndId");
        }
        return ret;
    }

    /**
     * Calculate the teltanex result.
     *
     * @param gi     Stake point index.
     * @param result Teltanex result.
     * @return Stake error.
     */
    protected eStakeErrorType computeStakeResultForMode(int gi, TeltaNexResult result) {
        // State 2 runs the GPS computation below, state 3 hands over to the total-station method,
        // and any other state returns ERROR_TYPE_INVALID_TYPE without touching the result.
        int state = LicenseState.currentState();
        if (state != 2) {
            if (state != 3) {
                return eStakeErrorType.ERROR_TYPE_INVALID_TYPE;
            }
            //It is total station teltanex.
            return computeTpsStake(gi, result);
        }

        //It is GPS teltanex.
        int orien = SystemConfig.getInstance().getTeltanexReference();
        result.reset(SurveyDeviceType.GPS, orien);
        // For the sun branch, the observer position comes from the reference record, not from the
        // station fields.
        final double STLatitude = referenceRecord.getNorthing();
        final double STLongitude = referenceRecord.getEasting();

        final double STNorth = targetNorthing;
        final double STEast = targetEasting;
        final double STHeight = targetElevation;

        eStakeErrorType result_type;
        try {
            result_type = fillStakeResult(gi, STNorth, STEast, STHeight, result);
            if (result_type != eStakeErrorType.SUCCEED) {
                return result_type;
            }

            Line ReferenceLine = null;
            boolean bSapcialStake = false;    // true when the offsets are measured against a line through the reference points
            boolean bIsNS = false;            // true when the offset signs are negated
            // These are the same orientation cases as in the total-station path, except that only
            // index 5 uses the station-to-A line; 7 and 8 fall to the north-line default here.
            switch (AntennaCodes.indexOf(orien)) {
                case 3:
                case 4: {
                    bIsNS = (orien == 5);

                    GnssTime mTime = referenceRecord.getFixedEpochs();
                    // Set date and time
                    final SunPosition.DateTime datetime = new SunPosition.DateTime();
                    datetime.year = mTime.getYear();
                    datetime.month = mTime.getMonth();
                    datetime.day = mTime.getDay();
                    datetime.hour = mTime.getHour();
                    datetime.minute = mTime.getMinute();
                    datetime.second = mTime.getSecond();

                    // Set location
                    final SunPosition.Observer observer = new SunPosition.Observer();
                    observer.latitude = STLatitude;
                    observer.longitude = STLongitude;

                    // Compute the sun's position
                    final SunPosition.AzEl result1 = new SunPosition.AzEl();
                    if (!SunPosition.compute(datetime, observer, result1)) {
                        result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
                        break;
                    }

                    double mileage = Math.toRadians(result1.azimuth);
                    result.setStakeMileage(mileage);
                    CubeApplication.getInstance().getCompassManager().getAzimuthRadians();

                    double dMileage = Math.PI / 2.0 - mileage;
                    double cx = Math.cos(dMileage);
                    double sx = Math.sin(dMileage);

                    Point2D hStakePoint = new Point2D(STEast, STNorth);
                    Point2D hStakeEndPoint = new Point2D(hStakePoint.xCoord + GeoMath.rotateX(1000.0, 0.0, 0.0, 0.0, cx, sx),
                            hStakePoint.yCoord + GeoMath.rotateY(1000.0, 0.0, 0.0, 0.0, cx, sx));
                    ReferenceLine = new Line();
                    if (!ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint)) {
                        result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
                        break;
                    }
                    result.setStakePoint(hStakePoint);
                    result.setStakeEndPoint(hStakeEndPoint);
                    result.setStakeLine(ReferenceLine);
                    break;
                }
                case 5: {
                    if (refPointA != null) {
                        Point2D hStakePoint = new Point2D(STEast, STNorth);
                        Point2D hStakeEndPoint = new Point2D(refPointA.point.xCoord, refPointA.point.yCoord);
                        ReferenceLine = new Line();
                        ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                    } else {
                        Point2D hStakePoint = new Point2D(STEast, STNorth);
                        Point2D hStakeEndPoint = new Point2D(STEast, 1000.0 + STNorth);
                        ReferenceLine = new Line();
                        ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                    }
                    break;
                }
                // Special offsets are flagged only when A or B exists; with neither point set, the
                // north line through the station uses plain offsets.
                case 6: {
                    if (refPointA != null && refPointB != null) {
                        Point2D hStakePoint = new Point2D(refPointA.point.xCoord, refPointA.point.yCoord);
                        Point2D hStakeEndPoint = new Point2D(refPointB.point.xCoord, refPointB.point.yCoord);
                        ReferenceLine = new Line();
                        ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                        bSapcialStake = true;
                    } else if (refPointA != null) {
                        // Only point A: north-pointing line through A
                        Point2D hStakePoint = new Point2D(refPointA.point.xCoord, refPointA.point.yCoord);
                        Point2D hStakeEndPoint = new Point2D(hStakePoint.xCoord, hStakePoint.yCoord + 1000.0);
                        ReferenceLine = new Line();
                        ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                        bSapcialStake = true;
                    } else if (refPointB == null) {
                        Point2D hStakePoint = new Point2D(STEast, STNorth);
                        Point2D hStakeEndPoint = new Point2D(STEast, 1000.0 + STNorth);
                        ReferenceLine = new Line();
                        ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                    } else {
                        // Only point B: north-pointing line ending at B
                        Point2D hStakeEndPoint = new Point2D(refPointB.point.xCoord, refPointB.point.yCoord);
                        Point2D hStakePoint = new Point2D(hStakeEndPoint.xCoord, hStakeEndPoint.yCoord - 1000.0);
                        ReferenceLine = new Line();
                        ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint);
                        result.setStakePoint(hStakePoint);
                        result.setStakeEndPoint(hStakeEndPoint);
                        result.setStakeLine(ReferenceLine);
                        bSapcialStake = true;
                    }
                    break;
                }
                default: {
                    bIsNS = (orien == 3);
                    Point2D hStakePoint = new Point2D(STEast, STNorth);
                    Point2D hStakeEndPoint = new Point2D(STEast, 1000.0 + STNorth);
                    ReferenceLine = new Line();
                    if (!ReferenceLine.setFromPoints(hStakePoint, hStakeEndPoint)) {
                        result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
                        break;
                    }
                    result.setStakePoint(hStakePoint);
                    result.setStakeEndPoint(hStakeEndPoint);
                    result.setStakeLine(ReferenceLine);
                    break;
                }
            }//Switch(orien)

            if (result_type != eStakeErrorType.SUCCEED || ReferenceLine == null) {
                //If calculate is wrong break .
                return result_type;
            }

            double mSign = bIsNS ? -1 : 1;
            // Plain offsets use the closed-form perpendicular feet, as in the total-station path;
            // special offsets continue after this block.
            if (!bSapcialStake) {
                double pointEast = selectedPoint.getEast();
                double pointNorth = selectedPoint.getNorth();

                // Foot of the stake point on the reference line
                double resultX = ReferenceLine.coefB * ReferenceLine.coefB * pointEast -
                        ReferenceLine.coefA * ReferenceLine.coefB * pointNorth - ReferenceLine.coefA * ReferenceLine.offset;
                double resultY = ReferenceLine.coefA * ReferenceLine.coefA * pointNorth -
                        ReferenceLine.coefA * ReferenceLine.coefB * pointEast - ReferenceLine.coefB * ReferenceLine.offset;

                // Foot of the station on the reference line
                double targetX = ReferenceLine.coefB * ReferenceLine.coefB * STEast -
                        ReferenceLine.coefA * ReferenceLine.coefB * STNorth - ReferenceLine.coefA * ReferenceLine.offset;
                double targetY = ReferenceLine.coefA * ReferenceLine.coefA * STNorth -
                        ReferenceLine.coefA * ReferenceLine.coefB * STEast - ReferenceLine.coefB * ReferenceLine.offset;

                double dx = targetX - resultX;
                double dy = targetY - resultY;
                double crossLength = Math.sqrt(dy * dy + dx * dx);
                if (crossLength > 0.001) {
                    double[] mParam = {0.0};
                    boolean bValid;
                    double absA = Math.abs(ReferenceLine.coefA);
                    double absB = Math.abs(ReferenceLine.coefB);
                    if (absA > absB) {
                        // Compute param from y
                        mParam[0] = -(resultY - targetY) / ReferenceLine.coefA;
                        bValid = true;
                    } else if (absB > absA) {
                        // Compute param from x
                        mParam[0] = (resultX - targetX) / ReferenceLine.coefB;
                        bValid = true;
                    } else if (ReferenceLine.coefB != 0.0) {
                        mParam[0] = (resultX - targetX) / ReferenceLine.coefB;
                        bValid = true;
                    } else if (ReferenceLine.coefA == 0.0) {
                        mParam[0] = 0.0;
                        bValid = false;
                    } else {
                        mParam[0] = -(resultY - targetY) / ReferenceLine.coefA;
                        bValid = true;
                    }
                    // If valid compute if it is forward
                    if (bValid) {
                        crossLength *= (mParam[0] >= 0.0) ? 1.0 : -1.0;
                    }
                }
                // As the TPS path: three signs negate for a south reference (SignProduct's four cancelled).
                result.setLineOffset(SignScale.apply(mSign, mSign, crossLength, mSign));

                // Signed distance of the stake point from the reference line
                double[] mSide = {0.0};
                // The signed line value is negated, then split into a magnitude and a side, and
                // side 3 turns the magnitude negative again. The net cross offset therefore equals
                // −(coefA·E + coefB·N + offset): with the line E=100 from the earlier example and
                // a point at E=105, it is −5.
                mSide[0] = -(ReferenceLine.coefB * pointNorth + ReferenceLine.coefA * pointEast + ReferenceLine.offset);
                int side;
                if (mSide[0] > 0.0) {
                    side = 1;
                } else if (mSide[0] < 0.0) {
                    mSide[0] = -mSide[0];
                    side = 3;
                } else {
                    side = 2;
                }
                if (side == 3) {
                    mSide[0] *= -1.0;
                } else {
                    mSide[0] *= 1.0;
                }
                result.setCrossOffset(SignScale.apply(mSign, mSign, mSide[0], mSign));

                double dEast = pointEast - STEast;
                double dNorth = pointNorth - STNorth;
                result.setAzimuth(dEast == 0.0 ? (dNorth < 0.0 ? Math.PI : 0.0) : GeoMath.compassToMath(Math.atan2(dNorth, dEast)));
                return result_type;
            }

            //now calc the offset which is the distance of stake point to reference line
            Point2D hEndPoint = new Point2D(STEast, STNorth);
            Line hLine = new Line(ReferenceLine);
            hLine.setThroughPoint(hEndPoint);
            Point2D hRulsltPoint = new Point2D(selectedPoint.getEast(), selectedPoint.getNorth());

            Point2D ResultPoint = new Point2D();
            // Each failed projection returns early, so the result may then hold the deltas and the
            // line but no offsets.
            if (!hLine.projectPoint(hRulsltPoint, ResultPoint)) {
                return eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
            }

            Point2D TargetPoint = new Point2D();
            if (!hLine.projectPoint(hEndPoint, TargetPoint)) {
                return eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
            }

            double dx = TargetPoint.xCoord - ResultPoint.xCoord;
            double dy = TargetPoint.yCoord - ResultPoint.yCoord;
            double crossLength = Math.sqrt(dy * dy + dx * dx);
            if (crossLength > 0.001) {
                double[] mParam = {0.0};
                if (hLine.parameterFromPoints(TargetPoint, ResultPoint, mParam)) {
                    crossLength *= (mParam[0] >= 0.0) ? 1.0 : -1.0;
                }
            }
            result.setLineOffset(SignScale.apply(mSign, mSign, crossLength, mSign));

            double[] mSide = {0.0};
            if (hLine.sideOfPoint(hRulsltPoint, mSide) == 3) {
                mSide[0] *= -1.0;
            } else {
                mSide[0] *= 1.0;
            }
            result.setCrossOffset(SignScale.apply(mSign, mSign, mSide[0], mSign));
            result.setAzimuth(GeoMath.bearing(hEndPoint, hRulsltPoint));
            return result_type;
        } catch (Exception e) {
            e.printStackTrace();
            result_type = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
        }
        return result_type;
    }

    /**
     * Selects the stake point farthest from the current position.
     */
    public void selectFarthest(ScreenProjection projection) {
        // Marks the current point as staked first, as selectNearest does.
        setPointFlag(selectedIndex, true);
        CoordHolder coord;
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        try {
            SolutionManager solutionManager = ((SolutionManager) sessionHandle).lockWithTrace("StakeFarthestPoint()");
            if (solutionManager.isSolutionValid()) {
                coord = solutionManager.getXyzCoordinate();//get the current station coord.
            } else {
                coord = null;
            }
        } finally {
            ((SolutionManager) sessionHandle).profiler.unlockWithTrace("StakeFarthestPoint()");
        }

        if (coord != null) {
            double baseX = coord.getX();
            double baseY = coord.getY();
            StakeNodeWrapper pt = new StakeNodeWrapper();

            // find farthest point
            double maxD = 0;
            int maxIndex = -1;
            for (int i = 0; i < getPointCount(); i++) {
                copyPoint(i, pt);
                double d = UnitUtils.planarDistance(pt.getNorth(), pt.getEast(), baseX, baseY);
                // maxD starts at 0 and the test is <=, so the first point is always taken and ties
                // go to the later index.
                if (Math.abs(maxD) <= Math.abs(d)) {
                    maxD = d;
                    maxIndex = i;
                }
            } // for

            if (maxIndex >= 0) {
                selectedIndex = maxIndex;
                selectAndNotify(projection);
            }
        } // if coord
    }

    /**
     * No panorama overlay is drawn; all map drawing in this class goes through draw.
     */
    @Override
    public void drawOverlay(StreetViewPanorama view, LocalTransform transform, Canvas canvas, CoordHolder coordHolder, double scale, float screenPixSize) {
        // Do nothing
    }
}
