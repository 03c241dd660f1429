/*
 * Runs on a long-operation dialog: run reloads the point layer, passing this callback with 0 and
 * 100, and onComplete then runs the stored Runnable. Errors and failures are ignored.
 */
package com.bratania.project;

import com.bratania.base.LongOpDialog;
import com.bratania.project.data.PointLayer;

/** Reloads the points in background, then runs the callback. */
class CallbackTask extends LongOpDialog.ProgressCallback {
    final Runnable callback;

    CallbackTask(ProjectManageActivity_v5 activity, Runnable callback) {
        this.callback = callback;
    }

    @Override public void onComplete() { callback.run(); }

    @Override public void onError() {}

    @Override public void run() {
        // Runs on the dialog's worker, not on the UI thread.
        PointLayer.getInstance().reloadPoints(this, 0, 100);
    }

    public void onFailed() {}
}
