/*
 * Dialog click handler that restores RecordConfig to its defaults and shows the resulting
 * point-name step in the activity's editText view.
 */
package com.bratania.setting;

import android.content.DialogInterface;

import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;

class RecordResetRateListener implements DialogInterface.OnClickListener {

	final SettingRecordConfigActivity activity;
	RecordResetRateListener(SettingRecordConfigActivity ctl) {
		activity = ctl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RecordConfig.getInstance().resetDefaults();
		// Read after resetDefaults, so the view shows the restored value.
		activity.setTextOrButtonText(R.id.editText, String.valueOf(RecordConfig.getInstance().getPointNameAddStep()));
	}
}
