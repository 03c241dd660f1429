package com.bratania.cube;

import android.app.Activity;

import com.bratania.base.LongOpDialog;

import app.pelvebex.StdPelveBexStore;

/**
 * Builds the standard reference-system database from the assets, reporting its progress, and then
 * runs the given follow-up.
 */
class RefSysInitTask extends LongOpDialog.ProgressCallback {
    final Activity activity;
    final Runnable onDone;

    RefSysInitTask(Activity activity, Runnable onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        StdPelveBexStore.getInstance().open(activity, activity.getApplicationContext(), true, this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
        onDone.run();
    }

    @Override
    public void onError() {
    }
}
