/*
 * Spinner listener that writes the chosen row's angle format into the activity's angleFormat
 * field. The row position goes straight to AngleFormat.fromCode, so the spinner rows must be in
 * the same order as the format codes.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.AdapterView;

import angle.AngleConverter.AngleFormat;

class AngleFormatSelectListener implements AdapterView.OnItemSelectedListener {

    final unused_InputPointLibraryForDefineFormatActivity activity;

    AngleFormatSelectListener(unused_InputPointLibraryForDefineFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
        activity.angleFormat = AngleFormat.fromCode(selectedIndex);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
