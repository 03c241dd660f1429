/*
 * Main-thread step of startForResultAfterGeoidWait. It starts GPSCommandSendActivity for a result
 * from the thread's activity with its request code. If starting throws, it clears the active flag
 * that GeoidWaitStartThread set.
 */
package com.bratania.device.activity.gps;

import android.content.Intent;

import app.devices3.ActiveDevices;
import app.devices3.ActiveDevices.DeviceType;

class StartActivityForResultRunnable implements Runnable {
    final GeoidWaitStartThread thread;

    StartActivityForResultRunnable(GeoidWaitStartThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent();
            intent.setClass(thread.activity, GPSCommandSendActivity.class);
            thread.activity.startActivityForResult(intent, thread.requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            ActiveDevices.setActive(DeviceType.GPSCommandSendActivity, false);
        }
    }
}
