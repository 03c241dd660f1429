/*
 * Dialog OK listener that copies seven check box states into the point type filter for key 2 and
 * then reloads the activity's point list.
 */
package com.bratania.project.points_ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.bratania.survey.record.PointTypeFilter;

class RecordFlagsClickListener implements
		DialogInterface.OnClickListener {
	/**
	 * The seven boxes are held in the order their flags are written in onClick.
	 */
	final CheckBox checkBoxA;
	final CheckBox checkBoxB;
	final CheckBox checkBoxC;
	final CheckBox checkBoxD;
	final CheckBox checkBoxE;
	final CheckBox checkBoxF;
	final CheckBox checkBoxG;
	final Old_PointLibraryActivity activity;
	/**
	 * Only mode 1 has an effect; any other value makes the click a no-op.
	 */
	final int mode;

	RecordFlagsClickListener(Old_PointLibraryActivity activity, 
			int mode, CheckBox a,CheckBox b, CheckBox c, CheckBox d, 
			CheckBox e, CheckBox f, CheckBox g) {
		super();
		this.activity = activity;
		this.mode = mode;
		this.checkBoxA = a;
		this.checkBoxB = b;
		this.checkBoxC = c;
		this.checkBoxD = d;
		this.checkBoxE = e;
		this.checkBoxF = f;
		this.checkBoxG = g;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (mode == 1){
			// The flags are written before loadPoints(2, "") runs, so the reload sees the new
			// choices; boxes A to G go to aux, survey, control, input, calculate, teltanex and
			// screen.
			PointTypeFilter filter = PointTypeFilter.getFilter(2);
			filter.showAux = (checkBoxA.isChecked());
			filter.showSurvey = (checkBoxB.isChecked());
			filter.showControl = (checkBoxC.isChecked());
			filter.showInput= (checkBoxD.isChecked());
			filter.showCalculate = (checkBoxE.isChecked());
			filter.showTeltanex = (checkBoxF.isChecked());
			filter.showScreen = (checkBoxG.isChecked());
			activity.loadPoints(2, "");
		}
	}
};
