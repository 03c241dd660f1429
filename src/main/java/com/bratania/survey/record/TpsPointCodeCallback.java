/*
 * Handles an OK result from the point-code picker for the TPS record screen. The code string and
 * its is-id flag go to the RecordTargetResolver, and the ed_code field is set while the code
 * watcher is detached, then the watcher is reattached.
 */
package com.bratania.survey.record;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

class TpsPointCodeCallback extends ActivityResultHandler {
    final RecordPointActivityTPS tpsActivity;
    final RecordTargetResolver pointCodeHolder;

    TpsPointCodeCallback(RecordPointActivityTPS tpsActivity, RecordTargetResolver pointCodeHolder) {
        this.tpsActivity = tpsActivity;
        this.pointCodeHolder = pointCodeHolder;
    }

    @Override
    public void onOkResult(Intent data) {
        String code = data.getStringExtra("str_point_code");
        // The is-id flag defaults to false when the extra is absent.
        boolean number = data.getBooleanExtra("bln_point_code_is_id", false);
        pointCodeHolder.setTarget(code, number);
        RecordPointActivityTPS.detachCodeWatcher(tpsActivity);
        tpsActivity.setEditTextValue(R.id.ed_code, code);
        RecordPointActivityTPS.attachCodeWatcher(tpsActivity);
    }
}
