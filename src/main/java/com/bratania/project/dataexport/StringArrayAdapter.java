/*
 * String ArrayAdapter over a fixed array; it passes the context, the row layout resource and the
 * strings to the base constructor.
 */
package com.bratania.project.dataexport;

import android.content.Context;
import android.widget.ArrayAdapter;

class StringArrayAdapter extends ArrayAdapter<String> {
    StringArrayAdapter(unused_InputPointLibraryForDefineFormatActivity activity, Context context, int resource, String[] strings) {
        super(context, resource, strings);
    }
}
