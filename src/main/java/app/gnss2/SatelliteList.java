/*
 * A lock-guarded, lazily allocated list of SatelliteInfo entries with a deep copy. Every access
 * goes through getItems, which creates the backing list on first use.
 */
package app.gnss2;

import java.util.ArrayList;

public class SatelliteList
{
    /**
     * Null after the no-argument constructor until getItems first runs; clear leaves a null list
     * as it is.
     */
    private java.util.ArrayList<app.gnss2.SatelliteInfo> items;
    
    public SatelliteList() {
        super();
        this.items = null;
    }
    
    public SatelliteList(final int n) {
        super();
        this.items = new ArrayList<SatelliteInfo>(n);
    }
    
    public synchronized SatelliteList copy() {
        final int count = this.size();
        // Each entry is copied into a new SatelliteInfo, so later changes to either list's entries
        // do not affect the other.
        final SatelliteList list = new SatelliteList(count);
        for (int i = 0; i < count; ++i) {
            final SatelliteInfo source = this.get(i);
            final SatelliteInfo satelliteInfo;
            synchronized (source) {
                satelliteInfo = new SatelliteInfo();
                satelliteInfo.copyFrom(source);
            }
            list.add(satelliteInfo);
        }
        return list;
    }
    
    protected synchronized ArrayList<SatelliteInfo> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<SatelliteInfo>(32);
        }
        return this.items;
    }
    
    public synchronized void add(final SatelliteInfo satelliteInfo) {
        this.getItems().add(satelliteInfo);
    }
    
    public synchronized void clear() {
        if (this.items != null) {
            this.items.clear();
        }
    }
    
    /**
     * An out-of-range index throws IndexOutOfBoundsException from ArrayList.
     */
    public synchronized SatelliteInfo get(final int n) {
        return this.getItems().get(n);
    }
    
    public synchronized int size() {
        return this.getItems().size();
    }
}
