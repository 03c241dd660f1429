/*
 * Copies the coordinates returned by the CAD point picker into the geo-reference keypad fields,
 * easting first and northing second.
 */
package com.bratania.CAD;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import text.StringFormat;

class PointPickResultCallback extends ActivityResultHandler {
    final GeoRefPointPanel owner;

    PointPickResultCallback(GeoRefPointPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onOkResult(Intent data) {
        // A null intent changes nothing, and missing extras read as 0.
        if (data != null) {
            double northValue = data.getDoubleExtra("dbl_point_north", 0);
            double eastValue = data.getDoubleExtra("dbl_point_east", 0);
            // Rounds to four decimals by formatting and reparsing, so 12.345678 becomes 12.3457;
            // NaN is passed through unchanged.
            northValue = !Double.isNaN(northValue) ? Double.parseDouble(StringFormat.format("%.4f", northValue)) : northValue;
            eastValue = !Double.isNaN(eastValue) ? Double.parseDouble(StringFormat.format("%.4f", eastValue)) : eastValue;
            owner.setValue(0, eastValue);
            owner.setValue(1, northValue);
            owner.refreshDisplay(true, true);
        }
    }
}
