/*
 * String adapter supplying province names to the first province spinner, with plain ArrayAdapter
 * behaviour.
 */
package com.bratania.importexport.pregeo;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class ProvinceAdapter extends ArrayAdapter<String> {
    ProvinceAdapter(ActivityPregeoExportParams activity, Context context, int resource, List<String> objects) {
        super(context, resource, objects);

    }
}
