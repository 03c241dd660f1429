/*
 * String adapter whose constructor hands the context, item view resource id and array straight to
 * ArrayAdapter.
 */
package com.bratania.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class StopAndGoAdapter extends ArrayAdapter<String> {
	StopAndGoAdapter(SettingStopAndGoConfigActivity ctl,
			Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
	}
}
