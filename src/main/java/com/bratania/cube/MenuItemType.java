/*
 * Gives each menu item and toolbar command an int code, read back through getCode. Codes come from
 * declaration order. An entry with an explicit code takes that code and restarts a shared counter
 * at code + 1, and each entry without one takes the counter and advances it. Inserting, removing
 * or moving a line therefore shifts the codes of the implicit entries that follow it, up to the
 * next explicit one. Nothing here checks that blocks stay apart or that codes stay unique.
 */
package com.bratania.cube;

import app.files.CodedEnum;

public enum MenuItemType implements CodedEnum {
	/**
	 * Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE, and Invalid(-1) then sets the counter to 0.
	 * This entry and Invalid(-1) do not advance numbering. MENU_TYPE_DUMMY below has the same code as
	 * this one.
	 */
	Dummy(Integer.MAX_VALUE),
	Invalid(-1),
	/**
	 * Leaves the counter at 1, which MENU_TYPE_PROJECT overrides with its own explicit code.
	 */
	MENU_TYPE_NULL(0),

	/**
	 * Top-level menus run 1 to 6: MENU_TYPE_DEVICE is 2 and MENU_TYPE_TOOLS is 6.
	 */
	MENU_TYPE_PROJECT(1),
	MENU_TYPE_DEVICE,
	MENU_TYPE_SURVEY,
	MENU_TYPE_SETTING,
	MENU_TYPE_ADJUST,
	MENU_TYPE_TOOLS,

	/**
	 * Project items run 50 to 61, ending at MENU_TYPE_PROJECT_FTPSERVER.
	 */
	MENU_TYPE_PROJECT_MANAGE(50),
	MENU_TYPE_PROJECT_DATA_VIEW,
	MENU_TYPE_PROJECT_FILE,
	MENU_TYPE_PROJECT_IMPORT_RASTER,
	MENU_TYPE_PROJECT_IMPORTRTKBACKUP,
	MENU_TYPE_PROJECT_IMPORT,
	MENU_TYPE_PROJECT_EXPORT,
	MENU_TYPE_PROJECT_TRANSECT_EXPORT,
	MENU_TYPE_PROJECT_INFO,
	MENU_TYPE_PROJECT_VERSION,
	MENU_TYPE_PROJECT_CODE,
	MENU_TYPE_PROJECT_FTPSERVER,

	/**
	 * Device items run 100 to 120, leaving 121 to 199 free before the survey block.
	 */
	MENU_TYPE_DEVICE_GPS_STATE(100),
	MENU_TYPE_DEVICE_DATALINK,
	MENU_TYPE_DEVICE_COMMUNICATION,
	MENU_TYPE_DEVICE_WORKING_MODE,
	MENU_TYPE_DEVICE_DATALINK_SETTING,
	MENU_TYPE_DEVICE_DATALINK_SETTING_M5,
	MENU_TYPE_DEVICE_INFO,
	MENU_TYPE_DEVICE_RESET,
	MENU_TYPE_DEVICE_REGISTER,
	MENU_TYPE_DEVICE_RADIO_STATION_SETTING,
	MENU_TYPE_DEVICE_WIFI_SETTING,
	MENU_TYPE_DEVICE_REMOTER_UPLOAD,
	MENU_TYPE_DEVICE_DIASTIMETER,
	MENU_TYPE_DEVICE_EXTANTENNATYPE,
	MENU_TYPE_DEVICE_SWITCHTOTPS,
	MENU_TYPE_DEVICE_SWITCHTOGPS,
	MENU_TYPE_DEVICE_STOPRECORD,
	MENU_TYPE_DEVICE_IMUTEST,
	MENU_TYPE_DEVICE_RMSSTUDY,
	MENU_TYPE_DEVICE_CAN2BTCOMMUNICATION,
	MENU_TYPE_DEVICE_SHORTCUTCONFIGURATION,

	/**
	 * Survey items run 200 to 216.
	 */
	MENU_TYPE_SURVEY_POINT_SURVEY(200),
	MENU_TYPE_SURVEY_POINT_STATEOUT,
	MENU_TYPE_SURVEY_LINE_STATEOUT,
	/**
	 * The unused_ entries still take a code, 203 here, so the entries after them keep theirs.
	 * Deleting this one would move MENU_TYPE_SURVEY_ELEVATION_STATEOUT from 204 to 203 and lower
	 * every later survey code by one.
	 */
	unused_MENU_TYPE_SURVEY_ROAD_STATEOUT,
	MENU_TYPE_SURVEY_ELEVATION_STATEOUT,
	MENU_TYPE_SURVEY_GEOLOGY_STATEOUT,
	unused_MENU_TYPE_SURVEY_CURVE_STATEOUT,
	unused_MENU_TYPE_SURVEY_EXISTING_LINE_STATEOUT,
	unused_MENU_TYPE_SURVEY_ELECTRIC,
	MENU_TYPE_SURVEY_SCANANDGO,
	MENU_TYPE_SURVEY_CUBESP_TELTANEX,
	MENU_TYPE_SURVEY_CUBESP_DRG,
	MENU_TYPE_EDIT_SYMBOL_CUBESP_DRG,
	MENU_TYPE_SURVEY_VIEWINGOOGLEEARTH,
	MENU_TYPE_SURVEY_WMSEXPLORER,
	MENU_TYPE_SURVEY_TS_GRIDDEDSCAN,
	MENU_TYPE_SURVEY_NEWCAD,

