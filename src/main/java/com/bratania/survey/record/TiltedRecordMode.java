/*
 * Tilted point recording built on PointRecordBase and driven by the integer field mode.
 * beginCollect acts only in mode 1 with a valid solution, reloading the tilt settings and opening
 * RecordTiltPointActivityGPS. startSurvey clears the stored points and enters mode 2. In that mode
 * each processGpsData call first counts down settings.smoothNumber calls with a pending message,
 * then takes one position per call and keeps it only when checkStatus passes and the target counts
 * as locked, until the required count triggers stopCollect. Outside mode 2 processGpsData only
 * posts code 10 with no data.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;

import app.activity.AppHelper;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.Locale;

public class TiltedRecordMode extends PointRecordBase{
    /**
     * Counts mode-2 processGpsData calls since startSurvey; it drives the smoothing wait and is
     * not reset when sampling begins.
     */
    private int pollCount = 0;

	public TiltedRecordMode () {
        settings = RecordConfig.getInstance().getTiltPt();
	}

	@Override
	public void suspend () {
		mode = 3;
	}

	@Override
	public synchronized void reset () {
		super.reset();
        settings = RecordConfig.getInstance().getTiltPt();
        pollCount = 0;
	}

	@Override
	public long collect () {
		return saveRecordTimed(false);
	}

	@Override
	public void startSurvey () {
		// Result, stored points and poll counter are cleared before entering mode 2, so counting
		// starts from zero.
		currentPoint = null;
		clearPoints();
        pollCount = 0;
        mode = 2;
	}

	@Override
	public void openCollectActivity () {
		try {
			currentPoint = null;
			// Mode is left as it is; positions are stored only after startSurvey switches to mode
			// 2.
			collectedPoints.clear();
			Context context = AppHelper.getContextOrApp();
			if (context != null) {
				Intent intent = new Intent(context, RecordTiltPointActivityGPS.class);
                if (RecordPointSharedData.getInstance().getRecording()){
                    intent.putExtra("hideantennaheight", true);
                }
				context.startActivity(intent);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void stopCollect () {
		// Once mode is 1, further calls return early, so a point is finished at most once.
		if (1 == mode) {
            return;
        }
		mode = 1;

		if (calculateCorners()) {
			ImuCalibrationMessages.postResult(2,
					"<" + getCollectedCount() + "/" + getRequiredCount() + "> "
							+ AppHelper.getString(R.string.string_collected),
					currentPoint);
		}
		else {
			ImuCalibrationMessages.postResult(3, AppHelper.getString(R.string.dialog_message_collect_data_failed), currentPoint);
		}
	}

	@Override
	public void processGpsData () {
        // Any mode other than 2 posts code 10 with an empty message and no data.
        if (2 != mode) {
			ImuCalibrationMessages.postResult(10, "", null);
            return;
        }
        // With enough points already stored and no result point yet, the point is finished instead
        // of sampling again.
        if ((getCollectedCount() >= getRequiredCount()) && (null == currentPoint)) {
            stopCollect();
            return;
        }

        ++pollCount;
        // Example with smoothNumber 5: calls 1 to 4 post pending counts 4, 3, 2 and 1, and from
        // call 5 on every call samples a position.
        if(pollCount < settings.smoothNumber){
            int pending = settings.smoothNumber - pollCount;
            ImuCalibrationMessages.postResult(11,
                    StringFormat.formatWithLocale(Locale.ENGLISH,
                            AppHelper.getString(R.string.SYS_STATIC_PENDING_REC) + "...%d", pending),
                    null);
        } else {
            SolutionManager service = SolutionManager.getInstance();
            GpsPosData gpsData = new GpsPosData();
            gpsData = service.fillRecordLocked(gpsData, "ProcessGpsData");
            String errorStr = checkStatus(gpsData);
            if (!errorStr.isEmpty()) {
                ImuCalibrationMessages.postResult(1,
                        "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + errorStr,
                        gpsData);
            } else {

                boolean success = true;

                // A target line supplies the precision from its spread and leaves success true.
                // Otherwise the target point supplies its tilt angle and lock flag, and with
                // neither present the precision is 0 and success stays true; both casts truncate
                // toward zero.
                AttitudeData attitude = gpsData.copyTargetLine();
                int precision = 0;
                if( attitude != null){
                    precision = (int) attitude.getSpread();
                } else {
                    GeoPose pos = gpsData.getTargetPoint();
                    if (pos != null) {
                        precision = (int) pos.getTiltAngle();
                        success = pos.isLocked();
                    }
                }
                // An unlocked target is reported with code 1 and the position is not stored.
                if (!success){
                    String status = AppHelper.getString(R.string.string_sports);
                    ImuCalibrationMessages.postResult(1,
                            "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + gpsData.getStatusMark() + ",[" + status + "," + precision + "]",
                            gpsData);
                } else{
                    collectedPoints.add(gpsData);
                    // update ui
                    String status = AppHelper.getString(R.string.string_still);
                    ImuCalibrationMessages.postResult(0,
                            "<" + getCollectedCount() + "/" + getRequiredCount() + "> " + gpsData.getStatusMark() + ",[" + status + "," + precision + "]",
                            gpsData);

                    // notify if finished
                    if (getCollectedCount() >= getRequiredCount()) {
                        stopCollect();
                    }
                }
            }
        }
    }

    @Override
    protected void beginCollect () {
        // Collection can start only from mode 1.
        if (1 != mode)
            return;

        // Without a valid solution a short toast is shown and nothing else changes.
        if (!SolutionManager.getInstance().isSolutionValidLocked()) {
            Toast.makeText(AppHelper.getContextOrApp(), AppHelper.getString(R.string.toast_no_gps_data), Toast.LENGTH_SHORT).show();
            return;
        }
        settings = RecordConfig.getInstance().getTiltPt();
        setPointCode(null);
        openCollectActivity();
    }

 	@Override
 	public PointRecordMode getRecordMode () {
		// Identifies this recorder as the point-from-three-tilted-readings mode.
		return PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS;
	}
}
