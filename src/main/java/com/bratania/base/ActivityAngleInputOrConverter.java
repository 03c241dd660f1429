/*
 * Lets the user enter an angle, switch it between six display formats, and optionally return it to
 * the caller. The angle travels as a double in the AngleValue extra in both directions. The text
 * field always shows angleValue formatted in angleFormat. Picking a format first parses the
 * current text in the old format, then redraws the field in the new one, so the value survives the
 * switch. The confirm button parses once more and returns the value with RESULT_OK; the other
 * button finishes without setting a result.
 */
package com.bratania.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class ActivityAngleInputOrConverter extends GeoBaseActivity {
    /**
     * Must always name the format the field's text is written in, because every parse in onClick
     * reads the text with this format.
     */
    private angle.AngleConverter.AngleFormat angleFormat = angle.AngleConverter.AngleFormat.DMS;
    double angleValue = 0.0;

    private EditText_new inputField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angle_input_or_converter);

        angleValue = getIntent().getDoubleExtra("AngleValue", 0.0);
        inputField = (EditText_new) findViewById(R.id.editText_Angle);

        boolean hideOkButton = getIntent().getBooleanExtra("HideOkButton", false);
        if (hideOkButton) {
            setTextOrButtonText(R.id.header_text_view, getString(R.string.tool_angle_transform));
            setViewVisibility(R.id.bButton, View.GONE);
        }

        bindClickListener(R.id.radioButton1);
        bindClickListener(R.id.radioButton2);
        bindClickListener(R.id.radioButton3);
        bindClickListener(R.id.radioButton4);
        bindClickListener(R.id.radioButton5);
        bindClickListener(R.id.radioButton6);
        // This must run after inputField is looked up, because updateRadioButtons also writes the
        // formatted initial value into the field.
        updateRadioButtons();

        bindClickListener(R.id.button4);
        bindClickListener(R.id.button3);
    }

    /**
     * Clears all six buttons and checks only the one whose position matches the format's ordinal.
     * It then rewrites the field from angleValue, so any unparsed text in the field is replaced.
     */
    private void updateRadioButtons() {
        setRadioButtonChecked(R.id.radioButton1, false);
        setRadioButtonChecked(R.id.radioButton2, false);
        setRadioButtonChecked(R.id.radioButton3, false);
        setRadioButtonChecked(R.id.radioButton4, false);
        setRadioButtonChecked(R.id.radioButton5, false);
        setRadioButtonChecked(R.id.radioButton6, false);

        // radio buttons follow the declaration order of the angle formats
        switch (angleFormat.ordinal()) {
            case 0:
                setRadioButtonChecked(R.id.radioButton1, true);
                break;
            case 1:
                setRadioButtonChecked(R.id.radioButton2, true);
                break;
            case 2:
                setRadioButtonChecked(R.id.radioButton3, true);
                break;
            case 3:
                setRadioButtonChecked(R.id.radioButton4, true);
                break;
            case 4:
                setRadioButtonChecked(R.id.radioButton5, true);
                break;
            case 5:
                setRadioButtonChecked(R.id.radioButton6, true);
                break;
        }

        // Six decimals are passed to the formatter every time, whichever format is chosen.
        int decimals = 6;
        String formattedAngle = angle.AngleConverter.formatAngle(angleValue, angleFormat, decimals);
        inputField.setText(formattedAngle);
    }


    @Override
    public void onClick(View view) {
        if (R.id.radioButton1 == view.getId()) {
            // Parsing must happen before angleFormat is reassigned. Swapping the two lines would
            // read the old text as if it were in the new format.
            angleValue = angle.AngleConverter.parseAngleOr(inputField.getTextString(), angleFormat, 0.0);
            angleFormat = angle.AngleConverter.AngleFormat.DMS;
            updateRadioButtons();
        } else if (R.id.radioButton2 == view.getId()) {
            angleValue = angle.AngleConverter.parseAngleOr(inputField.getTextString(), angleFormat, 0.0);
            angleFormat = angle.AngleConverter.AngleFormat.FORMAT_ANGLE_DU_COLONSEP_DMS;
            updateRadioButtons();
        } else if (R.id.radioButton3 == view.getId()) {
            angleValue = angle.AngleConverter.parseAngleOr(inputField.getTextString(), angleFormat, 0.0);
            angleFormat = angle.AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS;
            updateRadioButtons();
        } else if (R.id.radioButton4 == view.getId()) {
            angleValue = angle.AngleConverter.parseAngleOr(inputField.getTextString(), angleFormat, 0.0);
            angleFormat = angle.AngleConverter.AngleFormat.DEG;
            updateRadioButtons();
        } else if (R.id.radioButton5 == view.getId()) {
            angleValue = angle.AngleConverter.parseAngleOr(inputField.getTextString(), angleFormat, 0.0);
            angleFormat = angle.AngleConverter.AngleFormat.ARCSECONDS;
            updateRadioButtons();
        } else if (R.id.radioButton6 == view.getId()) {
            angleValue = angle.AngleConverter.parseAngleOr(inputField.getTextString(), angleFormat, 0.0);
            angleFormat = angle.AngleConverter.AngleFormat.RADIANS;
            updateRadioButtons();
        } else if (R.id.button4 == view.getId()) {
            // The text is parsed again here, so edits typed since the last format switch are
            // included in the returned value.
            angleValue = angle.AngleConverter.parseAngleOr(inputField.getTextString(), angleFormat, 0.0);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("AngleValue", angleValue);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (R.id.button3 == view.getId()) {
            // Finishing without setResult gives the caller RESULT_CANCELED and no data.
            finish();
        }
    }
}
