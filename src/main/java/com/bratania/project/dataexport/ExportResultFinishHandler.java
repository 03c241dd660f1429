/*
 * Runs the base dispatch, then acts only on RESULT_OK. In that case the export activity saves the
 * chosen export format, returns RESULT_OK to its caller and finishes. Other result codes change
 * nothing here.
 */
package com.bratania.project.dataexport;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class ExportResultFinishHandler extends ActivityResultHandler {

	final mcProjectFileExportActivity activity;
	
	ExportResultFinishHandler(mcProjectFileExportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void dispatchResult(int resultCode, Intent intent) {
		super.dispatchResult(resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			activity.saveExportFormat();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
