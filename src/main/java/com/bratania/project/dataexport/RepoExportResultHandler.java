/*
 * When the repository picker returns OK, fills a PointExporter.ExportConfig with the feature list
 * given at construction. It adds the repository and feature set names from the result intent. The
 * config goes, with the stored file name and extension, to the activity's overwrite check and
 * export.
 */
package com.bratania.project.dataexport;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import export3.PointExporter;

import java.util.ArrayList;

class RepoExportResultHandler extends ActivityResultHandler {

	final mcProjectFileExportActivity activity;
	final ArrayList featureList;
	final String fileName;
	final String fileExtension;
	
	RepoExportResultHandler(mcProjectFileExportActivity activity, ArrayList featureList, String fileName, String fileExtension) {
		this.activity = activity;
		this.featureList = featureList;
		this.fileName = fileName;
		this.fileExtension = fileExtension;
	}

	@Override
	public void onOkResult(Intent data) {
		if (data != null) {
			PointExporter.ExportConfig config = new PointExporter.ExportConfig() ;
			
			config.columns = featureList; 
			// getStringExtra yields null for an absent key, and that null is stored as it is.
			config.layerName = data.getStringExtra("reponame");
			config.fieldName = data.getStringExtra("featsetname");

			activity.confirmOverwriteAndExport(fileName, fileExtension, config);
		}
	}
}
