/*
 * Plain string ArrayAdapter; the BaseSetActivity argument is dropped and the other three go to
 * ArrayAdapter.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class BaseSetArrayAdapter extends ArrayAdapter<String> {
    BaseSetArrayAdapter(BaseSetActivity baseSetActivity, Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
