/*
 * Holds system-wide settings in a shared instance that getInstance creates and seeds through
 * resetDefaults. load parses the system config file with HeaderParser and copies values group by
 * group by moving the PrefixedMap prefix between sections. save rewrites the same file as XML
 * under a WORK root, then hands its path to AppHelper.copyDatabase. Several setters, getters and
 * load steps apply license level 5 and device-family rules, so a stored value can differ from the
 * one passed in. load and save each post an event unless the caller says it will post the
 * notification itself.
 */
package com.bratania.cube.config;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import app.files.FileUtils;
import app.gnss2.PrecisionMode;
import com.bratania.base.MileageType;
import com.bratania.project.dataexport.ExportFormatType;
import device.DeviceFamily;
import events2.EventPoster;
import org.xmlpull.v1.XmlSerializer;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;
import unnamed.AntennaCodes;
import xml.HeaderParser;
import xml.XmlWriter;

public class SystemConfig
{
	private static SystemConfig instance;
	private PrecisionMode arithmeticType = PrecisionMode.Normal;
    private boolean featCodeSearchCodeOrName = true;
    private boolean featCodeStoreCodeOrName = true;
    private boolean logNmeaData = false;
    private boolean logNmeaDataAsHexForNonAscii = false;
    private boolean logTsData = false;
    private boolean logBeltabexData = false;
    private boolean logBeltabexDataAsHexForNonAscii = false;
    private int sensorMode;
    private boolean showSensorCalibrationAnimations;
    private boolean rotateMapByCompass;
    private String defaultRsUuid = "";
    private String ftpDevName;
    private int ftpPort;
    private String ftpUser;
    private String ftpPassword;
	private int hintsPlaySound;
	private MapProvider mapsProvider;
    private int mapsOpacity;
    private int atlasLbandZone;
    private boolean autoCheck;
    /**
     * These initial key codes survive getInstance, because resetDefaults does not touch key codes;
     * they stay in effect until load reads the file.
     */
    private int keyCodeCollectPoint = 131;
    private int keyCodeLandformPoint = 8;
    private int keyCodeControlPoint = 9;
    private int keyCodeQuickPoint = 10;
    private int keyCodeContinuumPoint = 11;
    private int keyCodeHouseCornerPoint = 12;
    private float laicaDeviceHeight = (float)0.00000000;
    private MileageType mileageType = MileageType.Mileage_TYPE_0;
    private int teltanexReference;
	private int teltanexReferenceTs;
	private int teltanexPlaySound;
    private ExportFormatType exportFormat = ExportFormatType.FormatType_NULL;
    private String importFmtId = "";
    private int importCsvSepId = -1;
    private int importCsvSkipRowsId = -1;
    private String importCsvTextEncoding = "";
    /**
     * Kept non-negative: both setLastScanRadius and load pass the value through Math.abs.
     */
    private double lastScanRadius = 50;
    private String ptPrefixScan = "SC";
    private String ptPrefixTarget = "TG";
    private SurveyDeviceType activeSurveyDevType = SurveyDeviceType.GPS;
    private boolean showTiltAngleOnScreen = false;
    /**
     * setEBubbleMaxVerticalityAngle keeps this between 0.01 and 30 and falls back to 0.3
     * otherwise.
     */
    private double eBubbleMaxVerticalityAngle = 0.3;
    private boolean startCollectWhenPoleIsVertical = false;
    private boolean updateLogShown = false;
    private boolean useNewRtcmDecoding = false;
    private int keyCodeFarthestPoint = -1;
    private int keyCodeLatestPoint = -1;    // none
    private int keyCodeLastPoint = -1;    // none
    private int keyCodeNextPoint = -1;    // none
    private int keyCodeSurveyLibrary = -1;  // none
    private int keyCodeTiltPoint = 13;
    private String zone;

    /**
     * The first call builds the object and runs resetDefaults before returning it. Values
     * therefore start from resetDefaults where it differs from the field initializers; for example
     * showTiltAngleOnScreen starts as true, not false, and hintsPlaySound starts as 1.
     */
    public static SystemConfig getInstance()
    {
        if (instance == null)
        {
            instance = new SystemConfig();
            instance.resetDefaults();
        }
        return instance;
    }

    public boolean isUpdateLogShown()
    {
        return updateLogShown;
    }

    public void setLogNmeaData(boolean value)
    {
        logNmeaData = value;
    }

    public boolean isLogBeltabexData()
    {
        return logBeltabexData;
    }

    public void setLogNmeaDataAsHexForNonAscii(boolean value)
    {
        logNmeaDataAsHexForNonAscii = value;
    }

    public boolean isLogBeltabexDataAsHexForNonAscii()
    {
        return logBeltabexDataAsHexForNonAscii;
    }

    public void setLogTsData(boolean value)
    {
        logTsData = value;
    }

    public boolean isLogNmeaData()
    {
        return logNmeaData;
    }

    public void setMileageType(MileageType mileageType)
    {
        this.mileageType = mileageType;
    }

    public boolean isLogNmeaDataAsHexForNonAscii()
    {
        return logNmeaDataAsHexForNonAscii;
    }

