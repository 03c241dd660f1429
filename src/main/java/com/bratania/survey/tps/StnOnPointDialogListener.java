/*
 * Dialog button listener that ignores both the dialog and the button pressed, and commits the
 * station through TSStnOnPointActivity.commitStation with the activity and measurement parameters
 * it was built with.
 */
package com.bratania.survey.tps;

import android.content.DialogInterface;

class StnOnPointDialogListener implements DialogInterface.OnClickListener{
	final TSStnOnPointActivity activity;
	final TPSDoMeasureActivity.MeasureParams param;

	StnOnPointDialogListener(TSStnOnPointActivity activity,TPSDoMeasureActivity.MeasureParams param){
		this.activity=activity;
		this.param=param;
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		TSStnOnPointActivity.commitStation(activity,param);
	}
}
