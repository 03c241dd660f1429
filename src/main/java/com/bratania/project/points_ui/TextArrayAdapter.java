/*
 * A plain string ArrayAdapter that passes context, item layout and strings straight to
 * ArrayAdapter.
 */
package com.bratania.project.points_ui;

import android.content.Context;
import android.widget.ArrayAdapter;

class TextArrayAdapter extends ArrayAdapter<String> {
	TextArrayAdapter(EditPointAntennaHeightActivity activity, Context context, int simpleSpinnerItem, String[] strings) {
		super(context, simpleSpinnerItem, strings);
	}
}
