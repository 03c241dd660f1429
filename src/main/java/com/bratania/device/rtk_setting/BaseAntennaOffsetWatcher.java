/*
 * Keeps the base antenna height in step with the L1 offset field. After each edit it parses the
 * field, writes the value into the schema screen's shared antennaOffsets, and asks that screen to
 * recompute the height.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class BaseAntennaOffsetWatcher implements TextWatcher {
    final GetBaseAntennaHeightWithSchema schema;

    BaseAntennaOffsetWatcher(GetBaseAntennaHeightWithSchema getBaseAntennaHeightWithSchema) {
        this.schema = getBaseAntennaHeightWithSchema;
    }

    public void afterTextChanged(Editable s) {
        GetBaseAntennaHeightWithSchema getBaseAntennaHeightWithSchema = this.schema;
        // The value is read from et_L1Offset on the schema, not from the Editable passed in, so
        // only that field drives the result.
        double offset = UnitUtils.parseUnitInput(getBaseAntennaHeightWithSchema.et_L1Offset.getText().toString());
        // x is cleared and the same offset goes to y and z; if parseUnitInput returns 0.1, the
        // offsets become (0, 0.1, 0.1) before updateAntennaHeight runs.
        this.schema.antennaOffsets.x = 0.0d;
        this.schema.antennaOffsets.y = offset;
        this.schema.antennaOffsets.z = offset;
        this.schema.updateAntennaHeight();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
