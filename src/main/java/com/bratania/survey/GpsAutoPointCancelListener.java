package com.bratania.survey;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel of the survey screen's "auto point recording is running" prompt: the recording goes on
 * and the screen stays open.
 */
public class GpsAutoPointCancelListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public GpsAutoPointCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
