/*
 * Handles the result of a point edit screen by taking the edited point from a global reference
 * store and writing it back into both of the activity's point lists.
 */
package com.bratania.project.points_ui;

import android.app.Activity;
import android.content.Intent;

import app.refs.GlobalObjRefsMgr;
import com.bratania.base.ActivityResultHandler;
import com.bratania.project.data.SurveyPoint;

class PointResultHandler extends ActivityResultHandler {
	final Old_PointLibraryActivity activity;

	PointResultHandler(Old_PointLibraryActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public void dispatchResult(int resultCode, Intent data) {
		super.dispatchResult(resultCode, data);
		{
			// The point is fetched under its string key before the result code is checked, so the
			// fetch happens on every result, OK or not.
			SurveyPoint nodePt = (SurveyPoint) GlobalObjRefsMgr
					.requireInstance().take("PtListAct_IOPtNode");
			if (resultCode == Activity.RESULT_OK && nodePt != null) {
				// The lists are indexed in reverse of the displayed order: with pointCount 10 and
				// selected row 2, index 10 - 2 - 1 = 7 is replaced in both lists.
				activity.points.set(activity.pointCount
						- activity.getSelectedPosition() - 1, nodePt);
				activity.allPoints.set(activity.pointCount
						- activity.getSelectedPosition() - 1, nodePt);
				activity.refresh();
			}
		}
	}
};
