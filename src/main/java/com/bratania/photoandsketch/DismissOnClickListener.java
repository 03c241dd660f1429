/*
 * Dialog button listener that only dismisses its dialog; the fragment passed to the constructor is
 * not kept.
 */
package com.bratania.photoandsketch;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener
{
    DismissOnClickListener(PhotoAndSketchTakePhotoFragment fgm)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
