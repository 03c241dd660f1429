package com.bratania.calibration.fragment;

import android.widget.EditText;

public final class EditTextUtils {
    public static String readTrimmed(EditText editText) {
        return editText.getText().toString().trim();
    }
}
