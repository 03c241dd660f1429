/*
 * Spinner listener for the rover network screen: choosing a position copies that element of
 * radioConfig.frequencies into channelEdit.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.AdapterView;

class RoverNetworkItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final RoverNetworkSetActivity activity;

    RoverNetworkItemSelectedListener(RoverNetworkSetActivity roverNetworkSetActivity) {
        this.activity = roverNetworkSetActivity;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the frequencies array are ignored and leave the field as it was.
        if (position >= 0 && position < activity.radioConfig.frequencies.length) {
            activity.channelEdit.setText(String.valueOf(activity.radioConfig.frequencies[position]));
            // Position 7 makes the field editable and focused; any other valid position makes it
            // non-focusable, so the listed value stays.
            if (position == 7) {
                activity.channelEdit.setFocusableInTouchMode(true);
                activity.channelEdit.requestFocus();
                return;
            }
            activity.channelEdit.setFocusable(false);
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
