package com.bratania.cube.config;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

/**
 * Packet type spinner of CubeSP_CANMsgTweaksActivity: the code of the chosen packet type is the
 * page index. The page being left is flushed to the settings first, then the chosen page is shown
 * and loaded with the reference direction currently selected.
 */
public class PacketTypeSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {

    private final CubeSP_CANMsgTweaksActivity activity;

    public PacketTypeSpinnerListener(CubeSP_CANMsgTweaksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected2(View container, String value, String code) {
        int refDir = activity.spnRefDir.getSelectedCodeInt();
        if (activity.mViewPager != null) {
            CubeSP_CANMsgTweaksActivity.selectPage(activity, true, activity.mViewPager.getCurrentItem(), refDir);
        }
        CubeSP_CANMsgTweaksActivity.selectPage(activity, false, activity.spnPacketType.getSelectedCodeInt(), refDir);
    }
}
