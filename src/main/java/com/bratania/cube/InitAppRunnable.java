/*
 * Runs the start-up loading for the waiting activity: it gets the shared standard and user
 * reference-system stores and opens each one, the standard store with reload-from-asset locking
 * turned off.
 */
package com.bratania.cube;

import android.app.Activity;
import android.content.Context;

import app.pelvebex.StdPelveBexStore;
import app.pelvebex.UserPelveBexStore;

class InitAppRunnable implements Runnable {
    final InitializingAppWaitActivity activity;

    InitAppRunnable(InitializingAppWaitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Activity activ = activity;
        Context context = activ.getApplicationContext();

        // Load the standard and the user reference systems
        StdPelveBexStore stdRefSysStore;
        UserPelveBexStore userRefSysStore;

        stdRefSysStore = StdPelveBexStore.getInstance();
        userRefSysStore = UserPelveBexStore.getInstance();

        boolean bLockReloadFromAsset = false;
        stdRefSysStore.open(activ, context, bLockReloadFromAsset, null);
        userRefSysStore.open(context);

    }
}
