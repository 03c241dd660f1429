/*
 * Builds a new server entry from the add-server dialog's spinner and text fields when its button
 * is pressed, and appends it to the shared CorsStore list. The country name chosen in the spinner
 * is turned into a code through the activity's country list. An empty IP or port shows an error
 * toast and adds nothing; otherwise the activity is marked modified and refreshed.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.UUID;

class AddServerListener implements DialogInterface.OnClickListener{
	final ServerIPManageActivity activity;
	final View view;
	AddServerListener(ServerIPManageActivity activity, View view){
		this.activity  = activity;
		this.view = view;
	}
	public void onClick(DialogInterface dialog, int which) {
		// The protocol comes from the activity's elementType, and each press gets a fresh random
		// UUID, so re-adding the same IP and port makes a second, separate entry.
		CorsStore.CorsNode server = new CorsStore.CorsNode(
				activity.elementType,
                UUID.randomUUID().toString());

		//国家ID由名称转换
		Spinner spinCountry = (Spinner)view.findViewById(R.id.layout_dialog_server_ip_spinner_country);
		Object objCountry = spinCountry.getSelectedItem();
		// With no spinner selection, both country fields are set to empty strings, which sorts the
		// entry ahead of named countries.
		if (objCountry != null) {
			String countryName = (String)objCountry;
			server.countryCode = activity.countryList.codeForName(countryName);
			server.countryName = countryName;
		} else {
			server.countryCode = "";
			server.countryName = "";
		}

		TextView textView = (TextView)view.findViewById(R.id.layout_dialog_server_ip_edit_name);
		server.name = textView.getText().toString();
		textView = (TextView)view.findViewById(R.id.layout_dialog_server_ip_edit_ip);
		server.ip = textView.getText().toString();

		textView = (TextView)view.findViewById(R.id.layout_dialog_server_ip_edit_port);
		server.port = UnitUtils.parseInt(textView.getText().toString());
        // The port is checked on its raw text rather than on the parsed value, so only an empty
        // field is rejected here.
        if(server.ip.equals("")||textView.getText().toString().equals("")){
        	activity.showToastText(activity.getString(R.string.activity_server_ip_manage_dialog_add_error), false);
        }else{
        	//添加到Store
        	CorsStore.getInstance().addServer(server);
        	activity.modified = true;
        	activity.refresh();
        }
	}
};
