/*
 * Writes the edit-server dialog's fields into an existing server node when its button is pressed.
 * An empty IP or port shows an error toast and leaves the node untouched. Otherwise the spinner's
 * country name is turned into a code through the activity's country list, and name, IP and port
 * are copied in. The node is then stored at the activity's selected position, and the activity is
 * marked modified and refreshed.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

class EditServerListener implements DialogInterface.OnClickListener {
	final ServerIPManageActivity activity;
	final TextView ipField;
	final TextView portField;
	final View dialogView;
	final CorsStore.CorsNode server;
	final TextView nameField;

	EditServerListener(ServerIPManageActivity activity, TextView ipField, TextView portField, View dialogView, CorsStore.CorsNode server, TextView nameField){
		this.activity  = activity;
		this.ipField = ipField;
		this.portField = portField;
		this.dialogView = dialogView;
		this.server = server;
		this.nameField = nameField;
	}

	public void onClick(DialogInterface dialog, int which) {
		String ip = ipField.getText().toString();
		String port = portField.getText().toString();
		// Validation happens before any field is touched, so a rejected press leaves the node
		// exactly as it was.
		if (ip.equals("") || port.equals("")) {
			activity.showToastText(activity.getString(R.string.activity_server_ip_manage_dialog_add_error), false);
		} else {
			//国家ID由名称转换
			Spinner spinCountry = (Spinner)dialogView.findViewById(R.id.layout_dialog_server_ip_spinner_country);
			Object objCountry = spinCountry.getSelectedItem();
			if (objCountry != null) {
				String countryName = (String)objCountry;
				server.countryCode = activity.countryList.codeForName(countryName);
                server.countryName = countryName;
			} else {
                server.countryCode = "";
                server.countryName = "";
			}
			server.name = nameField.getText().toString();
			server.ip = ip;
			server.port = UnitUtils.parseInt(port);

			//添加到Store
			CorsStore.getInstance().setServer(activity.getSelectedPosition(), server);
			activity.modified = true;
			activity.refresh();
		}
	}
};
