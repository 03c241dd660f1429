/*
 * Holds the point settings in one shared instance and persists them as XML under
 * HEAD/Teltanex_PointConfig. The settings are the prompt range, track and info display, the 2D and
 * height record ranges, and a naming flag. Every load() starts from reset() and then overwrites
 * the fields from the parsed file, and it accepts an older key name for the 2D range. save()
 * rewrites the whole file and passes its path to AppHelper.copyDatabase. The record-range setters
 * store absolute values.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.config.PrefixedMap;
import app.files.FileUtils;
import com.bratania.cube.ConvertPointFiles;
import xml.HeaderParser;
import xml.XmlWriter;

/**
 * Teltanex point settings, kept as XML in Teltanex_Point.cfg under the project path.
 */
public class TeltanexPointConfig {
    private static TeltanexPointConfig instance;
    private double promptRange;
    private boolean showTrack;
    private int showInfo;
    private double teltanexRecordRange2D;
    private double teltanexRecordRangeZ;
    private boolean settingName = false;

    public TeltanexPointConfig() {
        reset();
    }

    public static TeltanexPointConfig getInstance() {
        if (instance == null) {
            instance = new TeltanexPointConfig();
        }
        return instance;
    }

    /**
     * Returns false when parseFile does not return 1. Because reset() runs first, the fields then
     * hold exactly the reset() values.
     */
    public boolean load() {
        reset();
        String path = ConvertPointFiles.buildProjectPath(new StringBuilder(), "Teltanex_Point.cfg");
        HeaderParser headerParser = new HeaderParser();
        boolean failed = false;
        if (headerParser.parseFile(path) == 1) {
            PrefixedMap values = headerParser.getValues();
            values.setPrefix("head/teltanex_pointconfig");
            this.promptRange = values.getDouble("promptrange", 0.0d);
            this.showTrack = values.getBoolean("showtrack", false);
            this.showInfo = values.getInt("showinfo", 0);
            // Older files store the 2D range under "stakeoutrecordrange"
            if (values.hasKey("stakeoutrecordrange2d")) {
                // When both keys are present the newer one wins. When neither exists, the 2D range
                // keeps the reset() default of 0.04.
                this.teltanexRecordRange2D = values.getDouble("stakeoutrecordrange2d", 0.0d);
            } else if (values.hasKey("stakeoutrecordrange")) {
                this.teltanexRecordRange2D = values.getDouble("stakeoutrecordrange", 0.0d);
            }
            // A missing height key sets 0 rather than keeping 0.06. Values read here skip the
            // Math.abs that the setters apply, so a negative stored range loads as negative.
            this.teltanexRecordRangeZ = values.getDouble("stakeoutrecordrangez", 0.0d);
            this.settingName = values.getBoolean("settingname", false);
        } else {
            failed = true;
        }
        return !failed;
    }

    /**
     * Always writes the new "StakeoutRecordRange2D" key, so a file read through the old key is
     * upgraded on its next save. On a write error this returns false.
     */
    public boolean save() {
        // The old file is deleted and missing parent folders are made first. The writer is closed
        // inside try and again by closeQuietly in finally. On IOException the catch returns false
        // before copyDatabase runs.
        String path = ConvertPointFiles.buildProjectPath(new StringBuilder(), "Teltanex_Point.cfg");
        File file = new File(path);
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
            xmlWriter.writeStart("Teltanex_PointConfig");
            xmlWriter.writeElement("Ver", "1.0.1.1");
            xmlWriter.writeElement("SettingName", this.settingName ? "1" : "0");
            xmlWriter.writeElement("PromptRange", String.valueOf(this.promptRange));
            xmlWriter.writeElement("ShowTrack", this.showTrack ? "1" : "0");
            xmlWriter.writeElement("ShowInfo", String.valueOf(this.showInfo));
            xmlWriter.writeElement("StakeoutRecordRange2D", String.valueOf(this.teltanexRecordRange2D));
            xmlWriter.writeElement("StakeoutRecordRangeZ", String.valueOf(this.teltanexRecordRangeZ));
            xmlWriter.writeEnd("Teltanex_PointConfig");
            xmlWriter.writeEnd("HEAD");
            newSerializer.endDocument();
            fileWriter.close();
        } catch (IOException ignored) {
            // Write errors are reported to the caller
            return false;
        } finally {
            if (fileWriter != null) {
                FileUtils.closeQuietly(fileWriter);
            }
        }
        AppHelper.copyDatabase(file.getAbsolutePath());
        return true;
    }

    public double getPromptRange() {
        return this.promptRange;
    }

    public int getShowInfo() {
        return this.showInfo;
    }

    public double getTeltanexRecordRange2D() {
        return this.teltanexRecordRange2D;
    }

    public double getTeltanexRecordRangeZ() {
        return this.teltanexRecordRangeZ;
    }

    public boolean isShowTrack() {
        return this.showTrack;
    }

    /**
     * Runs in the constructor and at the start of every load().
     */
    public void reset() {
        this.settingName = false;
        this.promptRange = 1.0d;
        this.showTrack = false;
        this.showInfo = 1;
        this.teltanexRecordRange2D = 0.04d;
        this.teltanexRecordRangeZ = 0.06d;
    }

    public void setPromptRange(double promptRange) {
        this.promptRange = promptRange;
    }

    public void setShowInfo(int showInfo) {
        this.showInfo = showInfo;
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
    }

    /**
     * Stores the absolute value, so -0.05 becomes 0.05.
     */
    public void setTeltanexRecordRange2D(double range) {
        this.teltanexRecordRange2D = Math.abs(range);
    }

    /**
     * Same absolute-value rule for the height range.
     */
    public void setTeltanexRecordRangeZ(double range) {
        this.teltanexRecordRangeZ = Math.abs(range);
    }

    public void setSettingName(boolean settingName) {
        this.settingName = settingName;
    }

    public boolean isSettingName() {
        return this.settingName;
    }
}
