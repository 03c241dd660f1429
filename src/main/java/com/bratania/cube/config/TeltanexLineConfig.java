/*
 * Holds five line settings in one shared instance and stores them as elements under
 * HEAD/Teltanex_LineConfig, at a path built by ConvertPointFiles.buildProjectPath. The constructor
 * applies the reset() defaults. load() overwrites every field from a parsed file. save() deletes
 * and rewrites the file and then passes its path to AppHelper.copyDatabase. showInfo is written
 * and read but has no accessor in this class.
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
 * Teltanex line settings, kept as XML in Teltanex_Line.cfg under the project path.
 */
public class TeltanexLineConfig {
    private static TeltanexLineConfig instance;
    private double mileagePromptRange;
    private double mileagePromptStep;
    private double promptRange;
    private boolean showTrack;
    private int showInfo;

    public TeltanexLineConfig() {
        reset();
    }

    /**
     * Created on the first call, so the first instance starts with the reset() values.
     */
    public static TeltanexLineConfig getInstance() {
        if (instance == null) {
            instance = new TeltanexLineConfig();
        }
        return instance;
    }

    /**
     * No reset() runs first. A failed parse returns false and keeps the current values. A parsed
     * file with a missing key sets that field to 0 or false, not to its reset() default.
     */
    public boolean load() {
        String path = ConvertPointFiles.buildProjectPath(new StringBuilder(), "Teltanex_Line.cfg");
        HeaderParser headerParser = new HeaderParser();
        int parseFile = headerParser.parseFile(path);
        boolean failed = false;
        if (parseFile == 1) {
            PrefixedMap values = headerParser.getValues();
            values.setPrefix("head/teltanex_lineconfig");
            this.promptRange = values.getDouble("promptrange", 0.0d);
            this.showTrack = values.getBoolean("showtrack", false);
            this.showInfo = values.getInt("showinfo", 0);
            this.mileagePromptStep = values.getDouble("mileagepromptstep", 0.0d);
            // The key is spelled mileagepromptrang to match the MileagePromptRang element that
            // save() writes.
            this.mileagePromptRange = values.getDouble("mileagepromptrang", 0.0d);
        } else {
            failed = true;
        }
        return !failed;
    }

    /**
     * Returns false if the file cannot be written.
     */
    public boolean save() {
        // Any existing file is deleted and missing parent folders are made before writing. On
        // IOException the catch returns false, finally still closes the writer, and copyDatabase
        // is skipped.
        String path = ConvertPointFiles.buildProjectPath(new StringBuilder(), "Teltanex_Line.cfg");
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
            xmlWriter.writeStart("Teltanex_LineConfig");
            xmlWriter.writeElement("Ver", "1.0.1.1");
            // Doubles are written with String.valueOf, so 2.0 becomes "2.0". Booleans are written
            // as 1 or 0.
            xmlWriter.writeElement("PromptRange", String.valueOf(this.promptRange));
            xmlWriter.writeElement("ShowTrack", this.showTrack ? "1" : "0");
            xmlWriter.writeElement("ShowInfo", String.valueOf(this.showInfo));
            xmlWriter.writeElement("MileagePromptStep", String.valueOf(this.mileagePromptStep));
            xmlWriter.writeElement("MileagePromptRang", String.valueOf(this.mileagePromptRange));
            xmlWriter.writeEnd("Teltanex_LineConfig");
            xmlWriter.writeEnd("HEAD");
            newSerializer.endDocument();
        } catch (IOException ignored) {
            // Write errors make the save fail
            return false;
        } finally {
            if (fileWriter != null) {
                FileUtils.closeQuietly(fileWriter);
            }
        }
        AppHelper.copyDatabase(file.getAbsolutePath());
        return true;
    }

    public double getMileagePromptRange() {
        return this.mileagePromptRange;
    }

    public double getMileagePromptStep() {
        return this.mileagePromptStep;
    }

    public double getPromptRange() {
        return this.promptRange;
    }

    public boolean isShowTrack() {
        return this.showTrack;
    }

    /**
     * Only the constructor calls this in this class, so these values hold until a load() succeeds
     * or a setter runs.
     */
    public void reset() {
        this.promptRange = 1.0d;
        this.showTrack = false;
        this.showInfo = 1;
        this.mileagePromptStep = 50.0d;
        this.mileagePromptRange = 2.0d;
    }

    /**
     * The setters store values as given, with no range check, so a negative range is kept.
     */
    public void setMileagePromptRange(double mileagePromptRange) {
        this.mileagePromptRange = mileagePromptRange;
    }

    public void setMileagePromptStep(double mileagePromptStep) {
        this.mileagePromptStep = mileagePromptStep;
    }

    public void setPromptRange(double promptRange) {
        this.promptRange = promptRange;
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
    }
}
