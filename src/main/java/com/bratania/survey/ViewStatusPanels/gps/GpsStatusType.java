/*
 * Lists the kinds of GPS status panels, each tied to an integer code that getCode returns through
 * CodedEnum; the codes are set per constant and do not follow declaration order.
 */
package com.bratania.survey.ViewStatusPanels.gps;

import app.files.CodedEnum;

public enum GpsStatusType implements CodedEnum {
    ctUndefined(0),
    ctEmpty(1),
    ctBackBtn(2),
    ctFixStatus(10),
    ctRMS(11),
    ctLatLonRMS(12),
    ctFixStatusAndSatInfo(12),
    ctAcqMode(13),
    ctRTCMInfo(14),
    ctSatInfo(15),
    ctBatteryInfo(16),
    ctSensor(17),
    ctVoice(18),
    ctCoordsLLH(19),
    ctCoordsENZ(20),
    ctSensorHPanel(21),
    ctSwitchToTPS(100),
    ctBELTABEXStatus(900),
    // Last, so the ordinals that GPSStatusPanel.drawContent switches on stay those of the types above.
    ctCoordsUTM(22);

    private final int code;

    GpsStatusType(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
