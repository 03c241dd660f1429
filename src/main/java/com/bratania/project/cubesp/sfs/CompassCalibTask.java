/*
 * Runs the first phase of compass calibration as a progress callback. onStart clears the
 * estimator's angle buffer and angle samples and sets its reset flag. run waits for the
 * accelerometer samples to settle and stores their mean as a heading in degrees. onComplete swaps
 * the background and asks for confirmation, and confirming hands over to CompassCalibStartListener
 * for the second phase.
 */
package com.bratania.project.cubesp.sfs;

import android.app.AlertDialog;
import android.os.Build;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import app.files.GeoMath;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;

class CompassCalibTask extends LongOpDialog.ProgressCallback {

    final CubeSP_SFS_CompassCalibActivity activity;
    boolean settled = false;
    /**
     * Work happens only when filter slot 2 holds a AbbyWalkHeadingEstimator. Otherwise onStart and run do
     * nothing.
     */
    final TrackFilter compassSource = TrackFilterManager.getInstance().getFilter(2);

    CompassCalibTask(CubeSP_SFS_CompassCalibActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {

        final CubeSP_SFS_CompassCalibActivity activity = this.activity;
        // The dialog cannot be cancelled, so its positive button is the only way to continue.
        final String signal = activity.getString(R.string.cubesp_sfs_compasscalib_stoptrolley);

        // getDrawable with a theme exists from API 21; older devices use the overload without a
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.ivBackground.setImageDrawable(activity.getResources().getDrawable(R.drawable.cubesp_sfs_trolleywait_calibcompass,
                    this.activity.getApplicationContext().getTheme()));
        } else {
            activity.ivBackground.setImageDrawable(activity.getResources().getDrawable(R.drawable.cubesp_sfs_trolleywait_calibcompass));
        }

        new AlertDialog.Builder(activity).setIcon(R.drawable.cubesp_machctrl_emergencystop)
                .setTitle(R.string.cubesp_sfs_compasscalib_anglefound)
                .setMessage(signal)
                .setCancelable(false)
                .setPositiveButton(R.string.button_yes, new CompassCalibStartListener(activity)).show();
    }

    @Override
    public void onStart() {
        if (compassSource instanceof AbbyWalkHeadingEstimator) {
            AbbyWalkHeadingEstimator filter = ((AbbyWalkHeadingEstimator) compassSource);
            // Setting the buffer to NaN makes the check below true, so the angle samples are
            // cleared on every start.
            filter.angleBuffer = Double.NaN;
            if (Double.isNaN(filter.angleBuffer)) {
                filter.angleSamples.clear();
            }
            filter.reset = true;
        }
    }

    @Override
    public void run() {

        TrackFilter compassSource = TrackFilterManager.getInstance().getFilter(2);

        if (compassSource instanceof AbbyWalkHeadingEstimator) {

            AbbyWalkHeadingEstimator filter = ((AbbyWalkHeadingEstimator) compassSource);
            double prev = filter.accelSamples.getStdDev().xCoord;

            // Polls until the x standard deviation of the accelerometer samples is below 0.1;
            // cancelling finishes the activity without storing a heading.
            while (!settled) {
                double curr = filter.accelSamples.getStdDev().xCoord;
                prev = prev == 0.0 ? curr : prev;
                settled = curr < 0.1;
                if (isCancelled()) {
                    activity.finish();
                    return;
                }
            }
            // The x mean is taken as radians, converted to degrees and wrapped by
            // GeoMath.wrapDegrees; a mean of about 3.1416 gives 180 before wrapping.
            double theta = GeoMath.wrapDegrees(Math.toDegrees(filter.accelSamples.getMean().xCoord));
            filter.angleBuffer = theta;

            if (Double.isNaN(filter.angleBuffer)) {
                filter.angleSamples.clear();
            }
        }
    }

    @Override
    public void onError() {
    }
}
