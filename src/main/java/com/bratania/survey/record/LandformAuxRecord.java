/*
 * Records auxiliary terrain points by reusing the collection flow of LandformRecord with settings
 * from getTopoPtAux instead of getTopoPt. The settings are loaded on construction, on each
 * beginCollect and after reset.
 */
package com.bratania.survey.record;

import com.bratania.cube.config.RecordConfig;
import com.bratania.survey.PointRecordMode;

/**
 * The record for auxiliary terrain survey point
 * 辅助地形测量点的模式
 */
public class LandformAuxRecord extends LandformRecord {
    public LandformAuxRecord() {
        settings = RecordConfig.getInstance().getTopoPtAux();
    }

    @Override
    protected void beginCollect() {
        settings = RecordConfig.getInstance().getTopoPtAux();
        getPointCount();
        openCollectActivity();
    }

    @Override
    public PointRecordMode getRecordMode() {
        return PointRecordMode.POINT_RECORD_MODE_LANDFORM_AUX;
    }

    @Override
    public synchronized void reset() {
        // super.reset loads the normal terrain settings, so the auxiliary ones have to be set
        // after it.
        super.reset();
        settings = RecordConfig.getInstance().getTopoPtAux();
    }
}
