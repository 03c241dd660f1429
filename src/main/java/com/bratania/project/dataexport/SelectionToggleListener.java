/*
 * List click handler that toggles row selection on the manage screen's adapter. Tapping the
 * selected row again clears the selection to -1, and tapping any other row selects that row.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.AdapterView;

class SelectionToggleListener implements AdapterView.OnItemClickListener {

    final CustomFormatManageActivity activity;

    SelectionToggleListener(CustomFormatManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.adapter.getSelectedPosition() == position) {
            activity.adapter.setSelectedPosition(-1);
        } else {
            activity.adapter.setSelectedPosition(position);
        }
    }
}
