/*
 * Dialog button listener that keeps the house-corner measuring activity passed at construction in
 * a final field.
 */
package com.bratania.survey.record;

import android.content.DialogInterface;

class HouseCornerDialogListener implements DialogInterface.OnClickListener {
	final HouseCornerPointMeasureActivity activity;
	
	HouseCornerDialogListener(HouseCornerPointMeasureActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
