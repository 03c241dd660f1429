/*
 * Formats args with the given locale, appends the result and then the unit to the builder, and
 * returns the builder's full text, including anything it already held.
 */
package com.bratania.device.rtk_setting;

import java.util.Locale;

import text.StringFormat;

public final class FormatHelper {

	public static String appendFormatted(Locale locale, String format, Object[] args, StringBuilder builder, String unit) {
      String formattedString = StringFormat.formatWithLocale(locale, format, args);
      builder.append(formattedString);
      builder.append(unit);
      return builder.toString();
   }
}
