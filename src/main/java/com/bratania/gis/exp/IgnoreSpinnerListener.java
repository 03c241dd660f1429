/*
 * A selection listener that ignores every selection; the constructor drops its activity argument
 * and keeps no state.
 */
package com.bratania.gis.exp;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

class IgnoreSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {
    IgnoreSpinnerListener(GISExportActivity parent) {
    }

    @Override
    public void onItemSelected2(View view, String text, String param) {
    }
}
