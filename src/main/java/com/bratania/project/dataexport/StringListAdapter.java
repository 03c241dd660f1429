/*
 * Plain ArrayAdapter over a List of Strings, drawing each entry with the text view resource passed
 * to the constructor.
 */
package com.bratania.project.dataexport;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class StringListAdapter extends ArrayAdapter < String > {
    StringListAdapter(mcProjectFileExportActivity activity, Context context, int textViewResourceId, List < String > objects) {
        super(context, textViewResourceId, objects);
    }
}
