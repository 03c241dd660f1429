package app.dxf.shapes;

/**
 * One location in all cache items
 * 
 */
public class CacheRecord {
	public int kind; // decoded by AntennaCodes.typeOf
	public int layerIndex; // -1 for CAD
	public long key;
	public int subIndex;
	
	/**
	 * Defaults to kind 1 on the CAD layer, with key and subIndex -1.
	 */
	public CacheRecord() {
		super();
		kind = 1;
		layerIndex = -1;
		key = -1;
		subIndex = -1;
	}

}
