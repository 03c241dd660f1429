/*
 * Puts the activity's static session into the config manager and writes it to the config folder
 * under the typed name plus .set, so base2 becomes base2.set. Then it shows a success toast.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import paths.PathKey;
import paths.PathManager;

class StaticSaveConfigListener implements DialogInterface.OnClickListener {

	final StaticSetActivity  activity;

	StaticSaveConfigListener(StaticSetActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String configName = this.activity.settingNameEdit.getInputText();
		GpsConfigManager configManager = GpsConfigManager.getInstance();
		// The session is set before writing, so writeConfig sees this session.
		configManager.setConfig(this.activity.staticSession);
		configManager.writeConfig(PathManager.getInstance().getFilePath(PathKey.Folder_Config, configName + ".set"));
		this.activity.showToastResourceAutoLength(R.string.toast_save_config_success, Toast.LENGTH_SHORT, false, false);
	}
}
