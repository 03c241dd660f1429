/*
 * Dialog button listener that opens the add-point screen and dismisses the dialog. The intent
 * carries the activity's coordinate type code and its converted values, with an empty name and the
 * code "Convert".
 */
package com.bratania.tools;

import android.content.DialogInterface;
import android.content.Intent;

// Save as new point
class TransformAddPointListener implements DialogInterface.OnClickListener {
    final ToolsTransformCoordinateActivity activity;

    TransformAddPointListener(ToolsTransformCoordinateActivity a) { activity = a; }

    @Override
    public void onClick(DialogInterface d, int w) {
        Intent intent = new Intent();
        // The type code is sent along with both the grid and the geographic values that follow.
        intent.putExtra("PointType", activity.coordinateType.getCode());
        intent.putExtra("str_point_name", "");
        intent.putExtra("str_point_code", "Convert");
        intent.putExtra("dbl_point_north", activity.northing);
        intent.putExtra("dbl_point_east", activity.easting);
        intent.putExtra("dbl_point_orthoelev", activity.elevation);
        intent.putExtra("dbl_point_lat", activity.latitude);
        intent.putExtra("dbl_point_lon", activity.longitude);
        intent.putExtra("dbl_point_hell", activity.height);
        intent.setClass(activity, ToolsTransformAddPoint.class);
        activity.startActivity(intent);
        // Dismissed only after the new screen has been started.
        d.dismiss();
    }
}
