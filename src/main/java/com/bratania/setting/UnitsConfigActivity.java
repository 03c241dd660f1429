/*
 * Shows the length, angle and mileage unit settings, fills each spinner with coded choices and
 * selects the current value by its code. OK reads the chosen codes back into UnitsConfig and
 * SystemConfig and saves both, while Cancel and Back end the screen with no change. The total
 * station angle row is shown only when License.isOffline() is true, and the mileage row only when
 * License.isDisabled() is false. OK applies the same two tests, so a hidden spinner is never read.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import angle.AngleUnit;
import angle.ExtendedAngleUnit;
import angle.LengthUnit;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import app.activity.License;
import app.settings.UnitsConfig;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.MileageType;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

public class UnitsConfigActivity extends GeoBaseActivity {

    @BindView(R.id.spinner_Unit) GeoDropDownSpinner spnLengthUnit;

    @BindView(R.id.spinner_GPSLatLonFmt) GeoDropDownSpinner spnGPSLatLonFmt;

    /**
     * Row around the total station angle spinner; it is hidden as a whole when that unit is not
     * offered.
     */
    @BindView(R.id.layout_ts_angleunit) LinearLayout llTSAngleUnit;

    @BindView(R.id.spinner_TSAnglesUnit) GeoDropDownSpinner spnTSAnglesUnit;
    @BindView(R.id.spinner_OtherAnglesUnit) GeoDropDownSpinner spnOtherAnglesUnit;

    @BindView(R.id.layout_mileageunit) LinearLayout llMileageUnit;

    @BindView(R.id.spinner_mileage_format) GeoDropDownSpinner spnMileageFmt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configure_units);

        ButterKnife.bind(this, getWindow().getDecorView());

        SystemConfig config = SystemConfig.getInstance();

        String[] unitNames = getResources().getStringArray(R.array.UnitType);
        spnLengthUnit.addItemArray(unitNames);
        spnLengthUnit.selectByCode(String.valueOf(UnitsConfig.getInstance().getLength().getCode()));

        // Only one lat/lon format is offered, selected by code "0"; OK does not read this spinner
        // back.
        String[] latlonUnitNames = {"ddd.mmssss"};
        spnGPSLatLonFmt.addItemArray(latlonUnitNames);
        spnGPSLatLonFmt.selectByCode("0");

        if (License.isOffline()) {
            String[] tsAngleNames = getResources().getStringArray(R.array.TSUnits);
            spnTSAnglesUnit.addItemArray(tsAngleNames);
            spnTSAnglesUnit.selectByCode(String.valueOf(UnitsConfig.getInstance().getTsAngles().getCode()));
        } else {
            llTSAngleUnit.setVisibility(View.GONE);
        }

        String[] genAngleNames = getResources().getStringArray(R.array.GenAngleUnits);
        spnOtherAnglesUnit.addItemArray(genAngleNames);
        spnOtherAnglesUnit.selectByCode(String.valueOf(UnitsConfig.getInstance().getGenAngles().getCode()));

        if (!License.isDisabled()) {
            // Each label shows a sample of the format, and its code is the MileageType code, so
            // e.g. picking "DK0+000.000" saves Mileage_TYPE_KD.
            spnMileageFmt.addItemWithCode("K0+000.000", String.valueOf(MileageType.Mileage_TYPE_K.getCode()));
            spnMileageFmt.addItemWithCode("DK0+000.000", String.valueOf(MileageType.Mileage_TYPE_KD.getCode()));
            spnMileageFmt.addItemWithCode("0.000", String.valueOf(MileageType.Mileage_TYPE_0.getCode()));
            spnMileageFmt.addItemWithCode("0+00.000", String.valueOf(MileageType.Mileage_TYPE_00.getCode()));
            spnMileageFmt.addItemWithCode("0+000.000", String.valueOf(MileageType.Mileage_TYPE_000.getCode()));
            spnMileageFmt.selectByCode(String.valueOf(config.getMileageType().getCode()));
        } else {
            llMileageUnit.setVisibility(View.GONE);
        }
    }

    @Optional @OnClick void OnBtnOkClicked() {
        UnitsConfig unitsConfig = UnitsConfig.getInstance();
        SystemConfig sysConfig = SystemConfig.getInstance();
        // fromCode turns each selected code back into its enum value, the reverse of the getCode
        // values used to select it in onCreate.
        unitsConfig.setLength(LengthUnit.fromCode(spnLengthUnit.getSelectedCodeInt()));
        if (License.isOffline()) {
            unitsConfig.setTsAngles(ExtendedAngleUnit.fromCode(spnTSAnglesUnit.getSelectedCodeInt()));
        }
        unitsConfig.setGenAngles(AngleUnit.fromCode(spnOtherAnglesUnit.getSelectedCodeInt()));
        if (!License.isDisabled())
            sysConfig.setMileageType(MileageType.fromCode(spnMileageFmt.getSelectedCodeInt()));

        // Both configs are saved only after every setter has run, SystemConfig first.
        sysConfig.save(true);
        unitsConfig.save(false);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Cancel and Back leave both configs untouched.
     */
    @Optional @OnClick void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Optional @OnClick void OnBtnBackClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
