/*
 * Saves the pending device configuration when the dialog's save button is pressed, then ends the
 * activity. The typed setup name is copied into the activity's pendingConfig, and the Devices
 * table is queried by the device's MAC address. A new row is inserted when none matches, and the
 * existing row's name and type columns are updated otherwise. The pending configuration is cleared
 * and the activity finished whether the database was closed, the write failed or it succeeded.
 */
package com.bratania.device.activity.gps;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import java.util.Locale;

import app.devices.DeviceDatabase;
import app.files.SqliteHelper;
import app.devices.DeviceInfo;
import text.StringFormat;

class SaveDeviceClickListener implements DialogInterface.OnClickListener {
    final GPSDeviceConnectActivity activity;
    final EditText text;

    SaveDeviceClickListener(GPSDeviceConnectActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    // Escapes single quotes so the value can be placed inside an SQL string literal
    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // pendingConfig must be non-null when the button is pressed, because it is written here
        // with no check.
        this.activity.pendingConfig.setupName = this.text.getText().toString();
        SqliteHelper db = DeviceDatabase.getInstance().getDatabase();
        DeviceInfo device = this.activity.pendingConfig;
        if (db.isOpen()) {
            try {
                Cursor rawQuery = db.rawQuery("select * from Devices where GET_DEVICE_MAC_ADDRESS=?;", new String[]{String.valueOf(device.address)});
                if (rawQuery != null) {
                    try {
                        // Each value goes through quote inside the literal, so a setup name like
                        // Site 'A' is written as 'Site ''A''' and is stored as Site 'A'. The "%s"
                        // format returns the built statement as it is.
                        db.execute(rawQuery.getCount() == 0 ? StringFormat.formatWithLocale(Locale.ENGLISH, "%s", "insert into Devices(ID,SETUP_NAME,SETUP_TYPE,GET_DEVICE_NAME,GET_DEVICE_MAC_ADDRESS) values('" + quote(device.id) + "','" + quote(device.setupName) + "','" + quote(device.type) + "','" + quote(device.name) + "','" + quote(device.address) + "');") : StringFormat.formatWithLocale(Locale.ENGLISH, "%s", "update Devices set SETUP_NAME='" + quote(device.setupName) + "',SETUP_TYPE='" + quote(device.type) + "',GET_DEVICE_NAME='" + quote(device.name) + "' where GET_DEVICE_MAC_ADDRESS='" + quote(device.address) + "';"));
                    } finally {
                        rawQuery.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.activity.pendingConfig = null;
        this.activity.finish();
    }
}
