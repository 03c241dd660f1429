/*
 * Closes the current project, then 500 ms later on the main thread finishes the activity and exits
 * the process.
 */
package com.bratania.cube;

import android.os.Handler;
import android.os.Looper;

import com.bratania.project.ProjectManager;

class AppExitRunnable implements Runnable {
    final AppMainActivityBase activity;

    AppExitRunnable(AppMainActivityBase appMainActivityBase) {
        this.activity = appMainActivityBase;
    }

    @Override
    public void run() {
        ProjectManager.getInstance().closeProject();
        // The handler uses the main looper, so finish() runs on the UI thread whichever thread
        // invoked run().
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AppExitRunnable.this.activity.finish();
                System.exit(0);
            }
        }, 500);
    }
}
