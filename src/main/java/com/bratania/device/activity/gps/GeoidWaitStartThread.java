/*
 * Worker thread behind GPSCommandSendActivity.startForResultAfterGeoidWait. It marks the screen
 * active and polls every 10 ms until GeoidCorrector is neither computing nor loading. It then
 * posts a StartActivityForResultRunnable to the main looper, which reads activity and requestCode
 * from this object.
 */
package com.bratania.device.activity.gps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bratania.cube.GeoidCorrector;

import app.devices3.ActiveDevices;
import app.devices3.ActiveDevices.DeviceType;

class GeoidWaitStartThread
        extends Thread {
    final Activity activity;
    final int requestCode;

    GeoidWaitStartThread(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        ActiveDevices.setActive(DeviceType.GPSCommandSendActivity, true);
        while ((GeoidCorrector.computing) || (GeoidCorrector.loading)) {
            try {
                Log.d("!", "Waiting geoid cache exit!");
                Thread.sleep(10L);
            } catch (Exception ex) {
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StartActivityForResultRunnable(this));
    }
}
