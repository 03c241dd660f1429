/*
 * String adapter backing the comune spinner once a province is known, with plain ArrayAdapter
 * behaviour.
 */
package com.bratania.importexport.pregeo;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class ComuneAdapter extends ArrayAdapter<String> {
    ComuneAdapter(ActivityPregeoExportParams activity, Context context, int resource, List<String> objects) {
        super(context, resource, objects);

    }
}
