package com.bratania.cube.config;

import android.content.DialogInterface;

/**
 * OK of CubeSP_EditRalveLixSetupActivity's data entry error dialog: the dialog only reports the
 * error (the fields are already reloaded from the working copy), so OK closes it.
 */
public class RalveLixSetupClickListener implements DialogInterface.OnClickListener {

    private final CubeSP_EditRalveLixSetupActivity activity;

    public RalveLixSetupClickListener(CubeSP_EditRalveLixSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
