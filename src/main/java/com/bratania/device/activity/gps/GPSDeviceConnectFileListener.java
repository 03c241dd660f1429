package com.bratania.device.activity.gps;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

import app.cytero.GpsDemoIo;

/**
 * Receives the NMEA file chosen in the file browser for the demo receiver's playback: it becomes
 * the playback file and is shown on the playback panel.
 */
class GPSDeviceConnectFileListener extends ActivityResultHandler {
    final GPSDeviceConnectActivity activity;

    GPSDeviceConnectFileListener(GPSDeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent intent) {
        String file = (intent != null) ? intent.getStringExtra("RootPath") : null;
        if (file == null || file.isEmpty()) {
            return;
        }
        GpsDemoIo.setNmeaPlayback(true, file);
        GpsDemoIo.saveNmeaPlaybackSettings();
        activity.setTextOrButtonText(R.id.tv_selectedfilepath, file);
    }
}