	/**
	 * Settings items run 250 to 270, leaving 271 to 299 free before the adjust block.
	 */
	MENU_TYPE_SETTING_COORD_SYSTEM(250),
	MENU_TYPE_SETTING_USERCOORDSYSTEMS,
	MENU_TYPE_SETTING_RECORD,
	MENU_TYPE_SETTING_RECORD_TOPOPOINT,
	MENU_TYPE_SETTING_DISPLAY,
	MENU_TYPE_SETTING_SYSTEM,
	MENU_TYPE_SETTING_UNITS,
	MENU_TYPE_SETTING_TIMEZONE,
	MENU_TYPE_SETTING_SENSOR,
	MENU_TYPE_SETTING_AUDIO,
	MENU_TYPE_SETTING_GPSADVANCED,
	MENU_TYPE_SETTING_SHORTCUTKEYS,
	MENU_TYPE_SETTING_MAPPROVIDER,
	MENU_TYPE_SETTING_SURVEY_RCET,
	MENU_TYPE_SETTING_LAYERS,
	MENU_TYPE_SETTING_MAP,
	MENU_TYPE_SETTING_CLOUD,
	MENU_TYPE_SETTING_ADMIN,
	MENU_TYPE_SETTING_SERVICERESTRICTED,
	MENU_TYPE_SETTING_DXF_SYMBOLS_LIBRARY,
	MENU_TYPE_SETTING_DEFSFORNEWPRJS,

	/**
	 * Adjust items run 300 to 308.
	 */
	MENU_TYPE_ADJUST_GPSLOCALIZATION(300),
	MENU_TYPE_ADJUST_STATION,
	MENU_TYPE_ADJUST_CHGSTATIONCOORDS,
	MENU_TYPE_ADJUST_SENSOR,
	MENU_TYPE_ADJUST_DIASTIMETER,
	MENU_TYPE_ADJUST_TS_FREESTATION,
	MENU_TYPE_ADJUST_TS_STNONPOINT,
	MENU_TYPE_ADJUST_GPS1PTLOCALIZATION,
	MENU_TYPE_DISTO_SETUP,

	/**
	 * Tools numbering starts at 401, not 400, and runs to 413 at MENU_TYPE_TOOLS_SHOW_PANELS.
	 */
	MENU_TYPE_TOOLS_COORD_CONVERSION(401),
	MENU_TYPE_TOOLS_ANGLE_CONVERSION,
	MENU_TYPE_TOOLS_AZIMUTH_DIST,
	MENU_TYPE_TOOLS_ANGLE_OFFSET,
	MENU_TYPE_TOOLS_DISTANCE,
	MENU_TYPE_TOOLS_INTERSECT_ANGLE,
	MENU_TYPE_TOOLS_AREA,
	MENU_TYPE_TOOLS_COORD_CALCULATE,
	MENU_TYPE_TOOLS_COGOTOOLS,
	MENU_TYPE_TOOLS_CALCULATOR,
	MENU_TYPE_TOOLS_WMSSERVERS,
	MENU_TYPE_TOOLS_RESCANFOLDERS,
	MENU_TYPE_TOOLS_SHOW_PANELS,

	/**
	 * Working-mode items run 500 to 513.
	 */
	MENU_TYPE_DEVICE_WORKING_MODE_STATIC_GEO(500),
	MENU_TYPE_DEVICE_WORKING_MODE_STATIC_SOUTH,
	MENU_TYPE_DEVICE_WORKING_MODE_STATIC_FOIF,
	MENU_TYPE_DEVICE_WORKING_MODE_BASE_GEO,
	MENU_TYPE_DEVICE_WORKING_MODE_BASE_SOUTH,
	MENU_TYPE_DEVICE_WORKING_MODE_BASE_SOKKIA,
	MENU_TYPE_DEVICE_WORKING_MODE_BASE_FOIF,
	MENU_TYPE_DEVICE_WORKING_MODE_ROVER_GEO,
	MENU_TYPE_DEVICE_WORKING_MODE_ROVER_SOUTH,
	MENU_TYPE_DEVICE_WORKING_MODE_ROVER_SOKKIA,
	MENU_TYPE_DEVICE_WORKING_MODE_ROVER_FOIF,
	MENU_TYPE_DEVICE_WORKING_MODE_ROVER_UBLOX,
	MENU_TYPE_DEVICE_WORKING_MODE_CONFIGURATION,
	MENU_TYPE_DEVICE_NMEA_SETTINGS,

