/*
 * Edits the automatic point recording limits held in the GnssConfig returned by
 * RecordConfig.getAutoPt(). onCreate fills the text fields and check boxes from that config and
 * sets both spinners, whose listeners keep the solutionStatus and recordMode fields current.
 * onBtnSaveClicked reads the views back, applies both fields and stores the config with setAutoPt.
 * The record mode decides how the step value is read and shown and whether the Z step row is
 * visible.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.geo.parse.GnssSolutionStatus;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import util.NumberParser;
import text.StringFormat;

public class SettingContinumConfigActivity extends GeoBaseActivity {
    @BindView(R.id.editText1)
    EditText_new edHRMSLimit;
    @BindView(R.id.editText2)
    EditText_new edVRMSLimit;
    @BindView(R.id.editText3)
    EditText_new edAgeOfDiffLimit;
    @BindView(R.id.editText4)
    EditText_new edStepValue;
    @BindView(R.id.edzstep)
    EditText_new edStepValueZ;
    @BindView(R.id.editText_PDOP)
    EditText_new edPDOPLimit;
    @BindView(R.id.spinner_linepoint1)
    Spinner spinnerSolutionLimit;
    @BindView(R.id.spinner_linepoint2)
    Spinner spinnerRecordMode;
    @BindView(R.id.layout_stepz)
    LinearLayout llStepZ;
    /**
     * The current minimum solution choice. It is seeded from the config in onCreate, replaced by
     * the spinner listener and copied into the config on save.
     */
    GnssSolutionStatus solutionStatus;
    /**
     * Spinner position of the record mode, which doubles as the stored autoMode value. The stored
     * mode must therefore be a valid index into point_record_type.
     */
    int recordMode;
    @BindView(R.id.button1)
    Button btnSave;

    @OnClick(R.id.button2)
    void onBtnBackClick() {
        // Leaves without touching the config, so edits made so far are dropped.
        this.finish();
    }

    @OnClick(R.id.button1)
    void onBtnSaveClicked() {
        GnssConfig config = RecordConfig.getInstance().getAutoPt();
        config.solutionStatus = solutionStatus;
        // The second arguments are the parser fallbacks: 0.05 for HRMS, 0.08 for VRMS, 2.0 for
        // PDOP and 5 for the differential age.
        config.hrms = UnitUtils.parseUnitInputOr(edHRMSLimit.getTextString(), 0.05);
        config.vrms = UnitUtils.parseUnitInputOr(edVRMSLimit.getTextString(), 0.08);
        config.pdop = NumberParser.parseDouble(edPDOPLimit.getTextString(), 2.0);
        config.ignoreHrms = isCheckBoxChecked(R.id.cbIgnoreHRMS);
        config.ignoreVrms = isCheckBoxChecked(R.id.cbIgnoreVRMS);
        config.ignorePdop = isCheckBoxChecked(R.id.cbIgnorePDOP);
        config.ageOfDiff = NumberParser.parseFloat(edAgeOfDiffLimit.getTextString(), 5f);
        // Mode 0 reads the step as a plain number with fallback 1.0. Other modes read it as a
        // length with unit parsing and fallback 5, and also read the Z step.
        if (recordMode == 0) {
            config.stepLength = NumberParser.parseDouble(edStepValue.getTextString(), 1.0);
        } else {
            config.stepLength = UnitUtils.parseUnitInputOr(edStepValue.getTextString(), 5);
            // NaN marks an absent Z step and is stored as it is. A number is made positive, so
            // -0.2 is saved as 0.2.
            config.stepLengthZ = UnitUtils.parseUnitInputOr(edStepValueZ.getTextString(), Double.NaN);
            if (!Double.isNaN(config.stepLengthZ)) {
                config.stepLengthZ = java.lang.Math.abs(config.stepLengthZ);
            }
        }
        // autoMode is written after the step values, which were read according to this same mode.
        config.autoMode = recordMode;
        RecordConfig.getInstance().setAutoPt(config);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.configure_recordset_linepoint_new);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        GnssConfig config = RecordConfig.getInstance().getAutoPt();
        recordMode = config.autoMode;
        edHRMSLimit.setText(UnitUtils.formatLength(config.hrms));
        edVRMSLimit.setText(UnitUtils.formatLength(config.vrms));
        edPDOPLimit.setText(String.valueOf(config.pdop));
        setCheckBoxChecked(R.id.cbIgnoreHRMS, config.ignoreHrms);
        setCheckBoxChecked(R.id.cbIgnoreVRMS, config.ignoreVrms);
        setCheckBoxChecked(R.id.cbIgnorePDOP, config.ignorePdop);
        edAgeOfDiffLimit.setText(String.valueOf(config.ageOfDiff));
        // Mirrors the save path. Mode 0 shows the step with no decimals, so 3.0 appears as 3,
        // while other modes show both steps as formatted lengths.
        if (recordMode == 0) {
            edStepValue.setText(StringFormat.format("%.0f", config.stepLength));
        } else {
            edStepValue.setText(UnitUtils.formatLength(config.stepLength));
            edStepValueZ.setText(UnitUtils.formatLength(config.stepLengthZ));
        }
        String spinnersolutionstatus_array[] = getResources().getStringArray(R.array.point_solution_state);
        // The empty anonymous subclass behaves like a plain ArrayAdapter.
        spinnerSolutionLimit.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnersolutionstatus_array) {
        });
        solutionStatus = config.solutionStatus;
        // Positions 0 to 3 map to the GPS, DGPS, FRTK and RTK statuses, here and in the listener
        // below, and must match the entries of point_solution_state. Any other status leaves the
        // spinner at its default position.
        switch (solutionStatus) {
            case ST_GPS_FIX:
                spinnerSolutionLimit.setSelection(0);
                break;
            case ST_DGPS_FIX:
                spinnerSolutionLimit.setSelection(1);
                break;
            case ST_FRTK_FIX:
                spinnerSolutionLimit.setSelection(2);
                break;
            case ST_RTK_FIX:
                spinnerSolutionLimit.setSelection(3);
                break;
            default:
                break;
        }
        // The listener is attached after setSelection, and positions outside 0 to 3 leave
        // solutionStatus unchanged.
        spinnerSolutionLimit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        solutionStatus = GnssSolutionStatus.ST_GPS_FIX;
                        break;
                    case 1:
                        solutionStatus = GnssSolutionStatus.ST_DGPS_FIX;
                        break;
                    case 2:
                        solutionStatus = GnssSolutionStatus.ST_FRTK_FIX;
                        break;
                    case 3:
                        solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String spinnerrecordmode_array[] = getResources().getStringArray(R.array.point_record_type);
        spinnerRecordMode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerrecordmode_array) {
        });
        spinnerRecordMode.setSelection(recordMode);
        spinnerRecordMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also toggles the Z step row: hidden for mode 0, shown for every other mode.
                recordMode = position;
                llStepZ.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
}
