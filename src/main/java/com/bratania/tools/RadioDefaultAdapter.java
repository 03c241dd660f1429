package com.bratania.tools;

import android.content.Context;
import android.widget.ArrayAdapter;

// String adapter used by the radio defaults screen
class RadioDefaultAdapter extends ArrayAdapter<String> {
    /**
     * The activity argument is unused, so this behaves as a plain ArrayAdapter.
     */
    RadioDefaultAdapter(ToolsRadioDefaultActivity a, Context ctx, int layoutId, String[] items) {
        super(ctx, layoutId, items);
    }
}
