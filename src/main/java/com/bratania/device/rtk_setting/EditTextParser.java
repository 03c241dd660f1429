/*
 * Reads an EditText's current text and converts it to an int through UnitUtils.parseInt.
 */
package com.bratania.device.rtk_setting;

import android.widget.EditText;

import com.bratania.base.UnitUtils;

public final class EditTextParser {

    public static int parseIntText(EditText editText) {
        return UnitUtils.parseInt(editText.getText().toString());
    }

}
