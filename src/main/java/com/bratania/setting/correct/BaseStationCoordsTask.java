/*
 * Saves a base-station correction record for ChangeGPSBaseStnCoordsActivity and then closes that
 * screen. run() pairs the position the receiver reports for the base with the coordinates held by
 * the activity and stores the pair through GpsBackup. onComplete() shows a success or failure
 * toast. Only on success does it schedule record conversion and a job reload, and it finishes the
 * activity with RESULT_OK in both cases.
 */
package com.bratania.setting.correct;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import app.survey.db.GpsBackup;
import gnss.receiver.BaseStation;
import app.project.MainController;
import app.project.RecordConverter;

/**
 * Stores the base station's received position paired with the entered coordinates. onComplete
 * reports the result through the failed flag that run() sets.
 */
class BaseStationCoordsTask extends LongOpDialog.ProgressCallback {

    final ChangeGPSBaseStnCoordsActivity activity;
    final BaseStation coords;
    boolean failed = false;

    BaseStationCoordsTask(ChangeGPSBaseStnCoordsActivity activity, BaseStation coords) {
        this.activity = activity;
        this.coords = coords;
    }

    @Override
    public void onComplete() {
        if (failed) {
            activity.showToastResourceAutoLength(R.string.errmsg_basecoordschghasfailed, 0, true, false);
        } else {
            activity.showToastResourceAutoLength(R.string.errmsg_basecoordschghsucceeded, 0, false, false);
            // The conversion and job reload are posted 200 ms later on the main looper, so they
            // run after the finish() call below has already been made.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new RecordConverter().convertRecords(null, 0, 100);
                    MainController mainController = MainController.getInstance();
                    mainController.reloadJob();
                }
            }, 200);
        }
        // Both branches reach this line, so the caller gets RESULT_OK whether or not the write
        // succeeded; only the toast differs.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void run() {
        try {
            GpsBackup.GpsSample baseLocation = new GpsBackup.GpsSample();
            baseLocation.label = coords.getBaseId();
            baseLocation.fromPosition.set(
                    coords.getBaseLatitude(),
                    coords.getBaseLongitude(),
                    coords.getBaseAltitude()
            );
            baseLocation.toPosition.copyFrom(activity.baseCoords);
            // Only with radio_href_gnd checked is antennaHeight + antennaOffset added to the
            // target altitude, e.g. 100.0 with 1.8 and 0.05 gives 101.85.
            if (activity.rg_hgtrefpt.getCheckedRadioButtonId() == R.id.radio_href_gnd) {
                baseLocation.toPosition.altitude += activity.antennaHeight + activity.antennaOffset;
            }

            // A false return here and any exception caught below both leave failed set.
            failed = !GpsBackup.writeGpsSample(baseLocation);
        } catch (Exception exception) {
            exception.printStackTrace();
            failed = true;
        }
    }

    @Override
    public void onError() {
    }

    @Override
    public void onStart() {
    }
}
