/*
 * Finishes the coord system screen for the chosen item, taking one of three paths. Unless the
 * activity's dbMode is 2, the item goes back to the caller as the serializable "item" extra. In
 * dbMode 2 with an RTCM coordinate conversion project, the screen just closes with RESULT_OK.
 * Otherwise the user is asked to confirm; on yes the item's settings are loaded into
 * CoordinateSystemManager and a long-operation dialog runs the conversion. The screen closes only
 * when that conversion completes.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import app.pelvebex.CoordSystemSettings;
import text.StringFormat;

/**
 * If we want to apply the value of this coord system set it as being active
 */
class CoordModelActivateRunner implements Runnable
{
    final CoordModelActivity activity;
    final CoordSystemSettings item;

    CoordModelActivateRunner(CoordModelActivity activity, CoordSystemSettings item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {

        // Any dbMode other than 2, e.g. 0 or 1, takes the plain selection path and never touches
        // the project's coordinate system.
        if (activity.dbMode != 2) {
            // no activation, just select & exit
            Intent i = new Intent();
            i.putExtra("item", item);
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();

        } else {
            // With RTCM conversion in use the item is not loaded, and the result carries no intent
            // data.
            if (ProjectManager.getInstance().getCoordSystemType() == CoordinateConversionType.RTCMCoordinateConversion) {
                // set active ok
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {

                // ask to set as active
                String msg = StringFormat.format(activity.getString(R.string.rs_queryactivate), item.name);
                // Only the yes answer gets a runnable, so declining leaves the screen open and
                // unchanged.
                Runnable yes = new Runnable() {
                    @Override
                    public void run() {
                        // run set active
                        final CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
                        // Loading comes first so the settings are in the manager before
                        // startConversion is called on it inside the dialog.
                        csm.loadSettings(activity, item.toCoordSystem());
                        // The screen closes only in onComplete. A cancel leaves the activity open
                        // with the settings already loaded into the manager.
                        LongOpDialog.show(activity, R.string.longop_waitdlg_wait, new LongOpDialog.ProgressCallback() {

                            @Override
                            public void run() {
                                // Passes this callback as the progress target over the 0 to 100
                                // range; onStart and onError do nothing here.
                                csm.startConversion(activity, this, 0, 100, false, null);
                            }

                            @Override
                            public void onComplete() {
                                // ok
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onError() {
                            }
                        }, false);
                    }
                };
                DialogHelper.confirm(activity, msg, yes);
            }
        }

    }

}
