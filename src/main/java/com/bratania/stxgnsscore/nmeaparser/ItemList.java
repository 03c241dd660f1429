/*
 * Keeps SatelliteSlot entries in insertion order. addItem appends an entry and returns its index,
 * and findById scans the entries linearly. clearItems empties the list and zeroes the public
 * currentIndex and lastId fields.
 */
package com.bratania.stxgnsscore.nmeaparser;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
	public int currentIndex;
	public int lastId;
	private final List<SatelliteSlot> items;

    public ItemList(){
        items = new ArrayList<>(36);
        this.clearItems();
    }

    public void clearItems(){
        this.lastId=0;
        this.currentIndex=0;
        this.items.clear();
    }

    /**
     * Returns size minus one, so the first item added after clearItems gets index 0.
     */
    public int addItem(SatelliteSlot item){
        items.add(item);
        return items.size()-1;
    }

    public SatelliteSlot getItem(int index){
        return items.get(index);
    }
    public int size(){ return items.size(); }

    public void removeItem(int index){
        items.remove(index);
    }

    /**
     * Returns the first slot whose details.number equals svId, or null when none matches; the cost
     * grows with the list.
     */
    public SatelliteSlot findById(int svId){
        int count=items.size();
        for(int i=0;i< count;i++){
            SatelliteSlot item=items.get(i);
            if(item.details.number==svId){
                return item;
            }
        }
        return null;
    }

}
