/*
 * Keeps the antenna dialog's offset field in step with its height field. After each edit it parses
 * the typed height into the shared config. It then reads back the resulting antenna height and
 * writes it into the offset field with three decimals.
 */
package app.gps.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;

import text.StringFormat;

import java.util.Locale;

// Antenna height edit text listener
class AntennaHeightWatcher implements TextWatcher {
    final BasePointFragment fragment;
    final AntennaConfig config;

    AntennaHeightWatcher(BasePointFragment fragment, AntennaConfig config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void afterTextChanged(Editable s) {
        double hgt = UnitUtils.parseUnitInput(fragment.heightEdit.getTextString());
        config.setDefaultHeight(hgt);
        // The config is the same instance the spinner listener and the OK handler hold, so the
        // figure shown here is the one that gets saved.
        double height = UnitUtils.toDisplayLength(config.getAntennaHeight());
        fragment.offsetEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", height));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
