/*
 * Default drawing options. After the parent constructor runs, it stores false under one fixed key
 * and MapMode.mmOff under a second key.
 */
package com.bratania.survey;

import com.bratania.custom.maps.MapMode;

import app.activity.AppHelper;
import app.activity.DrawOptionSettings;

public class DefaultSettings extends DrawOptionSettings {

    private static final String p1 = "{CC9DEC1F-C6DF-4bbe-9A2D-50613C327497}";
    private static final String p2 = "{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}";

    public DefaultSettings() {
        super();
        int brandingColor = AppHelper.BRAND_COLOR;

        putValue(p1, false);
        putValue(p2, MapMode.mmOff);
    }
}
