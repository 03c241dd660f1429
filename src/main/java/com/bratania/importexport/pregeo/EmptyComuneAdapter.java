/*
 * String adapter set on the comune spinner before any province is chosen, with plain ArrayAdapter
 * behaviour.
 */
package com.bratania.importexport.pregeo;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class EmptyComuneAdapter extends ArrayAdapter<String> {
    EmptyComuneAdapter(ActivityPregeoExportParams activity, Context context, int resource, List<String> objects) {
        super(context, resource, objects);

    }
}
