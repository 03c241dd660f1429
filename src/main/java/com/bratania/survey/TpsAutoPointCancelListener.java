package com.bratania.survey;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel of the survey screen's "auto point recording is running" prompt: the recording goes on
 * and the screen stays open.
 */
public class TpsAutoPointCancelListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public TpsAutoPointCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
