/*
 * Lets the base class dispatch the result first. On RESULT_OK the export activity then saves the
 * format it used, returns RESULT_OK to its own caller and closes. Any other result leaves the
 * activity open.
 */
package com.bratania.project.dataexport;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class ExportResultCloseHandler extends ActivityResultHandler {
	
	final mcProjectFileExportActivity activity;
	
	ExportResultCloseHandler(mcProjectFileExportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void dispatchResult(int resultCode, Intent intent) {
		super.dispatchResult(resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			
			// 记住用的哪一个格式导出
			activity.saveExportFormat();

			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
