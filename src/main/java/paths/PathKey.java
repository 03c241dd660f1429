/*
 * Keys for the folders and files that PathManager resolves. The underscore markers
 * _Folder_First/_Folder_Last and _File_First/_File_Last bound each range, so code can walk a range
 * by ordinal using next() and compareTo. Invalid marks a folder that has no parent.
 */
package paths;

public enum PathKey {

    // special ----------------------------------------------------------------
    Invalid,

    // folders ----------------------------------------------------------------
    _Folder_First,

    Folder_AppFiles,
    Folder_MediaStorageRoot,
    Folder_AppData,

    Folder_Log,
    Folder_Config,

    Folder_Projects,
    Folder_Debug,

    Folder_Input,
    Folder_Export,

    Folder_Map,
    Folder_Map_WMSTileCache,

    Folder_Coordinate,
    Folder_Geoid,
    Folder_ItalyIGM,

    Folder_GISFeatureSets,

    Folder_ShapeFileInput,
    Folder_ShapeFileOutput,

    Folder_RefSys,
    Folder_RefSys_Geoids,
    Folder_RefSys_Geoids_System,
    Folder_RefSys_Geoids_User,
    Folder_RefSys_CSC,
    Folder_RefSys_CSC_System,
    Folder_RefSys_CSC_User,

    _Folder_Last,

    // files ------------------------------------------------------------------
    _File_First,

    File_SystemConfig,
    File_UnitsConfig,
    File_NMEAConfig,
    File_DefAntennaConfig,
    File_DefExtAntennaConfig,
    File_DefTSConfig,
    File_CubeSP_ServiceSettingsConfig,
    File_AdvertisementConfig_VX,
    File_DXFExportConfig_VX,
    _File_Last;


    /**
     * values() returns a new array on every call, so it is cached once here; next() wraps by
     * modulo, so _File_Last.next() is Invalid.
     */
    private final static PathKey[] VALUES = PathKey.values();
    public PathKey next() {
        return VALUES[(this.ordinal() + 1) % VALUES.length];
    }
}
