package com.bratania.calibration.fragment;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import gnss.receiver.DeviceManager;

class LevelButtonListener implements View.OnClickListener {

    final LevelCalibrationPage page;

    LevelButtonListener(LevelCalibrationPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
            DeviceManager.getReceiver().sendCommand("SET,SENSOR.CALIBRATE.LEVEL\r\n");
            // 播放提示音
            try {
                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Activity activity = page.getActivity();
                if (activity != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(activity.getApplicationContext(), defaultUri);
                    if (ringtone != null) {
                        ringtone.play();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

}
