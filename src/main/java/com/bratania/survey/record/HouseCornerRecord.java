/*
 * Collects a house-corner point from GNSS samples with a tilted pole. startSurvey sets the antenna
 * height on a CTiltPosition_Geometry solver, switches GGA output to 5 Hz and enters mode 2. In
 * mode 2, each processGpsData call keeps the latest solution only if it is an RTK fix, passes
 * checkStatus and fits the solver's tolerance; a kept solution is fed to both the solver and
 * collectedPoints. Once getCollectedCount reaches getRequiredCount, stopCollect restores 1 Hz
 * output, sets mode 1 and calls calculateCorners. calculateCorners solves the corner into
 * currentPoint, and the outcome is posted through ImuCalibrationMessages.postResult.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.gnss2.GnssTime;
import com.geo.coordconvert.CTiltPosition_Geometry;
import com.geo.coordconvert.TiltPoint_Sensor;
import com.geo.coordconvert.TiltPoint_State;
import com.geo.coordconvert.xyhCoord;
import com.bratania.base.UnitUtils;
import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.survey.PointRecordMode;
import geodesy2.SettingsStore;
import gnss.receiver.DeviceManager;
import gnss.solution.SolutionManager;
import gnss.solution.SessionHandle;
import text.StringFormat;

import java.util.Locale;

public class HouseCornerRecord extends PointRecordBase {
    /**
     * Solver state shared across one collection: reset and openCollectActivity clear it,
     * processGpsData feeds it, and calculateCorners reads it.
     */
    private final CTiltPosition_Geometry tiltPosition = new CTiltPosition_Geometry();

    public HouseCornerRecord() {
        settings = RecordConfig.getInstance().getCornerPt();
    }

    @Override
    protected void beginCollect() {
        // A collection starts only in mode 1, which stopCollect sets after each collection, and
        // only while a locked valid solution exists. Without one, a toast reports that there is no
        // GPS data.
        if (1 != mode)
            return;
        if (!SolutionManager.getInstance().isSolutionValidLocked())
        {
            Toast.makeText(AppHelper.getContextOrApp(), AppHelper.getString(R.string.toast_no_gps_data), Toast.LENGTH_SHORT).show();
            return;
        }
        settings = RecordConfig.getInstance().getCornerPt();
        // The point code is cleared before each new corner.
        setPointCode(null);
        openCollectActivity();
    }

    @Override
    public PointRecordMode getRecordMode() {
        return PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER;
    }

    @Override
    public int getRequiredCount() {
        // A configured count below 15 is raised to 20 and written back into the settings. For
        // example, 10 becomes 20, while 15 stays 15.
        int pointCount = settings.smoothNumber;
        if (pointCount < 15)
            settings.smoothNumber = pointCount = 20;
        return pointCount;
    }

    @Override
    public void suspend() {
        // processGpsData adds samples only in mode 2, so mode 3 halts sampling without clearing
        // what was collected.
        mode = 3; // 延迟采集
    }

    @Override
    public synchronized void reset() {
        super.reset();
        settings = RecordConfig.getInstance().getCornerPt();
        tiltPosition.Clear();
    }

    @Override
    public long collect() {
        return saveRecordTimed(false);
    }

    @Override
    public void startSurvey() {
        tiltPosition.SetAntennaHeight(AntennaConfig.getInstance().getAntennaHeight());
        // GGA output is raised to 5 Hz for sampling; stopCollect sends the 1 Hz command to restore
        // it.
        DeviceManager.getSender().sendCommand("log,gga,ontime,5hz\r\n");
        mode = 2;
    }

    @Override
    public void openCollectActivity() {
        try {
            // Both the solver and the sample buffer are cleared, so the new corner uses only
            // samples from this session.
            tiltPosition.Clear();
            clearPoints(); // 清除数据缓存
            Context context = AppHelper.getContextOrApp();
            if (context != null) {
                Intent intent = new Intent();
                intent.setClass(context, HouseCornerPointMeasureActivity.class);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopCollect() {
        // Returns in mode 1, so a repeated call does not resend the 1 Hz command or compute the
        // corner again.
        if (1 == mode)
            return;
        DeviceManager.getSender().sendCommand("log,gga,ontime,1hz\r\n");
        mode = 1;
        boolean result = calculateCorners();
        if (result) {
            ImuCalibrationMessages.postResult(2, AppHelper.getString(R.string.string_collected), currentPoint);
        } else {
            ImuCalibrationMessages.postResult(3, AppHelper.getString(R.string.toast_house_corner_point_collect_failed), currentPoint);
        }
    }

    // 计算房角点
    @Override
    protected boolean calculateCorners() {
        currentPoint = null;
        // At least 9 samples are required; with 8 or fewer, the method fails and currentPoint
        // stays null.
        if (collectedPoints.size() <= 8) {
            return false;
        }
        tiltPosition.SetAntennaHeight(AntennaConfig.getInstance().getAntennaHeight());
        // Each pooled coordinate is recycled on every exit path: the failure branch releases the
        // first one, and the end of the method releases both.
        PooledBlhCoord pooledBlhCoord = BlhCoordPool.getInstance().obtain();
        TiltPoint_State result = new TiltPoint_State();
        boolean calculate_result = tiltPosition.HouseCornerCalculate(pooledBlhCoord.getCoord(), result);
        if (!calculate_result) {
            pooledBlhCoord.recycle();
            return false;
        }
        // 虚拟出一个房角点
        GpsPosData model = collectedPoints.get(collectedPoints.size() - 1);
        currentPoint = new GpsPosData();
        currentPoint.setValid(true);
        currentPoint.setGeodeticPosition(pooledBlhCoord.getLatitude(), pooledBlhCoord.getLongitude(), pooledBlhCoord.getAltitude());
        PooledBlhCoord targetBlhCoordPool = BlhCoordPool.getInstance().obtain();
        // The solved BLH goes through applyOffsets into a second pooled coordinate. That
        // coordinate becomes both the stored coordinates and the input to the grid XYH conversion.
        currentPoint.applyOffsets(targetBlhCoordPool);
        currentPoint.setCoordinates(targetBlhCoordPool.getLatitude(), targetBlhCoordPool.getLongitude(), targetBlhCoordPool.getAltitude());
        SettingsStore store = new SettingsStore();
        CoordHolder virtualXyh = new CoordHolder(CoordinateSystemManager.getInstance().blhToXyhResult(targetBlhCoordPool.getLatitude(), targetBlhCoordPool.getLongitude(), targetBlhCoordPool.getAltitude(), store));
        currentPoint.addPosition(virtualXyh);

        currentPoint.setStatusMark(model.getStatusMark());
        currentPoint.setTrackedCount(model.getTrackedCount());
        currentPoint.setSatelliteCount(model.getSatelliteCount());

        // The solver's DRMS fills both the vertical and the horizontal error, and its DHDOP is
        // stored as PDOP.
        currentPoint.setVerticalError(result.getDRMS());
        currentPoint.setHorizontalError(result.getDRMS());
        currentPoint.setPdop(result.getDHDOP());
        currentPoint.setVdop(result.getDVDOP());

        currentPoint.setAntennaModel(model.getAntennaModel());
        currentPoint.addRawEpoch(model.getRawEpochs());
        currentPoint.addFixedEpoch(model.getFixedEpochs());
        currentPoint.setSolutionType(model.getSolutionType());

        // The north field of the orientation holds the 3D distance from the corner to the base
        // position of the antenna model, while height and east come from the last sample.
        Point3f orientation = currentPoint.getOrientation();
        orientation.north = (float) UnitUtils.distance3d( //天线到房角点的距离
                targetBlhCoordPool.getLatitude(),
                targetBlhCoordPool.getLongitude(),
                targetBlhCoordPool.getAltitude(),
                model.getAntennaModel().getBaseLatitude(),
                model.getAntennaModel().getBaseLongitude(),
                model.getAntennaModel().getBaseAltitude()
        );
        orientation.height = model.getOrientation().height;
        orientation.east = model.getOrientation().east;

        currentPoint.setMeasuredHeight(model.getMeasuredHeight());
        currentPoint.setFixStatus(model.getFixStatus());
        targetBlhCoordPool.recycle();
        pooledBlhCoord.recycle();
        return true;

    }

    @Override
    public void processGpsData() {
        SessionHandle manager = SolutionManager.getInstance();
        // The solution is fetched on every call, including outside mode 2, so progress can still
        // be posted while sampling is stopped.
        GpsPosData lastSolution = ((SolutionManager) manager).fillRecordLocked(new GpsPosData(), "ProcessGpsData");
        // Outside mode 2, nothing is collected. If isFinished is false, a solution exists and the
        // count is below target, a status 1 message is posted.
        if (2 != mode) {
            if (isFinished()) {
                return; // 采集点完毕，等待计算。
            }
            if (lastSolution != null) {
                int collectedCount = getCollectedCount();
                if (collectedCount < getRequiredCount()) {
                    ImuCalibrationMessages.postResult(1, "", lastSolution);
                }
            }
            return;
        }
        // Only RTK-fixed solutions are considered; any other solution posts the fixed-wait message
        // with the current count.
        if (lastSolution != null && lastSolution.getFixStatus().isRtkFix()) {
            String statusText = checkStatus(lastSolution);
            if (!statusText.isEmpty()) {
                ImuCalibrationMessages.postResult(1, "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + statusText, lastSolution);
                return;
            }
            TiltPoint_Sensor sampleData = new TiltPoint_Sensor();
            GnssTime stamp = lastSolution.getRawEpochs();
            // The sample is named from the epoch time as HHMMSS with English digits; for example
            // 09:05:03 gives 090503.
            sampleData.setStrName(StringFormat.formatWithLocale(Locale.ENGLISH, "%02d%02d%02d", stamp.getHour(), stamp.getMinute(), stamp.getSecond()));
            // 设置采样点
            PooledBlhCoord pooledBlhCoord = BlhCoordPool.getInstance().obtain();
            pooledBlhCoord.setLatitude(lastSolution.getLatitude());
            pooledBlhCoord.setLongitude(lastSolution.getLongitude());
            pooledBlhCoord.setAltitude(lastSolution.getHeight());
            sampleData.setBLH(pooledBlhCoord.getCoord());
            pooledBlhCoord.recycle();

            CoordHolder xyh = lastSolution.getPosition();
            sampleData.setXyh(new xyhCoord(xyh.getX(), xyh.getY(), xyh.getH()));
            //天线高最大误差
            double antennaHeightError = AntennaConfig.getInstance().getAntennaHeight() * 0.12;
            if (!tiltPosition.IsConform(sampleData, antennaHeightError)) // 不在限差内
            {
                ImuCalibrationMessages.postResult(1, "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + AppHelper.getString(R.string.string_collecting), lastSolution);
                return;
            }
            tiltPosition.AddPoint(sampleData);// add a sample point
            collectedPoints.add(lastSolution);// collect the data model
            ImuCalibrationMessages.postResult(0, "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + AppHelper.getString(R.string.string_collecting), lastSolution);
            // When the count is reached, stopCollect runs from inside this data callback and
            // computes the corner immediately.
            if (getCollectedCount() >= getRequiredCount()) // 采集点完毕，计算
            {
                stopCollect(); // launch a calculate action
            }
        } else {
            ImuCalibrationMessages.postResult(1, "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + AppHelper.getString(R.string.string_fixed_wait), lastSolution);
        }
    }
}
