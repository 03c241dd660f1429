/*
 * Click handler that closes the work-pattern screen by calling finish on the activity it was
 * created with.
 */
package com.bratania.device.rtk_setting;

import android.view.View;

class WorkPatternCloseListener implements View.OnClickListener{
    final WorkPatternSetActivity activity;

    WorkPatternCloseListener(WorkPatternSetActivity workPatternSetActivity) {
        activity = workPatternSetActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }
}
