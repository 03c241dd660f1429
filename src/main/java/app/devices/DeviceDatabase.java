package app.devices;

import app.activity.AppHelper;
import app.files.SqliteHelper;

import paths.PathKey;
import paths.PathManager;

/**
 * One shared handle to Devices.db in the config folder. Its tables are created on first open.
 */
public class DeviceDatabase {
	private static DeviceDatabase instance = null;
	private SqliteHelper database = null;
	
	public static DeviceDatabase getInstance() {
		if (instance == null) {
			instance = new DeviceDatabase();
		}
		return instance;
	}
	
	private DeviceDatabase() {
		PathManager pathMgr = PathManager.getInstance();
		database = SqliteHelper.openWritable(AppHelper.getContextOrApp(), pathMgr.getFolder(PathKey.Folder_Config) + "Devices.db");
		
		// Tables are created only when missing. An existing table is never altered, so schema
		// changes here do not reach databases that already exist.
		if(!database.tableExists("Devices")) {
			if(database.isOpen()) {
				String SQL_CREATE = "CREATE TABLE Devices ("+
										"ID CHAR NOT NULL,"+
										"SETUP_NAME CHAR,"+
										"SETUP_TYPE CHAR,"+
										"GET_DEVICE_NAME CHAR,"+
										"GET_DEVICE_MAC_ADDRESS NOT NULL"+
										");";
				database.execute(SQL_CREATE);
			}
		}
		
		if(!database.tableExists("DeviceConfigs")) {
			if(database.isOpen()) {
				String SQL_CREATE = "CREATE TABLE DeviceConfigs ("+
										"GET_DEVICECONFIG_MAC_ADDRESS NOT NULL,"+
										"GET_DEVICECONFIG_CONFIGPATH NOT NULL,"+
										"GET_DEVICECONFIG_WORKMODE NOT NULL"+
										");";
				database.execute(SQL_CREATE);
			}
		}
		
		database.isOpen();
	}
	
	public SqliteHelper getDatabase() {
		return database;
	}
	
	public boolean isOpen() {
		// False when no helper exists.
		return (database != null) ? database.isOpen() : false;
	}
}
