/*
 * Plain string ArrayAdapter for the static setup screen; the activity argument is not kept.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class StaticSetAdapter extends ArrayAdapter<String> {

	StaticSetAdapter(StaticSetActivity activity, Context context, int resource, String[] items) {
	    super(context, resource, items);
	 }
}
