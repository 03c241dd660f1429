/*
 * Records a normal GNSS terrain point from several epochs. beginCollect reloads the settings and
 * calls openCollectActivity, which opens the GPS record screen and sets mode 2. In mode 2, each
 * processGpsData call fetches the latest solution and skips it when checkStatus reports a problem
 * or the electronic-bubble tilt check fails; otherwise it appends the solution to collectedPoints.
 * Reaching getRequiredCount calls stopCollect, which sets mode 1, builds currentPoint through
 * calculateCorners, and posts success or failure with matching Teltanex notices.
 */
package com.bratania.survey.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bratania.calibration.fragment.ElectronBubbleActivity;
import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import app.activity.AppHelper;
import app.gnss2.LevelSensorType;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import unnamed.AntennaCodes;

/**
 * the normal terrain measurement
 */
public class LandformRecord extends PointRecordBase {
    /**
     * Normal terrain point: GPS epochs are averaged over settings.smoothNumber samples, with an
     * optional tilt check before each one.
     */
    public LandformRecord() {
        settings = RecordConfig.getInstance().getTopoPt();
    }

    @Override
    public void suspend() {
        // suspension is not supported
    }

    @Override
    public synchronized void reset() {
        super.reset();
        settings = RecordConfig.getInstance().getTopoPt();
    }

    @Override
    public long collect() {
        // The flag passed to saveRecordTimed is true when the current record index has no
        // supported antenna code.
        return saveRecordTimed(!AntennaCodes.isCodeSupported(recordSettings.index));
    }

    @Override
    public void startSurvey() {
        mode = 2;
    }

    @Override
    public void openCollectActivity() {
        try {
            Context context = AppHelper.getContextOrApp();
            WorkMode workMode = WorkModeManager.getInstance().getGpsMode();
            Intent intent = new Intent();
            if (workMode == WorkMode.WORK_MODE_SURVEY) {
                intent.setClass(context, RecordPointActivityGPS.class);
                // Code mode 1 sets the hide-name-and-code extra. Code mode 2 sets both that extra
                // and the hide-antenna-height extra, and other modes leave both false. Outside
                // survey work mode, no extras are added.
                int recorderType = AntennaCodes.getCodeMode(recordSettings.index);
                boolean code = false, height = false;
                switch (recorderType) {
                    case 1:
                        code = true;
                        break;
                    case 2:
                        height = true;
                        code = true;
                        break;
                }
                intent.putExtra("hideptnameandcode", code);
                intent.putExtra("hideantennaheight", height);
            } else {
                intent.setClass(context, RecordPointActivityGPS.class);
            }
            // An Activity context starts the screen with request code 9999 so that a result can
            // come back; any other context starts it without a result.
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(intent, 9999);
            else
                context.startActivity(intent);
            mode = 2;
            GnssConfig settings = this.settings;
            // With no settings, or with a single sample configured, collection is stopped at once
            // through the current strategy in the registry rather than waiting for processGpsData.
            if (settings == null || settings.smoothNumber == 1) {
                RecordStrategyRegistry.getInstance2().getCurrentStrategy().stopCollect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopCollect() {
        // Returns in mode 1, so the calculation runs once per collection even though
        // openCollectActivity and processGpsData can both call this method.
        if (1 == mode)
            return;
        mode = 1;
        if (calculateCorners()) {// 计算成功
            ImuCalibrationMessages.postResult(2, "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + AppHelper.getString(R.string.string_collected), currentPoint);
            if (getRequiredCount() > 1)
                SurveyNotifier.getInstance().notifyTeltanexMode6(12);
        } else {
            ImuCalibrationMessages.postResult(3, AppHelper.getString(R.string.dialog_message_collect_data_failed), currentPoint);
            SurveyNotifier.getInstance().notifyTeltanexMode6(2);
        }
    }

    @Override
    public void processGpsData() {
        if (2 != mode)
            return;

        // If the target count is already met and no point has been computed, stopCollect is called
        // instead of taking another sample.
        if (getCollectedCount() >= getRequiredCount() && currentPoint == null) {
            stopCollect();
            return;
        }
        GpsPosData lastSolution = null;
        final SessionHandle solutionManager = SolutionManager.getSharedInstance();
        try {
            // The solution manager is locked with a trace label, and the profiler section is ended
            // in finally, so the section closes even if fillRecord throws.
            lastSolution = ((SolutionManager) solutionManager).lockWithTrace("ProcessGpsData()").fillRecord(new GpsPosData(), "ProcessGpsData");
        } finally {
            ((SolutionManager) solutionManager).profiler.endSection("ProcessGpsData()");
        }

        String statusText = checkStatus(lastSolution);
        if (!statusText.isEmpty()) {
            ImuCalibrationMessages.postResult(1, "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + statusText, lastSolution);
            return;
        }
        // The tilt check runs only for E_Bubble or Incline sensors when the sensor mode is 2. A
        // result of 1 from checkOldSensorLevel falls through to checkNewSensorLevel, and any final
        // result other than 3 skips the sample.
        if ((ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.E_Bubble ||
                ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.Incline) &&
                SystemConfig.getInstance().getSensorMode() == 2) {
            int tiltStatus = ElectronBubbleActivity.checkOldSensorLevel(null);
            if (tiltStatus == 1)
                tiltStatus = ElectronBubbleActivity.checkNewSensorLevel(null);
            if (tiltStatus != 3) {
                // 启动
                if(!ElectronBubbleActivity.isRunning()){
                    Context context = AppHelper.getContextOrApp();
                    Intent intent = new Intent();
                    intent.setClass(context, ElectronBubbleActivity.class);
                    intent.putExtra("CollectionAlreadyStarted", true);
                    context.startActivity(intent);
                    ElectronBubbleActivity.setRunning(true);
                }
                return;
            }
        }
        // Teltanex notices 11 and 12 are sent only for multi-sample collections. Failure always
        // sends 2.
        if (getRequiredCount() > 1)
            SurveyNotifier.getInstance().notifyTeltanexMode6(11);
        collectedPoints.add(lastSolution); // save the points data for calculation
        ImuCalibrationMessages.postResult(0, "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + AppHelper.getString(R.string.string_collecting), lastSolution);
        if (getCollectedCount() >= getRequiredCount()) {
            stopCollect();
        }
    }

    @Override
    protected void beginCollect() {
        settings = RecordConfig.getInstance().getTopoPt();
        getPointCount();
        openCollectActivity();
    }

    @Override
    public PointRecordMode getRecordMode() {
        return PointRecordMode.POINT_RECORD_MODE_LANDFORM;
    }
}
