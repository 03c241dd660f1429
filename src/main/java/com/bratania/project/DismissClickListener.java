/*
 * Dialog button handler that only dismisses its dialog; the activity passed to the constructor is
 * not kept.
 */
package com.bratania.project;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(ProjectManageActivity_v4 projectmanageactivity_v4) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
