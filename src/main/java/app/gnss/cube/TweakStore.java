/*
 * Keeps tweak groups by name, rebuilds the built-in defaults, and copies values to and from a flat
 * string property map. The constructor calls reset, so both sign-change groups exist from the
 * start. load then overrides them from stored properties, and save writes every entry back under
 * the same keys, so a save followed by a load restores the values.
 */
package app.gnss.cube;

import java.util.HashMap;

public class TweakStore {

    protected HashMap<String, TweakGroup> entries;

    public TweakStore() {
        entries = new HashMap<String, TweakGroup>(32);
        reset();
    }

    /**
     * Returns null for an unknown group name.
     */
    public TweakGroup get(String groupName) {
    	return entries.get(groupName);
    }

    public void reset() {
        // Clearing and creating fresh TweakValue objects drops any loaded values, so stored
        // settings return only after another load.
        entries.clear();

        final String lNone = RoadDataHolder.RoadMode.rdNone.getName();
        final String lAB = RoadDataHolder.RoadMode.rdAB.getName();
        final String lBA = RoadDataHolder.RoadMode.rdBA.getName();
        final String lDH = RoadDataHolder.RoadMode.rtRalveLixMovDir.getName();

        // value type 3 is boolean
        TweakGroup g = new TweakGroup("CubeSP_TeltanexData1");
        TweakValue tw;
        // The first group holds a lateral and a longitudinal sign flag for each of the four road
        // modes, eight entries in all, each of type 3 and default false.
        tw = new TweakValue(lNone, "lateralDistFromNearestRow-signChange",
                3, false);
        // fullKey joins the road code and value key in the same form that TweakGroup.find builds,
        // so lookups by road mode find these entries.
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lNone, "longitudinalDistFromNearestPt-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lAB, "lateralDistFromNearestRow-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lAB, "longitudinalDistFromNearestPt-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lBA, "lateralDistFromNearestRow-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lBA, "longitudinalDistFromNearestPt-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lDH, "lateralDistFromNearestRow-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lDH, "longitudinalDistFromNearestPt-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        // Groups are keyed by name; TeltanexSignFixer fetches them by these exact strings.
        entries.put(g.name, g);

        FixType ft = FixType.NoFix;
        
        // The second group holds one zAdjust sign flag per road mode, four entries.
        g = new TweakGroup("CubeSP_TeltanexData2");
        tw = new TweakValue(lNone, "zAdjust-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lAB, "zAdjust-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lBA, "zAdjust-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        tw = new TweakValue(lDH, "zAdjust-signChange",
                3, false);
        g.tweaks.put(tw.fullKey(), tw);
        entries.put(g.name, g);
    }

    public void load(HashMap<String, String> properties) {
        // Only entries already in the store are read; extra properties are ignored, and absent
        // keys leave the current value.
        for (TweakGroup g : entries.values()) {
            for (TweakValue tw : g.tweaks.values()) {
                try {
                    // The property key is the group name, "_", then fullKey, such as
                    // "CubeSP_TeltanexData2_" followed by the AB zAdjust key.
                    String valueStr = properties.get(g.name + "_" + tw.fullKey());
                    if (valueStr != null) {
                        // Text that fails to parse makes setFromString return false, and the entry
                        // keeps its value.
                        tw.setFromString(valueStr);
                    }
                } catch (Exception ex) {
                    // Catching per entry keeps one failure from stopping the rest.
                    ex.printStackTrace();
                    // Ignore and leave preset value in effect
                }
            }
        }
    }

    public void save(HashMap<String, String> properties) {
        for (TweakGroup g : entries.values()) {
            for (TweakValue tw : g.tweaks.values()) {
                try {
                    // Any existing property with the same key is overwritten.
                    properties.put(g.name + "_" + tw.fullKey(), tw.asString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
