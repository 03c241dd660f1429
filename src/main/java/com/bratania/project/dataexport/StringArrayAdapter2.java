/*
 * Plain ArrayAdapter over a String array, drawing each entry with the text view resource passed to
 * the constructor.
 */
package com.bratania.project.dataexport;

import android.content.Context;
import android.widget.ArrayAdapter;

class StringArrayAdapter2 extends ArrayAdapter<String> {
    StringArrayAdapter2(mcProjectFileExportActivity activity, Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
    }
}
