/*
 * Reacts to the data link mode radio group. It maps the chosen value's name to a CorsConnectMode
 * and shows or hides the CORS account and access point rows to match, then reloads the server
 * list.
 */
package com.bratania.device.rtk_setting;

import android.view.View;

import com.bratania.base.widget.GeoRadioGroup;
import com.bratania.cube.v5.R;
import app.ntrip.CorsConnectMode;

class DatalinkModeChangeListener implements GeoRadioGroup.OnRadioChangeListener {

	final Datalink_BlueTooth_Activity  activity;

	DatalinkModeChangeListener(Datalink_BlueTooth_Activity activity) {
	    this.activity = activity;
	 }

	@Override
	public void onRadioChanged(View view, String text, String value) {
		// Account and access point rows are shown only for the second mode
		switch(CorsConnectMode.fromName(value).ordinal()) {
		// Ordinal 1 shows both rows.
		case 1: 
		   this.activity.setViewVisibility(R.id.linearLayout_CorsAccount, View.VISIBLE);
		   this.activity.setViewVisibility(R.id.linearLayout_AccessPoint, View.VISIBLE);
		   this.activity.loadServerList();
		   return;
		// Ordinal 0 hides both rows.
		case 0: 
		   this.activity.setViewVisibility(R.id.linearLayout_CorsAccount, View.GONE);
		   this.activity.setViewVisibility(R.id.linearLayout_AccessPoint, View.GONE);
		   this.activity.loadServerList();
		   return;
		// Any other ordinal also hides both rows. Every branch reloads the server list after the
		// rows are set.
		default: 
		   this.activity.setViewVisibility(R.id.linearLayout_CorsAccount, View.GONE);
		   this.activity.setViewVisibility(R.id.linearLayout_AccessPoint, View.GONE);
		   this.activity.loadServerList();
		}
	}
}
