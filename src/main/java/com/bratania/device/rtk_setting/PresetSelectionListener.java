/*
 * When a spinner item is chosen, fills the frequency field from the tracking presets, and lets the
 * user type in the field only for the custom preset.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.AdapterView;

class PresetSelectionListener implements AdapterView.OnItemSelectedListener {
    final DualSetActivity_G99 activity;

    PresetSelectionListener(DualSetActivity_G99 dualSetActivity_G99) {
        activity = dualSetActivity_G99;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside tracking.frequencies are ignored. Position 7 unlocks and focuses the
        // field; any other position shows its preset read-only, e.g. position 2 shows
        // frequencies[2].
        if (position >= 0 && position < activity.tracking.frequencies.length) {
            activity.frequencyEdit.setText(String.valueOf(activity.tracking.frequencies[position]));

            boolean isCustom = (position == 7);
            if (isCustom) {
                activity.frequencyEdit.setFocusableInTouchMode(true);
                activity.frequencyEdit.requestFocus();
            } else {
                activity.frequencyEdit.setFocusable(false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
