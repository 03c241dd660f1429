/*
 * OK-button listener with the same effect as StnOnPointDialogListener: whichever button fires it,
 * the stored activity and measurement parameters go to TSStnOnPointActivity.commitStation.
 */
package com.bratania.survey.tps;

import android.content.DialogInterface;

class StnOnPointOkListener implements DialogInterface.OnClickListener{
	final TSStnOnPointActivity activity;
	final TPSDoMeasureActivity.MeasureParams param;

	StnOnPointOkListener(TSStnOnPointActivity activity,TPSDoMeasureActivity.MeasureParams param){
		this.activity=activity;
		this.param=param;
	}

	@Override
	public void onClick(DialogInterface dialog,int which){
		TSStnOnPointActivity.commitStation(activity,param);
	}
}
