/*
 * Lets the user choose an antenna measurement type and height by editing a local AntennaHeight
 * copy that is loaded from the AntennaConfig singleton and written back only when OK is pressed.
 * onCreate copies the stored type and default height into antennaSetting, fills both edit fields
 * and then fills the type spinner. Spinner choices arrive in onItemSelected2, which changes the
 * measure type and refreshes the shown phase-center height. Either cancel button closes the screen
 * without saving.
 */
package com.bratania.survey.record;

import android.os.Bundle;
import android.view.View;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.SpinnerItemHelper;

import java.util.ArrayList;

import app.gnss2.AntennaHeight;
import unnamed.AntennaCodes;

public class AntennaSettingActivity extends GeoBaseActivity implements GeoDropDownSpinner.SimpleSelectionListener {
    EditText_new measuringHeightEdit;
    EditText_new antennaHeightEdit;
    AntennaHeight antennaSetting = new AntennaHeight();

    /**
     * Filled from getAllowedTypes in onCreate and indexed by spinner position, so onItemSelected2
     * only works after onCreate has run.
     */
    private ArrayList<Integer> antennaTypeValues;

    @Override
    public void onItemSelected2(View v, String code, String name){
        // The spinner name is parsed as a decimal list index. A non-numeric name throws
        // NumberFormatException and an index past the list throws IndexOutOfBoundsException.
        int type = antennaTypeValues.get(Integer.valueOf(name));
        antennaSetting.setMeasureType(AntennaCodes.typeFromCode(type));
        // The phase-center height depends on the measure type just set, so it is recomputed and
        // shown with 3 digits.
        String val = UnitUtils.formatLengthDigits(antennaSetting.getPhaseCenter(), 3);
        antennaHeightEdit.setText(val);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cancel ids close without touching AntennaConfig, so edits are discarded.
            case R.id.button_Cannel:
            case R.id.activity_antenna_setting_button_cancel:
                finish();
                break;
            case R.id.activity_antenna_setting_button_ok:
                // Both values are copied into the singleton before save(), so the saved state
                // holds the type and the height together.
                AntennaConfig.getInstance().setMeasureType(antennaSetting.getMeasureType());
                AntennaConfig.getInstance().setDefaultHeight(antennaSetting.getDefaultHeight());
                AntennaConfig.getInstance().save();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antenna_setting);
        findViewById(R.id.activity_antenna_setting_button_cancel).setOnClickListener(this);
        findViewById(R.id.activity_antenna_setting_button_ok).setOnClickListener(this);
        findViewById(R.id.button_Cannel).setOnClickListener(this);

        // The copy must come before the edit fields are filled, because their text is formatted
        // from antennaSetting.
        antennaSetting.setMeasureType(AntennaConfig.getInstance().getMeasureType());
        antennaSetting.setDefaultHeight(AntennaConfig.getInstance().getDefaultHeight());

        measuringHeightEdit = (EditText_new) findViewById(R.id.editText_Measuringheight);
        antennaHeightEdit = (EditText_new) findViewById(R.id.edittext7);
        // The watcher is attached before setText, so it also receives the initial formatted
        // height.
        measuringHeightEdit.addTextChangedListener(new AntennaHeightWatcher(this));
        measuringHeightEdit.setText(UnitUtils.formatLengthDigits(antennaSetting.getDefaultHeight(), 3));
        String val = UnitUtils.formatLengthDigits(antennaSetting.getPhaseCenter(), 3);
        antennaHeightEdit.setText(val);

        GeoDropDownSpinner typeSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_antenna_setting_spinner_type);
        typeSpinner.setListener(this);

        // The counter is passed in and replaced by addSpinnerEntry's return value, and the code
        // given to each entry is the value of i before the call.
        int i = 0;
        antennaTypeValues = antennaSetting.getAllowedTypes();
        for (String typeName : antennaSetting.getMeasureTypeNames()) {
            i = SpinnerItemHelper.addSpinnerEntry(i, typeSpinner, typeName, i, 1);
        }
        typeSpinner.selectByCode(String.valueOf(antennaSetting.getSelectedIndex()));
    }
}
