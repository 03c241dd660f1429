/*
 * String adapter whose constructor hands the context, item view resource id and list straight to
 * ArrayAdapter.
 */
package com.bratania.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class RecordAdapter extends ArrayAdapter<String> {
	RecordAdapter(SettingRecordConfigActivity ctl,
			Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

}
