/*
 * Builds radio commands from the data link dialog and queues them for sending. Spinner position 0
 * makes one command for each frequency in the receiver's RTCM configuration. Any other position
 * parses the number typed in the channel view and makes a single command. After sending starts, it
 * clears the state list and refreshes its adapter, then reports the dialog to the activity with
 * true.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import app.command.Command;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ReceiverBase;

import java.util.ArrayList;

class DataLinkSaveListener implements DialogInterface.OnClickListener {

	final DataLinkStateSetActivity  activity;

	DataLinkSaveListener(DataLinkStateSetActivity activity) {
		this.activity = activity;
	 }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ArrayList<Command> commandList = new ArrayList<>();
		// First entry: one command per configured frequency, otherwise the typed value
		if(this.activity.channelSpinner.getSelectedItemPosition() == 0) {
			double[] frequencies = ReceiverBase.ensureInstance().config.config.rtcm.frequencies;

			// An empty frequency array leaves the list empty, and the empty list is still set and
			// sending is still started.
			for(int index = 0; index < frequencies.length; ++index) {
				commandList.add(this.activity.buildRadioCcaCommand(frequencies[index]));
			}
		} else {
			String valueText = ((EditText)this.activity.channelView.findViewById(R.id.editText1)).getText().toString();
			// An empty field sends nothing and reports the dialog with false instead.
			if(valueText.isEmpty()) {
				this.activity.setDialogShowing(false, dialog);
				return;
			}

			double value = UnitUtils.parseDouble(valueText);
			commandList.add(this.activity.buildRadioCcaCommand(value));
		}

		CommandSendManager.getInstance().setCommandList(commandList);
		CommandSendManager.getInstance().startSending();
		this.activity.stateItems.clear();
		this.activity.stateAdapter.notifyDataSetChanged();
		this.activity.setDialogShowing(true, dialog);
	}
}
