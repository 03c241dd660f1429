/*
 * Builds a PointRecord from a returned intent's extras, appends it to the area screen's point list
 * and refreshes the screen.
 */
package com.bratania.tools;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import project.store.PointRecord;

// Adds the returned point to the area point list
class AreaAddPointResultHandler extends ActivityResultHandler {
    final ToolsAreaCalculateActivity activity;

    AreaAddPointResultHandler(ToolsAreaCalculateActivity a) { super(); activity = a; }

    @Override
    public void dispatchResult(int resultCode, Intent data) {
        // resultCode is not checked; any result that carries data adds a point.
        if (data != null) {
            PointRecord p = new PointRecord();
            p.label    = data.getStringExtra("str_line_name");
            // Missing coordinate extras become 0.0.
            p.northing = data.getDoubleExtra("dbl_point_north", 0.0);
            p.easting  = data.getDoubleExtra("dbl_point_east", 0.0);
            p.height   = data.getDoubleExtra("dbl_point_orthoelev", 0.0);
            // New points go to the end of the list.
            activity.points.add(p);
            activity.refresh();
        }
    }
}
