/*
 * String list adapter: the context, row layout resource id and item array pass unchanged to
 * ArrayAdapter.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class BaseAntennaArrayAdapter extends ArrayAdapter<String> {

	BaseAntennaArrayAdapter(SetBaseAntennaActivity setBaseAntennaActivity, Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}

}
