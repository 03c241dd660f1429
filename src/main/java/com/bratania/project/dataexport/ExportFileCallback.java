package com.bratania.project.dataexport;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

/**
 * Result of the file browser opened by the transect export: exports to the chosen path
 * ("RootPath"). A null intent or path exports nothing.
 */
class ExportFileCallback extends ActivityResultHandler {

	final TransectDataExportActivity activity;

	ExportFileCallback(TransectDataExportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOkResult(Intent data) {
		if (data != null) {
			String path = data.getStringExtra("RootPath");
			if (path != null) {
				TransectDataExportActivity.exportTransect(activity, path);
			}
		}
	}
}
