/*
 * Maps a received key action to a point-record mode and starts recording. The soft-left up and
 * down actions both set key code 0, and any other action leaves -1. Nothing happens when the GPS
 * work mode is WORK_MODE_NULL or when the code matches none of the configured landform, control,
 * quick or track-point keys.
 */
package com.bratania.survey.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratania.cube.config.SystemConfig;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;

public class unused_ReceiveBroadCaster extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action keeps -1, which matches only a key setting configured as -1.
        int keyCode = -1;
        // 上翻键
        if (intent.getAction().equals("android.intent.action.SOFT_LEFT_UP_BUTTON")) {
            keyCode = 0;
        }
        // 下翻键
        else if (intent.getAction().equals("android.intent.action.SOFT_LEFT_DOWN_BUTTON")) {
            keyCode = 0;
        }
        // 当前设备模式
        WorkMode mode = WorkModeManager.getInstance().getGpsMode();
        if (mode == WorkMode.WORK_MODE_NULL) {
            return;
        }
        // 当前的测量模式
        PointRecordBase current = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        // Keys are checked in the order landform, control, quick, track, so if several settings
        // share a code, the first match wins. A new strategy is created only when the current one
        // is in mode 1.
        if (SystemConfig.getInstance().getKeyCodeLandformPoint() == keyCode) // landform
        {
            if (current.mode == 1) {
                current = RecordStrategyRegistry.getInstance2().createStrategy(mode, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
            }
        } else if (SystemConfig.getInstance().getKeyCodeControlPoint() == keyCode) // control point
        {
            if (current.mode == 1) {
                current = RecordStrategyRegistry.getInstance2().createStrategy(mode, PointRecordMode.POINT_RECORD_MODE_CONTROL);
            }
        } else if (SystemConfig.getInstance().getKeyCodeQuickPoint() == keyCode) // quick point
        {
            if (current.mode == 1) {
                current = RecordStrategyRegistry.getInstance2().createStrategy(mode, PointRecordMode.POINT_RECORD_MODE_QUICK);
            }
        } else if (SystemConfig.getInstance().getKeyCodeContinuumPoint() == keyCode) // track point
        {
            if (current.mode == 1) {
                current = RecordStrategyRegistry.getInstance2().createStrategy(mode, PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
            }
        } else {
            return;
        }

        // start(false, false) runs on the newly created strategy, or on the current one when it
        // was not in mode 1.
        current.start(false, false);
    }
}
