/*
 * Click handler that closes the given PointDetailActivity by calling its finish method.
 */
package com.bratania.project.data;

import android.view.View;

class BackButtonListener implements View.OnClickListener{
	final PointDetailActivity activity;
	BackButtonListener(PointDetailActivity activity){this.activity=activity;} 

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
