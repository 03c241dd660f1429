/*
 * Plain ArrayAdapter that lists the given strings, one row per string, using the given row layout
 * resource.
 */
package com.bratania.survey;

import android.content.Context;
import android.widget.ArrayAdapter;

class SelectLayersAdapter extends ArrayAdapter<String> {

    SelectLayersAdapter(SelectLayersElementActivity activity, Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
