/*
 * Adds the map to the list and returns a fresh empty map for the next entry.
 */
package com.bratania.device.rtk_setting;

import java.util.ArrayList;
import java.util.HashMap;

public final class MapListHelper {

	public static HashMap addAndReset(ArrayList list, HashMap map) {
      list.add(map);
      return new HashMap<>();
   }
}
