/*
 * Stores the Wi-Fi mode chosen in a drop-down on the activity, and shows the client settings
 * layout only for CLIENT and CLIENTAP. For MASTER the layout is hidden but keeps its space; any
 * other value changes nothing.
 */
package com.bratania.device.rtk_setting;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

class WiFiModeListener implements GeoDropDownSpinner.SimpleSelectionListener {
	final WiFiModeSettingActivity activity;

	WiFiModeListener(WiFiModeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected2(View view, String name, String value) {
		// The switch uses the item's value, not its displayed name; a null value would throw.
		switch (value) {
			case "MASTER":
				activity.wifiMode = "MASTER";
				activity.clientLayout.setVisibility(View.INVISIBLE);
				break;
			case "CLIENT":
				activity.wifiMode = "CLIENT";
				activity.clientLayout.setVisibility(View.VISIBLE);
				break;
			case "CLIENTAP":
				activity.wifiMode = "CLIENTAP";
				activity.clientLayout.setVisibility(View.VISIBLE);
				break;
		}
	}
}
