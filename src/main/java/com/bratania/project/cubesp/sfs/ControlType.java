/*
 * Lists the kinds of controls, each with a numeric code; the codes come in groups of 0 to 2 and 10
 * to 21, then 30, 100 and 900.
 */
package com.bratania.project.cubesp.sfs;

public enum ControlType {
    ctUndefined(0),
    ctEmpty(1),
    ctBackBtn(2),
    ctFixStatus(10),
    ctRMS(11),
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
    ctCloudInfo(30),
    ctSwitchToTPS(100),
    ctBELTABEXStatus(900)
    ;

    ControlType(int i) {

    }
}
