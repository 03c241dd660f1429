package com.bratania.calibration.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.bratania.base.UnitUtils;
import unnamed.AntennaCodes;

class AntennaCodeSelectListener implements AdapterView.OnItemSelectedListener {

    final InclineCalibrationFragment fragment;

    AntennaCodeSelectListener(InclineCalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.antennaSettings.setMeasureType(AntennaCodes.fromIndex(position));
        String antOffset = UnitUtils.formatLengthDigits( fragment.antennaSettings.getPhaseCenter(), 3);
        fragment.antennaOffsetEdit.setText(antOffset);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
