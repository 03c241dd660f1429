package com.bratania.CAD;

import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;

import java.util.List;

/**
 * Fills the georeference panel from a GPS recording.
 */
class SurveyRecordCallback implements PointRecordBase.RecordListener {
    final GeoRefPointPanel owner;

    SurveyRecordCallback(GeoRefPointPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onRecorded(PointRecordBase pointRec) {
        // Only LandformRecord results are used. Other records and missing results leave the fields
        // unchanged.
        if (pointRec instanceof LandformRecord) {
            PointRecordBase.RecordResult result = pointRec.result;
            if (result != null) {
                // Grid Dy goes to easting (field 0) and Dx to northing (field 1).
                owner.setValue(0, result.measurement.gridCoord.getDy());
                owner.setValue(1, pointRec.result.measurement.gridCoord.getDx());
                owner.refreshDisplay(true, true);
            }
        }
    }

    @Override
    public List<String> getMessages(PointRecordBase pointRec) {
        return null;
    }
}
