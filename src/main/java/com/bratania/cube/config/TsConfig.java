package com.bratania.cube.config;




import app.config.PrefixedMap;
import app.store.InstrumentProfile;
import com.bratania.cube.ConvertPointFiles;
import paths.PathKey;
import paths.PathManager;
import xml.HeaderParser;

/**
 * Singleton holding the total station survey settings: the measured target height and the prism profile.
 * Each project keeps them in its Config/TSConfig.cfg; the operator-level copy (File_DefTSConfig) carries
 * them to the next project.
 */
public class TsConfig {

    private static TsConfig instance = null;

    private double measuredHeight = 0.0;
    private final InstrumentProfile prism = new InstrumentProfile();

    public static synchronized TsConfig getInstance() {
        if (instance == null) instance = new TsConfig();
        return instance;
    }

    private TsConfig() {
        prism.loadDefault();
    }

    private static String projectFile() {
        return ConvertPointFiles.buildProjectPath(new StringBuilder(), "TSConfig.cfg");
    }

    /** Loads the open project's settings; false when it has none yet. */
    public boolean loadDefault() {
        return load(projectFile());
    }

    public void saveDefault() {
        save(projectFile());
    }

    /** Saves the settings as the operator-level defaults for new projects. */
    public void resetAndSave() {
        save(PathManager.getInstance().getFile(PathKey.File_DefTSConfig));
    }

    public boolean load(String fileName) {
        if (!ch.qos.logback.core.rolling.PathCheck.exists(fileName)) return false;
        HeaderParser parser = new HeaderParser();
        if (parser.parseFile(fileName) != 1) return false;
        PrefixedMap map = parser.getValues();
        map.setPrefix("head/tsconfig");
        measuredHeight = map.getDouble("measuredheight", 0.0);
        String uuid = map.getString("prismuuid");
        if (uuid != null && !uuid.isEmpty()) {
            InstrumentProfile loaded = InstrumentProfile.forUuid(uuid);
            if (loaded.isCustom()) {
                loaded.setName(map.getString("prismname"));
                loaded.setModel(map.getInt("prismmodel", loaded.getModel()));
                loaded.setCustomAngles(map.getDouble("prismstartangle", loaded.getStartAngle()),
                        map.getDouble("prismendangle", loaded.getEndAngle()));
            }
            prism.copyFrom(loaded);
        }
        return true;
    }

    public void save(String fileName) {
        ConfigXmlFile.save(fileName, writer -> {
            writer.writeStart("TSConfig");
            writer.writeDouble("MeasuredHeight", measuredHeight);
            writer.writeElement("PrismUuid", prism.getUuid());
            writer.writeElement("PrismName", prism.getName());
            writer.writeInt("PrismModel", prism.getModel());
            writer.writeDouble("PrismStartAngle", prism.getStartAngle());
            writer.writeDouble("PrismEndAngle", prism.getEndAngle());
            writer.writeEnd("TSConfig");
        });
    }

    public double getMeasuredHeight() { return measuredHeight; }
    public void setMeasuredHeight(double measuredHeight) { this.measuredHeight = measuredHeight; }

    /** The height of the target above the point: the measured height, no offset is kept apart from it. */
    public double getTrueHeight() { return measuredHeight; }

    /** The prism profile, or a copy of it when the caller edits it apart from the settings. */
    public InstrumentProfile getPrism(boolean copy) {
        if (!copy) return prism;
        InstrumentProfile p = new InstrumentProfile();
        p.copyFrom(prism);
        return p;
    }

    public void setPrism(InstrumentProfile profile) { prism.copyFrom(profile); }
}
