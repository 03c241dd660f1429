/*
 * Shows a string array as list rows built from the given layout resource, as a plain array
 * adapter.
 */
package com.bratania.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class EditLayersConfigItemAdapter extends ArrayAdapter<String> {

    EditLayersConfigItemAdapter(EditLayersConfigItemActivity activity, Context context, int layout_id, String[] values) {
        super(context, layout_id, values);
    }
}
