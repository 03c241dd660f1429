/*
 * Checkbox listener that shows the layoutrawrecordrate view when checked and hides it when
 * unchecked.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.CompoundButton;

import com.bratania.cube.v5.R;

class StopAndGoCheckListener implements CompoundButton.OnCheckedChangeListener{

	final SettingStopAndGoConfigActivity activity;
	StopAndGoCheckListener(SettingStopAndGoConfigActivity ctl) {
		activity = ctl;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
		activity.setViewVisibility(R.id.layoutrawrecordrate, isChecked ? View.VISIBLE : View.GONE);
	}

}
