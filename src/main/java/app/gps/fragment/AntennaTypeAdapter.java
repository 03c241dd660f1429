/*
 * Supplies the measure-type names to the antenna dialog's spinner, using the given item layout.
 */
package app.gps.fragment;

import android.content.Context;
import android.widget.ArrayAdapter;

class AntennaTypeAdapter extends ArrayAdapter<String> {
    AntennaTypeAdapter(final BasePointFragment fragment, Context context,
                              int resource, String[] objects) {
        super(context, resource, objects);
    }
}
