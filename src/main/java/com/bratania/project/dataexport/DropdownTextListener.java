/*
 * Passes each text edit in a GeoEditDropdownSpinner on to the owning activity so that its preview
 * is rebuilt. The new text itself is not passed on.
 */
package com.bratania.project.dataexport;

import android.view.View;

import com.bratania.base.widget.GeoEditDropdownSpinner;

class DropdownTextListener implements GeoEditDropdownSpinner.OnTextChangedListener {
	
	final UserCustomFileFormatActivity activity;
	DropdownTextListener(UserCustomFileFormatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged (View v, String text) {
		activity.refreshPreview();
	}

}
