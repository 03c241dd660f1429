/*
 * Keeps the app's chosen units for lengths, total-station angles and general angles in one shared
 * instance that is read from and written to an XML file at the path PathManager gives for the
 * units config. load first resets the three fields to the Meter, Gon and Gon defaults and then
 * overlays any codes the parsed file holds. save writes the current codes back under Config/Units
 * and then hands the file's absolute path to AppHelper.copyDatabase. Both post event 2,
 * "afterload" or "aftersave", unless called with silent set. The setters only swap stored enum
 * values, so nothing reaches the file until save runs.
 */
package app.settings;

import android.util.Xml;

import angle.AngleUnit;
import angle.ExtendedAngleUnit;
import angle.LengthUnit;

import app.activity.AppHelper;
import app.config.PrefixedMap;

import events2.EventPoster;

import paths.PathKey;
import paths.PathManager;

import xml.HeaderParser;
import xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class UnitsConfig {

    /**
     * Created lazily by getInstance; a different object from defaults, so changes to it never
     * alter the default values.
     */
    private static UnitsConfig instance;

    /**
     * Built once by the private constructor and never modified in this class, so load can copy
     * Meter, Gon and Gon from it as its starting point.
     */
    private static final UnitsConfig defaults = new UnitsConfig();

    private LengthUnit length;
    private ExtendedAngleUnit tsAngles;
    private AngleUnit genAngles;

    private UnitsConfig() {
        length = LengthUnit.Meter;
        tsAngles = ExtendedAngleUnit.Gon;
        genAngles = AngleUnit.Gon;
    }

    /**
     * Synchronized so that two threads calling it at the same time before creation still end up
     * sharing one instance.
     */
    public static synchronized UnitsConfig getInstance() {
        if (instance == null) {
            instance = new UnitsConfig();
        }

        return instance;
    }

    /**
     * Returns true only when the header parser reports 1 for the units file. On any other result
     * the fields keep the defaults set at the start, not the values held before the call. The
     * event is posted whether or not parsing succeeded.
     */
    public boolean load(boolean silent) {
        UnitsConfig defaults = UnitsConfig.defaults;

        // The reset comes before parsing so that a missing or unreadable file leaves the defaults
        // in place rather than earlier settings.
        synchronized (this) {
            this.length = defaults.length;
            this.tsAngles = defaults.tsAngles;
            this.genAngles = defaults.genAngles;
        }

        boolean success;
        String fileName = PathManager.getInstance().getPath(PathKey.File_UnitsConfig);
        HeaderParser h = new HeaderParser();

        if (h.parseFile(fileName) == 1) {
            PrefixedMap map = h.getValues();
            // Each lookup below uses this prefix and passes the just-reset default code as its
            // fallback. A file holding only a length entry therefore changes length and leaves
            // both angle units at Gon.
            map.setPrefix("config/units");
            this.length = LengthUnit.fromCode(map.getInt("length", length.getCode()));
            this.tsAngles = ExtendedAngleUnit.fromCode(map.getInt("tsangles", tsAngles.getCode()));
            this.genAngles = AngleUnit.fromCode(map.getInt("genangles", genAngles.getCode()));

            success = true;
        } else {
            success = false;
        }

        if (!silent) {
            EventPoster.post(2, "afterload");
        }

        return success;
    }

    /**
     * Deletes any existing file, creates missing parent directories, then writes a fresh document.
     * An IOException during writing ends the write quietly, and the copy and event steps after the
     * try still run.
     */
    public void save(boolean silent) {

        String fileName = PathManager.getInstance().getPath(PathKey.File_UnitsConfig);

        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }

        File dr = file.getParentFile();
        if (dr != null && !dr.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dr.mkdirs();
        }

        try {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();

            XmlSerializer ss = Xml.newSerializer();
            XmlWriter writer = new XmlWriter(ss);
            // Try-with-resources closes the FileWriter after the serializer has been flushed
            // below.
            try (FileWriter os = new FileWriter(file)) {
            ss.setOutput(os);

            writer.writeHeader("UTF-8");
            writer.writeStart("Config");
            writer.writeStart("Units");
            // Each unit is stored as its integer code, which load turns back into an enum through
            // fromCode.
            writer.writeInt("Length", length.getCode());
            writer.writeInt("TSAngles", tsAngles.getCode());
            writer.writeInt("GenAngles", genAngles.getCode());

            writer.writeEnd("Units");
            writer.writeEnd("Config");

            ss.endDocument();
            ss.flush();
            }

        } catch (IOException e) {
        }

        // Runs after the writer is closed, so the copy sees the finished file.
        AppHelper.copyDatabase(file.getAbsolutePath());
        if (!silent) {
            EventPoster.post(2, "aftersave");
        }
    }

    public AngleUnit getGenAngles() {
        return genAngles;
    }

    public LengthUnit getLength() {
        return length;
    }

    public ExtendedAngleUnit getTsAngles() {
        return tsAngles;
    }

    public void setGenAngles(AngleUnit genAngles) {
        this.genAngles = genAngles;
    }

    public void setLength(LengthUnit length) {
        this.length = length;
    }

    public void setTsAngles(ExtendedAngleUnit tsAngles) {
        this.tsAngles = tsAngles;
    }
}
