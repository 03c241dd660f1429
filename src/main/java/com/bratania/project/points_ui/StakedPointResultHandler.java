/*
 * On an OK result, finds the returned point name in the staked point activity's list and selects
 * its row, or shows a notice when the name is not in the library.
 */
package com.bratania.project.points_ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

import app.activity.DialogUtils;

class StakedPointResultHandler extends ActivityResultHandler {
	final StakedPointListActivity activity;

	StakedPointResultHandler(StakedPointListActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public void onOkResult(Intent data) {
		if (data != null && activity.points != null ) {
			String str = data.getStringExtra("str_point_name");
			if (str != null && !str.isEmpty()) {
				// The search stops at the first match, so with duplicate names the lowest index
				// wins; -1 means not found.
				int index = -1;
				for (int i=0; i < activity.pointCount; i++) {
					if (activity.points.get(i).record.pointName.equals(str)) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					// Rows are shown in reverse list order: with 5 points, index 0 selects row 5 -
					// 0 - 1 = 4.
					activity.selectRow(activity.pointCount - index - 1);
				} else { // 点不在点库,提示用户
					DialogUtils.showYesNoDialog(activity.getString(R.string.selptnotinlibrary),
							activity, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, null);
				}
			}
		}
	}
};
