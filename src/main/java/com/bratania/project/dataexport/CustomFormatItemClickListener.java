/*
 * Toggles the selected row of the activity's format list. A tap on the row that is already
 * selected clears the selection, and a tap on any other row selects that row.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.AdapterView;

class CustomFormatItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * The owning activity, whose formatAdapter holds the selected position.
	 */
	final UserCustomFileFormatActivity activity;
	CustomFormatItemClickListener(UserCustomFileFormatActivity activity) {
		this.activity = activity;
	}
	
	 @Override
     public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		 // 判断如果点中的位置与当前位置相同，选中状态归-1
		 if (activity.formatAdapter.getSelectedPosition() == position)
			 activity.formatAdapter.setSelectedPosition(-1);
		 else
			 activity.formatAdapter.setSelectedPosition(position);
     }
	
}
