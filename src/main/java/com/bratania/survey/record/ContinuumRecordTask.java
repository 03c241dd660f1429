/*
 * Records points automatically while the receiver streams epochs. Each epoch reaching
 * processGpsData is checked, spaced against the last stored epoch by time or by distance, and then
 * stored through openCollectActivity and collect. The int mode drives the flow: start sets 1,
 * startSurvey and collect set 2, and suspend and an accepted epoch set 3. processGpsData does
 * nothing unless mode is 2, so after an accepted epoch no more are taken until something sets 2
 * again. settings is reloaded from the auto-point configuration on construction, on beginCollect
 * and on every reset, and repeated status failures are reported by a toast posted to the main
 * looper.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.activity.AppHelper;
import app.gnss2.GnssTime;
import app.gnss2.LevelSensorType;
import com.bratania.calibration.fragment.ElectronBubbleActivity;
import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;
import app.files.Point3D;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;

//连续采集点
public class ContinuumRecordTask extends PointRecordBase {

    /**
     * Bound to the main looper, so the Toast below is built and shown on the main thread whichever
     * thread calls showToast; only what 0 is handled and any other message is dropped.
     */
    private final Handler toastHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // An absent or empty text shows nothing, and any exception is printed and
                        // swallowed so it does not propagate out of handleMessage.
                        String toastData = msg.getData().getString("Toast_Data");
                        if (toastData != null && !toastData.isEmpty()) {
                            Context context = AppHelper.getContextOrApp();
                            // With no context available the message is dropped without a toast.
                            if (null != context)
                                Toast.makeText(context, toastData, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** Consecutive epochs that failed checkStatus; a toast every fifth from the third on. */
    private int errorCount = 0;

    /** The epoch of the last stored point: each save resets the record (currentPoint), this stays. */
    private GpsPosData lastRecordedPoint = null;

    /**
     * Loads the auto-point settings at once so processGpsData has a stepLength and autoMode even
     * before beginCollect runs.
     */
    public ContinuumRecordTask() {
        super();
        settings = RecordConfig.getInstance().getAutoPt();
    }

    private void showToast(String message) {
        // Empty text is not posted; the text travels in the Bundle under Toast_Data, the key
        // handleMessage reads back.
        if (!message.isEmpty()) {
            android.os.Message msg = new android.os.Message();
            msg.what = 0;
            Bundle data = new Bundle();
            data.putString("Toast_Data", message);
            msg.setData(data);

            if (toastHandler != null) {
                toastHandler.sendMessage(msg);
            }
        }
    }

    //开始状态下刷新自动采集配置
    @Override
    protected void beginCollect() {
        // Acts only in the started state 1; in 2 or 3 the call is ignored, so an active or
        // suspended track keeps its settings and last point.
        if (1 != mode)
            return;
        settings = RecordConfig.getInstance().getAutoPt();
        reset();
        lastRecordedPoint = null; // a new track takes its first epoch at once
        startSurvey(); // GUESS: the first commit's restart() resets, then collects (state 2; the panel then offers Pause)
    }

    //等待 准备好数据 不做处理
    @Override
    public void suspend() {
        // Mode 3 makes processGpsData return at once, so epochs are ignored until startSurvey or
        // collect sets 2.
        mode = 3;
    }

    /** The panel's Close ends the track as picking the mode again does (createStrategy resets it). */
    @Override
    public void stopCollect() {
        reset();
    }

    @Override
    public synchronized void reset() {
        // The base reset runs first and settings are re-read after it, so a changed auto-point
        // configuration applies from the next epoch.
        super.reset();
        settings = RecordConfig.getInstance().getAutoPt();
    }

    //采集点
    @Override
    public long collect() {
        // Captured before saveRecordTimed, because the save resets currentPoint; this epoch
        // becomes the reference for the next time or distance check.
        lastRecordedPoint = currentPoint;
        long id = saveRecordTimed(false);
        // Back to 2 so processGpsData accepts the next epoch; the id from the save is returned
        // unchanged.
        mode = 2;
        return id;
    }

    //提供数据
    @Override
    public void startSurvey() {
        mode = 2;
    }

    //连续采集
    @Override
    public void openCollectActivity() {
        try {
            // When calculateCorners fails nothing is posted or saved and mode returns to 2, so the
            // next epoch is tried instead.
            if (!calculateCorners()) {//获取到点
                mode = 2;
                return;
            }
            ImuCalibrationMessages.postResult(2,//测量完毕
                    AppHelper.getString(R.string.string_collected), currentPoint);//采集点

            //开始 采点完毕
            if (1 == mode) {
                // In the started state the point is saved here only when the shared recording flag
                // is set; otherwise RecordPointActivityGPS is opened and no save happens in this
                // method.
                if (RecordPointSharedData.getInstance().getRecording()) //判断共享数据是否可以记录
                {
                    collect();
                } else {
                    Context context = AppHelper.getContextOrApp();
                    if (null != context) {
                        Intent intent = new Intent();
                        intent.setClass(context, RecordPointActivityGPS.class);
                        context.startActivity(intent);
                    }
                }
            } else {//暂停 采点完毕
                // Any mode but 1, including the 3 that processGpsData sets before calling here,
                // saves at once.
                collect();//暂停 采点
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开始
    @Override
    public void start() {
        mode = 1;
    }

    //处理GPS数据
    @Override
    public void processGpsData() {
        // Only mode 2 takes epochs; each call fills one record from SolutionManager, and unless
        // that record is added to collectedPoints the finally block recycles it.
        if (2 != mode)
            return;
        SolutionManager solutionManager = SolutionManager.getInstance();
        GpsPosData currentPointData = solutionManager.fillRecordLocked(null, "ProcessGpsData");  //填充点位数据
        boolean needsRecycle = true;
        try {
            String errMsg = checkStatus(currentPointData);
            if (!errMsg.isEmpty()) {
                // errorCount counts consecutive failures, so a toast shows on the 3rd, 8th, 13th
                // failure and so on (count % 5 == 3); a passing epoch resets it to 0.
                errorCount++;
                if (errorCount % 5 == 3)
                    showToast(errMsg);
                return;
            } else {
                errorCount = 0;
            }
            GpsPosData lastPoint = lastRecordedPoint;
            // With no last point, as just after beginCollect, the spacing test is skipped and this
            // epoch is recorded at once.
            if (null != lastPoint) {
                switch (settings.autoMode) {
                    case 0://时间桩
                    {
                        GnssTime lastTime = lastPoint.getRawEpochs();
                        GnssTime currentTime = currentPointData.getRawEpochs();
                        // Times are compared as seconds of day, ignoring date and milliseconds; a
                        // negative difference is read as a midnight crossing, e.g. last 23:59:58
                        // (86398) and current 00:00:03 (3) give 3 - 86398 + 86400 = 5 s.
                        int curTimeSec = currentTime.getHour() * 3600 + currentTime.getMinute() * 60 + currentTime.getSecond();
                        int lstTimeSec = lastTime.getHour() * 3600 + lastTime.getMinute() * 60 + lastTime.getSecond();
                        int dltTimeSec = curTimeSec - lstTimeSec;
                        if (dltTimeSec < 0)
                            dltTimeSec += 86400;

                        // Here stepLength is in seconds: with 5, an epoch 5 s after the last is
                        // recorded and one 4 s after is skipped.
                        if (dltTimeSec < settings.stepLength)
                            return;
                    }
                    break;
                    case 1://距离桩
                    {
                        Point3D lastPos = lastPoint.getPosition().toCoord3(); //Gps点位
                        Point3D curPos = currentPointData.getPosition().toCoord3();
                        // If either position fails isValidCoords, this epoch is skipped.
                        if (!lastPos.isValidCoords() || !curPos.isValidCoords())
                            return;

                        double dis2D = lastPos.distanceTo2D(curPos);
                        // A horizontal move shorter than stepLength still records when both
                        // heights are finite and differ by at least a tenth of stepLength, e.g.
                        // stepLength 5 and dis2D 3 record with a 0.6 height change but not with
                        // 0.4; without finite heights a short move is skipped.
                        if (dis2D < settings.stepLength) {
                            if (lastPos.isFinite3D() && curPos.isFinite3D()) {
                                double height = Math.abs(lastPos.zCoord - curPos.zCoord);
                                if (height < settings.stepLength * 0.1)
                                    return;
                            } else
                                return;
                        }
                    }
                    break;
                    default:
                        // Any other autoMode records nothing once a last point exists.
                        return;
                }
            } //结束  判断两点是否足够远，采点
            // Mode 3 blocks further epochs while this one is being stored.
            mode = 3;
            // The last recorded point is dropped and the epochs start afresh, so each stored point
            // is made of this one epoch.
            recordedPoint = null;
            clearPoints();    //更新数据

            //待机中 设备为气泡和倾角 切换到角度显示时
            if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.E_Bubble ||
                    ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.Incline) {
                // For a bubble or incline sensor in sensor mode 2 the bubble screen opens instead;
                // the epoch is not added and so is recycled in finally.
                if (SystemConfig.getInstance().getSensorMode() == 2) {
                    Context context = AppHelper.getContextOrApp();
                    Intent intent = new Intent();
                    intent.setClass(context, ElectronBubbleActivity.class);
                    context.startActivity(intent);
                } else {
                    //点位已加入列表，不再回收
                    needsRecycle = false;
                    // The record now belongs to collectedPoints, which is why needsRecycle is
                    // cleared first.
                    collectedPoints.add(currentPointData);
                    openCollectActivity();
                }
            } else {
                needsRecycle = false;
                collectedPoints.add(currentPointData);
                openCollectActivity();    //连续采集 点
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns for a failed status or too short a
            // spacing.
            if (needsRecycle && currentPointData != null)
                currentPointData.notifyStatus("GPSPositionData.recycle()");
        }
    }

    //获取采集模式
    @Override
    public PointRecordMode getRecordMode() {
        return PointRecordMode.POINT_RECORD_MODE_CONTINUUM;
    }

}
