/*
 * Holds one lazily created shared instance with the settings that decide when a point may be
 * stored. There is one GnssConfig per point kind (auto, topo main and aux antenna, corner,
 * control, quick, GIS, stop-and-go, tilt), plus a point-name step and a code value type.
 * resetDefaults fills in built-in values. loadFromFile resets first, then reads Record.cfg from
 * the config folder and overwrites fields from nested head/storecondition sections. saveToFile
 * writes that same nesting back as XML, and each setter swaps one setting and saves at once. Load,
 * save, reset and the setters all synchronize on the instance, so none of them interleave.
 */
package com.bratania.cube.config;

import android.util.Xml;

import app.activity.AppHelper;
import app.config.PrefixedMap;
import com.geo.parse.GnssSolutionStatus;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;
import xml.HeaderParser;
import xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Access normally goes through getInstance. The point-kind fields are protected, so subclasses can
 * read and replace each GnssConfig directly without the setters' automatic save.
 */
public class RecordConfig {
    /**
     * Created on the first getInstance call and kept from then on; no method here clears it.
     */
    private static RecordConfig instance = null;

    /**
     * Synchronized on the class, so two threads calling at once cannot each build their own
     * instance. The first call only applies resetDefaults: nothing is read from Record.cfg until
     * some caller runs loadFromFile.
     */
    public static synchronized RecordConfig getInstance() {
        if (instance == null) {
            instance = new RecordConfig();
            // Fills the built-in thresholds into the freshly constructed GnssConfig objects before
            // any caller can see the instance.
            instance.resetDefaults();
        }
        return instance;
    }

    /**
     * Holds whatever ran last: resetDefaults (0), the CodeValueType value from Record.cfg, or
     * setCodeSettings.
     */
    public int getCodeValueType() {
        return codeValueType;
    }

    /**
     * Set from PointNameAddStep on load or by setCodeSettings. Both resetDefaults and the field
     * initialiser give 1.
     */
    public int getPointNameAddStep() {
        return pointNameAddStep;
    }

    /**
     * Each point kind owns one GnssConfig. The setters replace these objects wholesale, while
     * resetDefaults and loadFromFile change them in place. A reference fetched from a getter
     * before a setter call no longer belongs to this configuration afterwards.
     */
    protected GnssConfig topoPt = new GnssConfig("TopoPt");
    protected GnssConfig topoPtAux = new GnssConfig("TopoPtAux");
    protected GnssConfig autoPt = new GnssConfig("AutoPt");
    protected GnssConfig controlPt = new GnssConfig("ControlPt");
    protected GnssConfig quickPt = new GnssConfig("QuickPt");
    protected GnssConfig cornerPt = new GnssConfig("CornerPt");
    protected GnssConfig gisPt = new GnssConfig("GISPt");
    /**
     * For stop-and-go, only smoothNumber and quickMode go to and from Record.cfg. Its other values
     * come only from resetDefaults or from an object handed to setStopAndGoPt.
     */
    protected GnssConfig stopAndGoPt = new GnssConfig("Stop&GoPt");
    protected GnssConfig tiltPt = new GnssConfig("TiltPt");


    /**
     * Starts at 1, the same value resetDefaults writes, so a new instance agrees with a reset one.
     */
    protected int pointNameAddStep = 1;
    protected int codeValueType = 0;

    /// 自动点存点条件
    public GnssConfig getAutoPt() { return autoPt; }
    /// 边界点存点条件
    public GnssConfig getControlPt() { return controlPt; }
    /// 拐点存点条件
    public GnssConfig getCornerPt() { return cornerPt; }
    /// 碎部点主天线存点条件
    public GnssConfig getTopoPt() { return topoPt; }
    /// 碎部点副天线存点条件
    public GnssConfig getTopoPtAux() { return topoPtAux; }
    /// 快速点存点条件
    public GnssConfig getQuickPt() { return quickPt; }
    /// 走走停停存点条件
    public GnssConfig getStopAndGoPt() { return stopAndGoPt; }
    /// 一体机存点条件
    public GnssConfig getTiltPt() { return tiltPt; }

