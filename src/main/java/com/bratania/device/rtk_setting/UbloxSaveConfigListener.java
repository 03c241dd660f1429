/*
 * Saves the current configuration under the typed name as a .set file in the config folder and
 * shows a success toast. Unlike the rover save, it has no device table step.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.v5.R;
import paths.PathKey;
import paths.PathManager;

class UbloxSaveConfigListener implements DialogInterface.OnClickListener {

	final UbloxRoverSetActivity  activity;
	final EditText  input;

	UbloxSaveConfigListener(UbloxRoverSetActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	 }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String filename = this.input.getText().toString();
		// NtripConfig is handed to the manager before writeConfig, in the same order as in the
		// rover save listener.
		GpsConfigManager.getInstance().setBluetooth(NtripConfig.getInstance());
		GpsConfigManager.getInstance().writeConfig(PathManager.getInstance().getFilePath(PathKey.Folder_Config, filename + ".set"));
		this.activity.showToastResourceAutoLength(R.string.toast_save_config_success, Toast.LENGTH_SHORT, false, false);
	}
}
