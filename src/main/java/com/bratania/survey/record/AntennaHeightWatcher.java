/*
 * Keeps the computed antenna height field in step with the measured height the user types. After
 * each edit it parses the measured text, stores it as the antenna setting's default height, and
 * writes that setting's phase-center height back, formatted to three digits.
 */
package com.bratania.survey.record;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class AntennaHeightWatcher implements TextWatcher {

  final AntennaSettingActivity activity;

  AntennaHeightWatcher(AntennaSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
    // 文本改变之前执行
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // 文本改变的时候执行
  }

  @Override
  public void afterTextChanged(Editable s) {
    // 文本改变之后执行
    String str = activity.measuringHeightEdit.getTextString();
    double measureH = UnitUtils.parseUnitInputOr(str, 0);
    activity.antennaSetting.setDefaultHeight(measureH);
    // The value shown is the phase-center height derived from the new default height, not the
    // typed value itself.
    double calH = activity.antennaSetting.getPhaseCenter();
    String strCalH = UnitUtils.formatLengthDigits(calH, 3);
    activity.antennaHeightEdit.setText(strCalH);
  }
}
