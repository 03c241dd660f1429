/*
 * When a result comes back OK with data, builds a PointRecord from its extras and puts it at the
 * screen's selected position, then refreshes.
 */
package com.bratania.tools;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import project.store.PointRecord;

// Edit point handler
class AreaEditPointResultHandler extends ActivityResultHandler {
    final ToolsAreaCalculateActivity activity;

    AreaEditPointResultHandler(ToolsAreaCalculateActivity a) { super(); activity = a; }

    @Override
    public void onOkResult(Intent data) {
        if (data != null) {
            PointRecord p = new PointRecord();
            p.label    = data.getStringExtra("str_line_name");
            // Missing coordinate extras become 0.0.
            p.northing = data.getDoubleExtra("dbl_point_north", 0.0);
            p.easting  = data.getDoubleExtra("dbl_point_east", 0.0);
            p.height   = data.getDoubleExtra("dbl_point_orthoelev", 0.0);
            // Replaces the entry rather than adding one, so the list size is unchanged. An
            // out-of-range position makes List.set throw.
            activity.points.set(activity.getSelectedPosition(), p);
            activity.refresh();
        }
    }
}
