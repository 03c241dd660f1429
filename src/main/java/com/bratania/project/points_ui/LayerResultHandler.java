/*
 * Stores the layer id chosen in another activity on the add-point screen and refreshes its layer
 * field; a result without a LayerID stores -1.
 */
package com.bratania.project.points_ui;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class LayerResultHandler extends ActivityResultHandler {

	//dependency
	final AddLocalCoordsPointActivity activity;

	LayerResultHandler(AddLocalCoordsPointActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onOkResult(Intent data) {
		if (data == null)
			return;
		activity.layerId = data.getLongExtra("LayerID", -1);
		activity.updateLayerField();
	}
}
