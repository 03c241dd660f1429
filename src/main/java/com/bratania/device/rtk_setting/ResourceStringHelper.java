/*
 * Stores the localized string for resId in the map under key, then returns
 * ReceiverBase.ensureInstance() to the caller.
 */
package com.bratania.device.rtk_setting;

import java.util.HashMap;

import gnss.receiver.ReceiverBase;

public final class ResourceStringHelper {

	public static ReceiverBase putLocalizedString(DataLinkStateSetActivity activity, int resId, HashMap map, String key) {
      String resFlag = activity.getString(resId);
      map.put(key, resFlag);
      return ReceiverBase.ensureInstance();
   }
}
