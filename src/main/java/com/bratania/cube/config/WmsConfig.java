/*
 * Holds the background map's WMS overlay settings in one shared instance and keeps them in a
 * settings file in the config folder. load first resets every field to off or empty, then fills
 * them from the file's values under head/wms; the visible layers travel as one string of names
 * joined by '|'. save rebuilds that string and writes it with the other fields through
 * ConfigXmlFile. load, save and hasLayer are synchronized on the instance; the plain getters and
 * setters are not.
 */
package com.bratania.cube.config;



import java.util.ArrayList;
import java.util.List;

import app.config.PrefixedMap;
import com.bratania.wmslib.VisibleLayerRec;
import paths.PathKey;
import paths.PathManager;
import xml.HeaderParser;

/**
 * Singleton holding the WMS overlay of the background map: whether it is on, which server (by uuid), its
 * transparency (0-100) and the visible layers. Saved as WMS_Config.cfg in the config folder.
 */
public class WmsConfig {

    private static WmsConfig instance = null;

    private boolean enableWms = false;
    private String serverUid = "";
    private int transparency = 0;
    /**
     * Public and mutable: callers add and remove layers directly, and save writes whatever the
     * list holds at that moment.
     */
    public final List<VisibleLayerRec> visibleLayers = new ArrayList<VisibleLayerRec>();

    public static synchronized WmsConfig getInstance() {
        if (instance == null) instance = new WmsConfig();
        return instance;
    }

    private static String fileName() {
        return PathManager.getInstance().getFilePath(PathKey.Folder_Config, "WMS_Config.cfg");
    }

    /** Reads the file; without one the overlay is off with no layers. */
    public synchronized boolean load() {
        // Resetting before the existence check means a missing or unparsable file leaves the
        // overlay off with no layers, not the values held before.
        enableWms = false;
        serverUid = "";
        transparency = 0;
        visibleLayers.clear();
        String filename = fileName();
        if (!ch.qos.logback.core.rolling.PathCheck.exists(filename)) return false;
        HeaderParser parser = new HeaderParser();
        if (parser.parseFile(filename) != 1) return false;
        PrefixedMap map = parser.getValues();
        map.setPrefix("head/wms");
        enableWms = map.getBoolean("enable", false);
        serverUid = map.getString("serveruid", "");
        transparency = map.getInt("transparency", 0);
        String layers = map.getString("layers", "");
        // The bar is escaped because split takes a regular expression; "roads|rivers" gives two
        // layers, and empty pieces from "a||b" or an empty string are skipped.
        for (String name : layers.split("\\|")) {
            if (!name.isEmpty()) visibleLayers.add(new VisibleLayerRec(name));
        }
        return true;
    }

    public synchronized void save() {
        StringBuilder layers = new StringBuilder();
        for (VisibleLayerRec layer : visibleLayers) {
            // The separator goes only between names: layers a and b give "a|b", the form load
            // splits back.
            if (layers.length() > 0) layers.append('|');
            layers.append(layer.getName());
        }
        ConfigXmlFile.save(fileName(), writer -> {
            writer.writeStart("WMS");
            // Enable is stored as "1" or "0".
            writer.writeElement("Enable", enableWms ? "1" : "0");
            writer.writeElement("ServerUid", serverUid);
            writer.writeInt("Transparency", transparency);
            writer.writeElement("Layers", layers.toString());
            writer.writeEnd("WMS");
        });
    }

    public synchronized boolean hasLayer(String name) {
        return VisibleLayerRec.containsLayer(name, visibleLayers);
    }

    public boolean isEnableWms() { return enableWms; }
    public boolean isEnabled() { return enableWms; }
    public void setEnableWms(boolean enable) { this.enableWms = enable; }
    public String getServerUid() { return serverUid; }
    public String getServerName() { return serverUid; }
    /**
     * null is stored as an empty string, so save never writes a null server id.
     */
    public void setServerUid(String uid) { this.serverUid = uid == null ? "" : uid; }
    public int getTransparency() { return transparency; }
    public void setTransparency(int transparency) { this.transparency = transparency; }

    /** The drawing options handed to the server record: the layers' transparency. */
    public int getOptions() { return transparency; }
}
