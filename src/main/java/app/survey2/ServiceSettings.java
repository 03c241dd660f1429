/*
 * Keeps the service settings as a flat map of string keys to string values, stored as an XML file
 * whose root element is CubeSPServiceSettings and which holds one child element per key.
 * getInstance builds one shared instance: it writes factory defaults chosen by the customization
 * code and the license, then lays the config file's values over them. createTemporary builds a
 * separate instance that holds only the file's values. Three setup objects are kept in step with
 * the map: applyLoaded copies map values into them after a load, and save and resetDefaults copy
 * them back into the map before it is written. Registered observers, held weakly, are called after
 * each load that opens the file and after each successful save.
 */
package app.survey2;

import android.util.Xml;

import app.ralvelix.RalveLixConfig;
import app.calribex.CalriBexSetup;
import app.gnss.cube.TeltanexSignFixer;
import app.gnss.cube.TweakStore;
import app.files.FileUtils;
import app.tracking.TrackFilterManager;
import app.activity.AppHelper;
import app.activity.License;
import com.bratania.project.AppFolderSetup;
import com.bratania.survey.cubesp.CustomizationManager;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;
import xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ServiceSettings {

    /**
     * Computed once when the class is initialized, so PathManager must already resolve the input
     * folder by then; resetDefaults stores it as the dredgepathdxf default for the STD-DREDGE
     * customization.
     */
    public static final String dredgeDxfPath = PathManager.getInstance().getFolderPath(PathKey.Folder_Input) + File.separator + "dredge.dxf";

    /**
     * Called with this settings instance after loadFromFile opens and parses a file and after save
     * writes one; an exception thrown by one observer stops the rest from being called in that
     * round.
     */
    public interface SettingsObserver {
        void onSettingsChanged(ServiceSettings settings);
    }

    /**
     * These three objects hold structured state that is mirrored in values: loadSetups/load read
     * from the map, and saveSetups/save write into it.
     */
    private final RalveLixConfig ralveLixSetup = new RalveLixConfig();
    private final CalriBexSetup calriBexSetup = new CalriBexSetup();
    private final TweakStore sensorSettings = new TweakStore();
    /**
     * Created on the first getHelper call, wrapping sensorSettings, and kept for the life of the
     * instance.
     */
    private TeltanexSignFixer lazyHelper = null;

    /**
     * Set by getInstance and null until then, which is what peekInstance reports.
     */
    private static ServiceSettings instance;

    /**
     * Weak references, so an observer that nothing else holds can be collected and is then
     * skipped; entries are never removed from the list.
     */
    private final List<WeakReference<SettingsObserver>> observers = new ArrayList<>();

    /**
     * Every setting in string form, keyed by its XML element name; the typed getters and setters
     * convert at this boundary, and save writes exactly this map.
     */
    private HashMap<String, String> values = new HashMap<>(256);

    /**
     * Only fills defaults; the file is read afterwards through load, so the object already holds
     * defaults if the file turns out to be missing.
     */
    private ServiceSettings(boolean isTemporaryInstance) {
        resetDefaults(true, isTemporaryInstance);
    }

    /**
     * Returns false when the file is absent, cannot be opened or fails to parse; after a parse
     * failure the map still keeps what was read before it. Observers are called whenever the file
     * was opened, including after a parse failure.
     */
    private boolean loadFromFile(String fullPathFileConfig, boolean isTemporaryInstance) {
        LogHelper.logInfo(ServiceSettings.class, "=================================CUBESP START (LOAD CONFIG)==================================");
        File config = new File(fullPathFileConfig);
        boolean result = config.exists();

        if (result) {
            XmlPullParser xml = null;
            FileInputStream fis = null;

            try {
                xml = Xml.newPullParser();
                fis = new FileInputStream(config);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = false;
            }

            if (result) {
                try {
                    // Reset to factory default
                    resetDefaults(true, isTemporaryInstance);

                    xml.setInput(fis, "UTF-8");
                    int eventType = xml.getEventType();
                    // lastPath tracks the element path (the root name followed by dot-prefixed
                    // child names) and currPath the latest start tag, so a text event can tell
                    // which element it belongs to.
                    String lastPath = "";
                    String currPath = "";
                    String stru;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                stru = xml.getName();
                                if (!stru.equals("CubeSPServiceSettings")) {
                                    stru = "." + stru;
                                }
                                lastPath += stru;
                                currPath = stru;
                                break;
                            case XmlPullParser.END_TAG:
                                stru = xml.getName();
                                if (!stru.equals("CubeSPServiceSettings")) {
                                    stru = "." + stru;
                                }
                                // Removes every occurrence of the closing element's name. Trace
                                // for a gpstype element holding auto: the start tags give
                                // CubeSPServiceSettings.gpstype, the text event strips the root to
                                // .gpstype, stores gpstype=auto and appends .gpstype again, and
                                // this end tag removes both copies, leaving an empty path.
                                lastPath = lastPath.replace(stru, "");
                                currPath = "";
                                break;
                            case XmlPullParser.TEXT:
                                stru = xml.getText();
                                // Once the root name is stripped, the path starts with a dot only
                                // inside a child element; text lying directly under the root, such
                                // as indentation, does not.
                                lastPath = lastPath.replace("CubeSPServiceSettings", "");
                                if (lastPath.startsWith(".")) {
                                    // Text holding a line break is treated as layout whitespace
                                    // between tags and skipped, so a stored value containing a
                                    // newline is not read back.
                                    if (!stru.contains("\n")) {
                                        stru = lastPath.substring(1);
                                        if (!stru.isEmpty()) {
                                            switch (stru) {
                                                case "enabledualheadsupport":
                                                    // Legacy key mapped onto the GPS type
                                                    if (xml.getText().equals("no")) {
                                                        values.put("gpstype", "calribex");
                                                    } else {
                                                        values.put("gpstype", "auto");
                                                    }
                                                    break;
                                                default:
                                                    values.put(stru, xml.getText());
                                            }

                                        }
                                    }
                                }
                                // Appending the current tag again keeps the path in step for the
                                // following end tag, which strips every copy of that name.
                                lastPath += currPath;
                                break;
                            default:
                            case XmlPullParser.END_DOCUMENT:
                                break;
                        }

                        eventType = xml.next();
                    }

                    // The setup objects are filled from the map only after the whole document is
                    // read. On a parse exception they are filled from the part of the file
                    // already read into the map.
                    applyLoaded();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    result = false;
                    // Fills the setup objects from the partly read map, so they match the map even
                    // after a failure.
                    applyLoaded();

                } finally {
                    // Runs whether or not parsing succeeded, so the stream is closed on both
                    // paths.
                    FileUtils.closeQuietly(fis);
                }
                notifyObservers();
            }
        }

        LogHelper.logInfo(ServiceSettings.class, "=================================CUBESP END (LOAD CONFIG)==================================");

        return result;
    }

    /**
     * Calls each live observer in registration order on the calling thread, logging it first; the
     * whole loop sits inside one try, so an exception from any observer ends the round and is only
     * logged.
     */
    private void notifyObservers() {
        try {
            for (WeakReference<SettingsObserver> o : observers) {
                if (o.get() != null) {
                    final String a = o.get().toString();
                    LogHelper.logInfo(ServiceSettings.class, "Observer instance --> " + a);
                    o.get().onSettingsChanged(this);
                }
            }
        } catch (Exception ex) {
            String messageError = "Notify Settings Exception: " + ex.getMessage();
            LogHelper.logError(ServiceSettings.class, messageError);
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so only one instance is made. The field is assigned before load
     * runs, so code that reaches getInstance on the same thread during loading gets this partly
     * loaded object instead of building a second one.
     */
    public static synchronized ServiceSettings getInstance() {
        if (instance == null) {
            instance = new ServiceSettings(false);
            TrackFilterManager.getInstance();
            LogHelper.register(instance);

            instance.load(false, false);
        }
        return instance;
    }

    /**
     * Returns the shared instance without creating or loading it; null before the first
     * getInstance call.
     */
    public static synchronized ServiceSettings peekInstance() {
        return instance;
    }

    /**
     * Builds an instance that getInstance never returns. Because temporary mode skips defaults, it
     * holds only the keys found in the config file, or an empty map if the file is missing or
     * cannot be opened. App folders are registered before the path is looked up.
     */
    public static ServiceSettings createTemporary() {
        AppFolderSetup.registerAppFolders();

        ServiceSettings settings = new ServiceSettings(true);
        settings.load(false, true);

        return settings;
    }

    public RalveLixConfig getRalveLixSetup() {
        return ralveLixSetup;
    }

    /**
     * When dualheadsetupfromcanmsg is yes, the side comes from ralveLixSetup; any other value, a
     * missing key included, uses the forced id in the map, read as the Invalid code if absent.
     * With setDefaultIfUnk, an invalid result becomes RightOfMachine and is written back to the
     * source it came from, so the next call returns it directly.
     */
    public RalveLixConfig.MachineSide resolveRalveLixSetup(boolean setDefaultIfUnk) {
        RalveLixConfig.MachineSide setup;
        boolean bSetup = getString("dualheadsetupfromcanmsg", "").equals("yes");

        if (bSetup) {
            setup = ralveLixSetup.getActive();
            if (setDefaultIfUnk && !setup.isValid()) {
                setup = RalveLixConfig.MachineSide.RightOfMachine;
                ralveLixSetup.setActive(setup);
            }
        } else {
            setup = RalveLixConfig.MachineSide.fromCode(getInt("dualheadforcedsetupid",
                    RalveLixConfig.MachineSide.Invalid.getCode()));
            if (setDefaultIfUnk && !setup.isValid()) {
                setup = RalveLixConfig.MachineSide.RightOfMachine;
                putInt("dualheadforcedsetupid", setup.getCode());
            }
        }

        return setup;
    }

    /**
     * Same scheme for the single-head setup. When singleheadsetupfromcanmsg is yes, the value
     * comes from calriBexSetup; otherwise the stored singleheadforcedsetupid is converted with
     * AntennaCodes.fromId, using toId(1) when the key is missing or not an integer. With
     * setDefaultIfUnk, an invalid value is replaced by 2 and stored back; in the map it is stored
     * via toId, the form fromId reads.
     */
    public int resolveCalriBexSetup(boolean setDefaultIfUnk) {
        int setup;
        boolean bSetup = getString("singleheadsetupfromcanmsg", "").equals("yes");

        if (bSetup) {
            setup = calriBexSetup.getActiveSetup();
            if (setDefaultIfUnk && !AntennaCodes.isValid(setup)) {
                setup = 2;
                calriBexSetup.setActiveSetup(setup);
            }
        } else {
            setup = AntennaCodes.fromId(getInt("singleheadforcedsetupid",
                    AntennaCodes.toId(1)));
            if (setDefaultIfUnk && !AntennaCodes.isValid(setup)) {
                setup = 2;
                putString("singleheadforcedsetupid", String.valueOf(AntennaCodes.toId(setup)));
            }
        }

        return setup;
    }

    /**
     * Maps the gpstype text to a number: auto gives 1, calribex 2 and ralvelix 3; a missing key or
     * any other text also gives 1.
     */
    public int getGpsType() {
        String set = getString("gpstype", "auto");
        int ret;
        switch (set) {
            case "auto":
                ret = 1;
                break;
            case "calribex":
                ret = 2;
                break;
            case "ralvelix":
                ret = 3;
                break;

            default:
                ret = 1;
        }

        return ret;
    }

    /**
     * Synchronized, so concurrent first calls share one helper.
     */
    public synchronized TeltanexSignFixer getHelper() {
        if (lazyHelper == null) {
            lazyHelper = new TeltanexSignFixer(sensorSettings);
        }

        return lazyHelper;
    }

    public TweakStore getSensorSettings() {
        return sensorSettings;
    }

    public CalriBexSetup getCalriBexSetup() {
        return calriBexSetup;
    }

    /**
     * With checkIfExists, this only reports whether the config file exists and reads nothing;
     * otherwise it reads the file through loadFromFile, which resets to defaults first.
     * Synchronized on the instance, like save, so a load and a save do not interleave.
     */
    public synchronized boolean load(boolean checkIfExists, boolean isTemporaryInstance) {
        boolean result;
        String configFile = PathManager.getInstance().getFilePath(PathKey.File_CubeSP_ServiceSettingsConfig);
        if (checkIfExists) {
            result = new File(configFile).exists();
            LogHelper.logInfo(ServiceSettings.class, "Cube-sp Service Settings - " + (result ? "Config file exists" : "Config file does not exist"));
        } else {
            result = loadFromFile(configFile, isTemporaryInstance);
        }

        return result;
    }

    /**
     * Overwrites only the communication keys and leaves all other keys as they are; resetDefaults
     * calls it as one of its steps.
     */
    public void putCommunicationDefaults() {
        values.put("cangenericmsgtmout", String.valueOf(2000));
        values.put("canuseolderinclinometerpkt", "no");

        values.put("can2btallowservermode", "no");
    }

    /**
     * Picks a profile number from the customization code, then writes one fixed set of display and
     * stakeout flags for it. Every branch writes the same keys, so a call fully replaces them.
     * Unlisted codes keep -1 and, like STD-BYPTS, take the default branch.
     */
    public void putTeltanexDefaults() {
        int defType = -1;
        switch (CustomizationManager.getInstance().getCode()) {
            case "STD-BYPTS":
                defType = 0;
                break;
            case "STD-BYPTS-NOAB":
                defType = 3;
                break;
            case "STD-BYROWS":
                defType = 4;
                break;
            case "STD-POSINCAZMCHK":
                defType = 5;
                break;
            case "STD-ROOFTROLLEY":
                defType = 6;
                break;
            case "STD-DREDGE":
                defType = 2;
                break;
        }

        // These numbers are local to this method; the calibration switch in resetDefaults numbers
        // the same codes differently. STD-DREDGE and STD-BYPTS-NOAB share the first branch.
        switch (defType) {
            case 2:
            case 3:
                values.put("adjustcalibangle", "no");
                values.put("alwaysusetbtcmps", "no");
                values.put("stkarrowsmode", "onscreen");
                values.put("drawabalignment", "no");
                values.put("hidedirchangebtn", "yes");
                values.put("showptsurveycmd", "yes");
                values.put("showrecbtninstkscrn", "no");
                values.put("stkshowdualheadschema", "no");
                values.put("drawmastschema", "yes");
                values.put("drawmachineschema", "yes");
                values.put("allowautodir", "no");
                values.put("allowfreedir", "no");
                values.put("hidecompass", "no");
                values.put("hidedirangleinstkout", "yes");
                values.put("showbtnfreeselinstkout", "yes");
                values.put("forcefreeselinstkout", "yes");
                values.put("addagainstakeout", "no");
                values.put("disablereconincloutofthresh", "no");
                values.put("compulsivewarningforrtkloss", "yes");
                values.put("hidecurrposoutofstakeout", "yes");
                values.put("enableloghandler", "no");
                break;
            case 0:
            default:
                values.put("adjustcalibangle", "no");
                values.put("alwaysusetbtcmps", "no");
                values.put("stkarrowsmode", "onscreen");
                values.put("drawabalignment", "nearcurrpos");
                values.put("hidedirchangebtn", "no");
                values.put("showptsurveycmd", "yes");
                values.put("showrecbtninstkscrn", "no");

                values.put("stkshowdualheadschema", "no");
                values.put("drawmastschema", "yes");
                values.put("drawmachineschema", "yes");

                values.put("allowautodir", "yes");
                values.put("allowfreedir", "no");
                values.put("hidecompass", "no");

                values.put("hidedirangleinstkout", "no");
                values.put("showbtnfreeselinstkout", "no");
                values.put("forcefreeselinstkout", "no");
                values.put("addagainstakeout", "no");
                values.put("disablereconincloutofthresh", "no");
                values.put("compulsivewarningforrtkloss", "no");
                values.put("hidecurrposoutofstakeout", "no");
                values.put("enableloghandler", "no");

                break;
            // Identical to the default branch except that the mast and machine schemas are not
            // drawn.
            case 4:
                values.put("adjustcalibangle", "no");
                values.put("alwaysusetbtcmps", "no");
                values.put("stkarrowsmode", "onscreen");
                values.put("drawabalignment", "nearcurrpos");
                values.put("hidedirchangebtn", "no");
                values.put("showptsurveycmd", "yes");
                values.put("showrecbtninstkscrn", "no");
                values.put("stkshowdualheadschema", "no");
                values.put("drawmastschema", "no");
                values.put("drawmachineschema", "no");
                values.put("allowautodir", "yes");
                values.put("allowfreedir", "no");
                values.put("hidecompass", "no");
                values.put("hidedirangleinstkout", "no");
                values.put("showbtnfreeselinstkout", "no");
                values.put("forcefreeselinstkout", "no");
                values.put("addagainstakeout", "no");
                values.put("disablereconincloutofthresh", "no");
                values.put("compulsivewarningforrtkloss", "no");
                values.put("hidecurrposoutofstakeout", "no");
                values.put("enableloghandler", "no");
                break;
            // Identical to the branch above except that the record button is shown in the stakeout
            // screen.
            case 5:
                values.put("adjustcalibangle", "no");
                values.put("alwaysusetbtcmps", "no");
                values.put("stkarrowsmode", "onscreen");
                values.put("drawabalignment", "nearcurrpos");
                values.put("hidedirchangebtn", "no");
                values.put("showptsurveycmd", "yes");
                values.put("showrecbtninstkscrn", "yes");
                values.put("stkshowdualheadschema", "no");
                values.put("drawmastschema", "no");
                values.put("drawmachineschema", "no");
                values.put("allowautodir", "yes");
                values.put("allowfreedir", "no");
                values.put("hidecompass", "no");
                values.put("hidedirangleinstkout", "no");
                values.put("showbtnfreeselinstkout", "no");
                values.put("forcefreeselinstkout", "no");
                values.put("addagainstakeout", "no");
                values.put("disablereconincloutofthresh", "no");
                values.put("compulsivewarningforrtkloss", "no");
                values.put("hidecurrposoutofstakeout", "no");
                values.put("enableloghandler", "no");
                break;
            // The only profile that turns the stakeout arrows off and enables calibration-angle
            // adjustment, free direction and compass hiding.
            case 6:
                values.put("adjustcalibangle", "yes");
                values.put("alwaysusetbtcmps", "yes");
                values.put("stkarrowsmode", "none");
                values.put("drawabalignment", "no");
                values.put("hidedirchangebtn", "yes");
                values.put("showptsurveycmd", "no");
                values.put("showrecbtninstkscrn", "no");
                values.put("stkshowdualheadschema", "no");

                values.put("drawmastschema", "no");
                values.put("drawmachineschema", "no");
                values.put("allowautodir", "yes");
                values.put("allowfreedir", "yes");
                values.put("hidecompass", "yes");
                values.put("hidedirangleinstkout", "yes");
                values.put("showbtnfreeselinstkout", "no");
                values.put("forcefreeselinstkout", "no");

                values.put("addagainstakeout", "no");
                values.put("disablereconincloutofthresh", "no");
                values.put("compulsivewarningforrtkloss", "no");
                values.put("hidecurrposoutofstakeout", "no");
                values.put("enableloghandler", "no");
                break;

        }

    }

    /**
     * With resetMode, the map is cleared and the three setup objects are reset first, so only the
     * keys written below remain; without it, defaults are written over the existing map and other
     * keys survive. A temporary instance gets no defaults at all. Many defaults depend on the
     * customization code read at the moment of the call.
     */
    public void resetDefaults(boolean resetMode, boolean isTemporaryInstance) {
        if (resetMode) {
            ralveLixSetup.reset();
            calriBexSetup.reset();
            sensorSettings.reset();
            values.clear();
        }

        if (!isTemporaryInstance) {
            // Reset GPS type
            values.put("gpstype", "auto");

            // Reset Teltanex settings
            putTeltanexDefaults();

            // Reset RalveLix
            values.put("dualheadsetupfromcanmsg", "yes");
            // RightOfMachine is also the fallback that resolveRalveLixSetup uses when the stored
            // side is invalid.
            int forcedRalveLixSetupId = RalveLixConfig.MachineSide.RightOfMachine.getCode();
            values.put("dualheadforcedsetupid", String.valueOf(forcedRalveLixSetupId));
            values.put("dualheadadjinprogress", "no");
            ralveLixSetup.reset();

            // Reset Single Head
            values.put("singleheadsetupfromcanmsg", "yes");
            if (CustomizationManager.getInstance().isPointsMode()) {
                int forcedCalriBexSetupId = AntennaCodes.toId(3);
                values.put("singleheadforcedsetupid", String.valueOf(forcedCalriBexSetupId));
            } else {
                int forcedCalriBexSetupId = AntennaCodes.toId(2);
                values.put("singleheadforcedsetupid", String.valueOf(forcedCalriBexSetupId));
            }

            values.put("autoabbywalknumepochs", String.valueOf(30));
            calriBexSetup.reset();

            // Runs after the points-mode choice so that it overrides it: for STD-ROOFTROLLEY, the
            // setup comes from the forced id toId(3) rather than from the CAN message, whatever
            // the points mode.
            if (CustomizationManager.getInstance().getCode().equals("STD-ROOFTROLLEY")) {
                values.put("singleheadsetupfromcanmsg", "no");
                int forcedCalriBexSetupId = AntennaCodes.toId(3);
                values.put("singleheadforcedsetupid", String.valueOf(forcedCalriBexSetupId));
            }

            // Reset Communication
            putCommunicationDefaults();

            // Reset Calibration
            int defType = -1;
            // Numbered separately from putTeltanexDefaults: STD-BYROWS is 3 here, and unlisted
            // codes such as STD-DREDGE take the default branch with the two STD-BYPTS codes. The
            // branches differ only for STD-ROOFTROLLEY, which corrects position by inclination,
            // hides the inclination arrows and uses 1.4 for both vertical offsets.
            switch (CustomizationManager.getInstance().getCode()) {
                case "STD-BYPTS":
                    defType = 0;
                    break;
                case "STD-BYPTS-NOAB":
                    defType = 1;
                    break;
                case "STD-BYROWS":
                    defType = 3;
                    break;
                case "STD-POSINCAZMCHK":
                    defType = 4;
                    break;
                case "STD-ROOFTROLLEY":
                    defType = 5;
                    break;
            }
            switch (defType) {
                default:
                case 0:
                case 1:
                    values.put("correctposbyincl", "no");
                    putDouble("vertgpstognddelta", 2.0);
                    values.put("showinclarrows", "yes");
                    putDouble("vertgpstoencoder", 1.0);
                    values.put("heightencoderenable", "no");
                    values.put("showencparamwidgetuithresh", "no");
                    putDouble("encparamwidgetuithresh", 5.0);
                    putDouble("encparamwidgetuithreshfine", 0.015);
                    break;
                case 3:
                    values.put("correctposbyincl", "no");
                    putDouble("vertgpstognddelta", 2.0);
                    values.put("showinclarrows", "yes");
                    putDouble("vertgpstoencoder", 1.0);

                    values.put("heightencoderenable", "no");
                    values.put("showencparamwidgetuithresh", "no");
                    putDouble("encparamwidgetuithresh", 5.0);
                    putDouble("encparamwidgetuithreshfine", 0.015);
                    break;
                case 4:
                    values.put("correctposbyincl", "no");
                    putDouble("vertgpstognddelta", 2.0);
                    values.put("showinclarrows", "yes");
                    putDouble("vertgpstoencoder", 1.0);
                    values.put("heightencoderenable", "no");
                    values.put("showencparamwidgetuithresh", "no");
                    putDouble("encparamwidgetuithresh", 5.0);
                    putDouble("encparamwidgetuithreshfine", 0.015);
                    break;
                case 5:
                    values.put("correctposbyincl", "yes");
                    putDouble("vertgpstognddelta", 1.4);
                    values.put("showinclarrows", "no");
                    putDouble("vertgpstoencoder", 1.4);
                    values.put("heightencoderenable", "no");
                    values.put("showencparamwidgetuithresh", "no");
                    putDouble("encparamwidgetuithresh", 5.0);
                    putDouble("encparamwidgetuithreshfine", 0.015);
                    break;
            }


            // STD-ROOFTROLLEY takes the compass from the IMU, and every other code uses the
            // tablet. STD-POSINCAZMCHK sets a 180 degree yaw correction and writes no
            // maxspikeanglefromimu, so after a full reset that key is absent and readers fall back
            // to their own default.
            switch (CustomizationManager.getInstance().getCode()) {
                default:
                case "STD-BYPTS":
                case "STD-BYPTS-NOAB":
                    values.put("compasssrcdev", "csd_tablet");
                    putDouble("yawtonorthazmcorrdeg", .0);
                    putDouble("maxspikeanglefromimu", 20.0);
                    break;
                case "STD-POSINCAZMCHK":
                    values.put("compasssrcdev", "csd_tablet");
                    putDouble("yawtonorthazmcorrdeg", 180.0);
                    break;
                case "STD-ROOFTROLLEY":
                    values.put("compasssrcdev", "csd_imu");
                    putDouble("yawtonorthazmcorrdeg", .0);
                    putDouble("maxspikeanglefromimu", 20.0);
                    break;
            }

            // STD-DREDGE writes the DXF path and the reference and heading points, but neither
            // hidecoordinstkout nor minzoomonstakeout; every unlisted code shares the first
            // branch.
            switch (CustomizationManager.getInstance().getCode()) {
                default:
                case "STD-BYPTS":
                case "STD-BYPTS-NOAB":
                case "STD-POSINCAZMCHK":
                    values.put("hidecoordinstkout", "no");
                    putDouble("minzoomonstakeout", 1);
                    break;
                case "STD-ROOFTROLLEY":
                    values.put("hidecoordinstkout", "yes");
                    putDouble("minzoomonstakeout", 1);
                    break;
                case "STD-DREDGE":
                    values.put("dredgepathdxf", dredgeDxfPath);

                    putDouble("dredgexrefpoint", 5);
                    putDouble("dredgeyrefpoint", 1.5);

                    putDouble("dredgexheadingpoint", 5);
                    putDouble("dredgeyheadingpoint", 1.5);

                    putDouble("dredgeangle", 0);
                    break;
            }

            // Resetting Language
            values.put("currentlanguage", "en_EN");

            // showtopbaronsurvey is yes when License.isVersionAtLeast(5) is false and no when it
            // is true.
            String isFreeVersion = License.isVersionAtLeast(5) ? "no" : "yes";
            values.put("showtopbaronsurvey", isFreeVersion);

            // The setups were reset above, so writing them last puts their reset state into the
            // map and leaves map and objects matching.
            ralveLixSetup.saveSetups(values);
            calriBexSetup.save(values);
            sensorSettings.save(values);
        }
    }

    /**
     * Only a weak reference is kept, so the caller must hold the observer strongly for it to keep
     * being called; adding the same observer twice makes it run twice per round.
     */
    public synchronized void addObserver(SettingsObserver observer) {
        LogHelper.logInfo(ServiceSettings.class, "Register Observer");
        observers.add(new WeakReference<>(observer));
    }

    /**
     * Copies the setup objects into the map, then replaces the config file with one element per
     * entry. Only on success does it pass the file to AppHelper.copyDatabase and notify observers.
     * Returns false without writing if the new file cannot be created, for example when the old
     * one could not be deleted, and on any write error.
     */
    public boolean save() {
        synchronized (this) {
            LogHelper.logInfo(ServiceSettings.class, "Save Config");
            ralveLixSetup.saveSetups(values);
            calriBexSetup.save(values);
            sensorSettings.save(values);
            String sConfig = PathManager.getInstance().getFilePath(PathKey.File_CubeSP_ServiceSettingsConfig);
            File oConfig = new File(sConfig);
            boolean bRes = oConfig.exists();
            if (bRes) {
                try {
                    bRes = oConfig.delete();
                    if (!bRes) {
                        return bRes;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                bRes = oConfig.createNewFile();
                if (bRes) {
                    final XmlSerializer oXmlSzr = Xml.newSerializer();
                    XmlWriter oXmlWr = new XmlWriter(oXmlSzr);
                    FileWriter oFWr = new FileWriter(oConfig);
                    try {
                        oXmlSzr.setOutput(oFWr);

                        oXmlWr.writeHeader("UTF-8");
                        oXmlWr.writeStart("CubeSPServiceSettings");
                        // Entries with a null value (for example from putString with null) or an
                        // empty key are skipped; elements are written in the map's iteration
                        // order.
                        for (String key : values.keySet()) {
                            if (values.get(key) != null && !key.isEmpty()) {
                                oXmlWr.writeElement(key, values.get(key));
                            }
                        }
                        oXmlWr.writeEnd("CubeSPServiceSettings");
                        oXmlSzr.endDocument();
                        oXmlSzr.flush();
                        bRes = true;
                    } finally {
                        oFWr.close();
                    }
                }
            } catch (IOException ioex) {
                String error = ioex.getMessage();
                LogHelper.logInfo(ServiceSettings.class, "Exception SaveConfig: " + error);
                bRes = false;
            }

            if (bRes) {
                AppHelper.copyDatabase(oConfig.getAbsolutePath());
                LogHelper.logInfo(ServiceSettings.class, "SaveConfig - notifyToObserver");
                notifyObservers();
            }

            return bRes;
        }
    }

    /**
     * Fills the three setup objects from the map, the reverse of the first three steps of save;
     * loadFromFile calls it on both success and failure.
     */
    protected void applyLoaded() {
        ralveLixSetup.loadSetups(values);
        calriBexSetup.load(values);
        sensorSettings.load(values);
    }

    /**
     * Returns defaultVal when the key is missing or empty, when the value reads nan in any case,
     * or when it does not parse. For example, 2.0 stored by putDouble reads back as 2.0, while NaN
     * stored by putDouble reads back as defaultVal rather than NaN.
     */
    public double getDouble(String key, double defaultVal) {
        double val = defaultVal;
        String item = values.get(key);
        if (item != null && !item.isEmpty()) {
            try {
                if (item.equalsIgnoreCase("nan")) {
                    return val;
                }

                val = Double.parseDouble(item);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Uses Integer.parseInt, so a value written by putDouble such as 1.0 does not parse;
     * defaultVal is returned and the stack trace is printed.
     */
    public int getInt(String key, int defaultVal) {
        int val = defaultVal;
        String item = values.get(key);
        if (item != null && !item.isEmpty()) {
            try {
                val = Integer.parseInt(item);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Only a missing key or a null value gives defaultVal; a stored empty string is returned as it
     * is.
     */
    public String getString(String key, String defaultVal) {
        String val = values.get(key);
        if (val == null) {
            return defaultVal;
        }
        return val;
    }

    /**
     * NaN is stored as the literal NaN, which getDouble maps back to the caller's default; other
     * values use Double's string form, so 0.015 is stored as 0.015 and 1 as 1.0.
     */
    public void putDouble(String key, double value) {
        if (Double.isNaN(value)) {
            values.put(key, "NaN");
        } else {
            values.put(key, String.valueOf(value));
        }
    }

    public void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    /**
     * A null value stays in the map as null: getString then returns its default, and save skips
     * the key.
     */
    public void putString(String key, String value) {
        values.put(key, value);
    }
}