    public void setArithmeticType(PrecisionMode mode)
    {
        arithmeticType = mode;
    }

    public boolean isLogTsData()
    {
        return logTsData;
    }

    /**
     * Negative input is stored as its magnitude, so -20 becomes 20.
     */
    public void setLastScanRadius(double lastScanRadius)
    {
        this.lastScanRadius = Math.abs(lastScanRadius);
    }

    public MileageType getMileageType()
    {
        return this.mileageType;
    }

    public void setPtPrefixScan(String value)
    {
        ptPrefixScan = value;
    }

    public PrecisionMode getArithmeticType()
    {
        return this.arithmeticType;
    }

    public void setPtPrefixTarget(String value)
    {
        ptPrefixTarget = value;
    }

    public double getLastScanRadius()
    {
        return this.lastScanRadius;
    }

    /**
     * On a license below version 5, true is stored as false. isUseNewRtcmDecoding checks the
     * license again when the value is read.
     */
    public void setUseNewRtcmDecoding(boolean value)
    {
        this.useNewRtcmDecoding = License.isVersionAtLeast(5) && value;
    }

    public String getPtPrefixScan()
    {
        return ptPrefixScan;
    }

    public void setAtlasLbandZone(int value)
    {
        atlasLbandZone = value;
    }

    public String getPtPrefixTarget()
    {
        return ptPrefixTarget;
    }

    public void setAutoCheck(boolean value)
    {
        autoCheck = value;
    }

    public boolean isUseNewRtcmDecoding()
    {
        return License.isVersionAtLeast(5) && useNewRtcmDecoding;
    }

    /**
     * value must be non-null, because isEmpty is called on it. An empty name is replaced by
     * "MyDevice", the same fallback that load and resetDefaults use.
     */
    public void setFtpDevName(String value)
    {
        ftpDevName = value;
        if(ftpDevName.isEmpty())
            ftpDevName = "MyDevice";
    }

    public int getAtlasLbandZone()
    {
        return atlasLbandZone;
    }

    public void setFtpPassword(String value)
    {
        ftpPassword = value;
    }

    public boolean isAutoCheck()
    {
        return autoCheck;
    }

    public void setFtpPort(int value)
    {
        ftpPort = value;
    }

    public String getFtpDevName()
    {
        return ftpDevName;
    }

    public void setFtpUser(String value)
    {
        ftpUser = value;
    }

    public String getFtpPassword()
    {
        return ftpPassword;
    }

    public void setHintsPlaySound(int value)
    {
        hintsPlaySound = value;
    }

    public int getFtpPort()
    {
        return ftpPort;
    }

    public void setExportFormat(ExportFormatType exportFormat)
    {
        this.exportFormat = exportFormat;
    }

    public String getFtpUser()
    {
        return ftpUser;
    }

    public void setImportCsvSepId(int value)
    {
        importCsvSepId = value;
    }

    public int getHintsPlaySound()
    {
        return hintsPlaySound;
    }

    public void setImportCsvSkipRowsId(int value)
    {
        importCsvSkipRowsId = value;
    }

    public ExportFormatType getExportFormat()
    {
        return exportFormat;
    }

    public void setImportCsvTextEncoding(String importCsvTextEncoding)
    {
        this.importCsvTextEncoding = importCsvTextEncoding;
    }

    public int getImportCsvSepId()
    {
        return importCsvSepId;
    }

    public void setImportFmtId(String value)
    {
        importFmtId = value;
    }

    public int getImportCsvSkipRowsId()
    {
        return importCsvSkipRowsId;
    }

    public void setMapsOpacity(int value)
    {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. On a license below version 5 the
        // input is ignored and 100 (fully opaque) is always stored.
        mapsOpacity = Math.max(0, Math.min(License.isVersionBelow(5) ? 100 : value, 100));
    }

    public String getImportCsvTextEncoding()
    {
        return importCsvTextEncoding;
    }

    /**
     * The rules run in order. With a license below 5, BingMapsNew first becomes GoogleMaps. If the
     * device family cannot show Google Maps, GoogleMaps then becomes OpenStreetMap. So BingMapsNew
     * on an old license and such a device ends as OpenStreetMap.
     */
    public void setMapsProvider(MapProvider mapsProvider)
    {
        if(License.isVersionBelow(5))
            if(mapsProvider == MapProvider.BingMapsNew)
                mapsProvider = MapProvider.GoogleMaps;
        if(DeviceFamily.isGoogleMapsUnavailable() && mapsProvider == MapProvider.GoogleMaps)
            mapsProvider = MapProvider.OpenStreetMap;
        this.mapsProvider = mapsProvider;
    }

    public String getImportFmtId()
    {
        return importFmtId;
    }

    /**
     * A license below version 5 always stores false, whatever is passed.
     */
    public void setRotateMapByCompass(boolean value)
    {
        rotateMapByCompass = !License.isVersionBelow(5) && value;
    }

    public int getMapsOpacity()
    {
        return mapsOpacity;
    }

    public void setSensorMode(int value)
    {
        sensorMode = value;
    }

