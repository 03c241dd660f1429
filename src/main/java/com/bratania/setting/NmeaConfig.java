/*
 * Keeps one shared map from setting keys such as frq_gga to numeric strings, seeded with defaults
 * when first created and refilled by load from the file PathManager gives for File_NMEAConfig.
 * Callers read values through getInt, getIntervalMicros or getRateText and change them with
 * setInt; nothing reaches disk until save writes the whole map back to that same path as one
 * NMEASettings XML document. Both load and save post an event ("afterload" or "aftersave") unless
 * silent is true, so listeners can react after the map or file changes.
 */
package com.bratania.setting;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import ch.qos.logback.core.rolling.PathCheck;
import events2.EventPoster;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;
import xml.HeaderParser;
import xml.XmlWriter;

public class NmeaConfig {

    /**
     * Created lazily by getInstance; every caller shares this one object and its map.
     */
    private static NmeaConfig instance = null;
    /**
     * Values are kept as decimal text; the getters parse them on each call and fall back on
     * missing or bad text.
     */
    private final HashMap<String, String> settings;

    private NmeaConfig() {
        settings = new HashMap<String, String>(32);
        settings.clear();
        // Seeding here means reads made before any load already see the defaults.
        setDefaults();
    }

    /**
     * synchronized so that two threads making the first call cannot build two instances.
     */
    public static synchronized NmeaConfig getInstance() {
        if(instance == null) {
            instance = new NmeaConfig();
        }
        return instance;
    }

    /**
     * When antiStealBased is true, the map is left untouched and the result comes from PathCheck.exists.
     * Otherwise the map is reset to defaults and then overlaid with the file's "frq_" entries. If
     * parsing fails, this returns false and only the defaults remain.
     */
    public boolean load(boolean antiStealBased, boolean silent) {
        String tPath = PathManager.getInstance().getPath(PathKey.File_NMEAConfig);
        boolean result = true;
        if(antiStealBased) {
            result = PathCheck.exists(tPath);
        } else {
            settings.clear();
            setDefaults();

            HeaderParser parser = new HeaderParser();
            if(parser.parse(tPath) == 1) {
                PrefixedMap map = parser.getValues();
                // The prefix and section narrow the parsed values to frq_ entries, which overwrite
                // matching defaults; keys absent from the file keep their default values.
                map.setPrefix("nmeasettings");
                HashMap<String, String> subtree = map.getSection("frq_");
                settings.putAll(subtree);
            } else {
                result = false;
            }
            // afterload is posted whether parsing succeeded or not.
            if(!silent) {
                EventPoster.post(1, "afterload");
            }
        }
        return result;
    }

    /**
     * Overwrites only these fifteen keys and leaves any other entries in place; which set of
     * numbers is used depends on License.isExpired.
     */
    public void setDefaults() {
        // Concatenating with this string turns each int literal into its decimal text.
        String tStr = "";
        if(License.isExpired()) {
            settings.put("frq_gga", tStr + 10000);
            settings.put("frq_hdt", tStr + 10000);
            settings.put("frq_gsv", tStr + 100);
            settings.put("frq_gsa", tStr + 100);
            settings.put("frq_zda", tStr + 100);
            settings.put("frq_gst", tStr + 100);
            settings.put("frq_gll", tStr + 0);
            settings.put("frq_rmc", tStr + 200);
            settings.put("frq_vtg", tStr + 5000);
            settings.put("frq_gedop", tStr + 0);
            settings.put("frq_geref", tStr + 100);
            settings.put("frq_gesnr", tStr + 100);
            settings.put("frq_gevcv", tStr + 100);
            settings.put("frq_gelbd", tStr + 100);
            settings.put("frq_sensor", tStr + 5000);
        } else {
            settings.put("frq_gga", tStr + 1000);
            settings.put("frq_hdt", tStr + 5000);
            settings.put("frq_gsv", tStr + 1000);
            settings.put("frq_gsa", tStr + 1000);
            settings.put("frq_zda", tStr + 1000);
            settings.put("frq_gst", tStr + 1000);
            settings.put("frq_gll", tStr + 0);
            settings.put("frq_rmc", tStr + 0);
            settings.put("frq_vtg", tStr + 200);
            settings.put("frq_gedop", tStr + 200);
            settings.put("frq_geref", tStr + 200);
            settings.put("frq_gesnr", tStr + 200);
            settings.put("frq_gevcv", tStr + 1000);
            settings.put("frq_gelbd", tStr + 1000);
            settings.put("frq_sensor", tStr + 5000);
        }
    }

    public boolean save(boolean silent) {

        String tPath = PathManager.getInstance().getPath(PathKey.File_NMEAConfig);
        File file = new File(tPath);
        // The old file is removed first so the new document fully replaces it.
        if(file.exists()) {
            file.delete();
        }

        FileWriter fw = null;
        try {
            file.createNewFile();
            XmlSerializer xmlSerializer = Xml.newSerializer();
            XmlWriter writer = new XmlWriter(xmlSerializer);
            fw = new FileWriter(file);

            xmlSerializer.setOutput(fw);
            writer.writeHeader("UTF-8");
            writer.writeStart("NMEASettings");
            Set<String> keys = settings.keySet();
            // HashMap order is unspecified, so element order in the file can differ between saves;
            // null values are skipped.
            for (String key : keys) {
                String value = settings.get(key);
                if (value != null) {
                    writer.writeElement(key, value);
                }
            }
            writer.writeEnd("NMEASettings");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            fw.close();
            // Runs only once the document is complete and the writer closed.
            AppHelper.copyDatabase(file.getAbsolutePath());
        } catch (IOException ex) {
            // On an I/O failure this returns false without posting aftersave; the finally block
            // still closes the writer.
            return false;
        } finally {
            app.files.FileUtils.closeQuietly(fw);
        }

        if(!silent) {
            EventPoster.post(1, "aftersave");
        }
        return true;
    }

    /**
     * Returns defVal for a missing, empty or unparseable value; a parse failure only prints its
     * stack trace.
     */
    public int getInt(String key, int defVal) {

        int result = defVal;
        String value = settings.get(key);
        if (value == null || value.isEmpty()) {
            return result;
        }

        try {
            result = Integer.parseInt(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Computes floor(1000000 / |value|): 200 gives 5000 and 3 gives 333333; zero stays 0, and a
     * missing, empty or unparseable value gives 1000.
     */
    public int getIntervalMicros(String key) {

        int result = 1000;
        String value = settings.get(key);
        if (value == null || value.isEmpty()) {
            return result;
        }

        try {
            int millis = Math.abs(Integer.parseInt(value));
            if(millis == 0) {
                result = 0;
            } else {
                result = (int) Math.floor(1000000.0 / millis);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * A missing or empty value is read as 1000; zero yields "0Hz", and unparseable text leaves the
     * initial "1S".
     */
    public String getRateText(String key) {
        String result = "1S";
        String value = settings.get(key);
        if (value == null || value.isEmpty()) {
            value = "1000";
        }

        try {
            int millis = Math.abs(Integer.parseInt(value));
            if(millis == 0) {
                result = "0Hz";
            } else if(millis >= 1000) {
                int hz = millis / 1000;
                result = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHZ", hz);
            } else {
                int seconds = (int) Math.floor(1000.0 / millis + 0.5);
                result = StringFormat.formatWithLocale(Locale.ENGLISH, "%dS", seconds);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the decimal text only in memory; call save to persist it.
     */
    public void setInt(String key, int value) {
        settings.put(key, String.valueOf(value));
    }
}
