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
	/**
	 * Runs on both check and uncheck; isChecked is not read. The protocol comes from the button's
	 * text, so a text other than the four names below changes nothing else.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			//根据ID，找到选择的RadioButton对象
			activity.selectedRadio = (RadioButton) activity.findViewById(buttonView.getId());

			String protocol = (String) activity.selectedRadio.getText();
			if (protocol.equalsIgnoreCase("NTRIP")) {
				// A checked protocol unchecks the other three, keeping at most one checked. An
				// unchecked one just stays unchecked.
				if (activity.ntripCheck.isChecked()) {
					activity.ntripCheck.setChecked(true);
					activity.customCheck.setChecked(false);
					activity.zhdCheck.setChecked(false);
					activity.huaceCheck.setChecked(false);
				} else {
					activity.ntripCheck.setChecked(false);
				}

				activity.baseLabel.setText(R.string.textview_base_mountpoint);
				activity.passwordLabel.setText(R.string.textview_password);
				activity.baseEdit.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if (protocol.equalsIgnoreCase("Custom")) {
				if (activity.customCheck.isChecked()) {
					activity.ntripCheck.setChecked(false);
					activity.customCheck.setChecked(true);
					activity.zhdCheck.setChecked(false);
					activity.huaceCheck.setChecked(false);
				} else {
					activity.customCheck.setChecked(false);
				}

				activity.baseLabel.setText(R.string.textview_base_mountpoint);
				activity.passwordLabel.setText(R.string.textview_password);
				activity.baseEdit.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if (protocol.equalsIgnoreCase("ZHD")) {
				if (activity.zhdCheck.isChecked()) {
					activity.ntripCheck.setChecked(false);
					activity.customCheck.setChecked(false);
					activity.zhdCheck.setChecked(true);
					activity.huaceCheck.setChecked(false);
				} else {
					activity.zhdCheck.setChecked(false);
				}

				// ZHD reuses the two fields for group and sub-group numbers, so baseEdit shows
				// plain text. The other protocols mask it as a password.
				activity.baseLabel.setText(R.string.textview_group_number);
				activity.passwordLabel.setText(R.string.textview_sub_group_number);
				activity.baseEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		else if (protocol.equalsIgnoreCase("HUACE")) {
				if (activity.huaceCheck.isChecked()) {
					activity.ntripCheck.setChecked(false);
					activity.customCheck.setChecked(false);
					activity.zhdCheck.setChecked(false);
					activity.huaceCheck.setChecked(true);
				} else {
					activity.huaceCheck.setChecked(false);
				}

				activity.baseLabel.setText(R.string.textview_base_mountpoint);
				activity.passwordLabel.setText(R.string.textview_password);
				activity.baseEdit.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
};
