package app.layers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DXF dictionary: named entries, which may be dictionaries themselves. Drawing keeps the root
 * one; find gives the dictionary (this or a nested one) that names an object, so the object is
 * stored there.
 */
public class LayerTable extends LayerObject {
    private final Map<String, LayerObject> entries = new LinkedHashMap<>();

    /** The dictionary holding an entry with this name, searched depth first; null when none does. */
    public LayerTable find(String name) {
        if (entries.containsKey(name)) {
            return this;
        }
        for (LayerObject entry : entries.values()) {
            if (entry instanceof LayerTable) {
                LayerTable owner = ((LayerTable) entry).find(name);
                if (owner != null) {
                    return owner;
                }
            }
        }
        return null;
    }

    /** Stores the object under its name, replacing an entry of the same name. */
    public void add(LayerObject object) {
        entries.put(object.getName(), object);
    }
}