	/**
	 * Library items run 600 to 604.
	 */
	MENU_TYPE_TOOLS_INPUT_POINT_LIBRARY(600),
	MENU_TYPE_TOOLS_CAD_ENTITYLIST,
	MENU_TYPE_TOOLS_INPUT_LINE_LIBRARY,
	MENU_TYPE_TOOLS_INPUT_ROAD_LIBRARY,
	MENU_TYPE_TOOLS_INPUT_CURVE_LIBRARY,

	/**
	 * Calculation items run 700 to 707.
	 */
	MENU_TYPE_TOOLS_COORD_CALCULATE_4PT(700),
	MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2LINE,
	MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE,
	MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_LINE_ANGLE,
	MENU_TYPE_TOOLS_COORD_CALCULATE_PT_LINE_ANGLE,
	MENU_TYPE_TOOLS_COORD_CALCULATE_PT_LAICA_DIASTIMETER,
	MENU_TYPE_TOOLS_ADDRANDOMPOINTS,
	MENU_TYPE_TOOLS_POINTAVERAGING,

	/**
	 * Stands alone at 900; the counter it leaves at 901 is replaced by the next explicit code
	 * before any implicit entry reads it.
	 */
	unused_MENU_TYPE_SURVEYTOOLS(900),

	MENU_TYPE_CUBESP_MAIN(10000),
	
	// =================================================================================
	// CONNECTOR APPS
	// =================================================================================
	MENU_TYPE_CONNECTOR_MAIN(11000),
	
	// =================================================================================
	// TEST ITEMS
	// =================================================================================
	MENU_TYPE_TEST_CRASHME(Integer.MAX_VALUE - 15), // Only used for testing purposes

	// =================================================================================
	// DUMMY OPTIONS
	// =================================================================================
	MENU_TYPE_DUMMY(Integer.MAX_VALUE),

	// =================================================================================
	// ADDITIONAL ITEMS
	// =================================================================================
	id_btn_uselastpt(80000),
	id_btn_useptfromlist,
	id_btn_useptfromcad,
	id_btn_pauseentandsurveypt,
	id_btn_resumepausedentity,
	
	// =================================================================================
	// COGO TOOLS ITEMS
	// =================================================================================
	id_btn_cogo_twoptdistance,
	/**
	 * The additional items start at 80000 and run on across the section banners without a restart,
	 * so id_btn_cogo_twoptdistance above is 80005 and this entry is 80006.
	 */
	id_btn_cogo_hiddenptdistdistint,
	id_btn_cogo_hiddenpt2alignint,
	id_btn_cogo_hidden2ptdistangofs,
	id_btn_cogo_ptaveraging,
	
	// =================================================================================
	// CAD / OSNAP ITEMS
	// =================================================================================
	id_btn_cadlayers,
	id_btn_entitylist,
	
	// =================================================================================
	// CUBE - SENSOR OPTIONS
	// =================================================================================
	id_btn_sensor_options,
	id_btn_voices_options,

	// =================================================================================
	// CUBE - TEST IMU MENU
	// =================================================================================
	id_btn_imu_acttest1,
	id_btn_imu_acttest2,
	id_btn_imu_acttest3,

	// =================================================================================
	// CUBE - SURVEY MODE
	// =================================================================================
	id_btn_surveymode_recsettings,
	/**
	 * Numbering reaches 80018 here; the CUBESP block that follows continues at 80019 and ends at
	 * 80026.
	 */
	id_btn_surveymode_recsettings_ptstkout,

	// =================================================================================
	// CUBESP ITEMS
	// =================================================================================
	id_cubesp_btn_uioptions,
	id_cubesp_btn_hydraulicflows,
	id_cubesp_btn_dualheadsetup,
	id_cubesp_btn_singleheadsetup,
	id_cubesp_btn_inclinometersetup,
	id_cubesp_btn_forcecustomization,
	id_cubesp_btn_canmsgoptions,
	id_cubesp_btn_cantxmsgtweaks,

	// =================================================================================
	// CAD PICKER TOOLS
	// =================================================================================
	cmdCadTools_Pointer(85000),
	/**
	 * CAD picker tools run 85000 to 85004.
	 */
	cmdCadTools_OSNAPSettings,
	cmdCadTools_CadLayers,
	cmdCadTools_CadEntities,
	cmdCadTools_PointLibrary,

