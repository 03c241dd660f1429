/*
 * Confirms a GPS reset. On click it dismisses the dialog and sends UNLOGALL to the receiver. 300
 * ms later it sends the reset command, disconnects, marks a reset as pending and shows a notice
 * whose OK button and cancel both go to the GpsResetDone listeners.
 */
package com.bratania.cube;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.io.DisconnectReason;
import com.bratania.cube.v5.R;
import gnss.receiver.DeviceManager;
import util.StringUtils;

class GpsResetDialogClickListener implements DialogInterface.OnClickListener {
	final MainNavigationActivityCube activity;
	
	GpsResetDialogClickListener(final MainNavigationActivityCube theActivity) {
		activity = theActivity;
	}		

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		DeviceManager.getInstance().sendCommand("UNLOGALL\r\n");
		// The second step is posted through the activity's gpsHandler with a 300 ms delay, so the
		// activity must still hold a handler when the button is clicked.
		activity.gpsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DeviceManager.getInstance().sendCommand("SET,DEVICE.FRESET\r\n");
				DeviceManager device = DeviceManager.getInstance();
				device.disconnect(DisconnectReason.Programmatic);
				device.setPendingReset(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(R.drawable.adjust_sensor_bratania);
				builder.setTitle(R.string.alert_title_gpsresetreq);
				String part1 = activity.getString(R.string.alert_msg_gpsresetdone1);
				String part2 = activity.getString(R.string.alert_msg_gpsresetdone2);
				String part3 = activity.getString(R.string.alert_msg_gpsresetdone3);
				// Sentences ending with a period continue on a new line, others on the same line
				String message = StringUtils.concat(part1 + (part1.endsWith(".") ? "\n" : " "), part2);
				// This second join tests the message built above, not part2 alone, to decide how
				// part3 is attached.
				builder.setMessage(message + (!message.endsWith(".") ? " " : "\n") + part3);
				builder.setPositiveButton(R.string.button_ok, new GpsResetDoneClickListener(activity));
				builder.setOnCancelListener(new GpsResetDoneCancelListener(activity));
				builder.create().show();
			}
		}, 300L);									

	}
}
