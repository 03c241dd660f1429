package com.bratania.device.rtk_setting;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Plain string adapter for the measure-type spinner of SetBaseAntennaActivity; it keeps the
 * activity reference and adds no behaviour (like the other screens' spinner adapters).
 */
class SpinnerStringAdapter extends ArrayAdapter<String> {
    final SetBaseAntennaActivity activity;

    SpinnerStringAdapter(SetBaseAntennaActivity activity, Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
    }
}
