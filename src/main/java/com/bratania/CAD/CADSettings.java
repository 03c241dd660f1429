/*
 * Keeps the CAD module's global settings as one lazily created instance backed by an XML file in
 * the config folder. It supplies their default values and turns the stored fingerprint size into a
 * mode number.
 */
package com.bratania.CAD;

import paths.PathKey;
import paths.PathManager;
import settings.xml.XmlSettings;
import unnamed.AntennaCodes;

public class CADSettings extends XmlSettings {
    private static CADSettings instance = null;

    private CADSettings(String rootNodeName, String filePath) {
        super(rootNodeName, filePath);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the config file path
     * is resolved only on that first call.
     */
    public static synchronized CADSettings getInstance() {
        if (instance == null) {
            String fileName = PathManager.getInstance().getFilePath(PathKey.Folder_Config, "CADGlobal.cfg");
            instance = new CADSettings("CAD", fileName);
        }
        return instance;
    }

    @Override
    protected void initDefaults() {
        putBoolean("LeftHandedMode", false);
        putInt("FingerprintSize", AntennaCodes.fromIndex(2));
        // Clamps 5 into the range 1 to 100, so the stored default is 5.
        putInt("MaxNearPointsCount", Math.min(Math.max(1, 5), 100));
        putBoolean("IsNearPointsDistanceInPixels", true);
        putDouble("MaxNearPointsDistanceValue", 200.0);
        putBoolean("IsSnapPointsDistanceInPixels", true);
        putDouble("MaxSnapPointsDistanceValue", 50.0);
    }

    /////////////////////////////////////////////////////////////////
    // UTILITIES
    //
    //////////

    public int getFingerprintMode() {
        final int fingerprintSize = getInt("FingerprintSize", 0);
        int result = 2;
        // Size 0 maps to mode 1 and size 2 to mode 3; any other value, including 1, gives mode 2.
        switch (fingerprintSize) {
            case 0:
                result = 1;
                break;
            case 2:
                result = 3;
                break;
        }
        return result;
    }
}
