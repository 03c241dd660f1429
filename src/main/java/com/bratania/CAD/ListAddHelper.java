/*
 * Adds sys to the given raw list and returns a new, default-constructed CoordSystemInfo. sys
 * itself stays in the list.
 */
package com.bratania.CAD;

import com.bratania.cube.CoordSystemInfo;

import java.util.ArrayList;

public final class ListAddHelper {
    public static CoordSystemInfo addItem(ArrayList list, CoordSystemInfo sys) {
        list.add(sys);
        return new CoordSystemInfo();
    }
}
