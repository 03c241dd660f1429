/*
 * Spinner listener that stores the chosen row position unchanged as the activity's
 * importTypeIndex. Clearing the selection leaves the previous value in place.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.AdapterView;

class IndexSelectListener implements AdapterView.OnItemSelectedListener {

    final unused_InputPointLibraryForDefineFormatActivity activity;

    IndexSelectListener(unused_InputPointLibraryForDefineFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
        activity.importTypeIndex = selectedIndex;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
