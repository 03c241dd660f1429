/*
 * String ArrayAdapter; the SokkiaRoverActivity argument is dropped and the rest go to ArrayAdapter
 * unchanged.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class SokkiaRoverArrayAdapter extends ArrayAdapter<String> {
    SokkiaRoverArrayAdapter(SokkiaRoverActivity sokkiaRoverActivity, Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
