/*
 * Keeps the export activity's format list in step with taps. The tapped row's position is passed
 * to formatAdapter as the selected position, and notifyDataSetChanged then makes the list redraw
 * so the new selection shows.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final mcProjectFileExportActivity activity;

    ListItemClickListener(mcProjectFileExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.formatAdapter.setSelectedPosition(position);
        this.activity.formatAdapter.notifyDataSetChanged();
    }
}
