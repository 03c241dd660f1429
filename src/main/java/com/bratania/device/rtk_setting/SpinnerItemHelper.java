/*
 * Adds a labelled item to a spinner, using the decimal string of code as the item code, and
 * returns idx plus offset; idx 2 with offset 1 gives 3.
 */
package com.bratania.device.rtk_setting;

import com.bratania.base.widget.GeoDropDownSpinner;

public final class SpinnerItemHelper {

    public static int addSpinnerEntry(int code, GeoDropDownSpinner spinner, String label, int idx, int offset) {
        spinner.addItemWithCode(label, String.valueOf(code));
        return idx + offset;
    }
}
