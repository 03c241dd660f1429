/*
 * Dialog OK listener that writes seven check box states into the point type filter for key 2 and
 * then signals success to an optional result handler, without reloading any list itself.
 */
package com.bratania.project.points_ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.bratania.base.ActivityResultHandler;
import com.bratania.survey.record.PointTypeFilter;

class SaveFlagsClickListener implements
		DialogInterface.OnClickListener {
	final CheckBox checkBoxA;
	final CheckBox checkBoxB;
	final CheckBox checkBoxC;
	final CheckBox checkBoxD;
	final CheckBox checkBoxE;
	final CheckBox checkBoxF;
	final CheckBox checkBoxG;
	final ActivityResultHandler callback;

	SaveFlagsClickListener(CheckBox a,CheckBox b, CheckBox c, CheckBox d, 
			CheckBox e, CheckBox f, CheckBox g, ActivityResultHandler callback) {
		super();
		this.checkBoxA = a;
		this.checkBoxB = b;
		this.checkBoxC = c;
		this.checkBoxD = d;
		this.checkBoxE = e;
		this.checkBoxF = f;
		this.checkBoxG = g;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// No mode is checked here, so every click updates the filter.
		PointTypeFilter filter = PointTypeFilter.getFilter(2);
		// Check boxes A to G map in order to aux, survey, control, input, calculate, teltanex and
		// screen.
		filter.showAux = (checkBoxA.isChecked());
		filter.showSurvey = (checkBoxB.isChecked());
		filter.showControl = (checkBoxC.isChecked());
		filter.showInput= (checkBoxD.isChecked());
		filter.showCalculate = (checkBoxE.isChecked());
		filter.showTeltanex = (checkBoxF.isChecked());
		filter.showScreen = (checkBoxG.isChecked());
		// The handler is notified only after all seven flags are written; a null handler skips the
		// notice, and no intent is passed.
		if (callback != null)
			callback.onOkResult(null);
	}
};
