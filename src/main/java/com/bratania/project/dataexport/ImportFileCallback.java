package com.bratania.project.dataexport;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

/**
 * Result of the file browser opened by the data import screen: imports the chosen file
 * ("RootPath"). A null intent or path imports nothing.
 */
class ImportFileCallback extends ActivityResultHandler {

	final ProjectDataImportActivity activity;

	ImportFileCallback(ProjectDataImportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOkResult(Intent data) {
		if (data != null) {
			String path = data.getStringExtra("RootPath");
			if (path != null) {
				activity.startImport(path);
			}
		}
	}
}
