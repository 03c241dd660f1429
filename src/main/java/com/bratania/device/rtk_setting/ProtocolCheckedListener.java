/*
 * Reacts to check changes on the protocol radio buttons of a base-setup screen. It finds the
 * changed button, reads its label, and for NTRIP, Custom, ZHD or HUACE leaves that button as the
 * only one checked among the four. It then relabels the two base fields: ZHD uses group and
 * sub-group labels with plain text input, while the other three use mountpoint and password labels
 * with masked input. A label matching none of the four only updates selectedRadio.
 */
package com.bratania.device.rtk_setting;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.bratania.cube.v5.R;

class ProtocolCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final DualSetActivity_G99 activity;
	ProtocolCheckedListener(DualSetActivity_G99 activity){
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			//根据ID，找到选择的RadioButton对象
			activity.selectedRadio = (RadioButton) activity.findViewById(buttonView.getId());

			// The match is on the displayed text, ignoring case, so button labels must read
			// exactly these protocol names.
			String protocol = (String) activity.selectedRadio.getText();
			if (protocol.equalsIgnoreCase("NTRIP")) {
				// If this listener is also attached to the other buttons, unchecking them
				// re-enters onCheckedChanged, and those nested calls take their else branches and
				// set mountpoint and password labels. The labels below are set after the
				// unchecking, so the outer protocol's labels are the ones left on screen.
				if (activity.ntripRadio.isChecked()) {
					activity.ntripRadio.setChecked(true);
					activity.customRadio.setChecked(false);
					activity.zhdRadio.setChecked(false);
					activity.huaceRadio.setChecked(false);
				} else {
					activity.ntripRadio.setChecked(false);
				}

				activity.baseMountpointLabel.setText(R.string.textview_base_mountpoint);
				activity.basePasswordLabel.setText(R.string.textview_password);
				// The password variation masks the typed characters.
				activity.basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if (protocol.equalsIgnoreCase("Custom")) {
				if (activity.customRadio.isChecked()) {
					activity.ntripRadio.setChecked(false);
					activity.customRadio.setChecked(true);
					activity.zhdRadio.setChecked(false);
					activity.huaceRadio.setChecked(false);
				} else {
					activity.customRadio.setChecked(false);
				}

				activity.baseMountpointLabel.setText(R.string.textview_base_mountpoint);
				activity.basePasswordLabel.setText(R.string.textview_password);
				activity.basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if (protocol.equalsIgnoreCase("ZHD")) {
				if (activity.zhdRadio.isChecked()) {
					activity.ntripRadio.setChecked(false);
					activity.customRadio.setChecked(false);
					activity.zhdRadio.setChecked(true);
					activity.huaceRadio.setChecked(false);
				} else {
					activity.zhdRadio.setChecked(false);
				}

				// ZHD reuses the mountpoint and password fields for group and sub-group numbers,
				// shown unmasked.
				activity.baseMountpointLabel.setText(R.string.textview_group_number);
				activity.basePasswordLabel.setText(R.string.textview_sub_group_number);
				activity.basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		else if (protocol.equalsIgnoreCase("HUACE")) {
				if (activity.huaceRadio.isChecked()) {
					activity.ntripRadio.setChecked(false);
					activity.customRadio.setChecked(false);
					activity.zhdRadio.setChecked(false);
					activity.huaceRadio.setChecked(true);
				} else {
					activity.huaceRadio.setChecked(false);
				}

				activity.baseMountpointLabel.setText(R.string.textview_base_mountpoint);
				activity.basePasswordLabel.setText(R.string.textview_password);
				activity.basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
};
