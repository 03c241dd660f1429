package com.bratania.cube.config;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

/**
 * Reference direction spinner of CubeSP_CANMsgTweaksActivity: the shown page is flushed under the
 * direction it was loaded with, then reloaded for the direction now chosen.
 */
public class RefDirSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {

    private final CubeSP_CANMsgTweaksActivity activity;

    public RefDirSpinnerListener(CubeSP_CANMsgTweaksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected2(View container, String value, String code) {
        CubeSP_CANMsgTweaksActivity.selectPage(activity, true, activity.spnPacketType.getSelectedCodeInt(),
                activity.spnRefDir.getSelectedCodeInt());
    }
}
