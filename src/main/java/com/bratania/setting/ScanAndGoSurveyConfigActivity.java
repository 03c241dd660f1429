/*
 * Edits three SystemConfig values: the scan radius and the point prefixes for scans and targets.
 * onCreate shows the stored values, and the defaults button refills the fields from string
 * resources without saving anything. OK validates the input, replaces bad or blank input with
 * those defaults, saves, and finishes with RESULT_OK. Back leaves with RESULT_CANCELED and saves
 * nothing.
 */
package com.bratania.setting;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

public class ScanAndGoSurveyConfigActivity extends GeoBaseActivity
{
    @BindView(R.id.ed_scanandgo_radius)
    EditText_new edSGRadius;
    @BindView(R.id.ed_scanandgo_scanptpfx)
    EditText_new edSGScanPtPfx;
    @BindView(R.id.ed_scanandgo_tgtptpfx)
    EditText_new edSGTgtPtPfx;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_and_go_survey_config);
        ButterKnife.bind(this, getWindow().getDecorView());

        SystemConfig sysconf = SystemConfig.getInstance();

        double lastRadius = sysconf.getLastScanRadius();
        String ptPfxScan = sysconf.getPtPrefixScan();
        String ptPfxTgt = sysconf.getPtPrefixTarget();

        // The radius is shown through UnitUtils with 3 digits. OK reads it back with
        // UnitUtils.parseUnitInput.
        edSGRadius.setText(UnitUtils.formatLengthDigits(lastRadius, 3));
        edSGScanPtPfx.setText(ptPfxScan);
        edSGTgtPtPfx.setText(ptPfxTgt);

    }

    @OnClick
    void OnBtnBackClick()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnDefaultSettings()
    {
        // The default radius is kept as a string resource and parsed with Double.valueOf.
        double defaultRadius = Double.valueOf(getResources().getString(R.string.string_scanandgo_defradius_meters));
        String defPtPfxScan = getResources().getString(R.string.string_scanandgo_defscanptpfx);
        String defPtPfxTarget = getResources().getString(R.string.string_scanandgo_defscantgtpfx);

        edSGRadius.setText(UnitUtils.formatLengthDigits(defaultRadius, 3));
        edSGScanPtPfx.setText(defPtPfxScan);
        edSGTgtPtPfx.setText(defPtPfxTarget);
    }

    @OnClick
    void OnBtnOkClicked()
    {
        boolean success = false;
        try {
            // Defaults are read again here because they serve as the fallback for bad or blank
            // input.
            double defaultRadius = Double.valueOf(getResources().getString(R.string.string_scanandgo_defradius_meters));
            String defPtPfxScan = getResources().getString(R.string.string_scanandgo_defscanptpfx);
            String defPtPfxTarget = getResources().getString(R.string.string_scanandgo_defscantgtpfx);

            double scanRadius = UnitUtils.parseUnitInput(edSGRadius.getText().toString());
            // Any parsed value up to 0.1, including zero and negatives, is replaced by the
            // default. Entering 0.05, for example, saves the default radius.
            if (scanRadius <= 0.1) {
                scanRadius = defaultRadius;
            }

            String tmp = edSGScanPtPfx.getText().toString().trim();
            // Input is trimmed. An empty or all-whitespace prefix falls back to the resource
            // default, so a blank prefix is never stored.
            String ptPfxScan = !tmp.isEmpty() ? tmp : defPtPfxScan;

            tmp = edSGTgtPtPfx.getText().toString().trim();
            String ptPfxTgt = !tmp.isEmpty() ? tmp : defPtPfxTarget;

            SystemConfig sysconf = SystemConfig.getInstance();
            sysconf.setLastScanRadius(scanRadius);
            sysconf.setPtPrefixScan(ptPfxScan);
            sysconf.setPtPrefixTarget(ptPfxTgt);
            sysconf.save(true);

            success = true;

        } catch (Exception e) {
            // If the exception comes before save(true), nothing is saved. In either case the
            // screen stays open with no result set.
            e.printStackTrace();
        }

        // Only finishes when every step above completed.
        if (success) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
