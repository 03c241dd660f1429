/*
 * Starts the second phase of compass calibration when the dialog button is pressed. It shows a
 * blocking progress message, and in run it waits until the angle samples of the
 * AbbyWalkHeadingEstimator in filter slot 2 settle. onComplete then saves their mean with
 * saveAccelThreshold, clears the estimator's reset flag and finishes the calibration activity.
 */
package com.bratania.project.cubesp.sfs;

import android.content.DialogInterface;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;

class CompassCalibStartListener implements DialogInterface.OnClickListener {

    final CubeSP_SFS_CompassCalibActivity activity;

    CompassCalibStartListener(CubeSP_SFS_CompassCalibActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        LongOpDialog.showMessage(AppHelper.getCurrentActivity(), activity.getString(R.string.cubesp_sfs_compasscalib_wait), new LongOpDialog.ProgressCallback() {

            boolean settled = false;
            // Fetched once, when the callback is created; the instanceof checks make run and
            // onComplete do nothing when slot 2 holds another filter type.
            final TrackFilter compassSource = TrackFilterManager.getInstance().getFilter(2);
            double angle;

            @Override
            public void onComplete() {

                if (compassSource instanceof AbbyWalkHeadingEstimator) {
                    AbbyWalkHeadingEstimator filter = ((AbbyWalkHeadingEstimator) compassSource);
                    filter.saveAccelThreshold(angle);
                    filter.reset = false;

                    activity.finish();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError() {

                ((AbbyWalkHeadingEstimator) compassSource).reset = false;
            }

            @Override
            public void run() {

                if (compassSource instanceof AbbyWalkHeadingEstimator) {
                    AbbyWalkHeadingEstimator filter = ((AbbyWalkHeadingEstimator) compassSource);
                    double prev = filter.angleSamples.getStdDev().xCoord;

                    // Polls until the x standard deviation of the angle samples is below 0.1: a
                    // spread of 0.25 keeps looping, while 0.08 ends it. Each pass checks for
                    // cancellation, which clears reset and finishes the activity without saving.
                    while (!settled) {
                        double curr = filter.angleSamples.getStdDev().xCoord;
                        prev = prev == 0.0 ? curr : prev;
                        settled = curr < 0.1;
                        if (isCancelled()) {
                            ((AbbyWalkHeadingEstimator) compassSource).reset = false;
                            activity.finish();
                            return;
                        }
                    }
                    // Only the x component of the mean is kept, and onComplete passes it to
                    // saveAccelThreshold.
                    angle = filter.angleSamples.getMean().xCoord;
                }
            }
        }, true, false);
    }
}
