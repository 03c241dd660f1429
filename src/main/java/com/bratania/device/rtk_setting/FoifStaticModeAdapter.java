/*
 * String ArrayAdapter whose FoifStaticSetActivity argument is ignored; context, resource and items
 * go to ArrayAdapter.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class FoifStaticModeAdapter extends ArrayAdapter<String> {
    FoifStaticModeAdapter(FoifStaticSetActivity foifStaticSetActivity, Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
