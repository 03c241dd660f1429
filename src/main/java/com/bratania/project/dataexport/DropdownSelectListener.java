/*
 * Passes each item choice in a GeoEditDropdownSpinner on to the owning activity, which rebuilds
 * its preview. The chosen text and index are not used.
 */
package com.bratania.project.dataexport;

import android.view.View;

import com.bratania.base.widget.GeoEditDropdownSpinner;

class DropdownSelectListener implements GeoEditDropdownSpinner.OnItemSelectedListener {
	
	final UserCustomFileFormatActivity activity;
	DropdownSelectListener(UserCustomFileFormatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected (View v, String text, int index) {
		activity.refreshPreview();
	}
}
