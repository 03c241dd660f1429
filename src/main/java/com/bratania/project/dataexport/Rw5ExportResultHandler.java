/*
 * When the RW5 settings screen returns OK, reads the file extension and a JSON settings string
 * from the result extras. It then turns the JSON into JobExportSettings with Gson and passes both,
 * with the stored file path, to the activity's overwrite check and export.
 */
package com.bratania.project.dataexport;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.bratania.base.ActivityResultHandler;

import app.export2.JobExportSettings;

class Rw5ExportResultHandler extends ActivityResultHandler {

	final mcProjectFileExportActivity activity;
	final String filePath;
	
	Rw5ExportResultHandler(mcProjectFileExportActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}
	
	@Override
	public void onOkResult(Intent data) {
		if (data !=null) {
			Bundle bundle=data.getExtras();
			if (bundle !=null) {
				String fileExtension = bundle.getString("file_extension");
				String rw5ParamsJson = bundle.getString("rw5_params_json");
				// If the JSON extra is absent, Gson returns null here, and null settings go on to
				// the export.
				JobExportSettings exportSettings = new Gson().fromJson(rw5ParamsJson, JobExportSettings.class);
				activity.confirmOverwriteAndExport(filePath, fileExtension, exportSettings);
			}
		}
	}
}
