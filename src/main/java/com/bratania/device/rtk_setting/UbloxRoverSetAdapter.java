/*
 * Plain string ArrayAdapter for the u-blox rover setup screen; the activity argument is not kept.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;
import android.widget.ArrayAdapter;

class UbloxRoverSetAdapter extends ArrayAdapter<String> {

	UbloxRoverSetAdapter(UbloxRoverSetActivity activity, Context context, int resource, String[] items) {
	    super(context, resource, items);
	 }
}
