/*
 * Handles the result of an activity that passes its MeasureParams through the global object
 * registry under the key TPSDoMeasureActivityParams, not through the Intent. Cancelling removes
 * that entry; OK takes it and passes it to TSStnOnPointActivity.applyScaleAndConfirm.
 */
package com.bratania.survey.tps;

import android.content.Intent;

import app.refs.GlobalObjRefsMgr;

import com.bratania.base.ActivityResultHandler;

class StnOnPointParamsHandler extends ActivityResultHandler{
	final TSStnOnPointActivity activity;
	
	StnOnPointParamsHandler(TSStnOnPointActivity activity){
		this.activity=activity;
	}

	@Override
	public void onCancelResult(Intent data){
		GlobalObjRefsMgr objRefMgr=GlobalObjRefsMgr.requireInstance();
		objRefMgr.removeEntry("TPSDoMeasureActivityParams");
	}
	
	@Override
	public void onOkResult(Intent data){
		GlobalObjRefsMgr objRefMgr=GlobalObjRefsMgr.requireInstance();
		TPSDoMeasureActivity.MeasureParams mp=(TPSDoMeasureActivity.MeasureParams)objRefMgr.take("TPSDoMeasureActivityParams");
		// When nothing is stored under the key, nothing is confirmed.
		if(mp!=null)
			TSStnOnPointActivity.applyScaleAndConfirm(activity,mp);
	}
}
