/*
 * Turns the checkbox choices of an export options dialog into the activity's point filter. Every
 * click on the dialog runs the same steps, because which is never read. onClick stores the object
 * from PointTypeFilter.getFilter(1) in the activity's pointFilter field. It then sets the seven
 * show flags on that object from filterCheckBox1 through filterCheckBox7, in that order.
 */
package com.bratania.project.dataexport;

import android.content.DialogInterface;

import com.bratania.survey.record.PointTypeFilter;

class ExportOptionsDialogListener implements DialogInterface.OnClickListener {
    final mcProjectFileExportActivity activity;

    ExportOptionsDialogListener(mcProjectFileExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.pointFilter = PointTypeFilter.getFilter(1);
        this.activity.pointFilter.showAux = this.activity.filterCheckBox1.isChecked();
        this.activity.pointFilter.showSurvey = this.activity.filterCheckBox2.isChecked();
        this.activity.pointFilter.showControl = this.activity.filterCheckBox3.isChecked();
        this.activity.pointFilter.showInput = this.activity.filterCheckBox4.isChecked();
        this.activity.pointFilter.showCalculate = this.activity.filterCheckBox5.isChecked();
        this.activity.pointFilter.showTeltanex = this.activity.filterCheckBox6.isChecked();
        this.activity.pointFilter.showScreen = this.activity.filterCheckBox7.isChecked();
    }
}
