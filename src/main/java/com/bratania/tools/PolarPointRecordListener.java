/*
 * Receives a point recorded for auxiliary point 1 or 2 on the polar-point screen and writes its
 * name and north, east and height offsets into that point's fields. It also stores the record's id
 * in the activity's aux1PointId or aux2PointId. The index fixed at construction picks the target,
 * and any other index leaves both the screen and the ids untouched.
 */
package com.bratania.tools;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;

import java.util.List;

class PolarPointRecordListener implements PointRecordBase.RecordListener {

    final PolarPointCalculateActivity activity;
    final int index;
    PolarPointRecordListener(PolarPointCalculateActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public List<String> getInfoList(PointRecordBase t) {
        // Returns null, so no extra info lines are offered.
        return null;
    }

    @Override
    public void onPointRecorded(PointRecordBase t) {
        PointRecord pointRecord = t.recordedPoint;
        String pointName = pointRecord.name;
        String pointNorth = UnitUtils.formatLengthDigits(pointRecord.localOffset.getDx(), 3);
        String pointEast = UnitUtils.formatLengthDigits(t.recordedPoint.localOffset.getDy(), 3);
        String pointHeight = UnitUtils.formatLengthDigits(t.recordedPoint.localOffset.getDh(), 3);
        if(index == 1) {
            activity.setTextOrButtonText(R.id.editText_Aux1Name, pointName);
            activity.setTextOrButtonText(R.id.editText_North1, pointNorth);
            activity.setTextOrButtonText(R.id.editText_East1, pointEast);
            activity.setTextOrButtonText(R.id.editText_Height1, pointHeight);
            // The id is stored even when it is negative, but toProjectPoint is called on the
            // record only for a non-negative id.
            activity.aux1PointId = t.recordedPoint.id;
            if(activity.aux1PointId >= 0) {
                t.recordedPoint.toProjectPoint();
            }
        } else if(index == 2) {
            activity.setTextOrButtonText(R.id.editText_Aux2Name, pointName);
            activity.setTextOrButtonText(R.id.editText_North2, pointNorth);
            activity.setTextOrButtonText(R.id.editText_East2, pointEast);
            activity.setTextOrButtonText(R.id.editText_Height2, pointHeight);
            // The second point follows the same rule: aux2PointId always takes the new id,
            // negative or not.
            activity.aux2PointId = t.recordedPoint.id;
            if(activity.aux2PointId >= 0) {
                t.recordedPoint.toProjectPoint();
            }
        }
    }
}
