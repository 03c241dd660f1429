/*
 * Listener for one auxiliary point slot on the two-point screen. onPointRecorded passes the chosen
 * record to the screen together with the slot index. getInfoList collects the names already typed
 * in the new-point field and in the other auxiliary field.
 */
package com.bratania.tools;

import com.bratania.cube.v5.R;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;

import java.util.ArrayList;
import java.util.List;

// Callback for record selection
class TwoPointRecordSelectorCallback implements PointRecordBase.RecordListener {
    final ToolsTwoPointCalculateActivity activity;
    /**
     * Slot 1 also reads the Aux2 field and slot 2 the Aux1 field; any other value reads only the
     * new-point name.
     */
    final int auxIndex;

    TwoPointRecordSelectorCallback(ToolsTwoPointCalculateActivity a, int i) {
        activity = a; auxIndex = i;
    }

    @Override
    public void onPointRecorded(PointRecordBase record) {
        // A record that is not a LandformRecord makes the cast throw ClassCastException.
        activity.onRecordSelected(auxIndex, (LandformRecord) record);
    }

    @Override
    public List<String> getInfoList(PointRecordBase record) {
        List<String> names = new ArrayList<>();
        String name = activity.readText(R.id.editText_NewPtName);
        // Empty fields are left out. For slot 1 with new name "P10" and Aux2 empty, the list is
        // ["P10"].
        if (!name.isEmpty()) names.add(name);
        if (auxIndex == 1) {
            String a2 = activity.readText(R.id.editText_Aux2Name);
            if (!a2.isEmpty()) names.add(a2);
        } else if (auxIndex == 2) {
            String a1 = activity.readText(R.id.editText_Aux1Name);
            if (!a1.isEmpty()) names.add(a1);
        }
        // Returns null rather than an empty list when no field has text.
        return names.isEmpty() ? null : names;
    }
}
