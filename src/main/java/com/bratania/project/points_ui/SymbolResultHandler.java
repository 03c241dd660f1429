/*
 * Rebuilds the point symbol chosen in another activity from its POINT_SYMBOL bundle, stores it on
 * the add-point screen and refreshes the symbol field; results without data are ignored.
 */
package com.bratania.project.points_ui;

import android.content.Intent;
import android.os.Bundle;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.base.ActivityResultHandler;

class SymbolResultHandler extends ActivityResultHandler {

	//dependency
	final AddLocalCoordsPointActivity activity;

	SymbolResultHandler(AddLocalCoordsPointActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onOkResult(Intent data) {
		if (data == null)
			return;
		Bundle bundle = data.getBundleExtra("POINT_SYMBOL");
		activity.symbol = PointSymbol.fromBundle(bundle);
		activity.updateSymbolField();
	}

}
