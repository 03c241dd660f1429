/*
 * When the DXF settings screen returns OK, reads the file extension and a JSON settings string
 * from the result extras. It then turns the JSON into DxfExportSettings with Gson and passes both,
 * with the stored file path, to the activity's overwrite check and export.
 */
package com.bratania.project.dataexport;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.bratania.base.ActivityResultHandler;
import com.bratania.importexport.dxf.DxfExportSettings;

class DxfExportResultHandler extends ActivityResultHandler {
	
	final mcProjectFileExportActivity activity;
	final String filePath;

	DxfExportResultHandler(mcProjectFileExportActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}
	
	@Override
	public void onOkResult(Intent data) {
		if (data !=null) {
			Bundle bundle=data.getExtras();
			if (bundle !=null) {
				String fileExtension = bundle.getString("file_extension");
				String dxfParamsJson = bundle.getString("dxf_params_json");
				// If the JSON extra is absent, Gson returns null here, and null settings go on to
				// the export.
				DxfExportSettings exportSettings = new Gson().fromJson(dxfParamsJson, DxfExportSettings.class);
				activity.confirmOverwriteAndExport(filePath, fileExtension, exportSettings);
			}
		}
	}
}
