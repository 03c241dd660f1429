package app.dxf.shapes;

import app.files.Point2D;
import app.project.MainController;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide store of cache records, per-key value lists and an origin. All of it is guarded by
 * the instance lock.
 */
public final class ResultCache {

    private static ResultCache uniqueInstance;    
    private final List<CacheRecord> items;
    private final Map<Integer, List<Long>> values;
    private Point2D orgin;

    protected ResultCache() {
        super();
        items = new ArrayList<CacheRecord>(32);
        values  = new HashMap<Integer, List<Long>>(32);
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ResultCache getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new ResultCache();
        }
        return uniqueInstance;
    }

	public synchronized void add(CacheRecord record){
		items.add(record);
	}

	public synchronized void putValues(int selecedNo, List<Long> keys) {
        values.put(selecedNo, keys);
	}	

	public synchronized long[] getValues(int selecedNo) {
        List<Long> keys = values.get(selecedNo);
        if (keys == null) return new long[0];
        long[] ret = new long[keys.size()]; 
        int i = 0;
        for (final Long key:keys) {
        	// Null entries come back as -1.
        	ret[i] = (key != null) ? key : -1L;
        	i++;
        }
		return ret;
	}	

	
	/**
	 * @param position index in key iteration order
	 * @return the key at that position, or -1
	 */
	public synchronized int keyAt(int position) {
		// Position follows HashMap key order, which holds only while no key is added or removed.
		// getNames uses the same order, so its index i matches keyAt(i) when nothing changes in
		// between.
		Set<Integer> keys = values.keySet();
		int i = 0;
		for (final Integer ii : keys) {
			if (i == position) {
				return ii;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * @param layerConfigManager source of the layer labels
	 * @return labels of all keys, "**CAD**" for key -1
	 */
	public synchronized String[] getNames(LayerConfigManager layerConfigManager) {
		Set<Integer> keys = values.keySet();
		String[] ret = new String[keys.size()];
		int i = 0;
		for (final Integer ii : keys) {
			if (-1 == ii) {
				ret[i] = "**CAD**";
			} else {
				ret[i] = layerConfigManager.getLabel(ii);
			}
			i++;
		}
		return ret;
	}	
	
	/**
	 * Resolves the first cached record to its value.
	 * @return the value, or null
	 */
	public synchronized Object resolveSelected() {
		// Only the first record is resolved. An empty cache gives null.
		CacheRecord record = get(0);
		if (record == null) {
			return null;
		}
		int reqType = record.kind;
		int layer = record.layerIndex;
		long path = record.key;
		// typeOf 1 reads a data layer, 2 a map layer and 3 the session record. Any other value
		// gives null. The kinds are numbered from 1 (CAD): 2 data-layer hits, 3 map-layer hits
		// (LayerConfigManager), 4 CAD-document hits (PointSearchTask).
		int type = AntennaCodes.typeOf(reqType) - 1;
		if (type == 1) {
			TypedName name2 = resolveType(layer);
			LayerData layerData = LayerConfigManager.getInstance().findDataLayer(name2.name).getDrawing();
			LayerData layerDataResult = layerData;
			// The layer data lock is taken while this cache's lock is held. Code taking them in
			// the opposite order can deadlock.
			synchronized (layerData.getLock()) {
				return layerDataResult.getValueAt(path);
			}
		} else if (type == 2) {
			TypedName name2 = resolveType(layer);
			LayerData layerData2 = LayerConfigManager.getInstance().findMapLayer(name2.name).getMapData();
			LayerData layerDataResult2 = layerData2;
			synchronized (layerData2.getLock()) {
				return layerDataResult2.getValueAt(path);
			}
		} else if (type == 3) {
			MainController controller = MainController.getInstance();
			return controller.getSession().getEntityById(path);
		} 
		return null;
	}	
	
	/**
	 * @param selecedNo key of the value list
	 * @return the values as strings
	 */
	public synchronized String[] getValueStrings(int selecedNo) {
        List<Long> keys = values.get(selecedNo);
        if (keys == null) return new String[0];
        String[] ret = new String[keys.size()];
        int i = 0;
        for (final Long key : keys) {
        	// Null entries become empty strings.
        	ret[i] = (key != null) ? key.toString():"";
        	i++;
        }
		return ret;
	}
	
	public synchronized void clear() {
		items.clear();
        values.clear();
        // getOrigin returns null after clear until setOrigin is called again.
        orgin = null;
	}
	
	/**
	 * return type for layer index
	 * @param layer layer index, -1 for CAD
	 * @return
	 */
	public TypedName resolveType(int layer) {
		// Not synchronized. For -1 it builds a new type 4 entry on each call; otherwise it asks
		// the active layer configuration.
		if (layer == -1) {
			TypedName n = new TypedName();
			n.type = 4;
			n.name = "***CAD***";
			return n;
		} else {
			return LayerConfigManager.getInstance().getActiveEntry(layer);
		}
	}
	
	public synchronized int size() {
		return items.size();
	}
	
	/**
	 * @param position index of the record
	 * @return the record, or null when out of range
	 */
	public synchronized CacheRecord get(int position) {
		return (position < 0 || position >= items.size()) ? null : items.get(position);
	}
	
	public synchronized Point2D getOrigin() {
		return orgin;
	}
	
	public synchronized void setOrigin(double  x, double y) {
		// Each call stores a new point, so a point returned earlier by getOrigin keeps its values.
		orgin = new Point2D(x, y);
	}
}
