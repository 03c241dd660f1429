package com.bratania.survey.tps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/**
 * Asks for one angle. OK returns it as extra "HA" together with the range bounds actually used,
 * "MinHA" and "MaxHA"; cancel and exit return RESULT_CANCELED with no intent.
 */
public class TPSEnterHAActivity extends GeoBaseActivity {
    @BindView(R.id.instructionspanel)
    LinearLayout llInstructionsPanel;
    @BindView(R.id.instructionstext)
    TextView tvInstructionsText;
    @BindView(R.id.edAngle)
    EditText_new edAngle;

    private double currentHA;
    private double minHA;
    private double maxHA;

    @OnClick
    void OnBtnExitClicked() {
        OnBtnCancelClicked();
    }

    @OnClick
    void OnBtnCancelClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnOkClicked() {
        boolean anglesOk = true;
        String error = "";
        // NaN is the fallback, so input that does not parse is caught by the NaN check below; an
        // angle outside minHA..maxHA is refused the same way.
        currentHA = UnitUtils.parseAngleInput(getTextOrDefault(edAngle, ""), Double.NaN);
        if (Double.isNaN(currentHA) || currentHA < minHA || currentHA > maxHA) {
            error = getResources().getString(R.string.tsprompt_entervalidangle);
        }
        if (!error.isEmpty()) {
            anglesOk = false;
            showToastString(error, 0, false, false);
        }

        if (anglesOk) {
            Intent intent = new Intent();
            intent.putExtra("HA", currentHA);
            intent.putExtra("MinHA", minHA);
            intent.putExtra("MaxHA", maxHA);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpsenterha);
        // Binding must follow setContentView, or the views looked up here would not exist yet.
        ButterKnife.bind(this, getWindow().getDecorView());

        String instructions = "";
        currentHA = Double.NaN;
        minHA = Double.NaN;
        maxHA = Double.NaN;
        Intent intent = getIntent();
        if (intent != null) {
            instructions = intent.getStringExtra("Instructions");
            currentHA = intent.getDoubleExtra("HA", Double.NaN);
            // With no intent both bounds stay NaN and become 0 and 2π below, the same as these
            // extra defaults.
            minHA = intent.getDoubleExtra("MinHA", 0.0);
            maxHA = intent.getDoubleExtra("MaxHA", 2.0 * Math.PI);
        }
        if (Double.isNaN(minHA)) {
            minHA = 0;
        }
        // Shift the range and the preset angle by full turns until the lower bound is non-negative
        while (minHA < 0) {
            minHA += 2 * Math.PI;
            maxHA += 2 * Math.PI;
            currentHA += 2 * Math.PI;
        }
        // maxHA is shifted with minHA. Example: min -π/2 and max π/2 give min 3π/2 and max 5π/2.
        if (Double.isNaN(maxHA) || maxHA < minHA) {
            maxHA = minHA + 2 * Math.PI;
        }

        // Discard a preset angle that lies outside the allowed range
        if (!Double.isNaN(currentHA)) {
            if (currentHA < minHA || currentHA > maxHA) {
                currentHA = Double.NaN;
            }
        }

        if (instructions != null && !instructions.isEmpty()) {
            llInstructionsPanel.setVisibility(View.VISIBLE);
            tvInstructionsText.setText(instructions);
        } else {
            llInstructionsPanel.setVisibility(View.GONE);
        }

        edAngle.setText(UnitUtils.formatAngle(currentHA, -1));
    }
}
