package com.bratania.cube;

import android.app.Activity;

import app.export3.SurveyExporter;

/**
 * Exports the project at the given path for the {@link Bratania_CubeA_v5_AuthActivity},
 * sets result code, and finishes that activity.
 */
class AuthFinishRunnable implements Runnable {
    private final Bratania_CubeA_v5_AuthActivity activity;
    private final String path;

    AuthFinishRunnable(Bratania_CubeA_v5_AuthActivity act, String path) {
        activity = act;
        this.path = path;
    }

    @Override
    public void run() {
        // Export runs before setResult and finish. RESULT_OK is set once export returns, whatever
        // its outcome.
        SurveyExporter.exportProject(activity, path, true, true);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
