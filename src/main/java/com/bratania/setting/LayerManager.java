/*
 * Presents the layers of one named config set through ItemStore, reading and changing the set's
 * codes list in place. Layer "0" is the base layer and gets id 0 each time ensureBaseLayer runs.
 * Other layers are numbered from 1, either as the constructor walks the list or as findByUuid
 * appends them. getFirst, getLast, getMinId, getCurrentLayerId and the findById fallback all
 * resolve to layer "0". Every read or change of the list holds this object's lock, and the nested
 * locks re-enter the same monitor.
 */
package com.bratania.setting;

import com.bratania.cube.config.CodeGroup;
import com.bratania.cube.config.ConfigSetManager;
import cad.model.ItemStore;
import cad.model.Layer;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public final class LayerManager implements ItemStore {

    private final CodeGroup layerStore;

    /**
     * Next id to hand out; it starts at 1 since 0 belongs to the base layer, only counts up, and
     * is not reused after remove.
     */
    private long nextId;

    public LayerManager(String name) {
        layerStore = ConfigSetManager.getInstance().findConfigSetByUid(name);
        // getClass() on null throws NullPointerException, so construction stops here if no config
        // set has that uid.
        layerStore.getClass();
        nextId = 1;
        // Runs before numbering so layer "0" holds id 0 first, while layers reporting isDefault()
        // keep their id; example: codes 0, A, B with only 0 default give A id 1, B id 2, and leave
        // nextId at 3.
        ensureBaseLayer();
        synchronized (this) {
            for (Layer layer : layerStore.codes) {
                if (layer.isDefault()) continue;
                long curId;
                synchronized (this) {
                    curId = nextId++;
                }
                layer.id = curId;
            }
        }
    }

    @Override
    public void add(Layer item) {

    }

    /**
     * Asks the store to ensure its default code, then sets layer "0" to id 0; if no layer "0" is
     * found, getClass() throws NullPointerException.
     */
    private void ensureBaseLayer() {
        synchronized (this) {
            layerStore.ensureDefaultCode();
            Layer layer = layerStore.findCode("0");
            layer.getClass();
            layer.id = 0;
        }
    }

    @Override
    public Layer getFirst() {
        synchronized (this) {
            ensureBaseLayer();
            Layer firstLayer = layerStore.findCode("0");
            firstLayer.getClass();
            return firstLayer;
        }
    }

    /**
     * Returns a name not yet used, built from a pattern ("LAYER%d" when none is given) and
     * numbered from the layer count plus one; example: with 3 layers it tries LAYER4, then LAYER5
     * if LAYER4 exists.
     */
    @Override
    public String readField(String fieldName) {
        synchronized (this) {
            String unnamedField = "";
            if (fieldName == null || fieldName.isEmpty()) {
                fieldName = "LAYER%d";
            }
            int defaultStartSeq;
            synchronized (this) {
                defaultStartSeq = layerStore.codes.size() + 1;
            }
            int seq = defaultStartSeq;
            String newCode;
            do {
                newCode = StringFormat.formatWithLocale(
                        Locale.ENGLISH,
                        fieldName,
                        seq++
                );
                if (findByName(newCode) == null) {
                    return newCode;
                }
                // A pattern that gives the same text on two tries, such as one without a number
                // that names an existing layer, returns "" here instead of looping forever.
                if (newCode.compareToIgnoreCase(unnamedField) == 0) {
                    return "";
                }
                unnamedField = newCode;
            } while (true);
        }
    }

    @Override
    public Layer findByName(String key) {
        synchronized (this) {
            return layerStore.findCode(key);
        }
    }

    @Override
    public List<Layer> getAll() {
        synchronized (this) {
            // Sorts a copy, so reordering the result leaves the set's list as it was; e.g. b, 0, A
            // come back as 0, A, b.
            List<Layer> allCodes = new ArrayList<>(layerStore.codes);
            // layer "0" always sorts first, the rest by name ignoring case
            Collections.sort(allCodes, new Comparator() {
                @Override
                public int compare(Object object0, Object object1) {
                    int item = 0;
                    Layer cod0 = (Layer) object0;
                    Layer cod1 = (Layer) object1;
                    String item0 = cod0.name;
                    int item1 = item0.compareTo("0");
                    if (item1 == 0) {
                        item = -1;
                    } else {
                        String item2 = cod1.name;
                        int item3 = item2.compareTo("0");
                        if (item3 == 0) {
                            item = 1;
                        } else {
                            item = item0.compareToIgnoreCase(item2);
                        }
                    }
                    return item;
                }
            });
            return allCodes;
        }
    }

    /**
     * Treats uid as a layer name and returns that layer, or creates, numbers and appends it; a
     * blank uid gives null and adds nothing. Example: with nextId at 4 a new name gets id 4 and
     * nextId becomes 5.
     */
    @Override
    public Layer findByUuid(String uid) {
        if (!(uid.trim().isEmpty())) {
            synchronized (this) {
                Layer layer = findByName(uid);
                if (layer == null) {
                    layer = new Layer();
                    layer.name = uid;
                    long curId;
                    synchronized (this) {
                        curId = nextId++;
                    }
                    layer.id = curId;
                    layerStore.codes.add(layer);
                }
                return layer;
            }
        }
        return null;
    }

    @Override
    public long getMinId() {
        synchronized (this) {
            // The base layer's id, which getLast has just set to 0.
            return getLast().id;
        }
    }

    @Override
    public long getMaxId() {
        return 0;
    }

    @Override
    public Layer getLast() {
        synchronized (this) {
            ensureBaseLayer();
            Layer lastLayer = layerStore.findCode("0");
            lastLayer.getClass();
            return lastLayer;
        }
    }

    /**
     * Linear scan; an id matching no layer yields layer "0", never null.
     */
    @Override
    public Layer findById(long id) {
        synchronized (this) {
            for (Layer item : layerStore.codes) {
                if (item.id == id) {
                    return item;
                }
            }
            return getLast();
        }
    }

    @Override
    public boolean remove(Layer item) {
        synchronized (this) {
            return layerStore.codes.remove(item);
        }
    }

    @Override
    public boolean contains(Layer item) {
        return true;
    }

    @Override
    public boolean hasId(long id) {
        return false;
    }

    /** A config set's layers hold no entities. */
    @Override
    public boolean isLayerEmpty(Layer item) {
        return true;
    }

    /** Layer "0" stays current in a config set. */
    @Override
    public long getCurrentLayerId() {
        return getLast().id;
    }

    @Override
    public void setCurrentLayerId(long id) {
    }

    /** The set's layers are edited in place: nothing more to store. */
    @Override
    public void update(Layer item) {
    }
}
