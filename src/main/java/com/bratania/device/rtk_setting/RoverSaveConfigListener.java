/*
 * Saves the current configuration under the typed name as a .set file in the config folder, and
 * then shows a success toast. When License.isExpired() returns true and a device record loads for
 * the receiver's Bluetooth address, the path is also stored in DeviceConfigs with the rover work
 * mode. That row is added only if the same address and path pair is not already there.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.v5.R;
import app.devices.DeviceDatabase;
import app.devices.DeviceInfo;
import app.files.SqliteHelper;
import app.activity.License;
import app.devices2.DeviceLoader;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import android.database.Cursor;

import java.util.Locale;

class RoverSaveConfigListener implements DialogInterface.OnClickListener {

	final RoverSetActivity  activity;
	final EditText  input;

	RoverSaveConfigListener(RoverSetActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	 }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The name is used as typed; rover1 becomes rover1.set in the config folder.
		String filename = this.input.getText().toString();
		GpsConfigManager configManager = GpsConfigManager.getInstance();
		// This is called before writeConfig, so the manager already holds the NtripConfig instance
		// when it writes.
		configManager.setBluetooth(NtripConfig.getInstance());
		configManager.writeConfig(PathManager.getInstance().getFilePath(PathKey.Folder_Config, filename + ".set"));
		if (License.isExpired()) {
			DeviceInfo deviceInfo = new DeviceInfo();
			// Only the boolean result is read; the filled deviceInfo is not used afterwards.
			if (DeviceLoader.loadDevice(DeviceDatabase.getInstance().getDatabase(), GpsConfig.getInstance().getBluetoothAddress(), deviceInfo)) {
				String configPath = PathManager.getInstance().getFilePath(PathKey.Folder_Config, filename + ".set");
				String bluetoothAddress = GpsConfig.getInstance().getBluetoothAddress();
				DeviceInfo.DeviceWorkMode workMode = DeviceInfo.DeviceWorkMode.DEVICE_ROVER;
				SqliteHelper database = DeviceDatabase.getInstance().getDatabase();
				// A closed database skips the table step, and the toast still appears.
				if (database.isOpen()) {
					try {
						// Remember the saved config for this receiver unless it is already listed
						Cursor cursor = database.rawQuery("select * from DeviceConfigs where GET_DEVICECONFIG_MAC_ADDRESS=? AND GET_DEVICECONFIG_CONFIGPATH=?;", new String[]{String.valueOf(bluetoothAddress), String.valueOf(configPath)});
						boolean isEmpty;
						try {
							// A count of zero means this address and path pair has not been
							// recorded yet.
							isEmpty = 0 == cursor.getCount();
						} finally {
							cursor.close();
						}
						// The %s placeholders receive the address and path with single quotes
						// doubled, plus the rover work mode's integer code.
						String insertSql = isEmpty ? StringFormat.formatWithLocale(Locale.ENGLISH, "insert into DeviceConfigs(GET_DEVICECONFIG_MAC_ADDRESS, GET_DEVICECONFIG_CONFIGPATH, GET_DEVICECONFIG_WORKMODE) values('%s','%s','%s');", String.valueOf(bluetoothAddress).replace("'", "''"), String.valueOf(configPath).replace("'", "''"), workMode.getCode()) : "";
						database.execute(insertSql);
					} catch (Exception exception) {
						// Failures are only printed, so the success toast still shows after a
						// database error.
						exception.printStackTrace();
					}

				}
			}
		}

		this.activity.showToastResourceAutoLength(R.string.toast_save_config_success, Toast.LENGTH_SHORT, false, false);
	}
}
