/*
 * Small screen for entering the target height. It prefills an edit box from TsConfig's measured
 * height. On OK or the keyboard's Done action it parses the text, stores it in TsConfig, saves,
 * and closes with RESULT_OK, while Cancel closes without saving.
 */
package com.bratania.survey;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.TsConfig;
import com.bratania.cube.v5.R;

/**
 * The TSQueryTargetHeightActivity.
 */
public class TSQueryTargetHeightActivity extends GeoBaseActivity {

    private double targetHeight;

    /**
     * If the edit box cannot be found, nothing is saved and the screen stays open. Otherwise the
     * parsed value is stored, then resetAndSave() and saveDefault() are called in that order.
     */
    private void applyHeight() {
        boolean success = true;

        EditText editText = (EditText) findViewById(R.id.editText_height);
        if (editText == null) {
            success = false;
        } else {
            TsConfig tsConfig = TsConfig.getInstance();
            double value = UnitUtils.parseUnitInput(editText.getText().toString());
            tsConfig.setMeasuredHeight(value);

            tsConfig.resetAndSave();
            tsConfig.saveDefault();
        }

        if (success) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Cancel finishes without setting a result, so the caller sees RESULT_CANCELED. OK saves,
        // and any other id is ignored.
        if (id != R.id.button_cancel) {
            if (id == R.id.button_ok) {
                applyHeight();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsquerytgtheight);

        attachClickListenerToDecor();

        TsConfig activeConfig = TsConfig.getInstance();
        targetHeight = activeConfig.getMeasuredHeight();

        EditText_new editText = (EditText_new) findViewById(R.id.editText_height);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the Done action is consumed here. Returning false for any other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyHeight();
                    return true;
                }
                return false;
            }
        });

        editText = (EditText_new) findViewById(R.id.editText_height);
        if (editText != null) {

            String currentValue = UnitUtils.formatLengthDigits(targetHeight, 3);
            editText.setText(currentValue);

            Editable editable = editText.getText();
            int len = currentValue.length();
            // The cursor is placed after the last character, so further typing continues the
            // prefilled value.
            Selection.setSelection(editable, len);
        }
    }
}
