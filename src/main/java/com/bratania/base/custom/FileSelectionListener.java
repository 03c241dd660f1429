/*
 * Relists the activity's current directory whenever the attached view reports a selected item;
 * clearing the selection does nothing.
 */
package com.bratania.base.custom;

import android.view.View;
import android.widget.AdapterView;

class FileSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {
    final BrowseForFileActivity activity;
    FileSelectionListener(BrowseForFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        activity.listDirectory(activity.currentPath);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
