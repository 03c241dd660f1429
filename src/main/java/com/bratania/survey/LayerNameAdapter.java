/*
 * Shows the given strings with the stock array adapter and the given row layout resource.
 */
package com.bratania.survey;

import android.content.Context;
import android.widget.ArrayAdapter;

class LayerNameAdapter extends ArrayAdapter<String>
{
    LayerNameAdapter(SelectLayersElementActivity selectLayersElementActivity, Context context, int i, String[] strings) {
        super(context, i, strings);
    }
}
