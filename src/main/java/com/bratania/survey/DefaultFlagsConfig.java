/*
 * Default settings whose constructor presets two keys with putValue, one to true and one to false.
 */
package com.bratania.survey;

public class DefaultFlagsConfig extends DefaultSettings {

    public DefaultFlagsConfig() {
        putValue("{E7312C41-44BF-40ef-856B-2DE1B07E668B}", Boolean.TRUE);
        putValue("{2A9685AA-B34C-4002-B94E-7F21CD26178E}", Boolean.FALSE);
    }
}
