/*
 * Copies the picked mount point into the activity's mount field and closes the list dialog. The
 * which index reads mountPoints, so the list must be in that array's order.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class DatalinkPortSelectListener implements DialogInterface.OnClickListener {

	final Datalink_BlueTooth_Activity  activity;

	DatalinkPortSelectListener(Datalink_BlueTooth_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.mountEditText.setText(this.activity.mountPoints[which]);
		dialog.dismiss();
	}
}
