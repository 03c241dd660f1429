package com.bratania.photoandsketch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The "SETTINGS" button of the camera-permission alert: dismisses the dialog and opens this app's
 * system settings page, where the user can grant the camera permission.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener
{
    private final PhotoAndSketchTakePhotoFragment fragment;

    OpenSettingsClickListener(PhotoAndSketchTakePhotoFragment fgm)
    {
        this.fragment = fgm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Uri packageUri = Uri.parse("package:" + fragment.requireContext().getPackageName());
        fragment.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
    }
}
