/*
 * Applies the measure type picked in the antenna dialog's spinner to the shared config, then
 * refreshes the offset field with the recomputed antenna height.
 */
package app.gps.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;

import text.StringFormat;

import unnamed.AntennaCodes;

import java.util.Locale;

class AntennaSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BasePointFragment fragment;
    final AntennaConfig config;
    AntennaSpinnerListener(BasePointFragment fragment, AntennaConfig config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is turned into a type code through spinnerValues, which onClick fills from
        // the config's allowed types before this listener is attached.
        int val = fragment.spinnerValues.get(position);
        config.setMeasureType(AntennaCodes.fromIndex(val));
        double height = UnitUtils.toDisplayLength(config.getAntennaHeight());
        fragment.offsetEdit.setText(StringFormat.formatWithLocale(
                Locale.ENGLISH, "%.3f", height));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
