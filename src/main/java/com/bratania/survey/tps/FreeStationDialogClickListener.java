/*
 * Dialog button listener that ignores the dialog and the button pressed, and calls
 * TPSFreeStationActivity.saveFreeStation with the activity and the which value fixed at
 * construction.
 */
package com.bratania.survey.tps;

import android.content.DialogInterface;

class FreeStationDialogClickListener implements DialogInterface.OnClickListener
{
    final TPSFreeStationActivity activity;
    final int which;

    FreeStationDialogClickListener(final TPSFreeStationActivity activity, final int which)
    {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichbutton)
    {
        TPSFreeStationActivity.saveFreeStation(activity, which);
    }
}
