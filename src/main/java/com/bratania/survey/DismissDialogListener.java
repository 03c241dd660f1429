/*
 * Dialog button handler with an empty onClick, so pressing the button leaves only the dialog's own
 * dismissal to happen.
 */
package com.bratania.survey;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final MainSurveyActivity activity;

    DismissDialogListener(MainSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface,
                        int i) {
        // Nothing to do; the dialog closes itself.
    }
}
