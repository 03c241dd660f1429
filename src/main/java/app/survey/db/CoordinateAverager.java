/*
 * Recomputes stored survey point coordinates by replaying every row of the Journal table and
 * averaging all coordinate estimates collected for each point. doAverage reads the rows once and
 * fills the static cache with CachedPoint wrappers for the points they reference. Records of class
 * 200, action 1 add BLH offsets and grid values, re-solved through applyCorrection and
 * TriangleSolver for calculated points. Class-300 records set up and orient a station whose
 * observations add target coordinates. A second pass calls updateState on each cached point and
 * writes it back inside a PointLayer transaction. The cache is shared between passes, so it is
 * cleared before the scan and after the write.
 */
package app.survey.db;

import android.database.Cursor;

import app.activity.CoordHolder;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeoMath;
import app.files.SqliteHelper;
import app.files.Point3D;
import app.geometry2.TriangleSolver;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.store.StationMath;
import app.store.StationSettings;
import app.util2.ConditionalTask;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.GeoidCorrector;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.LocationSource;
import base.BaseExtraData;
import geodesy2.SettingsStore;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CoordinateAverager {
    /**
     * Holds one CachedPoint per point row id. It is filled during the journal scan, and
     * applyCorrection and the orientation branch read it. Because it is static, average is
     * synchronized, and doAverage clears it before and after each run so no point from an earlier
     * run is written again.
     */
    private static final HashMap<Long, CachedPoint> cache = new HashMap<>(256);

    /**
     * 入口方法. 根据 async 决定是否以异步方式运行.
     */
    public synchronized static boolean average(boolean async, final ExtendedTaskCallbacks listener, final int start, final int end) {
        // A one-element array lets the anonymous task write a result. In async mode, however,
        // result[0] is set to true right after the task is handed to prepareGeoid, so any value
        // run2 stores later never reaches the caller.
        final boolean[] result = new boolean[]{false};
        if (async) {
            GeoidCorrector.prepareGeoid(new ConditionalTask() {
                @Override
                public void run2() {
                    result[0] = doAverage(listener, start, end);
                }
            }, listener);
            result[0] = true;
        } else {
            // In the blocking path the caller gets doAverage's own result, which is false when the
            // database is closed or fails the state check, or when an exception occurs.
            result[0] = doAverage(listener, start, end);
        }

        //如果是非阻塞式的调用, 那么所有的调用都会返回true
        return result[0];
    }

    //读取地图点
    private static CachedPoint getCached(long pointId) {
        //无效点映射null
        if (pointId < 0) {
            return null;
        }

        // A null return for an id that is not cached yet is treated differently by callers.
        // doAverage then loads the point from the point map, while applyCorrection and the
        // orientation step treat the point as unavailable.
        return cache.get(pointId);
    }

    /**
     * 计算的主体部分, 主要是读取校正与坐标, 然后缓冲起来, 然后一次性写到数据库中.
     */
    private static boolean doAverage(final ExtendedTaskCallbacks progress, final int start, final int end) {
        // Both passes map their item index onto the progress range start..end. uprange is that
        // span; for example, start 20 and end 70 give 50.
        int uprange = end - start;
        int currValue;
        int prevValue = start;
        boolean success;
        // This value is used twice: to decide useNorthCompensation and to compare against each
        // point's own conversion type.
        CoordinateConversionType coordSystemType = CoordinateConversionType.LocalCoordinateConversion;

        // With an expired license nothing is read or written, and the caller still gets true.
        if (License.isExpired()) return true;

        cache.clear();

        BaseSurveyController controller = MainController.getInstance();
        success = controller.isDatabaseOpen();
        if (success) {
            SqliteHelper db = controller.getDatabase();
            // Both an open controller database and checkState2(db, 3) are required. If either
            // fails, success stays false and neither pass runs.
            success = (db != null) && SqliteHelper.checkState2(db, 3);
            if (success) {
                try {
                    // The flag is true when the project uses any conversion other than the local
                    // one. In that case GNSS entries take their grid values from the point's
                    // stored northing, easting and elevation instead of converting BLH.
                    boolean useNorthCompensation = (ProjectManager.getInstance().getCoordSystemType() != coordSystemType);

                    // The whole journal scan, including every coordinate conversion it makes, runs
                    // while holding the CoordinateSystemManager class monitor.
                    synchronized (CoordinateSystemManager.class) {
                        StationSettings stnSettings;
                        JournalTable.JournalRecord rec;
                        String filter;
                        Cursor cursor;
                        DateTimeHolder dateTime;
                        ActiveStnDao.ActiveStn activeInstr;
                        int prevClass, prevAction;
                        int recClass, recAction;
                        boolean recDeleted;

                        // The replay depends on row order. An observation is matched only against
                        // the station set up by the preceding rows, and an orientation only
                        // against the row directly before it.
                        filter = "select * from Journal;";
                        cursor = db.rawQuery(filter, null);
                        try {
                        // An empty journal skips the scan, but the write pass below still runs
                        // over an empty cache.
                        if ((cursor != null) && (cursor.moveToFirst())) {
                            CovarianceCursor covEntry;
                            Cursor calcCursor;
                            PointLayer layer;
                            int countRows;
                            int countIndex;
                            HashMap<Long, SurveyPoint> pointMap;

                            layer = PointLayer.getInstance();
                            // Points are reloaded before the map is built, so the cache wraps the
                            // layer's freshly loaded SurveyPoint objects.
                            layer.reloadPoints(progress, 0, 100);

                            countRows = cursor.getCount();
                            if (progress != null) {
                                ((LongOpDialog.ProgressCallback) progress).reportProgress(start);
                            }

                            pointMap = layer.buildPointMap();
                            activeInstr = new ActiveStnDao.ActiveStn();
                            // dateTime reads each cursor row into the single reused rec object.
                            // Values from rec must be copied out, as the station setup does,
                            // before the next row overwrites them.
                            dateTime = new DateTimeHolder(cursor);
                            rec = new JournalTable.JournalRecord();
                            // Both values start at -1 so that an orientation record in the first
                            // row never sees a preceding class-300 record.
                            prevClass = -1;
                            prevAction = -1;
                            stnSettings = new StationSettings(false);
                            countIndex = 0;
                            // The covariance cursor reader is built lazily from the first
                            // CalcPtInfo cursor and then reused for every later calculated point.
                            covEntry = null;
                            while (!cursor.isAfterLast()) {
                                CachedPoint current;

                                dateTime.readRecord(cursor, rec);
                                recClass = rec.actionClass;
                                recAction = rec.actionType;
                                recDeleted = rec.deleted;

                                //按主点ID取缓存点, 缓存中没有时从点图层加载并缓存
                                if (rec.mainPointId >= 0) {
                                    long pointId = rec.mainPointId;
                                    current = getCached(pointId);
                                    if (current == null) {
                                        SurveyPoint point = pointMap.get(pointId);
                                        if (point != null)
                                            current = new CachedPoint(point);
                                        else
                                            current = null;
                                        // Only points that exist in the point map are cached. A
                                        // journal row whose point is missing leaves current null,
                                        // and that row is ignored by the class 200 and observation
                                        // branches.
                                        if (current != null)
                                            cache.put(current.point.getRowId(), current);
                                    }
                                } else {
                                    current = null;
                                }

                                // A GNSS entry counts only when it is not deleted, its point is
                                // known, and the point has a non-zero stdDevX or stdDevY. The
                                // stdDev fields are used here as latitude, longitude and height:
                                // they are passed to blhToXyhResult and later overwritten from
                                // getLatitude, getLongitude and getAltitude.
                                if (recClass == 200) {
                                    if ((recAction == 1) && !recDeleted && (current != null)) {
                                        boolean isLocal;
                                        SurveyPoint gridPoint;

                                        isLocal = current.point.getRecordSource() == LocationSource.Local;
                                        gridPoint = current.point;
                                        if ((gridPoint.stdDevX != 0) || (gridPoint.stdDevY != 0)) {
                                            CachedPoint.Correction corrEntry;

                                            corrEntry = new CachedPoint.Correction();
                                            corrEntry.offsetX = gridPoint.stdDevX;
                                            corrEntry.offsetY = gridPoint.stdDevY;
                                            corrEntry.offsetZ = gridPoint.stdDevZ;
                                            //add the northing/easting correction
                                            if (!isLocal && !useNorthCompensation && (current.point.getConversionType() == coordSystemType)) {
                                                CoordHolder gridCoord = CoordinateSystemManager.getInstance().blhToXyhResult(corrEntry.offsetX, corrEntry.offsetY, corrEntry.offsetZ, null);
                                                corrEntry.gridX = gridCoord.getX();
                                                corrEntry.gridY = gridCoord.getY();
                                                corrEntry.gridZ = gridCoord.getH();
                                            } else {
                                                corrEntry.gridX = current.point.northing;
                                                corrEntry.gridY = current.point.easting;
                                                corrEntry.gridZ = current.point.elevation;
                                            }
                                            //do the point correction
                                            if (current.point.getPointType() == PointType.POINT_TYPE_CALCULATE) {
                                                // Locale.ENGLISH keeps %d formatted with ASCII
                                                // digits so the id is valid in SQL under any device
                                                // locale.
                                                calcCursor = db.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH, "select * from CalcPtInfo where PointID=%d; LIMIT 1;", current.point.getRowId()), null);
                                                try {
                                                if ((calcCursor != null) && calcCursor.moveToNext()) {
                                                    if (covEntry == null) {
                                                        covEntry = CursorCache.getCovarianceCursor(calcCursor);
                                                    }
                                                    CovarianceCursor.CalcPointParams params = covEntry.readParams(calcCursor);
                                                    // The point is re-solved only when the resolved calc
                                                    // mode is 1 and applyCorrection succeeds. On success
                                                    // corrEntry already holds the solved grid
                                                    // coordinates, and params holds the reference
                                                    // coordinates used, which are then saved back to
                                                    // CalcPtInfo.
                                                    if ((AntennaCodes.resolve(params.calcMode) == 1) && applyCorrection(params, corrEntry, true)) {
                                                        SettingsStore geopotSettings = new SettingsStore();
                                                        PooledBlhCoord pooled = BlhCoordPool.getInstance().obtain();
                                                        // The solved grid position is converted back to BLH
                                                        // into a pooled coordinate. Its values must be
                                                        // copied out before recycle returns it to the pool.
                                                        CoordinateSystemManager.getInstance().convertXyhToBlh(corrEntry.gridX, corrEntry.gridY, corrEntry.gridZ, pooled, geopotSettings);
                                                        gridPoint.stdDevX = pooled.getLatitude();
                                                        gridPoint.stdDevY = pooled.getLongitude();
                                                        gridPoint.stdDevZ = pooled.getAltitude();
                                                        pooled.recycle();

                                                        // Easting takes gridY and northing takes gridX,
                                                        // matching the axis swap in applyCorrection.
                                                        gridPoint.easting = corrEntry.gridY;
                                                        gridPoint.northing = corrEntry.gridX;
                                                        gridPoint.elevation = corrEntry.gridZ;
                                                        CalcPtInfoTable.saveCalcPtInfo(db, params);
                                                    }
                                                }
                                                } finally {
                                                    if (calcCursor != null) calcCursor.close();
                                                }
                                            }
                                            // add the correction
                                            current.addCorrection(corrEntry);
                                        }
                                    }
                                } else if (recClass == 300) {
                                    if (recAction == 1) {
                                        //由当前测站的观测值计算目标点坐标
                                        stnSettings.reset(false, false, false);

                                        // An observation needs an active station and a known
                                        // target point. stnSettings is reset for every observation
                                        // record, so no values leak from one observation to the
                                        // next.
                                        if (activeInstr.active && (current != null)) {
                                            double ppm;
                                            long pointBasedId;

                                            ppm = activeInstr.paramF4;
                                            // A stored scale of 0 is treated as 1.0, so an unset
                                            // factor leaves distances unscaled.
                                            if (ppm == 0.0) ppm = 1.0;
                                            stnSettings.putDouble("dbl.gnd2grdsf", ppm);
                                            stnSettings.applyStationInfo(activeInstr);

                                            pointBasedId = rec.paramL1;
                                            // The observation is used only when its paramL1 names
                                            // the point the current station is set up on.
                                            // Observations recorded from another station produce
                                            // no correction.
                                            if ((current.point.getRowId() == rec.mainPointId) && (activeInstr.pointId == pointBasedId)) {
                                                Point3D target;
                                                CachedPoint.Correction newCorr;

                                                stnSettings.putDouble("dbl.tgthgt", rec.paramF1);
                                                stnSettings.putDouble("dbl.ha", rec.paramF5);
                                                stnSettings.putDouble("dbl.va", rec.paramF6);
                                                stnSettings.putDouble("dbl.sd.org", rec.paramF7);
                                                stnSettings.putDouble("dbl.hd.org", rec.paramF8);
                                                stnSettings.putDouble("dbl.psm.dstofs", rec.paramF10);
                                                stnSettings.putDouble("dbl.psm.hgtofs", rec.paramF13);
                                                stnSettings.putDouble("dbl.ppm", rec.paramF11);
                                                stnSettings.putDouble("dbl.instrtemp", rec.paramF12);
                                                // The plane position comes from the prism distance
                                                // and height offsets just stored, each defaulting to
                                                // 0.0.
                                                stnSettings.setPlanePosition(stnSettings.getDouble("dbl.psm.dstofs", 0.0), stnSettings.getDouble("dbl.psm.hgtofs", 0.0));

                                                StationMath.updateDerivedValues(stnSettings);
                                                target = stnSettings.getTarget(null);
                                                // A target with any non-finite coordinate is
                                                // dropped. An accepted target sets only the grid
                                                // fields, so its offsets stay NaN and it counts only
                                                // toward the grid average.
                                                if (target.isFinite3D()) {
                                                    newCorr = new CachedPoint.Correction();
                                                    newCorr.gridX = target.xCoord;
                                                    newCorr.gridY = target.yCoord;
                                                    newCorr.gridZ = target.zCoord;
                                                    current.addCorrection(newCorr);
                                                }
                                            }
                                        }
                                    } else if (recAction == 110) {
                                        //设置新的测站
                                        activeInstr.reset();
                                        // A deleted setup record still runs reset() but is never
                                        // marked active here, so later observations find no active
                                        // station unless reset leaves one.
                                        if (!recDeleted) {
                                            double scale;

                                            activeInstr.id = -1;
                                            activeInstr.active = true;
                                            activeInstr.pointId = rec.mainPointId;
                                            activeInstr.utcDate = rec.utcDate;
                                            activeInstr.utcTime = rec.utcTime;
                                            activeInstr.linkedActionRecId = rec.linkedActionRecId;
                                            activeInstr.paramS1 = rec.paramS1;
                                            activeInstr.paramS2 = "";
                                            activeInstr.paramS3 = "";
                                            activeInstr.paramS4 = "";
                                            // A 110 setup takes its orientation from paramF11 and
                                            // its scale from paramF12, while the 100–102 setups
                                            // take the scale from paramF9.
                                            activeInstr.paramF1 = rec.paramF11;
                                            activeInstr.paramF2 = rec.paramF1;
                                            activeInstr.paramF3 = 0.0;
                                            scale = rec.paramF12;
                                            if (scale == 0.0) scale = 1.0;
                                            activeInstr.paramF4 = scale;
                                            activeInstr.infoFlags = 0;
                                        }
                                    } else if (recAction == 120) {
                                        //测站定向: 更新当前测站的方位修正
                                        if (!recDeleted && activeInstr.active && (prevClass == 300)) {
                                            // The orientation is applied only when the row
                                            // directly before this one was a class-300 record and
                                            // the station is still active.
                                            CachedPoint startPoint, endPoint;

                                            startPoint = getCached(activeInstr.pointId);
                                            endPoint = getCached(rec.mainPointId);
                                            // After a 100 setup, the orientation becomes the grid
                                            // bearing from the station to the backsight point
                                            // minus the measured angle paramF5. Calling
                                            // updateState here also averages the station point's
                                            // corrections collected so far.
                                            if (prevAction == 100) {
                                                if ((startPoint != null) && (endPoint != null) && (startPoint.updateState() != 1))
                                                    activeInstr.paramF1 = GeoMath.bearing(startPoint.point.getCoordEasting(), startPoint.point.getCoordNorthing(), endPoint.point.getCoordEasting(), endPoint.point.getCoordNorthing()) - rec.paramF5;
                                            } else if (prevAction == 101) {
                                                // After a 101 setup, the angle from the setup row is
                                                // reduced by this row's paramF5. For example, 10.0
                                                // from setup minus 3.0 gives 7.0.
                                                if (startPoint != null)
                                                    activeInstr.paramF1 -= rec.paramF5;
                                            }
                                        }
                                    } else {
                                        //设置新的测站
                                        switch (recAction) {
                                            // Cases 100, 101 and 102 differ only in the initial
                                            // paramF1: 0.0, rec.paramF5 and 0.0. Any other action
                                            // is ignored here but still becomes prevAction below.
                                            case 100:
                                                activeInstr.reset();
                                                if (!recDeleted) {
                                                    double scale;

                                                    activeInstr.id = -1;
                                                    activeInstr.active = true;
                                                    activeInstr.pointId = rec.mainPointId;
                                                    activeInstr.utcDate = rec.utcDate;
                                                    activeInstr.utcTime = rec.utcTime;
                                                    activeInstr.linkedActionRecId = rec.linkedActionRecId;
                                                    activeInstr.paramS1 = rec.paramS1;
                                                    activeInstr.paramS2 = "";
                                                    activeInstr.paramS3 = "";
                                                    activeInstr.paramS4 = "";
                                                    activeInstr.paramF1 = 0.0;
                                                    activeInstr.paramF2 = rec.paramF1;
                                                    activeInstr.paramF3 = 0.0;
                                                    scale = rec.paramF9;
                                                    if (scale == 0.0) scale = 1.0;
                                                    activeInstr.paramF4 = scale;
                                                    activeInstr.infoFlags = 0;
                                                }
                                                break;
                                            case 101:
                                                activeInstr.reset();
                                                if (!recDeleted) {
                                                    double scale;

                                                    activeInstr.id = -1;
                                                    activeInstr.active = true;
                                                    activeInstr.pointId = rec.mainPointId;
                                                    activeInstr.utcDate = rec.utcDate;
                                                    activeInstr.utcTime = rec.utcTime;
                                                    activeInstr.linkedActionRecId = rec.linkedActionRecId;
                                                    activeInstr.paramS1 = rec.paramS1;
                                                    activeInstr.paramS2 = "";
                                                    activeInstr.paramS3 = "";
                                                    activeInstr.paramS4 = "";
                                                    activeInstr.paramF1 = rec.paramF5;
                                                    activeInstr.paramF2 = rec.paramF1;
                                                    activeInstr.paramF3 = 0.0;
                                                    scale = rec.paramF9;
                                                    if (scale == 0.0) scale = 1.0;
                                                    activeInstr.paramF4 = scale;
                                                    activeInstr.infoFlags = 0;
                                                }
                                                break;
                                            case 102:
                                                activeInstr.reset();
                                                if (!recDeleted) {
                                                    double scale;

                                                    activeInstr.id = -1;
                                                    activeInstr.active = true;
                                                    activeInstr.pointId = rec.mainPointId;
                                                    activeInstr.utcDate = rec.utcDate;
                                                    activeInstr.utcTime = rec.utcTime;
                                                    activeInstr.linkedActionRecId = rec.linkedActionRecId;
                                                    activeInstr.paramS1 = rec.paramS1;
                                                    activeInstr.paramS2 = "";
                                                    activeInstr.paramS3 = "";
                                                    activeInstr.paramS4 = "";
                                                    activeInstr.paramF1 = 0.0;
                                                    activeInstr.paramF2 = rec.paramF1;
                                                    activeInstr.paramF3 = 0.0;
                                                    scale = rec.paramF9;
                                                    if (scale == 0.0) scale = 1.0;
                                                    activeInstr.paramF4 = scale;
                                                    activeInstr.infoFlags = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                // Every row updates prevClass and prevAction, including deleted or
                                // ignored ones. Any row between a setup and its orientation
                                // therefore breaks the link.
                                prevClass = rec.actionClass;
                                prevAction = rec.actionType;

                                cursor.moveToNext();
                                ++countIndex;

                                if (progress != null) {
                                    // Integer math maps the index onto the range. For example,
                                    // uprange 100, start 0, countRows 400 and countIndex 20 give
                                    // 5, which is reported because it is at least 5 above the last
                                    // reported value.
                                    currValue = (uprange * countIndex) / countRows + start;
                                    if ((currValue - prevValue) >= 5) {
                                        ((LongOpDialog.ProgressCallback) progress).reportProgress(currValue);
                                        prevValue = currValue;
                                    }
                                }
                            }
                        }
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                    }

                    //write the averaged points back to the database
                    prevValue = start;
                    // The transaction opened on the snapshot wraps every point update below. end
                    // runs in finally with the same name, even when a write throws.
                    BaseExtraData trans = PointLayer.getInstance().snapshot();
                    try {

                        trans.begin("InternalCalculateCoordsAverage");

                        // Every cached point is written, including those with no corrections,
                        // whose updateState leaves them unchanged in state 3.
                        Collection<CachedPoint> collection = cache.values();
                        int currentIndex = 0;
                        int totalCount = collection.size();
                        if (progress != null) {
                            ((LongOpDialog.ProgressCallback) progress).reportProgress(start);
                        }
                        Iterator<CachedPoint> itP = collection.iterator();
                        while (itP.hasNext()) {
                            CachedPoint current = itP.next();
                            // Calling updateState is what averages the collected corrections into
                            // current.point, so it must come before updatePoint.
                            if (current.updateState() == 4)
                                PointQueries.updatePoint(db, current.point);
                            else
                                PointQueries.updatePoint(db, current.point);

                            // After the database write, the controller receives the recomputed
                            // position for the point's row id.
                            MainController.getInstance().updatePointPosition(current.point.getRowId(), current.point);

                            ++currentIndex;
                            if (progress != null) {
                                // totalCount is at least 1 inside this loop, so the division
                                // cannot be by zero.
                                currValue = (uprange * currentIndex) / totalCount + start;

                                if((currValue-prevValue) >= 5) {
                                    ((LongOpDialog.ProgressCallback) progress).reportProgress(currValue);
                                    prevValue = currValue;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Errors while writing are printed and reported as a failure.
                        ex.printStackTrace();
                        // A failing write marks the run as failed, but earlier updates are not
                        // undone here.
                        success = false;
                    } finally {
                        trans.end("InternalCalculateCoordsAverage");
                    }
                } catch (Exception ex) {
                    // This catch covers the scan and the snapshot. In both failure paths the cache
                    // is still cleared below.
                    ex.printStackTrace();
                    success = false;
                }
                cache.clear();
            }
        }
        // The result reflects only the database checks and exceptions, not whether any point
        // changed.
        return success;
    }

    /**
     * Solves a calculated point from its two reference points, paramI1 and paramI2, looked up in
     * the cache. Each reference supplies its current coordinates unless updateState reports it as
     * invalid (1); then the coordinates stored in params F1–F3 or F4–F6 are used. It returns true
     * only when solve() returns 1, and then writes resultX into gridY, resultY into gridX and
     * result into gridZ.
     */
    private static boolean applyCorrection(CovarianceCursor.CalcPointParams startPoint, CachedPoint.Correction corr, boolean updateStartParams) {
        CachedPoint start, end;
        TriangleSolver tsolver;

        // Only references already cached, meaning referenced by an earlier journal row, can be
        // used. A reference first seen later in the journal makes this call return false.
        start = getCached(startPoint.paramI1);
        end = getCached(startPoint.paramI2);
        if ((start == null) || (end == null))
            return false;

        tsolver = new TriangleSolver();
        // updateState averages this reference's pending corrections now, so the solver sees the
        // reference's averaged position.
        if (start.updateState() != 1) {
            tsolver.startX = start.point.getCoordEasting();
            tsolver.startY = start.point.getCoordNorthing();
            tsolver.heightStart = start.point.getCoordElevation();
        } else {
            tsolver.startX = startPoint.paramF1;
            tsolver.startY = startPoint.paramF2;
            tsolver.heightStart = startPoint.paramF3;
        }
        if (end.updateState() != 1) {
            tsolver.endX = end.point.getCoordEasting();
            tsolver.endY = end.point.getCoordNorthing();
            tsolver.heightEnd = end.point.getCoordElevation();
        } else {
            tsolver.endX = startPoint.paramF4;
            tsolver.endY = startPoint.paramF5;
            tsolver.heightEnd = startPoint.paramF6;
        }
        tsolver.sideD = startPoint.paramF7;
        tsolver.sideH = startPoint.paramF8;
        tsolver.offset = startPoint.paramF9;

        // Stored modes 0–3 map to solver modes 1–4, and any other value falls back to mode 1.
        switch (startPoint.paramI3) {
            case 0:
                tsolver.mode = 1;
                break;
            case 1:
                tsolver.mode = 2;
                break;
            case 2:
                tsolver.mode = 3;
                break;
            case 3:
                tsolver.mode = 4;
                break;
            default:
                tsolver.mode = 1;
        }
        tsolver.swapped = startPoint.paramI4 == 1;

        if (tsolver.solve() == 1) {
            corr.gridY = tsolver.resultX;
            corr.gridX = tsolver.resultY;
            corr.gridZ = tsolver.result;

            // Writing the reference coordinates back into params means the CalcPtInfo row saved by
            // the caller records the coordinates this solution used.
            if (updateStartParams) {
                startPoint.paramF1 = tsolver.startX;
                startPoint.paramF2 = tsolver.startY;
                startPoint.paramF3 = tsolver.heightStart;
                startPoint.paramF4 = tsolver.endX;
                startPoint.paramF5 = tsolver.endY;
                startPoint.paramF6 = tsolver.heightEnd;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps one SurveyPoint with the corrections gathered for it during the scan. The state field
     * tracks whether the point must be re-averaged, is unchanged, was updated or is invalid.
     */
    private final static class CachedPoint {
        // 1: 无效, 2: 有待平均的修正, 3: 无变化, 4: 已更新
        public int state;
        public SurveyPoint point;
        public List<Correction> corrections;

        public CachedPoint(SurveyPoint pt) {
            this.point = pt;
            this.corrections = null;
            // A new wrapper starts in state 3, so a point that never receives a correction is left
            // unchanged by updateState.
            this.state = 3;
        }

        /**
         * Adding a correction moves the point back to state 2, even after an earlier average, so
         * the next updateState includes every correction collected so far.
         */
        public void addCorrection(Correction correction) {
            if (this.corrections == null)
                this.corrections = new ArrayList<>(4);
            this.corrections.add(correction);
            state = 2;
        }

        /**
         * Works only in state 2; otherwise it returns the stored state. Callers in the scan, in
         * applyCorrection and in the write pass all trigger averaging through this method.
         */
        public int updateState() {
            try {
                if (state == 2) {
                    int counti, countg;
                    List<Correction> corrections;

                    corrections = this.corrections;
                    counti = countg = 0;
                    if (((corrections != null) ? corrections.size() : 0) > 0) {
                        double offX, offY, offZ, gridX, gridY, gridZ;
                        double diffAccE, diffAccN, diffAccU, diffE, diffN, diffH;

                        offX = offY = offZ = 0.0;
                        gridX = gridY = gridZ = 0.0;
                        for (Correction corr : this.corrections) {
                            // An entry counts toward the offset average only when offsetX is a
                            // number and offsetX or offsetY is non-zero. It counts toward the grid
                            // average only when gridY is a number. For example, grid entries with
                            // gridX 100.000 and 100.004 average to 100.002.
                            if (!Double.isNaN(corr.offsetX) && ((corr.offsetX != 0.0) || (corr.offsetY != 0.0))) {
                                offX += corr.offsetX;
                                offY += corr.offsetY;
                                offZ += corr.offsetZ;
                                ++counti;
                            }
                            if (!Double.isNaN(corr.gridY)) {
                                gridY += corr.gridY;
                                gridX += corr.gridX;
                                gridZ += corr.gridZ;
                                ++countg;
                            }
                        }
                        if (counti != 0) {
                            offX /= counti;
                            offY /= counti;
                            offZ /= counti;
                        }

                        if (countg != 0) {
                            gridY /= countg;
                            gridX /= countg;
                            gridZ /= countg;
                        }

                        diffAccE = diffAccN = diffAccU = 0.0;
                        if (counti != 0) {
                            double acce, accn;
                            acce = this.point.getAccuracyE();
                            accn = this.point.getAccuracyN();
                            // Accuracy differences are computed only when the point has a numeric
                            // accuracyE and a non-zero E or N accuracy. Otherwise they stay 0.0
                            // and never force an update.
                            if (!Double.isNaN(acce) && ((acce != 0.0) || (accn != 0.0))) {
                                diffAccE = acce - offX;
                                diffAccN = accn - offY;
                                diffAccU = this.point.getAccuracyU() - offZ;
                            }
                        }
                        diffE = diffN = diffH = 0.0;
                        if (countg != 0) {
                            if (!Double.isNaN(this.point.getCoordEasting()))
                                diffE = this.point.getCoordEasting() - gridY;
                            if (!Double.isNaN(this.point.getCoordNorthing()))
                                diffN = this.point.getCoordNorthing() - gridX;
                            if (!Double.isNaN(this.point.getCoordElevation()))
                                diffH = this.point.getCoordElevation() - gridZ;
                        }
                        // The point stays unchanged (state 3) when accuracies differ by less than
                        // 1e-6 and coordinates by less than 0.001. For example, a stored easting
                        // of 500.0000 against an averaged 500.0004 differs by 0.0004, so nothing
                        // is written.
                        if ((Math.abs(diffAccE) < 0.000001) && (Math.abs(diffAccN) < 0.000001) && (Math.abs(diffAccU) < 0.000001)
                                && (Math.abs(diffE) < 0.001) && (Math.abs(diffN) < 0.001) && (Math.abs(diffH) < 0.001)) {
                            state = 3;
                        } else {
                            // When the point has changed, the averaged offsets replace the
                            // accuracy values and the averaged grid values go into the point. If
                            // no offset entries were counted, the accuracies are set to 0.0.
                            this.point.setAccuracyE(offX);
                            this.point.setAccuracyN(offY);
                            this.point.setAccuracyU(offZ);
                            this.point.setEasting(gridY);
                            this.point.setCoordEastingValue(gridX);
                            this.point.setCoordElevation(gridZ);
                            state = 4;
                        }
                    } else {
                        // With no corrections listed, the state depends only on whether all three
                        // stored coordinates are numbers.
                        if (!Double.isNaN(this.point.getCoordEasting()) && !Double.isNaN(this.point.getCoordNorthing()) && !Double.isNaN(this.point.getCoordElevation())) {
                            state = 3;
                        } else {
                            state = 1;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception marks the point invalid. After that, applyCorrection uses stored
                // reference coordinates and the orientation step skips bearing from it.
                ex.printStackTrace();
                state = 1;
            }
            return state;
        }

        /**
         * Every field defaults to NaN, so an entry that sets only grid values is left out of the
         * offset average, and one with unset grid values is left out of the grid average.
         */
        public final static class Correction {
            public double offsetX = Double.NaN;
            public double offsetY = Double.NaN;
            public double offsetZ = Double.NaN;
            public double gridX = Double.NaN;
            public double gridY = Double.NaN;
            public double gridZ = Double.NaN;
        }
    }
}
