/*
 * Keeps the point-display settings in one shared instance: label mode, filter type and code,
 * last-point count and display flags. It stores them as XML in DisplayConfig.cfg in the config
 * folder that PathManager resolves. load() calls reset() for defaults and then overwrites each
 * field from the parsed file. save() rewrites the file from scratch and passes its path to
 * AppHelper.copyDatabase. The two enum fields are read back as integers through fromCode(), which
 * falls back to a default for unknown numbers.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import app.files.FileUtils;
import paths.PathKey;
import paths.PathManager;
import xml.HeaderParser;
import xml.XmlWriter;

public class DisplayConfig {
    private static DisplayConfig instance;
    private int autoZoomInTeltanex;
    private String code;
    private FilterType filterType;
    private boolean highlightPlineVertices;
    private int lastPtCount;
    private PtLabelMode ptLabelMode;
    private boolean showPgonInfos;

    /**
     * These values differ from reset(): autoZoomInTeltanex stays 0 and showPgonInfos is always
     * false. reset() derives both from License.
     */
    public DisplayConfig() {
        this.ptLabelMode = PtLabelMode.PTLABEL_SHOWNAME;
        this.filterType = FilterType.NoFiltering;
        this.code = "";
        this.lastPtCount = 100;
        this.showPgonInfos = false;
        this.highlightPlineVertices = false;
    }

    /**
     * The instance is created on the first call and shared after that. The constructor is public
     * as well, so separate instances can exist.
     */
    public static DisplayConfig getInstance() {
        if (instance == null) {
            instance = new DisplayConfig();
        }
        return instance;
    }

    /**
     * Returns false when parseFile does not return 1, and the fields then keep the reset() values.
     * When the file parses, a missing key takes the default given here. That default is 0 for
     * lastptcount and false for showpgoninfos, not reset()'s 100 and its license-based value.
     */
    public boolean load() {
        reset();
        String resolvePath = PathManager.getInstance().resolvePath(PathKey.Folder_Config, "DisplayConfig.cfg");
        HeaderParser headerParser = new HeaderParser();
        boolean failed = false;
        if (headerParser.parseFile(resolvePath) == 1) {
            PrefixedMap values = headerParser.getValues();
            values.setPrefix("head/view_config");
            values.getString("ver");
            // The lookups use lower-case forms of the element names that save() writes under
            // HEAD/View_Config/Display.
            values.setPrefix("head/view_config/display");
            this.ptLabelMode = PtLabelMode.fromCode(values.getInt("content", PtLabelMode.PTLABEL_SHOWNAME.getCode()));
            this.filterType = FilterType.fromCode(values.getInt("type", FilterType.NoFiltering.getCode()));
            this.code = values.getString("code");
            if (this.code == null) {
                this.code = "";
            }
            // A negative stored count is clamped to 0, the same rule setLastPtCount() applies.
            this.lastPtCount = values.getInt("lastptcount", 0);
            if (this.lastPtCount < 0) {
                this.lastPtCount = 0;
            }
            // With no stored value, an expired license gives 0 and any other license gives -1, as
            // in reset().
            this.autoZoomInTeltanex = values.getInt("autozoominstkout", License.isExpired() ? 0 : -1);
            this.showPgonInfos = values.getBoolean("showpgoninfos", false);
            this.highlightPlineVertices = values.getBoolean("highlightplinevertices", false);
        } else {
            failed = true;
        }
        return !failed;
    }

    /**
     * Returns true whatever happens during the write, and it still passes the path to
     * AppHelper.copyDatabase. Any existing file is deleted and missing parent folders are made
     * before writing.
     */
    public boolean save() {
        String resolvePath = PathManager.getInstance().resolvePath(PathKey.Folder_Config, "DisplayConfig.cfg");
        File file = new File(resolvePath);
        if (file.exists()) {
            file.delete();
        }
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileWriter fileWriter = null;
        try {
            file.createNewFile();
            XmlSerializer newSerializer = Xml.newSerializer();
            XmlWriter xmlWriter = new XmlWriter(newSerializer);
            fileWriter = new FileWriter(file);
            newSerializer.setOutput(fileWriter);
            xmlWriter.writeHeader("UTF-8");
            xmlWriter.writeStart("HEAD");
            xmlWriter.writeStart("View_Config");
            // The element names and nesting must stay in step with the lower-case prefixes and
            // keys in load().
            xmlWriter.writeElement("Ver", "1.0.1.1");
            xmlWriter.writeStart("Display");
            xmlWriter.writeCode("Content", this.ptLabelMode);
            xmlWriter.writeCode("Type", this.filterType);
            xmlWriter.writeElement("Code", this.code);
            xmlWriter.writeInt("LastPtCount", this.lastPtCount);
            xmlWriter.writeInt("AutoZoomInStkout", this.autoZoomInTeltanex);
            // Booleans are written as 1 or 0 and read back through getBoolean.
            xmlWriter.writeElement("ShowPgonInfos", this.showPgonInfos ? "1" : "0");
            xmlWriter.writeElement("HighlightPlineVertices", this.highlightPlineVertices ? "1" : "0");
            xmlWriter.writeEnd("Display");
            xmlWriter.writeEnd("View_Config");
            xmlWriter.writeEnd("HEAD");
            newSerializer.endDocument();
            FileUtils.closeQuietly(fileWriter);
        } catch (IOException ignored) {
            // Write errors are ignored
        } finally {
            if (fileWriter != null) {
                FileUtils.closeQuietly(fileWriter);
            }
        }
        AppHelper.copyDatabase(file.getAbsolutePath());
        return true;
    }

    public int getAutoZoomInTeltanex() {
        return this.autoZoomInTeltanex;
    }

    public String getCode() {
        return this.code;
    }

    public FilterType getFilterType() {
        return this.filterType;
    }

    public boolean isHighlightPlineVertices() {
        return this.highlightPlineVertices;
    }

    public int getLastPtCount() {
        return this.lastPtCount;
    }

    public PtLabelMode getPtLabelMode() {
        return this.ptLabelMode;
    }

    public boolean isShowPgonInfos() {
        return this.showPgonInfos;
    }

    /**
     * These are the defaults before every load. showPgonInfos is true only when
     * License.isVersionAtLeast(5) is false, and autoZoomInTeltanex follows the expiry check.
     */
    public void reset() {
        this.ptLabelMode = PtLabelMode.PTLABEL_SHOWNAME;
        this.filterType = FilterType.NoFiltering;
        this.code = "";
        this.lastPtCount = 100;
        this.autoZoomInTeltanex = License.isExpired() ? 0 : -1;
        this.showPgonInfos = !License.isVersionAtLeast(5);
        this.highlightPlineVertices = false;
    }

    /**
     * Null becomes an empty string. Together with the constructor, reset() and load(), this means
     * getCode() never returns null.
     */
    public void setCode(String code) {
        if (code == null) {
            code = "";
        }
        this.code = code;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setHighlightPlineVertices(boolean highlightPlineVertices) {
        this.highlightPlineVertices = highlightPlineVertices;
    }

    /**
     * Negative counts are stored as 0, so -5 stores 0.
     */
    public void setLastPtCount(int i) {
        if (i < 0) {
            i = 0;
        }
        this.lastPtCount = i;
    }

    public void setPtLabelMode(PtLabelMode ptLabelMode) {
        this.ptLabelMode = ptLabelMode;
    }

    public void setShowPgonInfos(boolean showPgonInfos) {
        this.showPgonInfos = showPgonInfos;
    }
}