    /// 加载模块配置文件
    public synchronized boolean loadFromFile() {
        // Resetting first means any field this method does not read ends with its built-in value,
        // not one left from an earlier load or setter. Examples are limitPlane for the non-control
        // kinds and every stop-and-go threshold. If parsing fails, the reset values are all that
        // remain, except for fields resetDefaults does not touch, such as the ignore flags and
        // quickMode.
        resetDefaults();

        // 读取点功能配置文件
        String path = PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Record.cfg");
        // A new parser on each call, so no values from a previous load remain in its map.
        HeaderParser parser = new HeaderParser();
        // 1: 解析成功
        boolean error = (parser.parseFile(path) != 1);
        // On a parse failure no key is read and the method returns false, with the reset values in
        // place.
        if (!error) {
            // The body runs once: the break at its end always leaves the loop.
            do {
                PrefixedMap values = parser.getValues();
                // setPrefix sets the path that later lookups are relative to. Each section below
                // therefore sets its own prefix before reading; with a prefix left over from the
                // previous section, a key would resolve to another kind's element.
                values.setPrefix("head/storecondition");
                values.getString("ver");

                // Continum自动采集的点
                values.setPrefix("head/storecondition/storecondition_continum/limit");
                // The file stores the status as its integer swig value, and swigToEnum maps it
                // back to a GnssSolutionStatus. ST_RTK_FIX's value is passed as the fallback for
                // this kind.
                autoPt.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_RTK_FIX.swigValue()));
                // The values passed here, such as 0.10 for HRMS, are not the ones resetDefaults
                // sets (0.05 for this kind). Once the file parses, which value a missing key ends
                // with depends on how PrefixedMap.getDouble uses its second argument.
                autoPt.hrms = values.getDouble("hrms", 0.10);      // unit: m
                autoPt.vrms = values.getDouble("vrms", 0.10);      // unit: m
                autoPt.pdop = values.getDouble("pdop", 1.0);
                // These flags are read with no fallback argument, and resetDefaults never sets
                // them. Their value for an absent key therefore rests on PrefixedMap.getBoolean
                // alone.
                autoPt.ignoreHrms = values.getBoolean("ignorehrms");
                autoPt.ignoreVrms = values.getBoolean("ignorevrms");
                autoPt.ignorePdop = values.getBoolean("ignorepdop");
                // Read as a float with 4 passed as the fallback, while resetDefaults sets 5.0f for
                // this kind.
                autoPt.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                // Limit and Option are sibling sections under each kind: thresholds come from
                // Limit, while smoothing and step settings come from Option.
                values.setPrefix("head/storecondition/storecondition_continum/option");
                autoPt.smoothNumber = values.getInt("smoothnumber", 1);
                // autoMode goes through getInteger with no fallback, unlike smoothNumber, which
                // uses getInt with 1.
                autoPt.autoMode = values.getInteger("automode");
                autoPt.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                // No fallback is passed here. resetDefaults uses NaN to mean unset, and saveToFile
                // writes an empty StepLengthZ element for NaN, so an unset value reaches this read
                // as an empty element.
                autoPt.stepLengthZ = values.getDoubleValue("steplengthz");

                // LandForm碎石点主天线
                values.setPrefix("head/storecondition/storecondition_landform/limit");
                // The landform section feeds topoPt, the main-antenna topo point. It reads the
                // same limit keys as the auto point, plus quickmode.
                topoPt.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_RTK_FIX.swigValue()));
                topoPt.hrms = values.getDouble("hrms", 0.10);      // unit: m
                topoPt.vrms = values.getDouble("vrms", 0.10);      // unit: m
                topoPt.pdop = values.getDouble("pdop", 1.0);
                topoPt.ignoreHrms = values.getBoolean("ignorehrms");
                topoPt.ignoreVrms = values.getBoolean("ignorevrms");
                topoPt.ignorePdop = values.getBoolean("ignorepdop");
                topoPt.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                // Here quickmode sits under Limit, and saveToFile writes QuickMode inside Limit
                // for both landform sections. Stop-and-go keeps it under Option instead.
                topoPt.quickMode = values.getBoolean("quickmode");
                // Landform has no extra Option keys; it reads the same four as the auto point.
                values.setPrefix("head/storecondition/storecondition_landform/option");
                topoPt.smoothNumber = values.getInt("smoothnumber", 1);
                topoPt.autoMode = values.getInteger("automode");
                topoPt.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                topoPt.stepLengthZ = values.getDoubleValue("steplengthz");

                // LandFormAux碎石点副天线
                values.setPrefix("head/storecondition/storecondition_landform_aux/limit");
                // The aux antenna differs from the main one only in its status fallback:
                // ST_GPS_FIX's value instead of ST_RTK_FIX's.
                topoPtAux.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_GPS_FIX.swigValue()));
                topoPtAux.hrms = values.getDouble("hrms", 0.10);      // unit: m
                topoPtAux.vrms = values.getDouble("vrms", 0.10);      // unit: m
                topoPtAux.pdop = values.getDouble("pdop", 1.0);
                topoPtAux.ignoreHrms = values.getBoolean("ignorehrms");
                topoPtAux.ignoreVrms = values.getBoolean("ignorevrms");
                topoPtAux.ignorePdop = values.getBoolean("ignorepdop");
                topoPtAux.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                topoPtAux.quickMode = values.getBoolean("quickmode");
                values.setPrefix("head/storecondition/storecondition_landform_aux/option");
                topoPtAux.smoothNumber = values.getInt("smoothnumber", 1);
                topoPtAux.autoMode = values.getInteger("automode");
                topoPtAux.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                topoPtAux.stepLengthZ = values.getDoubleValue("steplengthz");

                // Corner拐点
                values.setPrefix("head/storecondition/storecondition_corner/limit");
                // Corner reads the common key set. resetDefaults gives it smoothNumber 20, but the
                // value passed below for a missing smoothnumber is 1.
                cornerPt.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_RTK_FIX.swigValue()));
                cornerPt.hrms = values.getDouble("hrms", 0.10);      // unit: m
                cornerPt.vrms = values.getDouble("vrms", 0.10);      // unit: m
                cornerPt.pdop = values.getDouble("pdop", 1.0);
                cornerPt.ignoreHrms = values.getBoolean("ignorehrms");
                cornerPt.ignoreVrms = values.getBoolean("ignorevrms");
                cornerPt.ignorePdop = values.getBoolean("ignorepdop");
                cornerPt.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                values.setPrefix("head/storecondition/storecondition_corner/option");
                cornerPt.smoothNumber = values.getInt("smoothnumber", 1);
                cornerPt.autoMode = values.getInteger("automode");
                cornerPt.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                cornerPt.stepLengthZ = values.getDoubleValue("steplengthz");

                // control界址点
                values.setPrefix("head/storecondition/storecondition_control/limit");
                // The control section reads the widest key set of any kind: the common limits,
                // plane and height limits, and four extra Option counts.
                controlPt.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_RTK_FIX.swigValue()));
                controlPt.hrms = values.getDouble("hrms", 0.10);      // unit: m
                controlPt.vrms = values.getDouble("vrms", 0.10);      // unit: m
                controlPt.pdop = values.getDouble("pdop", 1.0);
                controlPt.ignoreHrms = values.getBoolean("ignorehrms");
                controlPt.ignoreVrms = values.getBoolean("ignorevrms");
                controlPt.ignorePdop = values.getBoolean("ignorepdop");
                controlPt.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                controlPt.limitPlane = values.getDouble("limitplane", 0.1);     // unit: m
                // The key is spelled limithight and pairs with the LimitHight element saveToFile
                // writes. Renaming only one side breaks the round trip.
                controlPt.limitHeight = values.getDouble("limithight", 0.1);    // unit: m
                values.setPrefix("head/storecondition/storecondition_control/option");
                controlPt.smoothNumber = values.getInt("smoothnumber", 1);
                controlPt.autoMode = values.getInteger("automode");
                controlPt.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                controlPt.stepLengthZ = values.getDoubleValue("steplengthz");
                // smoothCount, smoothInterval and repeatCount are read and written only for
                // control. resetDefaults sets smoothInterval and repeatCount to 2 here, while the
                // values passed on load are 3.
                controlPt.smoothCount = values.getInt("smoothcount", 10);
                controlPt.smoothInterval = values.getInt("smoothinterval", 3);
                controlPt.repeatCount = values.getInt("repeatcount", 3);
                // Spelled fixeddeleay, to pair with the FixedDeleay element written on save.
                controlPt.fixedDelay = values.getInt("fixeddeleay", 15);

                // Quick GIS点
                values.setPrefix("head/storecondition/storecondition_quick/limit");
                // For the quick point, resetDefaults uses ST_FRTK_FIX and an ageOfDiff of 30. The
                // fallbacks passed here are ST_RTK_FIX's value and 4.
                quickPt.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_RTK_FIX.swigValue()));
                quickPt.hrms = values.getDouble("hrms", 0.10);      // unit: m
                quickPt.vrms = values.getDouble("vrms", 0.10);      // unit: m
                quickPt.pdop = values.getDouble("pdop", 1.0);
                quickPt.ignoreHrms = values.getBoolean("ignorehrms");
                quickPt.ignoreVrms = values.getBoolean("ignorevrms");
                quickPt.ignorePdop = values.getBoolean("ignorepdop");
                quickPt.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                values.setPrefix("head/storecondition/storecondition_quick/option");
                quickPt.smoothNumber = values.getInt("smoothnumber", 1);
                quickPt.autoMode = values.getInteger("automode");
                quickPt.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                quickPt.stepLengthZ = values.getDoubleValue("steplengthz");

                // GIS点
                values.setPrefix("head/storecondition/storecondition_gis/limit");
                // GIS passes looser values than the other kinds: ST_DGPS_FIX's value, HRMS 1.0,
                // VRMS 1.5 and PDOP 3.0. resetDefaults uses 0.3, 0.5 and 3.0.
                gisPt.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_DGPS_FIX.swigValue()));
                gisPt.hrms = values.getDouble("hrms", 1.0);      // unit: m
                gisPt.vrms = values.getDouble("vrms", 1.5);      // unit: m
                gisPt.pdop = values.getDouble("pdop", 3.0);
                gisPt.ignoreHrms = values.getBoolean("ignorehrms");
                gisPt.ignoreVrms = values.getBoolean("ignorevrms");
                gisPt.ignorePdop = values.getBoolean("ignorepdop");
                gisPt.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                values.setPrefix("head/storecondition/storecondition_gis/option");
                gisPt.smoothNumber = values.getInt("smoothnumber", 1);
                gisPt.autoMode = values.getInteger("automode");
                gisPt.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                gisPt.stepLengthZ = values.getDoubleValue("steplengthz");

                // 走走停停
                values.setPrefix("head/storecondition/storecondition_stopandgo/option");
                // Stop-and-go has only an Option section; no Limit is read, and saveToFile writes
                // none.
                stopAndGoPt.smoothNumber = values.getInt("smoothnumber", 1);
                stopAndGoPt.quickMode = values.getBoolean("quickmode");

                // Tilt倾斜点
                values.setPrefix("head/storecondition/storecondition_tilt/limit");
                tiltPt.solutionStatus = GnssSolutionStatus.swigToEnum(values.getInt("posstate", GnssSolutionStatus.ST_RTK_FIX.swigValue()));
                tiltPt.hrms = values.getDouble("hrms", 0.10);      // unit: m
                tiltPt.vrms = values.getDouble("vrms", 0.10);      // unit: m
                tiltPt.pdop = values.getDouble("pdop", 1.0);
                tiltPt.ignoreHrms = values.getBoolean("ignorehrms");
                tiltPt.ignoreVrms = values.getBoolean("ignorevrms");
                tiltPt.ignorePdop = values.getBoolean("ignorepdop");
                tiltPt.ageOfDiff = values.getFloat("ageofdiff", 4.f);
                values.setPrefix("head/storecondition/storecondition_tilt/option");
                tiltPt.smoothNumber = values.getInt("smoothnumber", 1);
                tiltPt.autoMode = values.getInteger("automode");
                tiltPt.stepLength = values.getDouble("steplength", 5.0);         // unit: m
                tiltPt.stepLengthZ = values.getDoubleValue("steplengthz");
                tiltPt.fixedDelay = values.getInt("fixeddeleay", 15);

                // PointName
                values.setPrefix("head/storecondition");
                // These two keys sit directly under storecondition, so the prefix returns to that
                // level after the per-kind sections. saveToFile writes them last inside
                // StoreCondition.
                pointNameAddStep = values.getInt("pointnameaddstep", 1);
                codeValueType = values.getInt("codevaluetype", 0);
                break;
            } while (true);
        }

        // True only when parseFile returned 1; it says nothing about whether any single key was
        // present.
        return !error;
    }

    /// 保存模块配置文件
    public synchronized boolean saveToFile() {
        // Declared outside the try so the catch block can still close it when writing fails part
        // way.
        FileWriter fileWriter = null;
        try {
            // 创建参数文件
            File file = FileUtils.createFile(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Record.cfg"));
            // A null file means it could not be created, so false is returned before any writer is
            // opened.
            if (file == null) { return false; }

            // Android's Xml.newSerializer returns an XmlPullParser serializer. XmlWriter wraps it,
            // and both write to the output set just below.
            XmlSerializer xmlSerializer = Xml.newSerializer();
            XmlWriter writer = new XmlWriter(xmlSerializer);

            // FileWriter opens the file for overwriting, so the tree written here replaces all
            // earlier content instead of being appended to it.
            fileWriter = new FileWriter(file);
            xmlSerializer.setOutput(fileWriter);
            // The XML declaration must come before the root element, so the header is written
            // first.
            writer.writeHeader("UTF-8");

            // The nesting HEAD/StoreCondition/kind/Limit and Option mirrors the
            // head/storecondition prefixes loadFromFile uses. Each writeStart is matched by a
            // writeEnd of the same name, in reverse order.
            writer.writeStart("HEAD");      // 根节点
            {
                writer.writeStart("StoreCondition");
                {
                    writer.writeElement("Ver", "1.0.1.1");
                    writer.writeStart("StoreCondition_Continum");
                    {
                        writer.writeStart("Limit");
                        {
                            // swigValue stores the enum as the integer that swigToEnum turns back
                            // on load. The field must not be null: swigValue would throw a
                            // NullPointerException, which the IOException catch does not handle.
                            writer.writeElement("PosState", String.valueOf(autoPt.solutionStatus.swigValue()));
                            // Locale.ENGLISH fixes the decimal separator to a dot whatever the
                            // device locale, and %.4f keeps four places. For example, 0.05 becomes
                            // "0.0500" and 0.00004 becomes "0.0000".
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", autoPt.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", autoPt.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", autoPt.pdop));
                            // Booleans are stored as "1" or "0".
                            writer.writeElement("IgnoreHRMS", autoPt.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", autoPt.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", autoPt.ignorePdop?"1":"0");
                            // ageOfDiff is a float written with String.valueOf rather than the
                            // four-place format, so 5.0f becomes "5.0" and 30.0f becomes "30.0".
                            writer.writeElement("AgeOfDiff", String.valueOf(autoPt.ageOfDiff));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(autoPt.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(autoPt.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", autoPt.stepLength));
                            // NaN is resetDefaults' marker for unset. Formatting it with %.4f
                            // would produce the text "NaN", so an empty element is written
                            // instead.
                            if (!Double.isNaN(autoPt.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", autoPt.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_Continum");

                    // Each point kind after this repeats the Continum layout, with the extra
                    // elements noted at that kind.
                    writer.writeStart("StoreCondition_LandForm");
                    {
                        writer.writeStart("Limit");
                        {
                            writer.writeElement("PosState", String.valueOf(topoPt.solutionStatus.swigValue()));
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPt.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPt.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPt.pdop));
                            writer.writeElement("IgnoreHRMS", topoPt.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", topoPt.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", topoPt.ignorePdop?"1":"0");
                            // QuickMode goes inside Limit for landform, where loadFromFile looks
                            // for it.
                            writer.writeElement("QuickMode", topoPt.quickMode?"1":"0");
                            writer.writeElement("AgeOfDiff", String.valueOf(topoPt.ageOfDiff));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(topoPt.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(topoPt.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPt.stepLength));
                            if (!Double.isNaN(topoPt.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPt.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_LandForm");

                    // The aux antenna gets the same elements as the main antenna, and they load
                    // back into topoPtAux.
                    writer.writeStart("StoreCondition_LandForm_Aux");
                    {
                        writer.writeStart("Limit");
                        {
                            writer.writeElement("PosState", String.valueOf(topoPtAux.solutionStatus.swigValue()));
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPtAux.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPtAux.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPtAux.pdop));
                            writer.writeElement("IgnoreHRMS", topoPtAux.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", topoPtAux.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", topoPtAux.ignorePdop?"1":"0");
                            writer.writeElement("QuickMode", topoPtAux.quickMode?"1":"0");
                            writer.writeElement("AgeOfDiff", String.valueOf(topoPtAux.ageOfDiff));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(topoPtAux.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(topoPtAux.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPtAux.stepLength));
                            if (!Double.isNaN(topoPtAux.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", topoPtAux.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_LandForm_Aux");

                    // Corner writes only the common Limit and Option elements.
                    writer.writeStart("StoreCondition_Corner");
                    {
                        writer.writeStart("Limit");
                        {
                            writer.writeElement("PosState", String.valueOf(cornerPt.solutionStatus.swigValue()));
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", cornerPt.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", cornerPt.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", cornerPt.pdop));
                            writer.writeElement("IgnoreHRMS", cornerPt.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", cornerPt.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", cornerPt.ignorePdop?"1":"0");
                            writer.writeElement("AgeOfDiff", String.valueOf(cornerPt.ageOfDiff));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(cornerPt.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(cornerPt.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", cornerPt.stepLength));
                            if (!Double.isNaN(cornerPt.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", cornerPt.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_Corner");

                    // Control adds LimitPlane and LimitHight to Limit and four counts to Option;
                    // loadFromFile reads these elements only for this kind.
                    writer.writeStart("StoreCondition_Control");
                    {
                        writer.writeStart("Limit");
                        {
                            writer.writeElement("PosState", String.valueOf(controlPt.solutionStatus.swigValue()));
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", controlPt.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", controlPt.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", controlPt.pdop));
                            writer.writeElement("IgnoreHRMS", controlPt.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", controlPt.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", controlPt.ignorePdop?"1":"0");
                            writer.writeElement("AgeOfDiff", String.valueOf(controlPt.ageOfDiff));
                            writer.writeElement("LimitPlane", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", controlPt.limitPlane));
                            writer.writeElement("LimitHight", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", controlPt.limitHeight));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(controlPt.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(controlPt.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", controlPt.stepLength));
                            if (!Double.isNaN(controlPt.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", controlPt.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                            writer.writeElement("SmoothCount", String.valueOf(controlPt.smoothCount));
                            writer.writeElement("SmoothInterval", String.valueOf(controlPt.smoothInterval));
                            writer.writeElement("RepeatCount", String.valueOf(controlPt.repeatCount));
                            // FixedDeleay keeps the spelling loadFromFile looks up as fixeddeleay.
                            writer.writeElement("FixedDeleay", String.valueOf(controlPt.fixedDelay));
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_Control");

                    writer.writeStart("StoreCondition_Quick");
                    {
                        writer.writeStart("Limit");
                        {
                            writer.writeElement("PosState", String.valueOf(quickPt.solutionStatus.swigValue()));
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", quickPt.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", quickPt.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", quickPt.pdop));
                            writer.writeElement("IgnoreHRMS", quickPt.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", quickPt.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", quickPt.ignorePdop?"1":"0");
                            writer.writeElement("AgeOfDiff", String.valueOf(quickPt.ageOfDiff));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(quickPt.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(quickPt.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", quickPt.stepLength));
                            if (!Double.isNaN(quickPt.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", quickPt.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_Quick");

                    // The GIS section holds the common elements; its looser values come from the
                    // object, not from anything here.
                    writer.writeStart("StoreCondition_GIS");
                    {
                        writer.writeStart("Limit");
                        {
                            writer.writeElement("PosState", String.valueOf(gisPt.solutionStatus.swigValue()));
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", gisPt.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", gisPt.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", gisPt.pdop));
                            writer.writeElement("IgnoreHRMS", gisPt.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", gisPt.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", gisPt.ignorePdop?"1":"0");
                            writer.writeElement("AgeOfDiff", String.valueOf(gisPt.ageOfDiff));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(gisPt.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(gisPt.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", gisPt.stepLength));
                            if (!Double.isNaN(gisPt.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", gisPt.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_GIS");

                    // Stop-and-go writes only Option with SmoothNumber and QuickMode, so its
                    // thresholds live only in memory.
                    writer.writeStart("StoreCondition_StopAndGo");
                    {
                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(stopAndGoPt.smoothNumber));
                            writer.writeElement("QuickMode", stopAndGoPt.quickMode?"1":"0");
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_StopAndGo");

                    writer.writeStart("StoreCondition_Tilt");
                    {
                        writer.writeStart("Limit");
                        {
                            writer.writeElement("PosState", String.valueOf(tiltPt.solutionStatus.swigValue()));
                            writer.writeElement("HRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", tiltPt.hrms));
                            writer.writeElement("VRMS", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", tiltPt.vrms));
                            writer.writeElement("PDOP", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", tiltPt.pdop));
                            writer.writeElement("IgnoreHRMS", tiltPt.ignoreHrms?"1":"0");
                            writer.writeElement("IgnoreVRMS", tiltPt.ignoreVrms?"1":"0");
                            writer.writeElement("IgnorePDOP", tiltPt.ignorePdop?"1":"0");
                            writer.writeElement("AgeOfDiff", String.valueOf(tiltPt.ageOfDiff));
                        }
                        writer.writeEnd("Limit");

                        writer.writeStart("Option");
                        {
                            writer.writeElement("SmoothNumber", String.valueOf(tiltPt.smoothNumber));
                            writer.writeElement("AutoMode", String.valueOf(tiltPt.autoMode));
                            writer.writeElement("StepLength", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", tiltPt.stepLength));
                            if (!Double.isNaN(tiltPt.stepLengthZ)) {
                                writer.writeElement("StepLengthZ", StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", tiltPt.stepLengthZ));
                            } else {
                                writer.writeElement("StepLengthZ", "");
                            }
                            // Besides control, tilt is the only kind that saves fixedDelay.
                            writer.writeElement("FixedDeleay", String.valueOf(tiltPt.fixedDelay));
                        }
                        writer.writeEnd("Option");
                    }
                    writer.writeEnd("StoreCondition_Tilt");

                    // Written after every point kind but still inside StoreCondition, where
                    // loadFromFile reads them.
                    writer.writeElement("PointNameAddStep", String.valueOf(pointNameAddStep));
                    writer.writeElement("CodeValueType", String.valueOf(codeValueType));
                }
                writer.writeEnd("StoreCondition");
            }
            writer.writeEnd("HEAD");

            // endDocument closes any tags still open and, like flush, pushes buffered text into
            // the FileWriter. Closing the writer first would lose that buffered output.
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            fileWriter.close();

            file.getAbsolutePath();
            // Runs only after the writer is closed, so the path handed over points at the finished
            // file.
            AppHelper.copyDatabase(file.getAbsolutePath());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            app.files.FileUtils.closeQuietly(fileWriter);
            return false;
        }
    }

    /**
     * The two fields change even if the save fails; the return value only reports whether
     * Record.cfg was written.
     */
    public synchronized boolean setCodeSettings(int addStep, int valueType) {
        this.pointNameAddStep = addStep;
        this.codeValueType = valueType;
        return saveToFile();
    }

    /**
     * Stores the caller's object itself, not a copy. Later changes the caller makes to it also
     * change this configuration, but they reach the file only at the next save. A null argument
     * makes saveToFile throw a NullPointerException when it reads the fields.
     */
    public synchronized boolean setAutoPt(GnssConfig autoPt) {
        this.autoPt = autoPt;
        return saveToFile();
    }

    /**
     * As with setAutoPt, the field is replaced before saving, so a false return still leaves the
     * new object in use.
     */
    public synchronized boolean setControlPt(GnssConfig controlPt) {
        this.controlPt = controlPt;
        return saveToFile();
    }

    /**
     * After this call, an object earlier obtained from getCornerPt no longer reflects the stored
     * setting.
     */
    public synchronized boolean setCornerPt(GnssConfig cornerPt) {
        this.cornerPt = cornerPt;
        return saveToFile();
    }

    /**
     * The new object becomes the main-antenna topo setting, and its quickMode is saved under the
     * landform Limit section.
     */
    public synchronized boolean setTopoPt(GnssConfig topoPt) {
        this.topoPt = topoPt;
        return saveToFile();
    }

    /**
     * The whole file is rewritten, not just the landform_aux section, because saveToFile always
     * writes every kind.
     */
    public synchronized boolean setTopoPtAux(GnssConfig topoPtAux) {
        this.topoPtAux = topoPtAux;
        return saveToFile();
    }

    /**
     * Same replace-then-save flow for the quick point, whose object is then serialized under
     * StoreCondition_Quick.
     */
    public synchronized boolean setQuickPt(GnssConfig quickPt) {
        this.quickPt = quickPt;
        return saveToFile();
    }

    /**
     * Only smoothNumber and quickMode of the passed object reach the file. A later resetDefaults
     * or loadFromFile writes into this same object, so the caller sees those changes too.
     */
    public synchronized boolean setStopAndGoPt(GnssConfig stopAndGoPt) {
        this.stopAndGoPt = stopAndGoPt;
        return saveToFile();
    }

    /**
     * The tilt object is replaced, and its fixedDelay is saved alongside the common elements.
     */
    public synchronized boolean setTiltPt(GnssConfig tiltPt) {
        this.tiltPt = tiltPt;
        return saveToFile();
    }

    /**
     * Writes built-in values into the existing GnssConfig objects instead of creating new ones, so
     * references obtained from the getters see the reset. It leaves the ignore flags and quickMode
     * alone. The count and delay fields are set only for control, plus fixedDelay for tilt.
     */
    public synchronized void resetDefaults() {
        // These values apply on first use and at the start of every loadFromFile. The fallbacks
        // passed to the getters in loadFromFile are a separate set.
        topoPt.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
        topoPt.hrms = 0.05;      // unit: m
        topoPt.vrms = 0.10;      // unit: m
        topoPt.pdop = 3.0;
        topoPt.ageOfDiff = 5.0f;
        topoPt.limitPlane = 0.05;     // unit: m
        topoPt.limitHeight = 0.10;    // unit: m
        topoPt.smoothNumber = 1;
        topoPt.autoMode = 0;
        topoPt.stepLength = 5.0;      // unit: m
        topoPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset

        // The aux antenna accepts GPS-fix status with looser limits than the main antenna: 0.1 and
        // 0.2 m against 0.05 and 0.10 m, and PDOP 4.0 against 3.0.
        topoPtAux.solutionStatus = GnssSolutionStatus.ST_GPS_FIX;
        topoPtAux.hrms = 0.1;      // unit: m
        topoPtAux.vrms = 0.2;      // unit: m
        topoPtAux.pdop = 4.0;
        topoPtAux.ageOfDiff = 5.0f;
        topoPtAux.limitPlane = 0.10;     // unit: m
        topoPtAux.limitHeight = 0.10;    // unit: m
        topoPtAux.smoothNumber = 1;
        topoPtAux.autoMode = 0;
        topoPtAux.stepLength = 5.0;      // unit: m
        topoPtAux.stepLengthZ = Double.NaN;    // unit: m, NaN when unset

        autoPt.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
        autoPt.hrms = 0.05;      // unit: m
        autoPt.vrms = 0.10;      // unit: m
        autoPt.pdop = 3.0;
        autoPt.ageOfDiff = 5.0f;
        autoPt.limitPlane = 0.05;     // unit: m
        autoPt.limitHeight = 0.10;    // unit: m
        autoPt.smoothNumber = 1;
        autoPt.autoMode = 0;
        autoPt.stepLength = 5.0;      // unit: m
        autoPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset

        cornerPt.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
        cornerPt.hrms = 0.05;      // unit: m
        cornerPt.vrms = 0.10;      // unit: m
        cornerPt.pdop = 3.0;
        cornerPt.ageOfDiff = 5.0f;
        cornerPt.limitPlane = 0.05;     // unit: m
        cornerPt.limitHeight = 0.10;    // unit: m
        // Corner uses 20 for smoothNumber and control uses 30, where most other kinds use 1.
        cornerPt.smoothNumber = 20;
        cornerPt.autoMode = 0;
        cornerPt.stepLength = 5.0;      // unit: m
        cornerPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset

        controlPt.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
        controlPt.hrms = 0.03;      // unit: m
        controlPt.vrms = 0.05;      // unit: m
        controlPt.pdop = 3.0;
        controlPt.ageOfDiff = 5.0f;
        controlPt.limitPlane = 0.03;     // unit: m
        controlPt.limitHeight = 0.05;    // unit: m
        controlPt.smoothNumber = 30;
        controlPt.autoMode = 0;
        controlPt.stepLength = 5.0;      // unit: m
        controlPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset
        // Apart from tilt's fixedDelay, control is the only kind whose count and delay fields are
        // set here.
        controlPt.smoothCount = 10;
        controlPt.smoothInterval = 2;
        controlPt.repeatCount = 2;
        controlPt.fixedDelay = 15;

        // Quick points default to ST_FRTK_FIX with an ageOfDiff of 30, the highest age among the
        // kinds.
        quickPt.solutionStatus = GnssSolutionStatus.ST_FRTK_FIX;
        quickPt.hrms = 0.2;      // unit: m
        quickPt.vrms = 0.3;      // unit: m
        quickPt.pdop = 3.0;
        quickPt.ageOfDiff = 30.0f;
        quickPt.limitPlane = 0.2;     // unit: m
        quickPt.limitHeight = 0.3;    // unit: m
        quickPt.smoothNumber = 1;
        quickPt.autoMode = 0;
        quickPt.stepLength = 5.0;      // unit: m
        quickPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset

        // GIS defaults to ST_DGPS_FIX with 0.3 and 0.5 m limits and an ageOfDiff of 10.
        gisPt.solutionStatus = GnssSolutionStatus.ST_DGPS_FIX;
        gisPt.hrms = 0.3;      // unit: m
        gisPt.vrms = 0.5;      // unit: m
        gisPt.pdop = 3.0;
        gisPt.ageOfDiff = 10.0f;
        gisPt.limitPlane = 0.3;     // unit: m
        gisPt.limitHeight = 0.5;    // unit: m
        gisPt.smoothNumber = 1;
        gisPt.autoMode = 0;
        gisPt.stepLength = 5.0;      // unit: m
        gisPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset

        // Stop-and-go uses 99.99 for its limits and 0 for ageOfDiff. These fields are never saved
        // or loaded, so after a load they always hold exactly these values.
        stopAndGoPt.solutionStatus = GnssSolutionStatus.ST_GPS_FIX;
        stopAndGoPt.hrms = 99.99;      // unit: m
        stopAndGoPt.vrms = 99.99;      // unit: m
        stopAndGoPt.pdop = 99.99;
        stopAndGoPt.ageOfDiff = 0.0f;
        stopAndGoPt.limitPlane = 99.99;     // unit: m
        stopAndGoPt.limitHeight = 99.99;    // unit: m
        stopAndGoPt.smoothNumber = 30;
        stopAndGoPt.autoMode = 0;
        stopAndGoPt.stepLength = 5.0;      // unit: m
        stopAndGoPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset

        tiltPt.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
        tiltPt.hrms = 0.05;      // unit: m
        tiltPt.vrms = 0.10;      // unit: m
        tiltPt.pdop = 3.0;
        tiltPt.ageOfDiff = 5.0f;
        tiltPt.limitPlane = 0.05;     // unit: m
        tiltPt.limitHeight = 0.10;    // unit: m
        tiltPt.smoothNumber = 1;
        tiltPt.autoMode = 0;
        tiltPt.stepLength = 5.0;      // unit: m
        tiltPt.stepLengthZ = Double.NaN;    // unit: m, NaN when unset
        // Tilt's reset delay is 3, while loadFromFile passes 15 for a missing fixeddeleay.
        tiltPt.fixedDelay = 3;

        // Same values as the field initialisers, so a reset instance and a fresh one agree.
        pointNameAddStep = 1;
        codeValueType = 0;
    }
}
