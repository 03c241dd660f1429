/*
 * Dialog click handler whose constructor and onClick both have empty bodies.
 */
package com.bratania.setting;

import android.content.DialogInterface;

class RecordEmptyListener implements DialogInterface.OnClickListener {

	RecordEmptyListener(SettingRecordConfigActivity ctl) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
