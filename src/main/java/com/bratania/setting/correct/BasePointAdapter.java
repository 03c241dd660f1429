/*
 * A plain string array adapter for the base-point screen that only adds a reference to that
 * activity.
 */
package com.bratania.setting.correct;

import android.content.Context;
import android.widget.ArrayAdapter;

class BasePointAdapter extends ArrayAdapter<String> {
    final CorrectForBasePointActivity activity;

    BasePointAdapter(CorrectForBasePointActivity activity,Context context, int i, String[] strArr)
    {
        super(context, i, strArr);
        this.activity = activity;
    }
}
