/*
 * Lets the user pick a reference frame datum from TransformRegistry and set a flag on the
 * coordinate system. onCreate lists every datum by its two suffixes, each keyed by its serial. It
 * preselects the datum whose name matches the current coordinate system, or else the first item.
 * OK looks up the chosen serial in the datum map. A match becomes a new coordinate system carrying
 * the toggle's state; otherwise only the flag on the current system changes.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.project.CoordinateSystemManager;
import geodesy2.ExtendedSurveyPoint;
import geodesy2.SurveyPoint;
import geodesy2.TransformRegistry;

import java.util.HashMap;
import java.util.List;

public class RefFrameConvParametersActivity extends GeoBaseActivity {
  @BindView(R.id.geo_spinner_irtf_type) GeoDropDownSpinner mSpinnerIRTFType;
  @BindView(R.id.mTogBtn_UseITRF) ToggleButton mUseToggle;

  @OnClick void OnBtnBackClicked() {
    finish();
  }

  @OnCheckedChanged void OnUseToggleCheckedChanged(){

  }

  @OnClick void OnBtnOkClicked() {
    // Scans the registry map; the first datum whose serial equals the selected code wins.
    int selCode = mSpinnerIRTFType.getSelectedCodeInt();
    SurveyPoint found = null;
    HashMap<String, SurveyPoint> datumMap = TransformRegistry.getDatums();
    for (String key: datumMap.keySet()) {
      SurveyPoint res = datumMap.get(key);
      if (res != null && res.serial == selCode) {
        found = res;
        break;
      }
    }
    if (found != null) {
      // The flag is set on a new ExtendedSurveyPoint filled from the datum, not on the registry
      // entry.
      ExtendedSurveyPoint value = new ExtendedSurveyPoint();
      value.copyFrom(false, found);
      value.extraFlag = mUseToggle.isChecked();
      CoordinateSystemManager.getInstance().setCoordSystem(value, false);
    } else {
      CoordinateSystemManager.getInstance().getCoordinateSystem().extraFlag = mUseToggle.isChecked();
    }
    Intent data = new Intent();
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  @Override protected void onCreate(final Bundle icicle) {
    super.onCreate(icicle);
    setContentView(com.bratania.cube.v5.R.layout.coor_sys_common_reffrmconv);
    ButterKnife.bind(this, getWindow().getDecorView());
    ExtendedSurveyPoint cosys = CoordinateSystemManager.getInstance().getCoordinateSystem();
    mUseToggle.setChecked(cosys.extraFlag);
    List<SurveyPoint> localDatumArr = TransformRegistry.getDatumList();
    mSpinnerIRTFType.clearItems();
    // Holds the serial of the matching datum, not a list position. -1 means no match, and when
    // several datums share the name, the last one wins.
    int selIndex = -1;
    for (SurveyPoint datum: localDatumArr) {
      String caption = datum.suffixA + "-" + datum.suffixB;
      mSpinnerIRTFType.addItemWithCode(caption, String.valueOf(datum.serial));
      if (datum.name.equals(cosys.name)) {
        selIndex = datum.serial;
      }
    }
    if (selIndex >= 0) {
      mSpinnerIRTFType.selectByCode(String.valueOf(selIndex));
    } else {
      mSpinnerIRTFType.selectPosition(0);
    }
  }
}