    public void setShowSensorCalibrationAnimations(boolean value)
    {
        showSensorCalibrationAnimations = value;
    }

    public double getEBubbleMaxVerticalityAngle()
    {
        return eBubbleMaxVerticalityAngle;
    }

    /**
     * Returns the tile map provider; Google Maps is replaced by OpenStreetMap
     * where the device family cannot show it.
     */
    public MapProvider getMapsProvider()
    {
        // The substitution is written back into the field, so after this call save also writes the
        // OpenStreetMap code.
        if(DeviceFamily.isGoogleMapsUnavailable() && mapsProvider == MapProvider.GoogleMaps)
            mapsProvider = MapProvider.OpenStreetMap;
        return mapsProvider;
    }

    public void setTeltanexPlaySound(int teltanexPlaySound)
    {
        this.teltanexPlaySound = teltanexPlaySound;
    }

    public boolean isShowTiltAngleOnScreen()
    {
        return showTiltAngleOnScreen;
    }

    public boolean isRotateMapByCompass()
    {
        return rotateMapByCompass;
    }

    /**
     * Only 1 is remapped, to 2. Any other value, for example 3, is stored unchanged.
     */
    public void setTeltanexReference(int teltanexReference)
    {
        if (teltanexReference == 1)
        {
            teltanexReference = 2;
        }
        this.teltanexReference = teltanexReference;
    }

    public boolean isStartCollectWhenPoleIsVertical()
    {
        return startCollectWhenPoleIsVertical;
    }

    public int getSensorMode()
    {
        return sensorMode;
    }

    public void setTeltanexReferenceTs(int teltanexReferenceTs)
    {
        // Same rule as setTeltanexReference: 1 is stored as 2.
        if (teltanexReferenceTs == 1)
        {
            teltanexReferenceTs = 2;
        }
        this.teltanexReferenceTs = teltanexReferenceTs;
    }

