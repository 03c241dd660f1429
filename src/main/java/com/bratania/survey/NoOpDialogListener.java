/*
 * Dialog button handler whose onClick is empty; the click has no effect beyond the dialog closing
 * on its own.
 */
package com.bratania.survey;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

    final MainSurveyActivity activity;

    NoOpDialogListener(MainSurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface,
                        int i) {
        // Nothing to do; the dialog closes itself.
    }
}
