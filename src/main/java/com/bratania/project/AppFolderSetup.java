/*
 * Registers the app's folder and file locations with the shared PathManager singleton, then has it
 * create the folders. Folders are registered first, in a section that is always closed by a
 * finally block. Each folder names a parent key, or PathKey.Invalid for a root, and each parent is
 * registered before its children. After createFolders, a second section registers config file
 * names under the Config folder. A trial license registers only the base folders and the base
 * config files.
 */
package com.bratania.project;

import android.os.Environment;

import app.activity.AppHelper;
import app.activity.License;
import paths.PathKey;
import paths.PathManager;

import java.io.File;

public class AppFolderSetup {
    public static void registerAppFolders() {
        // The license is read once so that both sections use the same trial decision.
        boolean isTrial = License.isTrial();

        PathManager pathManager = PathManager.getInstance();
        // endSection sits in finally so the section is closed even if a registration throws.
        try {
            pathManager.beginSection("RegisterAndCreateAppFolders#1");
            
            // The media root comes from getStoragePath and always ends with a separator, so the
            // AppData child name is added straight after it.
            String storagePath = getStoragePath();
            String appFilesPath = AppHelper.getAppContext().getFilesDir().getPath();
            pathManager.registerFolder(PathKey.Folder_AppFiles,			PathKey.Invalid,               appFilesPath);
            pathManager.registerFolder(PathKey.Folder_MediaStorageRoot,	PathKey.Invalid,               storagePath);
            // AppData is a folder under the media storage root, named by the user agent prefix,
            // and most later folders hang below it.
            pathManager.registerFolder(PathKey.Folder_AppData,           PathKey.Folder_MediaStorageRoot,AppHelper.getUserAgentPrefix());

            pathManager.registerFolder(PathKey.Folder_Config,            PathKey.Folder_AppData, "Config");
            pathManager.registerFolder(PathKey.Folder_Log,               PathKey.Folder_AppData, "Log");
            
            // In trial mode only AppFiles, MediaStorageRoot, AppData, Config and Log are
            // registered, so no other folder key is set up.
            if (!isTrial) {
                pathManager.registerFolder(PathKey.Folder_Projects,          PathKey.Folder_AppData, "Project");
                pathManager.registerFolder(PathKey.Folder_Debug,             PathKey.Folder_AppData, "Debug");
                pathManager.registerFolder(PathKey.Folder_Input, 			PathKey.Folder_AppData, "Input");
                pathManager.registerFolder(PathKey.Folder_Export,            PathKey.Folder_AppData, "Export");

                pathManager.registerFolder(PathKey.Folder_Map,               PathKey.Folder_AppData, "Map");
                pathManager.registerFolder(PathKey.Folder_Map_WMSTileCache,  PathKey.Folder_Map, "WMSTileCache");
                pathManager.registerFolder(PathKey.Folder_Coordinate,        PathKey.Folder_AppData, "Coordinate");
                pathManager.registerFolder(PathKey.Folder_Geoid,             PathKey.Folder_AppData, "Geoid");
                pathManager.registerFolder(PathKey.Folder_ItalyIGM,          PathKey.Folder_AppData, "ItalyIGM");
                pathManager.registerFolder(PathKey.Folder_GISFeatureSets,    PathKey.Folder_AppData, "GISFeatureSets");
                pathManager.registerFolder(PathKey.Folder_ShapeFileInput,    PathKey.Folder_Input, "Shapefile");
                pathManager.registerFolder(PathKey.Folder_ShapeFileOutput,   PathKey.Folder_Export, "Shapefile");
                
                pathManager.registerFolder(PathKey.Folder_RefSys,            PathKey.Folder_AppData, "RefSys");
                pathManager.registerFolder(PathKey.Folder_RefSys_Geoids,	    PathKey.Folder_RefSys, "Geoids");
                pathManager.registerFolder(PathKey.Folder_RefSys_Geoids_System,PathKey.Folder_RefSys_Geoids, "System");
                pathManager.registerFolder(PathKey.Folder_RefSys_Geoids_User,PathKey.Folder_RefSys_Geoids, "User");
                pathManager.registerFolder(PathKey.Folder_RefSys_CSC,        PathKey.Folder_RefSys, "CSC");
                pathManager.registerFolder(PathKey.Folder_RefSys_CSC_System, PathKey.Folder_RefSys_CSC, "System");
                pathManager.registerFolder(PathKey.Folder_RefSys_CSC_User,   PathKey.Folder_RefSys_CSC, "User");
             }

        } finally {
            pathManager.endSection("RegisterAndCreateAppFolders#1");
        }

        // Folders are created only after the first section has ended, so every folder key
        // registered above exists when this call runs.
        pathManager.createFolders(AppHelper.getAppContext());

        try {
            pathManager.beginSection("RegisterAndCreateAppFolders#2");
            
            pathManager.registerFile(PathKey.File_SystemConfig, PathKey.Folder_Config, "System_Config.cfg");
            pathManager.registerFile(PathKey.File_UnitsConfig, PathKey.Folder_Config, "Units_Config.cfg");
            pathManager.registerFile(PathKey.File_NMEAConfig, PathKey.Folder_Config, "NMEA_Config.cfg");
            
            if (!isTrial) {
                pathManager.registerFile(PathKey.File_DefAntennaConfig, PathKey.Folder_Config, "DefAntennaConfig.cfg");
                pathManager.registerFile(PathKey.File_DefExtAntennaConfig, PathKey.Folder_Config, "DefExtAntennaConfig.cfg");
                pathManager.registerFile(PathKey.File_DefTSConfig, PathKey.Folder_Config, "DefTSConfig.cfg");
             }
            
            // The service settings file is registered only when the license reports itself as
            // expired.
            if (License.isExpired()) {
                pathManager.registerFile(PathKey.File_CubeSP_ServiceSettingsConfig, PathKey.Folder_Config, "CubeSP_ServiceSettings.cfg");
            }

            // The file name carries the license version, so version 5 gives
            // "Advertisement_Config_v5.cfg", and a different version maps to a different file.
            pathManager.registerFile(PathKey.File_AdvertisementConfig_VX, PathKey.Folder_Config, "Advertisement_Config_v" + License.getVersion() + ".cfg");
            pathManager.registerFile(PathKey.File_DXFExportConfig_VX, PathKey.Folder_Config, "DXFExport_Config_v" + License.getVersion() + ".cfg");
        } finally {
            pathManager.endSection("RegisterAndCreateAppFolders#2");
        }
    }

    /**
     * Returns the external storage directory with a trailing separator, using getPath when the
     * storage state is mounted and getAbsolutePath otherwise. If reading the state throws, it
     * retries with getAbsolutePath, and if that also throws it falls back to "/".
     */
    public static String getStoragePath() {
        String folder;
        try {
            String extStorageState = Environment.getExternalStorageState();
            if (extStorageState.equals(Environment.MEDIA_MOUNTED))
                folder = Environment.getExternalStorageDirectory().getPath();
            else
                folder = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception exc) {
            exc.printStackTrace();

            try {
                folder = Environment.getExternalStorageDirectory().getAbsolutePath();
            } catch (Exception e2) {
                e2.printStackTrace();
                folder = "/";
            }
        }

        // A separator is appended only when missing, so "/sdcard" becomes "/sdcard/" while "/"
        // stays "/".
        if (!folder.endsWith(File.separator))
            folder += File.separator;

        return folder;
    }
}