    /**
     * Loads the values from the system config file.
     * @param postFinalNotification true if the caller posts the notification itself;
     *                              otherwise "afterload" is posted in realm 1
     * @return true if the config file could be parsed
     */
    public boolean load(boolean postFinalNotification)
	{
		// Both load and save use this same File_SystemConfig path.
		String sysFilePath = PathManager.getInstance().getPath(PathKey.File_SystemConfig);

		HeaderParser parser = new HeaderParser();
        // A parse result of exactly 1 counts as success. Any other result skips all reads, leaves
        // every field as it was, and makes load return false.
        int resultLoadSystemConfig = parser.parse(sysFilePath);
        boolean loadFailed = false;
		if (resultLoadSystemConfig == 1)
		{
			// Each setPrefix call picks the section that later key lookups use. Every group of
			// reads must stay after its own setPrefix, or the keys resolve in the wrong section.
			PrefixedMap prefixedMap = parser.getValues();
            prefixedMap.setPrefix("work/updates");
            autoCheck = prefixedMap.getBoolean("autocheck", true);
            prefixedMap.setPrefix("work/pelvebex");
            defaultRsUuid = prefixedMap.getString("defaultrsuiid");
            // A missing value becomes "" and surrounding whitespace is trimmed, so defaultRsUuid
            // is never null after a successful load.
            defaultRsUuid = defaultRsUuid != null ? defaultRsUuid.trim() : "";
			prefixedMap.setPrefix("work/workoption");
			zone = prefixedMap.getString("zone");
			// The fallback is passed as the Normal code, so a missing key yields
			// PrecisionMode.fromCode of that code.
			arithmeticType = PrecisionMode.fromCode(prefixedMap.getInt("arithmetictype", PrecisionMode.Normal.getCode()));
            atlasLbandZone = prefixedMap.getInt("atlaslbandzone", 0);
			teltanexPlaySound = prefixedMap.getInt("stakeoutplaysound", 0);
			hintsPlaySound = prefixedMap.getInt("hintsplaysound", 0);
			// the legacy key takes precedence over "sensormode"
			if (prefixedMap.hasKey("coordinatesystemparencrypt"))
                sensorMode = AntennaCodes.toSensorMode(prefixedMap.getInt("coordinatesystemparencrypt", 0));
			else if (prefixedMap.hasKey("sensormode"))
                sensorMode = AntennaCodes.toSensorMode(prefixedMap.getInt("sensormode", 0));
            // If neither sensor key is present, sensorMode keeps its previous value, for example
            // the resetDefaults value 1.
            showSensorCalibrationAnimations = prefixedMap.getBoolean("showsensorcalibrationanimations", true);
            // After the AntennaCodes conversion, the values 1, 6 and 7 are stored as 2 and any
            // other value is kept, so 7 gives 2 and 4 gives 4. The fallback is the from-converted
            // form of 1.
            int referValue = AntennaCodes.toTeltanexReference(prefixedMap.getInt("stakeoutreference", AntennaCodes.fromTeltanexReference(1)));
            if ((referValue == 6) || (referValue == 7) || (referValue == 1))
            {
                referValue = 2;
            }
            if (referValue == 1)
                referValue = 2;
            teltanexReference = referValue;
            // The TS reference follows the same rule, so the resetDefaults value 8 read back from
            // the file stays 8, while 6 becomes 2.
            referValue = AntennaCodes.toTeltanexReference(prefixedMap.getInt("stakeoutreferencets", AntennaCodes.fromTeltanexReference(1)));
            if ((referValue == 6) || (referValue == 7) || (referValue == 1))
            {
                referValue = 2;
            }
            if (referValue == 1)
                referValue = 2;
            teltanexReferenceTs = referValue;

            // init map provider from value usegooglemaps (old)
            if(prefixedMap.hasKey("usegooglemaps")) {
                // When both keys exist, the old usegooglemaps flag wins over mapsprovider. Both
                // paths go through setMapsProvider, so the license and device substitutions apply.
                // With neither key, mapsProvider keeps its previous value.
                if (prefixedMap.getBoolean("usegooglemaps", true))
                    setMapsProvider(MapProvider.GoogleMaps);
                else
                    setMapsProvider(MapProvider.None);
            }
            else if(prefixedMap.hasKey("mapsprovider")) {
                // The fallback argument is the GoogleMaps code, and setMapsProvider may still
                // replace that provider.
                setMapsProvider(MapProvider.fromCode(prefixedMap.getInt("mapsprovider", MapProvider.GoogleMaps.getCode())));
            }
            // map opacity, 100 100% no transparency, 0 100% transparency
            setMapsOpacity(prefixedMap.getInt("mapsopacity", 100));

            // Read through the setter, so on a license below 5 this stays false whatever the file
            // holds. The opacity read just above is also clamped by its setter.
            setRotateMapByCompass(prefixedMap.getBoolean("rotatemapbycompass", false));
            ftpDevName = prefixedMap.getString("ftpdevname");
            // A null or empty name falls back to "MyDevice", matching setFtpDevName and
            // resetDefaults.
            if (ftpDevName == null || ftpDevName.isEmpty())
                ftpDevName = "MyDevice";
            // The fallback port 2121 is the same as the resetDefaults value.
            ftpPort = prefixedMap.getInt("ftpport", 2121);
            ftpUser = prefixedMap.getString("ftpuser");
            ftpPassword = prefixedMap.getString("ftppassowd");
            keyCodeCollectPoint = prefixedMap.getInt("keycodecollectpoint", 131);
            keyCodeLandformPoint = prefixedMap.getInt("keycodelandformpoint", 8);
            keyCodeControlPoint = prefixedMap.getInt("keycodecontrolpoint", 9);
            keyCodeQuickPoint = prefixedMap.getInt("keycodequickpoint", 10);
            keyCodeContinuumPoint = prefixedMap.getInt("keycodecontinuumpoint", 11);
            // The fallback here is -1, which differs from the field initializer 12. A file without
            // this key therefore clears the house-corner key code.
            keyCodeHouseCornerPoint = prefixedMap.getInt("keycodehousecornerpoint", -1);
            keyCodeTiltPoint = prefixedMap.getInt("keycodetiltpoint", 13);
            keyCodeFarthestPoint = prefixedMap.getInt("keycodefarthestpoint", -1);
            keyCodeLatestPoint = prefixedMap.getInt("keycodelatestpoint", -1);
            keyCodeLastPoint = prefixedMap.getInt("keycodelastpoint", -1);
            keyCodeNextPoint = prefixedMap.getInt("keycodenextpoint", -1);
            keyCodeSurveyLibrary = prefixedMap.getInt("keycodesurveylibrary", -1);
			// The fallback is 0.0F, the same as the field initializer.
			laicaDeviceHeight = prefixedMap.getFloat("laicadeviceheight", 0.0F);
            mileageType = MileageType.fromCode(prefixedMap.getInt("mileagetype", MileageType.Mileage_TYPE_0.getCode()));
            // Both feature-code flags fall back to false here, although resetDefaults sets the
            // store flag to true.
            featCodeStoreCodeOrName = prefixedMap.getBoolean("featcodestorecodeorname", false);
            featCodeSearchCodeOrName = prefixedMap.getBoolean("featcodesearchcodeorname", false);
            logNmeaData = prefixedMap.getBoolean("lognmeadata", false);
            logNmeaDataAsHexForNonAscii = prefixedMap.getBoolean("lognmeadataashexfornonascii", false);
            logTsData = prefixedMap.getBoolean("logtsdata", false);
            // The two beltabex log flags are read from the logcan2bt keys. save writes them as
            // LogCAN2BTData and LogCAN2BTDataAsHexForNonASCII.
            logBeltabexData = prefixedMap.getBoolean("logcan2btdata", false);
            logBeltabexDataAsHexForNonAscii = prefixedMap.getBoolean("logcan2btdataashexfornonascii", false);

            // An empty prefix makes hasKey test the full path, so the check below sees whether a
            // scanandgo section exists under work.
            prefixedMap.setPrefix("");
            boolean oldPathScan = prefixedMap.hasKey("work/scanandgo");
            // If work/scanandgo exists, the scan settings are read from "work/scanandgo" and the
            // device-type, tilt and update keys from "work/". Otherwise they are read from a
            // root-level "scanandgo" and from an empty prefix.
            String scanAndGoPath = oldPathScan ? "work/" : "";
			prefixedMap.setPrefix(scanAndGoPath + "scanandgo");
			// Math.abs keeps the radius non-negative, as setLastScanRadius does; a stored -50 is
			// read as 50.
			lastScanRadius = Math.abs(prefixedMap.getDouble("lastscanradius", 50));
            ptPrefixScan = prefixedMap.getString("ptprefixscan", "SC");
            ptPrefixTarget = prefixedMap.getString("ptprefixtarget", "TG");
            prefixedMap.setPrefix(scanAndGoPath);
            // A missing key gives the GPS code 10. Any unrecognised code, such as 5, becomes
            // SurveyDeviceType.Invalid.
            SurveyDeviceType tempDev = SurveyDeviceType.fromCode(prefixedMap.getInt("activesurveydevtype", SurveyDeviceType.GPS.getCode()));
            if (activeSurveyDevType != tempDev)
            {
                activeSurveyDevType = tempDev;
            }
            showTiltAngleOnScreen = prefixedMap.getBoolean("showtiltangleonscreen", false);
            // This value is assigned directly and does not go through
            // setEBubbleMaxVerticalityAngle, so the 0.01..30 range check is not applied on load.
            eBubbleMaxVerticalityAngle = prefixedMap.getDouble("ebubblemaxverticalityangle", 0.3);
            startCollectWhenPoleIsVertical = prefixedMap.getBoolean("startcollectwhenpoleisassumedvertical", false);
            // The updateloginfo and rtcmdecoder sections use the same base prefix that the scan
            // settings use.
            prefixedMap.setPrefix(scanAndGoPath + "updateloginfo");
            updateLogShown = prefixedMap.getBoolean("updatelogshown", false);

            prefixedMap.setPrefix(scanAndGoPath + "rtcmdecoder");
            boolean useNewDecoding = prefixedMap.getBoolean("usenewrtcm102xdecoding", false);
            // The license check repeats the setter rule, so on a license below 5 the stored flag
            // is false even when the file says 1.
            useNewRtcmDecoding = License.isVersionAtLeast(5) && useNewDecoding;

            // The last-used section is always read under "work/", whichever base the scan section
            // used.
            prefixedMap.setPrefix("work/lastused");
            // A missing key gives the FormatType_NULL value, which is also what resetDefaults
            // sets.
            exportFormat = ExportFormatType.fromValue(prefixedMap.getInt("exportformat", ExportFormatType.FormatType_NULL.getValue()));
            importFmtId = prefixedMap.getString("importfmtid");
            importCsvSepId = prefixedMap.getInt("importcsvsepid", -1);
            importCsvSkipRowsId = prefixedMap.getInt("importcsvskiprowsid", -1);
            importCsvTextEncoding = prefixedMap.getString("importcsvtextencoding");
		}
		else {
            loadFailed = true;
        }
        // The event is posted whether or not the parse succeeded. The return value is the only
        // signal that the file could not be read.
        if (!postFinalNotification)
            EventPoster.post(1, "afterload");
        return !loadFailed;
	}

