/*
 * Result handler for a point-list activity. After the base dispatch it fetches the point stored
 * under a global key, whatever the result code. Only on RESULT_OK with a point present does it
 * copy that point into the held record and refresh the activity.
 */
package com.bratania.survey;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.project.data.SurveyPoint;

import project.store.PointRecord;
import app.refs.GlobalObjRefsMgr;

class ActOnPtListCallback extends ActivityResultHandler {

    final ActOnPtListActivity activity;
    final PointRecord listener;

    ActOnPtListCallback(ActOnPtListActivity a, PointRecord b1) {
        super();
        activity = a;
        listener = b1;
    }

    @Override
    public void dispatchResult(int resultCode, Intent data) {

		super.dispatchResult(resultCode, data);
		SurveyPoint ptNode = (SurveyPoint) GlobalObjRefsMgr.requireInstance().take("PtListAct_IOPtNode");
		if (resultCode == Activity.RESULT_OK && ptNode != null) {
			listener.copyFrom(ptNode);
			activity.refresh();
		}
	}
}