	// =================================================================================
	// TSCONTROLLER
	// =================================================================================
	pg_Settings(89000),
	/**
	 * pg_ entries run 89000 to 89002; sp_TargetType then restarts at 90000, and
	 * cm_LaserPointer_OnOff at 91000.
	 */
	pg_Rotation,
	pg_Search,
	sp_TargetType(90000),
	sp_MeasureMode,
	sp_GuideLight,
	sp_LaserPlummet,
	cm_LaserPointer_OnOff(91000),
	cm_TargetType_NoPrism,
	cm_TargetType_Prism,
	cm_TargetType_Reflector,
	cm_TargetType_RemotePrism,
	cm_TargetType_PrismType,
	
	/**
	 * The cm_ run continues from 91000 with no restart, so cm_TargetType_PrismType is 91005 and
	 * this entry is 91006.
	 */
	cm_MeasureMode_SingleFine,
	cm_MeasureMode_SingleCoarse,
	cm_MeasureMode_TrackingFine,
	cm_MeasureMode_TrackingCoarse,
	cm_MeasureMode_TrackingCoarseButFineShot,
	cm_MeasureMode_Averaging_KeepCurrAvgCount,
	cm_MeasureMode_Averaging_AskForAvgCount,
	cm_AutoTarget_OnOff,
	cm_PrismLock,
	
	cm_GuideLight_Off,
	cm_GuideLight_Level1,
	cm_GuideLight_Level2,
	cm_GuideLight_Level3,

	cm_LaserPlummet_Off,
	cm_LaserPlummet_Level1,
	cm_LaserPlummet_Level2,
	cm_LaserPlummet_Level3,
	
	cm_RotateLeft,
	cm_RotateRight,
	cm_RotateDown,
	cm_RotateUp,
	cm_RotateStop,

	cm_SearchTurnToGPS,
	cm_SearchPrismUp,
	cm_SearchPrismDown,
	cm_SearchPrismLeft,
	cm_SearchPrismRight,
	cm_SearchPrismWindow,
	cm_Rotation_TurnFace,

	// =================================================================================
	// CUBE SCANANDGO
	// =================================================================================
	cm_GrdScan_NewScanArea,
	/**
	 * Still on the 91000 run, since banners do not reset codes: cm_GrdScan_NewScanArea is 91035
	 * and this entry is 91036.
	 */
	cm_GrdScan_ScanArea,
	cm_GrdScan_ManageScans,

	// =================================================================================
	// CUBEISH/CUBESPISH STARTUP
	// =================================================================================
	id_sfs_btn_newprj,
	id_sfs_btn_openprj,
	id_sfs_btn_openreport,
	id_sfs_btn_newprj_usb,
	id_sfs_btn_newprj_freelayout,
	id_sfs_btn_newprj_server,

	// =================================================================================
	// SURVEY TOOLS PAGE (items the survey tools switch handles)
	// =================================================================================
	id_btn_cadshowopt,
	id_btn_imu_mag_initializtion,
	id_btn_imu_tilt_correction,
	/**
	 * Last entry, with code 91047; an entry added after it without an explicit code would take
	 * 91048.
	 */
	id_btn_imu_heading_alignment;
	
	/**
	 * Separate from the built-in ordinal(): Invalid has ordinal 1 but code -1.
	 */
	private final int code;

	static {
		values();
	}

	/**
	 * Explicit code; implicit entries declared after it continue from the counter this sets.
	 */
	private MenuItemType(int code) {
		this.code = code;
		// Numbering restarts at code + 1, so an explicit code below the current counter lowers
		// it. For Integer.MAX_VALUE, code + 1 overflows to Integer.MIN_VALUE, which the next
		// explicit code replaces before any implicit entry uses it.
		OrdinalCounter.nextOrdinal = code + 1;
	}

	@Override
	public int getCode() {
		return code;
	}

	// Items without an explicit code continue numbering from the last assigned one
	private static final class OrdinalCounter {
		/**
		 * Enum constructors may not use their own enum's non-constant static fields, so the
		 * counter lives in this holder class. The holder is initialized when the first constructor
		 * touches it. Dummy's constructor overwrites this 0 straight away, so no implicit entry
		 * reads it.
		 */
		public static int nextOrdinal = 0;
	}

	/**
	 * Takes the counter's current value, then advances it. After MENU_TYPE_PROJECT(1) leaves the
	 * counter at 2, MENU_TYPE_DEVICE gets 2 and MENU_TYPE_SURVEY gets 3.
	 */
	private MenuItemType() {
		code = OrdinalCounter.nextOrdinal++;
	}
}
