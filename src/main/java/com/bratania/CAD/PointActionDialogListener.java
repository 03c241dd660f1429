/*
 * Dialog listener bound to one entity. On any button it dismisses the dialog and then asks the
 * activity to confirmDiscardEntity for that entity.
 */
package com.bratania.CAD;

import android.content.DialogInterface;

import cad.model.Entity;

class PointActionDialogListener implements DialogInterface.OnClickListener {
    final ActivityNewCAD activity;

    final Entity point;

    PointActionDialogListener(ActivityNewCAD activity, Entity point) {
        this.activity = activity;
        this.point = point;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.confirmDiscardEntity(point);
    }

}
