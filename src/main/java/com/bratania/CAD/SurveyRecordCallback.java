/*
 * Fills the geo-reference keypad from a finished GPS recording, accepting only landform records
 * that carry a recorded point.
 */
package com.bratania.CAD;

import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;

import java.util.List;

class SurveyRecordCallback implements PointRecordBase.RecordListener {
    final GeoRefPointPanel owner;

    SurveyRecordCallback(GeoRefPointPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPointRecorded(PointRecordBase pointRec) {
        if (pointRec instanceof LandformRecord) {
            PointRecord result = pointRec.recordedPoint;
            if (result != null) {
                // Field 0 (easting) takes the offset's dy and field 1 (northing) takes its dx.
                owner.setValue(0, result.localOffset.getDy());
                owner.setValue(1, pointRec.recordedPoint.localOffset.getDx());
                owner.refreshDisplay(true, true);
            }
        }
    }

    @Override
    public List<String> getInfoList(PointRecordBase pointRec) {
        // Returns null, so no info list is supplied.
        return null;
    }
}
