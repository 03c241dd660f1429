/*
 * Spinner listener that records the chosen row as the activity's fileFormatIndex and then calls
 * the static updateDescriptionForMode for that index.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.AdapterView;

class SelectedIndexListener implements AdapterView.OnItemSelectedListener {

    final unused_InputPointLibraryForDefineFormatActivity activity;

    SelectedIndexListener(unused_InputPointLibraryForDefineFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
        // Stored first, so the field already holds the new index when the update runs.
        activity.fileFormatIndex = selectedIndex;
        unused_InputPointLibraryForDefineFormatActivity.updateDescriptionForMode(activity, activity.fileFormatIndex);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
