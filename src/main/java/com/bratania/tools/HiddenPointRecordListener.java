/*
 * Receives a point recorded for one of two auxiliary points and copies its name and its north,
 * east and height offsets into that point's fields on the forward-intersection screen. The index
 * given at construction decides which set of fields, 1 or 2, is filled, and the listener keeps no
 * other state.
 */
package com.bratania.tools;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;

import java.util.List;

class HiddenPointRecordListener implements PointRecordBase.RecordListener {

    final HiddenPointForwardIntersectionActivity activity;
    final int index;
    HiddenPointRecordListener(HiddenPointForwardIntersectionActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /**
     * Supplies no extra info lines and returns null rather than an empty list.
     */
    @Override
    public List<String> getInfoList(PointRecordBase t) {
        return null;
    }

    @Override
    public void onPointRecorded(PointRecordBase t) {
        PointRecord pointRecord = t.recordedPoint;
        String pointName = pointRecord.name;
        // Each offset is formatted with 3 digits: dx fills the north field, dy the east field and
        // dh the height field.
        String pointNorth = UnitUtils.formatLengthDigits(pointRecord.localOffset.getDx(), 3);
        String pointEast = UnitUtils.formatLengthDigits(t.recordedPoint.localOffset.getDy(), 3);
        String pointHeight = UnitUtils.formatLengthDigits(t.recordedPoint.localOffset.getDh(), 3);
        // Any index other than 1 or 2 formats the values but writes nothing to the screen.
        if(index == 1) {
            activity.setTextOrButtonText(R.id.editText_Aux1Name, pointName);
            activity.setTextOrButtonText(R.id.editText_North1, pointNorth);
            activity.setTextOrButtonText(R.id.editText_East1, pointEast);
            activity.setTextOrButtonText(R.id.editText_Height1, pointHeight);
        } else if(index == 2) {
            activity.setTextOrButtonText(R.id.editText_Aux2Name, pointName);
            activity.setTextOrButtonText(R.id.editText_North2, pointNorth);
            activity.setTextOrButtonText(R.id.editText_East2, pointEast);
            activity.setTextOrButtonText(R.id.editText_Height2, pointHeight);
        }
    }
}
