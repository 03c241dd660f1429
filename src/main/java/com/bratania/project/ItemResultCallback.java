/*
 * Activity result handler that, on an OK result, reads a serialized coordinate system settings
 * object from the "item" extra and adds it to the page-two fragment's list.
 */
package com.bratania.project;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

import app.pelvebex.CoordSystemSettings;

class ItemResultCallback extends ActivityResultHandler {
	
	final ProjectCreateActivity_v5_Page2Fragment fragment;
	
	ItemResultCallback(ProjectCreateActivity_v5_Page2Fragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onOkResult(Intent data) {
		// A null intent or a missing extra leaves the list unchanged.
		if (data != null) {
			CoordSystemSettings rsData = (CoordSystemSettings) data.getSerializableExtra("item");
			if (rsData != null) {
				fragment.addRsToList(rsData, R.string._standardrs_mark, true, false);
			}
		}
	}
}
