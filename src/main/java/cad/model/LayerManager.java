package cad.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.cad.storage.LayerColumns;
import com.bratania.PointSymbols.PointSymbol;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a CAD document, kept in its CADLayers table and held in memory by id. Layer "0"
 * always exists; new entities go on the current layer.
 */
public class LayerManager implements ItemStore {
    private final CadDocument document;
    private final List<Layer> layers = new ArrayList<>();

    /** The layer new entities are put on. */
    public Layer current;

    public LayerManager(CadDocument document) {
        this.document = document;
        LayerColumns.createOrMigrateTable(document.database);
        load();
        if (getRoot() == null) {
            createLayer(Layer.DEFAULT_NAME);
        }
        current = getRoot();
    }

    /** Reads the layers that are not deleted. */
    public synchronized void load() {
        layers.clear();
        Cursor cursor = document.database.rawQuery("SELECT * FROM CADLayers WHERE (Deleted = 0) ORDER BY ID;", null);
        if (cursor == null) return;
        try {
            LayerColumns c = new LayerColumns(cursor);
            while (cursor.moveToNext()) {
                Layer layer = new Layer();
                layer.id = cursor.getLong(c.idIndex);
                layer.name = cursor.getString(c.nameIndex);
                layer.visible = cursor.getInt(c.visibleIndex) != 0;
                layer.frozen = c.lockedIndex >= 0 && cursor.getInt(c.lockedIndex) != 0;
                if (c.colorIdIndex >= 0) layer.color = cursor.getInt(c.colorIdIndex);
                if (c.lnTypeIdIndex >= 0) layer.lineWeight = cursor.getInt(c.lnTypeIdIndex);
                if (c.ptSymColorIdxIndex >= 0) layer.plotColor = cursor.getInt(c.ptSymColorIdxIndex);
                if (c.ptSymbolIdIndex >= 0) {
                    PointSymbol symbol = new PointSymbol(3, cursor.getInt(c.ptSymbolIdIndex));
                    if (c.ptSymScaleMultIndex >= 0) symbol.setScale(cursor.getDouble(c.ptSymScaleMultIndex));
                    if (c.ptSymRotatAddIndex >= 0) symbol.setAngle(cursor.getDouble(c.ptSymRotatAddIndex));
                    layer.symbol = symbol;
                }
                layers.add(layer);
            }
        } finally {
            cursor.close();
        }
    }

    /** Layer "0". */
    public Layer getRoot() {
        return findByName(Layer.DEFAULT_NAME);
    }

    public List<Layer> getLayers() {
        return getAll();
    }

    /** The layer of the id, else layer "0" (an entity on a deleted layer is drawn as on "0"). */
    public Layer lookup(long id) {
        Layer layer = findById(id);
        return layer != null ? layer : getRoot();
    }

    public Layer findLayer(String name) {
        return findByName(name);
    }

    /** Inserts a new visible layer of that name and returns it. */
    public synchronized Layer createLayer(String name) {
        Layer layer = new Layer();
        layer.name = name;
        add(layer);
        return layer;
    }

    /** Writes the layer's values to its row. */
    @Override
    public void update(Layer layer) {
        document.database.updateRows("CADLayers", LayerColumns.toValues(layer), "ID = ?", new String[]{String.valueOf(layer.id)});
    }

    @Override
    public synchronized Layer getFirst() {
        return layers.isEmpty() ? null : layers.get(0);
    }

    @Override
    public synchronized Layer getLast() {
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    @Override
    public boolean hasId(long id) {
        return findById(id) != null;
    }

    @Override
    public synchronized long getMinId() {
        long min = Long.MAX_VALUE;
        for (Layer l : layers) min = Math.min(min, l.id);
        return layers.isEmpty() ? -1 : min;
    }

    @Override
    public synchronized long getMaxId() {
        long max = -1;
        for (Layer l : layers) max = Math.max(max, l.id);
        return max;
    }

    @Override
    public synchronized boolean contains(Layer node) {
        return layers.contains(node);
    }

    /** The first name of the pattern (default "LAYER%d") that no layer has yet. */
    @Override
    public synchronized String readField(String field) {
        String pattern = field == null || field.isEmpty() ? "LAYER%d" : field;
        int seq = layers.size() + 1;
        String name;
        do {
            name = String.format(java.util.Locale.ENGLISH, pattern, seq++);
        } while (findByName(name) != null);
        return name;
    }

    @Override
    public synchronized Layer findByName(String name) {
        for (Layer l : layers) {
            if (l.name.equalsIgnoreCase(name)) return l;
        }
        return null;
    }

    @Override
    public synchronized List<Layer> getAll() {
        return new ArrayList<>(layers);
    }

    /** The layer of that name, created when there is none (as the config-set emulation does); null for a blank name. */
    @Override
    public synchronized Layer findByUuid(String uuid) {
        if (uuid == null || uuid.trim().isEmpty()) return null;
        Layer layer = findByName(uuid);
        return layer != null ? layer : createLayer(uuid);
    }

    @Override
    public boolean isLayerEmpty(Layer node) {
        Cursor cursor = document.database.rawQuery("SELECT COUNT(*) FROM CADEntities WHERE (Deleted = 0) AND (LayerID = ?);", new String[]{String.valueOf(node.id)});
        if (cursor == null) return true;
        try {
            return !cursor.moveToFirst() || cursor.getLong(0) == 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized long getCurrentLayerId() {
        return current != null ? current.id : getMinId();
    }

    @Override
    public synchronized void setCurrentLayerId(long id) {
        Layer layer = findById(id);
        if (layer != null) current = layer;
    }

    @Override
    public synchronized void add(Layer node) {
        // A layer already held is written back (ProjectHelper stores a new project's default
        // layer settings this way), not inserted a second time.
        if (layers.contains(node)) {
            update(node);
            return;
        }
        ContentValues values = LayerColumns.toValues(node);
        node.id = document.database.insertRow("CADLayers", null, values);
        layers.add(node);
    }

    @Override
    public synchronized Layer findById(long id) {
        for (Layer l : layers) {
            if (l.id == id) return l;
        }
        return null;
    }

    /** Marks the layer deleted; layer "0" stays. */
    @Override
    public synchronized boolean remove(Layer node) {
        if (node == null || node.isDefault()) return false;
        ContentValues values = new ContentValues();
        values.put("Deleted", 1);
        document.database.updateRows("CADLayers", values, "ID = ?", new String[]{String.valueOf(node.id)});
        if (current == node) current = getRoot();
        return layers.remove(node);
    }
}
