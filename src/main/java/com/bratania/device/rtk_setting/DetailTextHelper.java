/*
 * Adds a titled row to the detail screen, then returns a second localized string to the caller.
 */
package com.bratania.device.rtk_setting;

public final class DetailTextHelper {

	public static String setTitleAndGetString(RtkWorkModeConfigDetailActivity activity, int resId, String s, int textResID) {
      activity.addRow(activity.getString(resId), s);
      return activity.getString(textResID);
   }
}
