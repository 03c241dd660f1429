/*
 * Handles an OK result from the point-code picker for the GPS record screen. The returned code and
 * its is-id flag go to the RecordTargetResolver, and the code is written into the ed_code field.
 */
package com.bratania.survey.record;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

class GpsPointCodeCallback extends ActivityResultHandler {
    final RecordPointActivityGPS gpsActivity;
    final RecordTargetResolver pointCodeHolder;
    GpsPointCodeCallback(RecordPointActivityGPS gpsActivity, RecordTargetResolver pointCodeHolder) {
        this.gpsActivity=gpsActivity;
        this.pointCodeHolder = pointCodeHolder;
    }
    @Override
    public void onOkResult(Intent data) {
        if (data != null) {
            String code=data.getStringExtra("str_point_code");
            boolean number=data.getBooleanExtra("bln_point_code_is_id", false);
            pointCodeHolder.setTarget(code, number);
            // The code watcher is detached while ed_code is set and reattached afterwards, so the
            // programmatic text change happens with no watcher attached.
            RecordPointActivityGPS.detachCodeWatcher(gpsActivity);
            gpsActivity.setEditTextValue(R.id.ed_code,code);
            RecordPointActivityGPS.attachCodeWatcher(gpsActivity);
        }
    }
}
