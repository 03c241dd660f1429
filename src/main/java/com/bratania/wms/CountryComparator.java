/*
 * Orders WmsServerRec objects alphabetically by title ignoring case, so sorting the store's list
 * groups records by country name; any other element type fails the casts.
 */
package com.bratania.wms;

import com.bratania.wmslib.WmsServerRec;

import java.util.Comparator;

class CountryComparator implements Comparator {
    CountryComparator(WmsServerStore store) {
    }

    @Override
    public int compare(Object first, Object second) {
        WmsServerRec firstServer = (WmsServerRec) first;
        WmsServerRec secondServer = (WmsServerRec) second;
        return firstServer.title.compareToIgnoreCase(secondServer.title);
    }
}
