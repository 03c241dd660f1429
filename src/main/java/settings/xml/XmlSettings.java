/*
 * Keeps settings as strings in a map keyed by a dotted path of nested element names below a root
 * tag, with the subclass's initDefaults filling the map at construction and again at the start of
 * every load. load walks the XML file with a pull parser, builds each key from the open tags and
 * stores the text found under it. save moves any existing file to a ".bak" copy, then writes each
 * non-null entry as an element under the root tag. The typed getters parse the stored strings and
 * fall back to the given default, and the putters store strings in the forms the getters read
 * back.
 */
package settings.xml;

import android.content.Context;
import android.util.Xml;

import app.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import xml.XmlWriter;

public abstract class XmlSettings {

    protected String rootTag;
    protected String filePath;
    protected HashMap<String, String> values;

    public XmlSettings(String rootTag, String filePath) {
        this.rootTag = rootTag;
        this.filePath = filePath;
        this.values = new HashMap<String, String>(32);
        // initDefaults runs after rootTag, filePath and an empty map are set, so an implementation
        // can use all three.
        this.initDefaults();
    }

    /**
     * Initialize the default values for each settings.
     */
    protected abstract void initDefaults();

    /**
     * Load the XML settings and deserialize each values.
     *
     * @return 1 if successful, 2 if the file does not exist, otherwise 3.
     */
    public int load() {
        int status = 1;
        try {
            // Clearing and then reapplying the defaults means a key missing from the file ends up
            // with its default, not with a value from an earlier load or put.
            this.values.clear();
            this.initDefaults();
            File file = new File(this.filePath);
            // A missing file is not an error: the defaults stay in place and 2 is returned.
            if (!file.exists()) return 2;
            XmlPullParser parser = Xml.newPullParser();
            FileInputStream fileIn = new FileInputStream(file);
            try {
                parser.setInput(fileIn, "UTF-8");
                int token = parser.getEventType();
                String key = "";
                String value = "";
                while (token != XmlPullParser.END_DOCUMENT) {
                    switch (token) {
                        case XmlPullParser.START_TAG:
                            value = parser.getName();
                            // The root tag name is added to the key bare and each nested tag with
                            // a leading dot, so root "cfg" with child "unit" gives the key
                            // "cfg.unit".
                            value = (value.equals(this.rootTag)) ? value : "." + value;
                            key += value;
                            break;
                        case XmlPullParser.TEXT:
                            String text = parser.getText();
                            // Text containing a newline, such as the whitespace between elements,
                            // becomes empty; under the root alone the key is empty after the root
                            // name is removed, so nothing is stored there.
                            text = (text.contains("\n")) ? "" : text;
                            key = key.replace(this.rootTag, "");
                            if (key.startsWith(".") && !text.contains("\n")) {
                                // Dropping the leading dot turns ".unit" into the stored key
                                // "unit".
                                String subKey = key.substring(1);
                                if (!subKey.isEmpty()) this.values.put(subKey, text);
                            }
                            key += value;
                            break;
                        case XmlPullParser.END_TAG:
                            value = parser.getName();
                            value = (value.equals(this.rootTag)) ? value : "." + value;
                            // replace removes every occurrence of the closing tag's segment, so
                            // ".unit.unit" left after text returns to "", and resetting value
                            // stops the next text from appending a stale name.
                            key = key.replace(value, "");
                            value = "";
                            break;
                    }
                    token = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Values read before the failure stay in the map next to the defaults.
                status = 3;
            } finally {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 3;
        }
        return status;
    }

    /**
     * Save and write the settings into the settings file, keeping the previous file as a
     * ".bak" backup.
     *
     * @param context the context passed on when notifying about the backup and the written file.
     * @return 1 if successful otherwise 3.
     */
    public int save(Context context) {
        int status = 1;
        try {
            File file = new File(this.filePath);
            if (file.exists()) {
                String fileBak = this.filePath + ".bak";
                File fileTo = new File(fileBak);
                if (fileTo.exists()) {
                    try {
                        // An old backup is removed first so the rename below has a free target.
                        fileTo.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 3;
                    }
                }
                if (status == 1) {
                    try {
                        file.renameTo(fileTo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 3;
                    }
                }
                try {
                    // After a successful rename the file no longer exists, so delete only runs if
                    // it is still there.
                    if (status == 1 && file.exists()) {
                        if (!file.delete()) {
                            status = 3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 3;
                }
                // The scanner is told about the backup path even when an earlier step set status
                // to 3.
                FileUtils.notifyMediaScanner(context, fileBak, false);
            }
            if (status == 1) {
                try {
                    if (!file.createNewFile()) status = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 3;
                }
            }
            if (status == 1) {
                XmlSerializer serializer = Xml.newSerializer();
                XmlWriter xmlWriter = new XmlWriter(serializer);
                FileWriter fileOut = new FileWriter(file);
                serializer.setOutput(fileOut);
                xmlWriter.writeHeader("UTF-8");
                xmlWriter.writeStart(this.rootTag);
                // HashMap iteration order decides the element order, so it can differ between
                // saves.
                Iterator<String> keyIterator = values.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String value = this.values.get(key);
                    // Null values and empty keys are skipped; a key set to null with putString
                    // therefore returns to its default after a save and a load.
                    if (value != null && !key.isEmpty()) {
                        xmlWriter.writeElement(key, value);
                    }

                }
                xmlWriter.writeEnd(this.rootTag);
                serializer.endDocument();
                serializer.flush();
                fileOut.close();
                FileUtils.notifyMediaScanner(context, this.filePath, false);
            }
        } catch (Exception e) {
            // Any failure while writing returns 3 without printing the exception.
            status = 3;
        }
        return status;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = this.values.get(key);
        if (value != null && !value.isEmpty()) {
            try {
                // Booleans are stored as integers and any nonzero value is true; text such as
                // "true" fails to parse and gives the default.
                int intValue = Integer.parseInt(value);
                return (intValue != 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        String value = this.values.get(key);
        if (value != null && !value.isEmpty()) {
            try {
                // The "NaN" that putDouble stores is read back as the default, not as NaN.
                if (value.equalsIgnoreCase("NaN")) return defaultValue;
                return Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = this.values.get(key);
        if (value != null && !value.isEmpty()) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        String value = this.values.get(key);
        // Unlike the other getters, a stored empty string is returned as it is rather than
        // replaced by the default.
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        // "1" and "0" are the forms getBoolean parses back.
        this.values.put(key, (value ? "1" : "0"));
    }

    public void putDouble(String key, double value) {
        if (Double.isNaN(value)) {
            this.values.put(key, "NaN");
        } else {
            this.values.put(key, String.valueOf(value));
        }
    }

    public void putInt(String key, int value) {
        this.values.put(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        this.values.put(key, value);
    }
}