    public boolean showSensorCalibrationAnimationsGetter() {
        return showSensorCalibrationAnimations;
    }

    public void setZone(String zoneName) {
        zone = zoneName;
    }

    /**
     * Rewrites the file from scratch: delete, create parent folders, create, then write XML.
     * Returns false when delete, mkdirs, createNewFile or writing the XML fails. "aftersave" is posted on
     * realm 1 unless the caller posts it.
     */
    public boolean save(boolean postFinalNotification) {
        PathManager pathManager = PathManager.getInstance();
        String _filePath = pathManager.getPath(PathKey.File_SystemConfig);
        File sysConfFile = new File(_filePath);

        // check if we can overwrite
        if (sysConfFile.exists() && !sysConfFile.delete()) {
            Log.e("ConfigSystem", "Could not delete " + sysConfFile.getAbsolutePath());
            return false;
        }
        // getParentFile returns null for a path without a folder part; in that case no folder is
        // created.
        File parent = sysConfFile.getParentFile();
        if (parent != null) {
            // check if we can create new
            if (!parent.exists() && !parent.mkdirs()) {
                Log.e("ConfigSystem", "Could not created folder " + parent.getAbsolutePath());
                return false;
            }
        }

        try {
            // createNewFile's boolean result is not checked. Only an exception from it leads to
            // the false return.
            sysConfFile.createNewFile();
        }
        catch (Exception ex) {
            Log.e("ConfigSystem", "Could not create new file " + sysConfFile.getAbsolutePath());
            Log.e("ConfigSystem", ex.getMessage());
            return false;
        }

        FileWriter fileWriter = null;
        try {
            // The serializer writes through this FileWriter. The finally block closes it on
            // success and on IOException.
            fileWriter = new FileWriter(sysConfFile);
            XmlSerializer newSerializer = Xml.newSerializer();
            XmlWriter xmlWriter = new XmlWriter(newSerializer);
            newSerializer.setOutput(fileWriter);
            xmlWriter.writeHeader("UTF-8");
            // Every section below is nested inside this WORK element, which is closed by
            // writeEnd("WORK") just before the document ends.
            xmlWriter.writeStart("WORK");

            // save updates settings
            xmlWriter.writeStart("Updates");
            xmlWriter.writeElement("AutoCheck", autoCheck ? "1" : "0");
            xmlWriter.writeEnd("Updates");

            // save defaults
            xmlWriter.writeStart("PelveBex");
            xmlWriter.writeElement("DefaultRSUIID", defaultRsUuid);
            xmlWriter.writeEnd("PelveBex");

            xmlWriter.writeStart("WorkOption");
            xmlWriter.writeElement("Zone", zone);
            xmlWriter.writeInt("ArithmeticType", arithmeticType.getCode());
            xmlWriter.writeInt("AtlasLbandZone", atlasLbandZone);
            xmlWriter.writeInt("TeltanexPlaySound", teltanexPlaySound);
            xmlWriter.writeInt("HintsPlaySound", hintsPlaySound);
            // Sensor mode and both teltanex references are written through the AntennaCodes.from*
            // direction, the inverse of the to* calls in load().
            xmlWriter.writeInt("SensorMode", AntennaCodes.fromSensorMode(sensorMode));
            xmlWriter.writeElement("ShowSensorCalibrationAnimations", showSensorCalibrationAnimations ? "1" : "0");
            xmlWriter.writeInt("TeltanexReference", AntennaCodes.fromTeltanexReference(teltanexReference));
            xmlWriter.writeInt("TeltanexReferenceTS", AntennaCodes.fromTeltanexReference(teltanexReferenceTs));
            // The field is written as stored. The device substitution only appears here if
            // setMapsProvider or getMapsProvider has already stored it.
            xmlWriter.writeInt("MapsProvider", mapsProvider.getCode());
            xmlWriter.writeInt("MapsOpacity", mapsOpacity);
            xmlWriter.writeElement("RotateMapByCompass", rotateMapByCompass ? "1" : "0");
            xmlWriter.writeElement("FTPDevName", ftpDevName);
            xmlWriter.writeInt("FTPPort", ftpPort);
            xmlWriter.writeElement("FTPUser", ftpUser);
            xmlWriter.writeElement("FTPPassowd", ftpPassword);
            xmlWriter.writeInt("KeyCodeCollectPoint", keyCodeCollectPoint);
            xmlWriter.writeInt("KeyCodeLandformPoint", keyCodeLandformPoint);
            xmlWriter.writeInt("KeyCodeControlPoint", keyCodeControlPoint);
            xmlWriter.writeInt("KeyCodeQuickPoint", keyCodeQuickPoint);
            xmlWriter.writeInt("KeyCodeContinuumPoint", keyCodeContinuumPoint);
            xmlWriter.writeInt("KeyCodeHouseCornerPoint", keyCodeHouseCornerPoint);
            xmlWriter.writeInt("KeyCodeTiltPoint", keyCodeTiltPoint);
            xmlWriter.writeInt("KeyCodeFarthestPoint", keyCodeFarthestPoint);
            xmlWriter.writeInt("KeyCodeLatestPoint", keyCodeLatestPoint);
            xmlWriter.writeInt("KeyCodeLastPoint", keyCodeLastPoint);
            xmlWriter.writeInt("KeyCodeNextPoint", keyCodeNextPoint);
            xmlWriter.writeInt("KeyCodeSurveyLibrary", keyCodeSurveyLibrary);
            // The pattern asks for nine decimals with Locale.ENGLISH, so a height of 1.5 is
            // written as 1.500000000 with a dot separator whatever the device locale.
            xmlWriter.writeElement("LaicaDeviceHeight", StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", laicaDeviceHeight));
            xmlWriter.writeInt("MileageType", mileageType.getCode());
            xmlWriter.writeElement("FeatCodeStoreCodeOrName", featCodeStoreCodeOrName ? "1" : "0");
            xmlWriter.writeElement("FeatCodeSearchCodeOrName", featCodeSearchCodeOrName ? "1" : "0");
            xmlWriter.writeElement("LogNMEAData", logNmeaData ? "1" : "0");
            xmlWriter.writeElement("LogNMEADataAsHexForNonASCII", logNmeaDataAsHexForNonAscii ? "1" : "0");
            xmlWriter.writeElement("LogTSData", logTsData ? "1" : "0");
            xmlWriter.writeElement("LogCAN2BTData", logBeltabexData ? "1" : "0");
            xmlWriter.writeElement("LogCAN2BTDataAsHexForNonASCII", logBeltabexDataAsHexForNonAscii ? "1" : "0");
            xmlWriter.writeEnd("WorkOption");

            xmlWriter.writeStart("ScanAndGo");
            xmlWriter.writeDouble("LastScanRadius", lastScanRadius);
            xmlWriter.writeElement("PtPrefixScan", ptPrefixScan);
            xmlWriter.writeElement("PtPrefixTarget", ptPrefixTarget);
            xmlWriter.writeEnd("ScanAndGo");
            // These four values are written directly under WORK, outside ScanAndGo. This matches
            // load, which reads them under the base prefix and not under the scanandgo one.
            xmlWriter.writeInt("ActiveSurveyDevType", activeSurveyDevType.getCode());
            xmlWriter.writeElement("ShowTiltAngleOnScreen", showTiltAngleOnScreen ? "1" : "0");
            xmlWriter.writeDouble("EBubbleMaxVerticalityAngle", eBubbleMaxVerticalityAngle);
            xmlWriter.writeElement("StartCollectWhenPoleIsAssumedVertical", startCollectWhenPoleIsVertical ? "1" : "0");
            xmlWriter.writeStart("UpdateLogInfo");
            xmlWriter.writeElement("UpdateLogShown", updateLogShown ? "1" : "0");
            xmlWriter.writeEnd("UpdateLogInfo");

            xmlWriter.writeStart("RTCMDecoder");
            // The value is written through the license-checking getter, so a license below 5
            // always writes "0".
            xmlWriter.writeElement("UseNewRTCM102xDecoding", isUseNewRtcmDecoding() ? "1" : "0");
            xmlWriter.writeEnd("RTCMDecoder");

            xmlWriter.writeStart("LastUsed");
            xmlWriter.writeInt("ExportFormat", exportFormat.getValue());
            xmlWriter.writeElement("ImportFmtId", importFmtId);
            xmlWriter.writeInt("ImportCSVSepId", importCsvSepId);
            xmlWriter.writeInt("ImportCSVSkipRowsId", importCsvSkipRowsId);
            xmlWriter.writeElement("ImportCSVTextEncoding", importCsvTextEncoding);
            xmlWriter.writeEnd("LastUsed");

            xmlWriter.writeEnd("WORK");

            // endDocument completes the XML output. The writer itself is closed in the finally
            // block.
            newSerializer.endDocument();

        }
        catch (IOException e) {
            // Only IOException is caught here. Other exceptions propagate to the caller after the
            // finally block closes the writer.
            e.printStackTrace();
            return false;
        }
        finally {
            if (fileWriter != null)
                FileUtils.closeQuietly(fileWriter);
        }

        // The copy happens only after the XML has been fully written and the writer closed. It
        // also runs before the aftersave event.
        AppHelper.copyDatabase(sysConfFile.getAbsolutePath());

        if (!postFinalNotification)
            EventPoster.post(1, "aftersave");

        return true;

    }

    public int getTeltanexPlaySound()
    {
        return teltanexPlaySound;
    }

    /**
     * Assigns the value whenever it differs from the current one. save calls getCode on this
     * field, so it must not be null when saving.
     */
    public void setActiveSurveyDevType(SurveyDeviceType activeSurveyDevType) {
        if (this.activeSurveyDevType != activeSurveyDevType) {
            this.activeSurveyDevType = activeSurveyDevType;
        }
    }

    public int getTeltanexReference()
    {
        return teltanexReference;
    }

    /**
     * NaN, values below 0.01 and values above 30 are replaced by 0.3. For example, 45 gives 0.3,
     * while 0.5 is kept.
     */
    public void setEBubbleMaxVerticalityAngle(double degs)
    {
        this.eBubbleMaxVerticalityAngle =
                Double.isNaN(degs) || degs < 0.01 || degs > 30 ? 0.3 : degs;
    }

    public int getTeltanexReferenceTs()
    {
        return teltanexReferenceTs;
    }

    public void setShowTiltAngleOnScreen(boolean showTiltAngleOnScreen)
    {
        this.showTiltAngleOnScreen = showTiltAngleOnScreen;
    }

    public String getZone()
    {
        return zone;
    }

    public void setStartCollectWhenPoleIsVertical(boolean startCollectWhenPoleIsVertical)
    {
        this.startCollectWhenPoleIsVertical = startCollectWhenPoleIsVertical;
    }

    /**
     * Key codes, last-used import/export values other than exportFormat, featCodeSearchCodeOrName,
     * laicaDeviceHeight, mileageType and the hex/BELTABEX log flags are left as they are.
     */
    public void resetDefaults()
	{
        // zone becomes "OS" here, while load can later overwrite it with whatever the file holds.
        this.zone = "OS";
        this.arithmeticType = PrecisionMode.Normal;
        this.atlasLbandZone = -1;
        this.teltanexPlaySound = 0;
        this.hintsPlaySound = 1;
        this.sensorMode = 1;
        this.showSensorCalibrationAnimations = true;
        this.teltanexReference = 2;
        // The two teltanex references start from different values, 2 and 8. load keeps 8 for the
        // TS reference, because only 1, 6 and 7 are remapped.
        this.teltanexReferenceTs = 8;
        // The device check makes OpenStreetMap the starting provider where Google Maps is
        // unavailable, the same rule that setMapsProvider applies.
        if(!DeviceFamily.isGoogleMapsUnavailable())
            this.mapsProvider = MapProvider.GoogleMaps;
        else
            this.mapsProvider = MapProvider.OpenStreetMap;
        this.mapsOpacity = 100;
        this.rotateMapByCompass = false;
        this.ftpDevName = "MyDevice";
        this.ftpPort = 2121;
        this.ftpUser = "guest";
        // nextInt(10000) gives 0..9999, so the password is a five-digit number from 10000 to
        // 19999, drawn anew on each reset.
        this.ftpPassword = "" + (10000 + (new SecureRandom()).nextInt(10000));
        this.featCodeStoreCodeOrName = true;
        this.logNmeaData = false;
        this.logTsData = false;
        this.lastScanRadius = 50;
        this.ptPrefixScan = "SC";
        this.ptPrefixTarget = "TG";
        this.activeSurveyDevType = SurveyDeviceType.GPS;
        this.showTiltAngleOnScreen = true;
        this.eBubbleMaxVerticalityAngle = 0.3;
        this.startCollectWhenPoleIsVertical = false;
        this.updateLogShown = false;
        this.useNewRtcmDecoding = false;
        this.defaultRsUuid = "";
        exportFormat = ExportFormatType.FormatType_NULL;
        autoCheck = true;
	}

    public SurveyDeviceType getActiveSurveyDevType()
    {
        return activeSurveyDevType;
    }

    public void setFeatCodeSearchCodeOrName(boolean value)
    {
        featCodeSearchCodeOrName = value;
    }

    public String getDefaultRsUuid()
    {
        return defaultRsUuid;
    }

    public void setFeatCodeStoreCodeOrName(boolean value) {
        featCodeStoreCodeOrName = value;
    }

    public boolean isFeatCodeSearchCodeOrName()
    {
        return featCodeSearchCodeOrName;
    }

    public void setKeyCodeCollectPoint(int value)
    {
        keyCodeCollectPoint = value;
    }

    public boolean isFeatCodeStoreCodeOrName()
    {
        return featCodeStoreCodeOrName;
    }

    public void setKeyCodeContinuumPoint(int value)
    {
        keyCodeContinuumPoint = value;
    }

    public void setKeyCodeControlPoint(int value)
    {
        keyCodeControlPoint = value;
    }

    public int getKeyCodeCollectPoint()
    {
        return keyCodeCollectPoint;
    }

    public void setKeyCodeFarthestPoint(int value)
    {
        keyCodeFarthestPoint = value;
    }

    public int getKeyCodeContinuumPoint()
    {
        return keyCodeContinuumPoint;
    }

    public void setKeyCodeHouseCornerPoint(int value)
    {
        keyCodeHouseCornerPoint = value;
    }

    public int getKeyCodeControlPoint()
    {
        return keyCodeControlPoint;
    }

    public void setKeyCodeLandformPoint(int value)
    {
        keyCodeLandformPoint = value;
    }

    public void setKeyCodeLastPoint(int value)
    {
        keyCodeLastPoint = value;
    }

    public int getKeyCodeFarthestPoint()
    {
        return keyCodeFarthestPoint;
    }

    public void setKeyCodeLatestPoint(int value)
    {
        keyCodeLatestPoint = value;
    }

    public int getKeyCodeHouseCornerPoint()
    {
        return keyCodeHouseCornerPoint;
    }

    public void setKeyCodeNextPoint(int value)
    {
        keyCodeNextPoint = value;
    }

    public int getKeyCodeLandformPoint()
    {
        return keyCodeLandformPoint;
    }

    public void setKeyCodeQuickPoint(int value)
    {
        keyCodeQuickPoint = value;
    }

    public int getKeyCodeLatestPoint()
    {
        return keyCodeLatestPoint;
    }

    public void setKeyCodeSurveyLibrary(int value)
    {
        keyCodeSurveyLibrary = value;
    }

    public int getKeyCodeNextPoint()
    {
        return keyCodeNextPoint;
    }

    public void setKeyCodeTiltPoint(int value)
    {
        keyCodeTiltPoint = value;
    }

    public int getKeyCodeLastPoint()
    {
        return keyCodeLastPoint;
    }

    public int getKeyCodeQuickPoint()
    {
        return keyCodeQuickPoint;
    }

    public void setUpdateLogShown(boolean value)
    {
        updateLogShown = value;
    }

    public int getKeyCodeSurveyLibrary()
    {
        return keyCodeSurveyLibrary;
    }

    public void setLogBeltabexData(boolean value)
    {
        logBeltabexData = value;
    }

    public int getKeyCodeTiltPoint()
    {
        return keyCodeTiltPoint;
    }

    public void setLogBeltabexDataAsHexForNonAscii(boolean value)
    {
        logBeltabexDataAsHexForNonAscii = value;
    }

    public int getMapsAlpha() {
        // Scales 0..100 to 0..255 and truncates, so an opacity of 50 gives 127 (from 127.5) and
        // 100 gives 255.
        return (int) (mapsOpacity * 255.0 / 100.0);
    }

    /** The background map's opacity as a view alpha: 0 (clear) to 1 (opaque). */
    public float getMapAlpha() {
        // Float division keeps the fraction, so an opacity of 75 gives 0.75.
        return getMapsOpacity() / 100.0f;
    }

    /**
     * Returns the same flag as showSensorCalibrationAnimationsGetter.
     */
    public boolean isShowSensorCalibrationAnimations() {
        return showSensorCalibrationAnimationsGetter();
    }
}
