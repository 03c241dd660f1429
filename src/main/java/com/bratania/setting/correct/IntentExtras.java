package com.bratania.setting.correct;

import android.content.Intent;

/**
 * Utility class for retrieving values from Intent extras with conversion.
 */
public final class IntentExtras {

    /**
     * Retrieves a double value from the given Intent and converts it to a display length.
     * @param data the Intent containing extras
     * @param extra the name of the extra to retrieve
     * @param def the default value if the extra is not found
     * @return the converted display length value
     */
    public static Double getDoubleExtra(Intent data, String extra, double def) {
        // The default value also goes through toDisplayLength, so a missing extra returns the
        // converted def, not def itself. data must not be null.
        double value = data.getDoubleExtra(extra, def);
        return com.bratania.base.UnitUtils.toDisplayLength(value);
    }
}
