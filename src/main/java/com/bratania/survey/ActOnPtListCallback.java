package com.bratania.survey;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.project.data.IOPtNode;

import points.PointItem;
import app.refs.GlobalObjRefsMgr;

class ActOnPtListCallback extends ActivityResultHandler {

    final ActOnPtListActivity activity;
    final PointItem listener;

    ActOnPtListCallback(ActOnPtListActivity a, PointItem b1) {
        super();
        activity = a;
        listener = b1;
    }

    @Override
    public void dispatchResult(int resultCode, Intent data) {

		super.dispatchResult(resultCode, data);
		// take() runs before the result check, so the stored node is read on every result, not
		// only on OK.
		IOPtNode ptNode = (IOPtNode) GlobalObjRefsMgr.requireInstance().take("PtListAct_IOPtNode");
		// The point is updated and the list refreshed only on RESULT_OK with a node present.
		if (resultCode == Activity.RESULT_OK && ptNode != null) {
			listener.copyFrom(ptNode);
			activity.refreshList();
		}
	}
}
