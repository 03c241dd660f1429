/*
 * Finds the first Devices row whose GET_DEVICE_MAC_ADDRESS matches and copies its fields into the
 * caller's DeviceInfo, with a null type becoming "". Returns true only if the whole row was read;
 * on an exception it prints the error and returns false, and the item may be partly filled.
 */
package app.devices2;

import android.database.Cursor;

import app.devices.DeviceInfo;
import app.files.SqliteHelper;
import app.survey.db.CursorCache;
import app.survey.db.TypeColumns;

/**
 * Device properties loader
 */
public final class DeviceLoader {

	public static boolean loadDevice(SqliteHelper helper, String macAddress, DeviceInfo item) {

		Cursor cursor = null;
    	boolean isFound = false;
		
    	try {
    		
			cursor = helper.query("Devices",
					null, "GET_DEVICE_MAC_ADDRESS=?",
					new String[] { macAddress }, null,
					null, null);

    		if (cursor == null || !cursor.moveToFirst())
    			return false;

    		// column indexes are resolved once and cached
    		if (CursorCache.deviceColumns == null)
    			CursorCache.deviceColumns = new TypeColumns(cursor, 1);

    		// The static cache is built from the first cursor and reused by later calls, so every
    		// query must keep the same column layout.
    		TypeColumns c = CursorCache.deviceColumns;

    		item.id = cursor.getString(c.idColumn);
    		item.type = cursor.getString(c.typeColumn);
    		item.workMode = DeviceInfo.DeviceWorkMode.fromString(cursor.getString(c.pidColumn));
    		item.jid = cursor.getString(c.jidColumn);
    		item.deleteSign = cursor.getString(c.deleteSignColumn);

    		if (item.type == null)
    			item.type = "";

    		isFound = true;
    	}
    	catch (Exception e) {

    		e.printStackTrace();
    	}
    	finally {

    		if (cursor != null)
    			cursor.close();
    	}
    	
    	return isFound;
	}
}
