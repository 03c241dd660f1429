/*
 * Removes the selected config: it deletes the file if it exists in the config folder, drops its
 * entry from configList, rebuilds the list view and closes the dialog.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

import java.io.File;

import paths.PathKey;
import paths.PathManager;

class RtkDeleteConfigListener implements DialogInterface.OnClickListener {

	final RtkWorkModeConfigApplyActivity  activity;

	RtkDeleteConfigListener(RtkWorkModeConfigApplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File configFile = new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, this.activity.selectedFile));
		if(configFile.exists()) {
			configFile.delete();
		}

		// The entry is removed even when the file was already gone, so selectedIndex must still
		// point at the chosen entry.
		this.activity.configList.remove(this.activity.selectedIndex);
		this.activity.populateList();
		dialog.dismiss();
	}
}
